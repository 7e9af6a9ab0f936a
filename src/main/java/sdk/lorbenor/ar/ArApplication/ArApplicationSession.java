package sdk.lorbenor.ar.ArApplication;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.vuforia.TrackerManager;

import java.util.concurrent.Executor;

/**
 * The AR application session of a screen: initializes the trackers and loads their data in the
 * background, then, once started, hands the state of each camera frame to its control until it is
 * stopped.
 */
public class ArApplicationSession {

    private static final long FRAME_MILLIS = 50;

    private final ArApplicationControl control;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::updateFrame;
    private boolean started;

    public ArApplicationSession(ArApplicationControl control) {
        this.control = control;
    }

    /** Initializes the trackers and loads their data on the executor; the control hears the end. */
    public void initAR(Executor executor) {
        new InitTask().executeOnExecutor(executor);
    }

    public void startAR(int camera) throws ArApplicationException {
        if (!started) {
            if (!control.doStartTrackers()) {
                throw new ArApplicationException("trackers not started");
            }
            started = true;
            handler.post(frame);
        }
    }

    public void stopCamera() {
        if (started) {
            started = false;
            handler.removeCallbacks(frame);
            control.doStopTrackers();
        }
    }

    public void stopAR() {
        stopCamera();
        control.doUnloadTrackersData();
        control.doDeinitTrackers();
    }

    private void updateFrame() {
        control.onVuforiaUpdate(TrackerManager.getInstance().updateState());
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    private class InitTask extends AsyncTask<Void, Void, ArApplicationException> {

        @Override
        protected ArApplicationException doInBackground(Void... params) {
            if (!control.doInitTrackers()) {
                return new ArApplicationException("trackers not initialized");
            }
            // Tracker data that fails to load is no reason to stop: a target finder that did not
            // initialize reports it with each frame, as an init error.
            control.doLoadTrackersData();
            return null;
        }

        @Override
        protected void onPostExecute(ArApplicationException e) {
            control.onInitARDone(e);
        }
    }
}
