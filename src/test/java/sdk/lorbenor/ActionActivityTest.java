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
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.lorbenor.models.Marker;

/**
 * The action screen, started the way the SDK starts it: Marker.performAction on a marker's action.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    @Before
    public void resetSdk() {
        ArLorbenor.instance = null;
    }

    private static ActionActivity start(String actionJson) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Marker.TargetBean.ActBean action = new Gson().fromJson(actionJson, Marker.TargetBean.ActBean.class);
        Marker.performAction(host, action, new Marker("cover"), null, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
    }

    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void fullScreenVideoPlaysAndItsControlsHideOnTouchAndAfterTheTimer() throws Exception {
        ActionActivity screen = start("{\"att\":1}");
        assertEquals(View.VISIBLE, screen.videoView.getVisibility());
        shadowOf(screen.videoView.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        View toolbar = screen.findViewById(sdk.lorbenor.ar.VideoPlayback.R.id.toolbar);
        assertTrue(screen.videoView.videoView.isPlaying());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        idle(3500);
        assertEquals(View.GONE, toolbar.getVisibility());
        screen.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(100);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
