package sdk.lorbenor.ar.ArApplication;

import com.vuforia.State;

/**
 * What an AR screen does at each step of its AR application session: trackers initialized, their
 * data loaded, started, stopped, unloaded and deinitialized, the end of the initialization, and the
 * state of each camera frame.
 */
public interface ArApplicationControl {

    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    void onInitARDone(ArApplicationException e);

    void onVuforiaUpdate(State state);
}
