/*
 * Drives ActionActivity through Robolectric by the same route the SDK uses. Each test parses an
 * action JSON into an ActBean and passes it to Marker.performAction on a plain host Activity. It
 * then builds the real ActionActivity from the Intent the host recorded. The tests cover
 * full-screen video and its toolbar, back navigation through the web view's history, and the
 * selfie camera's permission, front/back switching and stop/start lifecycle. ArLorbenor.instance
 * is cleared before each test, so flags such as arActive and any permission result start fresh in
 * every test.
 */
package sdk.lorbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.lib.CameraPreview;
import sdk.lorbenor.lib.SmartVideoView;
import sdk.lorbenor.models.Marker;

/**
 * The action screen, started the way the SDK starts it: Marker.performAction on a marker's action.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    @Before
    public void resetSdk() {
        // getInstance builds a new singleton after this, so an arActive value or a granted
        // permission set by an earlier test cannot leak into this one.
        ArLorbenor.instance = null;
    }

    /**
     * Action type 1, which the first test shows opens the screen with the full-screen video view
     * visible.
     */
    private static final String VIDEO = "{\"att\":1}";
    /**
     * Action type 5 with one argument, which the camera tests show opens the selfie camera screen.
     */
    private static final String SELFIE = "{\"att\":5,\"arg\":[\"overlay.png\"]}";

    private static ActionActivity start(String actionJson) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Marker.TargetBean.ActBean action = new Gson().fromJson(actionJson, Marker.TargetBean.ActBean.class);
        // The host is a Robolectric activity, so startActivity is only recorded by its shadow and
        // nothing is launched; the next line takes that recorded Intent back.
        Marker.performAction(host, action, new Marker("cover"), null, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setup runs create, start and resume, so the returned screen has its views inflated and
        // is in the foreground.
        return Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
    }

    private static void idle(long millis) throws InterruptedException {
        // Works in 50 ms steps, advancing the main looper clock and also sleeping real time, so
        // both posted messages and work that waits on the wall clock can progress. A value that is
        // not a multiple of 50 rounds up: 75 gives two steps, or 100 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void fullScreenVideoPlaysAndItsControlsHideOnTouchAndAfterTheTimer() throws Exception {
        ActionActivity screen = start(VIDEO);
        assertEquals(View.VISIBLE, screen.videoView.getVisibility());
        // As the video view does on a device once it has its player.
        SmartVideoView.getMediaController(screen.videoView).setMediaPlayer(screen.videoView.videoView);
        // Robolectric decodes no media, so the prepared callback is fired by hand; the screen's
        // listener then starts playback, which isPlaying confirms.
        shadowOf(screen.videoView.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        View toolbar = screen.findViewById(R.id.toolbar);
        assertTrue(screen.videoView.videoView.isPlaying());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // 3500 ms runs past the point where the screen hides its controls on its own, so the
        // toolbar is expected to be GONE.
        idle(3500);
        assertEquals(View.GONE, toolbar.getVisibility());
        // A single ACTION_DOWN at (5, 5) is enough to bring the controls, and with them the
        // toolbar, back.
        screen.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(100);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void backGoesBackInTheWebHistoryBeforeClosingTheScreen() {
        // With the AR scan marked active, back first steps through the web view's history and
        // closes the screen only when no earlier page is left.
        ArLorbenor.getInstance().arActive = true;
        ActionActivity screen = start(VIDEO);
        // Two entries: the first back click pops to /a and keeps the screen open, and the second
        // click has nothing left to pop, so the screen finishes.
        shadowOf(screen.webView).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(screen.webView).pushEntryToHistory("http://127.0.0.1/b");
        View back = screen.findViewById(R.id.imageViewNavigationBack);
        back.performClick();
        assertFalse(screen.isFinishing());
        assertEquals("http://127.0.0.1/a", screen.webView.getUrl());
        back.performClick();
        assertTrue(screen.isFinishing());

        // Without the AR scan or a granted permission, back closes the screen too.
        ArLorbenor.getInstance().arActive = false;
        ActionActivity other = start(VIDEO);
        other.findViewById(R.id.imageViewNavigationBack).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Registers a back and a front camera with ShadowCamera, using each facing constant as the
     * camera id, so front/back selection in the screen has both to choose from.
     */
    private static void addCameras() {
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /**
     * Robolectric never creates a real surface. This helper calls surfaceCreated on every callback
     * of the first child's fake holder, then emits a 1080x1920 change. That is the sequence after
     * which the CameraPreview opens and starts its preview, and it must be repeated each time the
     * screen reopens a camera.
     */
    private static void createPreviewSurface(ActionActivity screen) {
        ViewGroup previewLayout = screen.findViewById(R.id.layoutCameraPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CameraPreview) previewLayout.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 1080, 1920);
    }

    @Test
    public void selfieWaitsForTheCameraPermissionThenPreviewsTheFrontCameraAndSwitchesToTheBackOne() throws Exception {
        addCameras();
        ActionActivity screen = start(SELFIE);
        // The capture button stays hidden until the camera permission is granted and a preview is
        // running.
        assertEquals(View.GONE, screen.findViewById(R.id.buttonCamera).getVisibility());
        // Granting the permission through the SDK singleton is what lets the screen go on to open
        // the camera.
        ArLorbenor.getInstance().onPermissionResult(true);
        idle(100);
        createPreviewSurface(screen);
        Camera front = ActionActivity.getCamera(screen);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonCamera).getVisibility());

        // Switching releases the front camera and opens the back one, which needs a new preview
        // surface before its preview starts.
        screen.findViewById(R.id.buttonSwitchCamera).performClick();
        idle(100);
        createPreviewSurface(screen);
        assertTrue(shadowOf(front).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        Camera back = ActionActivity.getCamera(screen);
        assertTrue(shadowOf(back).isPreviewing());

        // Stopped, the screen lets the camera go; started again, it opens and previews it anew.
        screen.onStop();
        assertTrue(shadowOf(back).isReleased());
        screen.onStart();
        idle(100);
        createPreviewSurface(screen);
        assertTrue(shadowOf(ActionActivity.getCamera(screen)).isPreviewing());
    }

    @Test
    public void selfieWithoutACameraToastsAndClosesAndWithTheBackOneAlonePreviewsIt() {
        // With no camera registered, starting the selfie action shows a toast and finishes the
        // screen at once.
        ShadowCamera.clearCameraInfo();
        ArLorbenor.getInstance().arActive = true;
        ActionActivity screen = start(SELFIE);
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(screen.isFinishing());

        // Only camera 0 exists, and a default CameraInfo has facing 0, the back camera; the screen
        // still previews it although selfie starts from the front.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActionActivity single = start(SELFIE);
        createPreviewSurface(single);
        assertTrue(shadowOf(ActionActivity.getCamera(single)).isPreviewing());
    }
}
