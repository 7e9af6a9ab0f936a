/*
 * Captures the current GL frame as a PNG screenshot. onPreExecute reads the frame buffer into
 * pixels on the thread that starts the task, and that thread must have the GL context current. The
 * background step turns the bottom-up rows into a top-down bitmap, writes it to the screenshot
 * file and adds it to the gallery, and onPostExecute shows a saved toast. Both arrays are sized
 * from the surface at construction and are shared by every step.
 */
package sdk.lorbenor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.ar.VideoPlayback.PlaybackScheduleException;
import sdk.lorbenor.lib.LorbenorUtils;

public class VideoPlaybackRendererScreenshotTask extends AsyncTask {
    public Bitmap bitmap;
    public final VideoPlaybackRenderer renderer;
    public int[] flippedPixels;
    public int[] pixels;
    public final IntBuffer pixelBuffer;

    public VideoPlaybackRendererScreenshotTask(final VideoPlaybackRenderer renderer) {
        // Both arrays are sized width × height once, here. A 1080 × 1920 surface gives 2,073,600
        // ints in each array, and the read and the conversion loop both index within that size.
        this.flippedPixels = new int[VideoPlaybackRenderer.getSurfaceWidth(renderer) * VideoPlaybackRenderer.getSurfaceHeight(renderer)];
        this.pixels = new int[VideoPlaybackRenderer.getSurfaceWidth(renderer) * VideoPlaybackRenderer.getSurfaceHeight(renderer)];
        this.pixelBuffer = IntBuffer.wrap(this.pixels);
        this.renderer = renderer;
    }

    @Override
    public void onPreExecute() {
        ((Buffer) this.pixelBuffer).position(0);
        // The buffer has just been rewound to 0, so the read fills pixels from its start, and row
        // 0 is the bottom of the frame.
        GLES20.glReadPixels(0, 0, VideoPlaybackRenderer.getSurfaceWidth(this.renderer), VideoPlaybackRenderer.getSurfaceHeight(this.renderer), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffer);
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return saveScreenshot((Void[]) params);
        } catch (PlaybackScheduleException e) {
            return null;
        }
    }

    public Void saveScreenshot(final Void... params) {
        // GL pixels are RGBA with origin bottom-left: swap red/blue and flip rows for the bitmap
        for (int flippedHeightIndex = 0, i = 0; i < VideoPlaybackRenderer.getSurfaceHeight(this.renderer); ++i, ++flippedHeightIndex) {
            for (int j = 0; j < VideoPlaybackRenderer.getSurfaceWidth(this.renderer); ++j) {
                final int pix = this.pixels[i * VideoPlaybackRenderer.getSurfaceWidth(this.renderer) + j];
                // The lowest byte and the third byte swap places, and the other two bytes stay
                // put. For 0xFF332211, pb is 0x33 and pr is 0x110000, so pix2 is 0xFF112233.
                final int pb = pix >> 16 & 0xFF;
                final int pr = pix << 16 & 0xFF0000;
                final int pix2 = (pix & 0xFF00FF00) | pr | pb;
                // flippedHeightIndex always equals i, so source row i lands in row height − 1 − i.
                // With a height of 4, row 0 goes to row 3.
                this.flippedPixels[(VideoPlaybackRenderer.getSurfaceHeight(this.renderer) - flippedHeightIndex - 1) * VideoPlaybackRenderer.getSurfaceWidth(this.renderer) + j] = pix2;
            }
        }
        this.bitmap = Bitmap.createBitmap(this.flippedPixels, VideoPlaybackRenderer.getSurfaceWidth(this.renderer), VideoPlaybackRenderer.getSurfaceHeight(this.renderer), Bitmap.Config.ARGB_8888);
        FileOutputStream out = null;
        try {
            final File imgfile = LorbenorUtils.getScreenshotFile(VideoPlaybackRenderer.getActivity(this.renderer));
            imgfile.createNewFile();
            out = new FileOutputStream(imgfile);
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // The stream is closed here when everything succeeds. The close in finally covers an
            // exception thrown before this point.
            out.close();
            LorbenorUtils.addImageToGallery(imgfile, VideoPlaybackRenderer.getActivity(this.renderer));
        }
        catch (Exception e) {
            // A failure while creating, compressing or adding the file is printed, and the task is
            // cancelled, so no saved toast shows.
            e.printStackTrace();
            cancel(false);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public void showSavedToast(final Void aVoid) {
        try {
            super.onPostExecute(aVoid);
            Toast.makeText(VideoPlaybackRenderer.getActivity(this.renderer), VideoPlaybackRenderer.getActivity(this.renderer).getString(R.string.actions_saved_media), Toast.LENGTH_SHORT).show();
        } catch (PlaybackScheduleException e) {
        }
    }

    @Override
    public void onPostExecute(Object result) {
        try {
            showSavedToast((Void) result);
        } catch (PlaybackScheduleException e) {
        }
    }
}
