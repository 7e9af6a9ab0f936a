/*
 * Shows a camera preview in a SurfaceView, rotated by 90 degrees and sized to the chosen preview's
 * aspect ratio. The constructor reads the camera's supported sizes and registers the view for
 * holder callbacks. onMeasure then picks previewSize, and surfaceChanged applies it and starts the
 * preview, so onMeasure has to run first.
 */
package sdk.lorbenor.lib;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import sdk.lorbenor.ar.VideoPlayback.PlaybackOverlayException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;

public class CameraPreview extends SurfaceView
        implements SurfaceHolder.Callback {

    /**
     * Needs an opened camera, because its parameters are read at once; each supported size is
     * logged as width/height.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.context = context;
        this.camera = camera;

        supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
        for (Camera.Size supportedSize : supportedSizes) {
            Log.e(XorStringDecoder.replace("Efelxj\\\u007fkyyte", 3), "" + supportedSize.width + "/" + supportedSize.height);
        }

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private Context context;
    private List<Camera.Size> supportedSizes;
    /**
     * Written by onMeasure and read by surfaceChanged; if it is still null there, the failure is
     * only logged and no preview starts.
     */
    private Camera.Size previewSize;
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    /**
     * Nothing happens here; the preview starts in surfaceChanged, which the holder calls after
     * creation.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Largest allowed absolute gap between a size's height/width ratio and the target ratio.
     */
    private static double ASPECT_TOLERANCE = 0.1;


    /**
     * Among sizes whose height/width ratio lies within ASPECT_TOLERANCE of height/width, picks the
     * one whose height is nearest to height. If none fits the ratio, the nearest height overall
     * wins, and a null list gives null.
     */
    private Camera.Size chooseBestSize(List<Camera.Size> sizes, int width, int height) {
        double targetRatio = (double) height / width;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        try {
            for (Camera.Size size : sizes) {
                double ratio = (double) size.height / size.width;

                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }

            // no size matches the aspect ratio: take the closest height
            if (optimalSize == null) {
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }
            }
            return optimalSize;
        } catch (PlaybackOverlayException e) {}return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (supportedSizes != null) {
            // The arguments are passed swapped, so the target ratio is view width over view height
            // and each size's height is matched to the view's width. For a 1080x1920 view the
            // target is 0.5625: 1280x720 and 1920x1080 fit with height gaps of 360 and 0, 640x480
            // (ratio 0.75) is skipped, and 1920x1080 wins.
            previewSize = chooseBestSize(supportedSizes, height, width);
        }

        if (previewSize != null) {
            float ratio = 1;
            if (previewSize.height >= previewSize.width)
                ratio = (float) previewSize.height / (float) previewSize.width;
            else
                ratio = (float) previewSize.width / (float) previewSize.height;

            // The height follows from the width alone and ignores the height spec: a width of 1080
            // with a 1920x1080 preview gives (int)(1080 * 1.7778) = 1920.
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        Log.e(XorStringDecoder.replace("GdkbzhZyi{gjg", 1), new StringBuilder()
                .append(XorStringDecoder.replace("urzokhiNfn~vww4((7o$", 3)).append(w)
                .append(XorCharDecoder.getChars(2, "zi4r")).append(h).toString());

        if (surfaceHolder.getSurface() == null) {
            // check if the surface is ready to receive camera data
            return;
        }

        // stop preview before making changes
        try {
            // The preview size may not change while the preview runs, so the preview is stopped
            // first.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // make any resize, rotate or reformatting changes here, then start preview with new settings
        try {
            // Any failure below, including a null previewSize or parameters the camera rejects, is
            // caught and logged, and the preview stays stopped.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e) {
            Log.d(XorCharDecoder.getChars(1, "\u0016)6+3uWhhv:#."), new StringBuilder()
                    .append(XorCharDecoder.getChars(5, "\u001c>-=78xjpv##37cuhqjp4h+<$bn\u007fz:s"))
                    .append(e.getMessage()).toString());
        }
    }
}
