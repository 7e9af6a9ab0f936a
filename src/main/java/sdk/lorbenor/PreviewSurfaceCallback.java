/*
 * Ties the activity's camera preview to the lifecycle of its drawing surface. On creation it
 * resizes the overlay image view to the overlay bitmap's aspect ratio. On each change it stops a
 * running preview and starts it again. On destruction it releases the camera and clears the
 * previewing flag.
 */
package sdk.lorbenor;

import android.view.SurfaceHolder;
import android.view.ViewGroup;

import sdk.lorbenor.ar.VideoPlayback.PlaybackLeaseException;

public class PreviewSurfaceCallback implements SurfaceHolder.Callback
{
    private final ActionActivity owner;

    public PreviewSurfaceCallback(ActionActivity target)
    {
        owner = target;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        // The resize needs both the view and the bitmap, and is skipped if either is missing.
        if ((ActionActivity.getOverlayImage(owner) != null) && (ActionActivity.getOverlayBitmap(owner) != null))
        {
            // post defers the resize until the view has been laid out, so getWidth returns its
            // real width rather than zero.
            ActionActivity.getOverlayImage(owner).post(new Runnable()
            {
                @Override
                public void run()
                {
                    ViewGroup.LayoutParams params = ActionActivity.getOverlayImage(owner).getLayoutParams();
                    // Integer math of view width times bitmap height over bitmap width: a
                    // 1080-wide view with a 400x300 bitmap gets height 1080 * 300 / 400 = 810.
                    params.height = ActionActivity.getOverlayImage(owner).getWidth() * ActionActivity.getOverlayBitmap(owner).getHeight() / ActionActivity.getOverlayBitmap(owner).getWidth();
                    ActionActivity.getOverlayImage(owner).setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // A running preview is stopped and the flag cleared first, so the restart below always
        // begins from a stopped preview.
        if (ActionActivity.isPreviewing(owner))
        {
            ActionActivity.getCamera(owner).stopPreview();
            ActionActivity.setPreviewing(owner, false);
        }

        ActionActivity.startCameraPreviewFrom(owner);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        try
        {
            ActionActivity.releaseCameraFrom(owner);

            ActionActivity.setPreviewing(owner, false);
        } catch (PlaybackLeaseException e)
        {
        }
    }

}
