/*
 * On a successful result, builds a synthetic swipe for the activity's panorama view and replays it
 * a number of times set by the compass heading. Four events are stored on the activity: a down, a
 * rightward move of a sixth of the screen width, a leftward move of a tenth and an up. The
 * scheduled replay sends down, rightward move and up. Replays are posted on a Handler 10 ms apart.
 */
package sdk.lorbenor;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import sdk.lorbenor.lib.ResultInterface;

public class SimulatedTouchResult implements ResultInterface
{
    private final ActionActivity owner;

    public SimulatedTouchResult(ActionActivity target)
    {
        owner = target;
    }

    @Override
    public void onResult(boolean success, Object result)
    {
        // A missing activity or a false result leaves the stored events untouched and schedules
        // nothing.
        if (ActionActivity.getActivity(owner) != null && success)
        {
            // All four events share this down time and an event time 100 ms later.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 100L;

            // Build the down, move and up events of a simulated swipe on the panorama
            ActionActivity.setTouchDownEvent(owner, MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
            // Unary minus then integer division: on a 1080-wide display the move goes to x = -108.
            ActionActivity.setReverseMoveEvent(owner, MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE,
                    -ActionActivity.getActivity(owner).getWindowManager().getDefaultDisplay().getWidth() / 10, 0.0f, 0));
            // On a 1080-wide display, 1080 / 6 puts this move at x = 180.
            ActionActivity.setMoveEvent(owner, MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE,
                    ActionActivity.getActivity(owner).getWindowManager().getDefaultDisplay().getWidth() / 6, 0.0f, 0));
            ActionActivity.setTouchUpEvent(owner, MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));

            Runnable replay = new Runnable()
            {
                @Override
                public void run()
                {
                    // The view and events are read from the activity each time, so every replay
                    // uses whatever they hold when it runs.
                    VrPanoramaView view = ActionActivity.getPanoramaView(owner);
                    view.dispatchTouchEvent(ActionActivity.getTouchDownEvent(owner));
                    view = ActionActivity.getPanoramaView(owner);
                    view.dispatchTouchEvent(ActionActivity.getMoveEvent(owner));
                    ActionActivity.getPanoramaView(owner).dispatchTouchEvent(ActionActivity.getTouchUpEvent(owner));
                }
            };

            // Built but never scheduled
            new Runnable()
            {
                @Override
                public void run()
                {
                    VrPanoramaView view = ActionActivity.getPanoramaView(owner);
                    view.dispatchTouchEvent(ActionActivity.getTouchDownEvent(owner));
                    view = ActionActivity.getPanoramaView(owner);
                    view.dispatchTouchEvent(ActionActivity.getReverseMoveEvent(owner));
                    ActionActivity.getPanoramaView(owner).dispatchTouchEvent(ActionActivity.getTouchUpEvent(owner));
                }
            };

            // There is one replay for each 9 degrees of compass heading, truncated. A heading of 90
            // gives 10 replays, and anything below 9 gives none.
            int steps = (int) (ActionActivity.getCompassHeading(owner) / 9.0);

            for (int i = 0; i < steps; i++)
            {
                // Delays are 10, 20, 30 ms and so on; with 10 steps the last replay fires at 100
                // ms. new Handler() binds to the calling thread's Looper, so this must run on a
                // thread that has one.
                new Handler().postDelayed(replay, i * 10 + 10);
            }
        }
    }
}
