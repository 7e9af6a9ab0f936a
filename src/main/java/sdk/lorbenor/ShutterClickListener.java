/*
 * The camera's third takePicture callback receives the JPEG data. The preview restarts at once,
 * and the rest of the work runs on an AsyncTask: decodeSnapshot on a background thread builds the
 * composite, and deliverSnapshot on the UI thread hands it on. The rotated photo is scaled to the
 * overlay width, cropped to the overlay size if still too large, and centred vertically. A PNG
 * copy is written to a file in the app's external files folder and then deleted.
 */
package sdk.lorbenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sdk.lorbenor.ar.VideoPlayback.PlaybackBadgeException;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.Utils;

/**
 * Takes a photo and draws it under the overlay bitmap loaded from the activity's file path. The
 * composite goes to the AR listener together with the folder name.
 */
public class ShutterClickListener implements View.OnClickListener
{
    private final String folderName;
    private final ActionActivity owner;

    public ShutterClickListener(ActionActivity target, String folderName)
    {
        this.owner = target;
        this.folderName = folderName;
    }

    @Override
    public void onClick(View view)
    {
        // Without a camera the tap does nothing.
        if (ActionActivity.getCamera(this.owner) != null)
        {
            try
            {
                // Only the third callback does work; the shutter and raw callbacks are empty.
                ActionActivity.getCamera(this.owner).takePicture(new Camera.ShutterCallback()
                {
                    @Override
                    public void onShutter()
                    {
                    }
                }, new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera)
                    {
                    }
                }, new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(final byte[] data, final Camera camera)
                    {
                        // Which camera took the photo is read here and captured by the task, where
                        // it chooses the rotation.
                        boolean isFront = ActionActivity.isFrontFacing(ActionActivity.getActivity(owner));
                        // takePicture stops the preview, so it is restarted before the slower
                        // compositing begins.
                        camera.startPreview();
                        new AsyncTask()
                        {
                            @Override
                            protected Object doInBackground(Object[] param)
                            {
                                try
                                {
                                    // A PlaybackBadgeException yields a null result, which
                                    // deliverSnapshot then skips.
                                    return decodeSnapshot((Void[]) param);
                                } catch (PlaybackBadgeException e)
                                {
                                    return null;
                                }
                            }

                            public Bitmap decodeSnapshot(Void... inputs)
                            {
                                Bitmap photo;
                                Bitmap overlay;

                                try
                                {
                                    // If either bitmap runs out of memory while loading there is
                                    // nothing to draw, so null is returned.
                                    photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    overlay = LorbenorUtils.loadBitmap(ActionActivity.getFilePath(owner));
                                }
                                catch (OutOfMemoryError e)
                                {
                                    e.printStackTrace();
                                    return null;
                                }

                                // composite stays null if it cannot be created. If a later step
                                // throws, the partly drawn composite is still returned.
                                Bitmap composite = null;

                                try
                                {
                                    // The overlay fixes the output size. If the overlay is null,
                                    // the NullPointerException caught below leaves composite null.
                                    composite = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);

                                    Canvas canvas = new Canvas(composite);
                                    // Front camera photos are rotated 90 degrees; others are
                                    // rotated 270 degrees and then flipped.
                                    Bitmap result = isFront ? Utils.rotateBitmap(photo, 90.0f) : Utils.flipBitmap(Utils.rotateBitmap(photo, 270.0f));

                                    if (result.getWidth() != overlay.getWidth())
                                    {
                                        // Scale the photo to the overlay width, keeping its aspect ratio
                                        double aspect = (double) result.getWidth() / result.getHeight();
                                        // Example: a 1200x1600 photo on a 1080-wide overlay has
                                        // aspect 0.75 and becomes 1080x1440.
                                        result = Bitmap.createScaledBitmap(result, overlay.getWidth(), (int) (overlay.getWidth() / aspect), false);
                                    }

                                    // After the scaling step the width already equals the overlay
                                    // width, so in practice only a height beyond the overlay
                                    // triggers cropBitmap with the overlay size.
                                    if ((result.getWidth() > overlay.getWidth()) || (result.getHeight() > overlay.getHeight()))
                                    {
                                        result = LorbenorUtils.cropBitmap(result, overlay.getWidth(), overlay.getHeight());
                                    }

                                    // The top offset is half the leftover height in integer math:
                                    // a 1080-tall photo on a 1200-tall overlay is drawn at y = 60.
                                    // The overlay is drawn last, so it sits above the photo.
                                    canvas.drawBitmap(result, 0.0f, (overlay.getHeight() - result.getHeight()) / 2, null);
                                    canvas.drawBitmap(overlay, 0.0f, 0.0f, null);
                                    // The name joins two strings from XorStringDecoder.replace
                                    // around the current time in milliseconds, so successive shots
                                    // get different names.
                                    ActionActivity.setCacheFile(owner, new File(ActionActivity.getActivity(owner).getExternalFilesDir(null), XorStringDecoder.replace("tmelbiR", 4) + System.currentTimeMillis() + XorStringDecoder.replace("'zek", 6)));

                                    try (FileOutputStream fileOutputStream = new FileOutputStream(ActionActivity.getCacheFile(owner)))
                                    {
                                        // PNG is lossless, so the quality value of 90 has no
                                        // effect.
                                        composite.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                                        fileOutputStream.flush();
                                    }
                                    catch (IOException e)
                                    {
                                        // A write failure is only logged; the delete and the
                                        // return of the composite still happen.
                                        e.printStackTrace();
                                    }

                                    // The file is removed straight after writing, so only the
                                    // in-memory composite goes on to the listener.
                                    ActionActivity.getCacheFile(owner).delete();

                                } catch (NullPointerException nullPointerException)
                                {
                                    nullPointerException.printStackTrace();
                                }
                                catch (OutOfMemoryError e)
                                {
                                    e.printStackTrace();
                                }

                                return composite;
                            }

                            @Override
                            public void onPostExecute(Object result)
                            {
                                try
                                {
                                    deliverSnapshot((Bitmap) result);
                                } catch (PlaybackBadgeException playbackBadgeException)
                                {
                                }
                            }

                            public void deliverSnapshot(Bitmap result)
                            {
                                // Nothing is delivered when no AR listener is set or
                                // decodeSnapshot returned null.
                                if ((ActionActivity.getArLorbenor(owner).getArListener() != null) && (result != null))
                                {
                                    ActionActivity.getArLorbenor(owner).getArListener().onSelfieSnapshotTaken(result, folderName);
                                }
                            }
                        }.execute(new Void[0]);
                    }
                });
            } catch (RuntimeException e)
            {
                // A RuntimeException from takePicture is logged and the tap is otherwise ignored.
                e.printStackTrace();
            }

        }
    }
}
