package sdk.lorbenor.ar.ArApplication.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Stand-in for the AR engine's GL surface: it draws nothing itself, but gives its renderer the
 * surface's size and asks it for a frame as often as the engine's camera gives one.
 */
public class SampleApplicationGLView extends View {

    private static final long FRAME_MILLIS = 50;

    private final Runnable frame = this::drawFrame;
    private GLSurfaceView.Renderer renderer;

    public SampleApplicationGLView(Context context) {
        super(context);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        renderer.onSurfaceChanged(null, width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    private void drawFrame() {
        renderer.onDrawFrame(null);
        postDelayed(frame, FRAME_MILLIS);
    }
}
