package com.vuforia;

/** Stand-in for the Vuforia tracker manager; it also hands out the state of each camera frame. */
public class TrackerManager {

    private static final TrackerManager instance = new TrackerManager();
    private ObjectTracker objectTracker;

    public static TrackerManager getInstance() {
        return instance;
    }

    public Tracker initTracker(Type type) {
        if (type == ObjectTracker.getClassType() && objectTracker == null) {
            objectTracker = new ObjectTracker();
        }
        return objectTracker;
    }

    public Tracker getTracker(Type type) {
        return type == ObjectTracker.getClassType() ? objectTracker : null;
    }

    public boolean deinitTracker(Type type) {
        objectTracker = null;
        return true;
    }

    /** The state of the current camera frame: the tracked target while it stays shown. */
    public State updateState() {
        String tracked = objectTracker != null && objectTracker.started ? objectTracker.getTargetFinder().tracked : null;
        return new State(tracked != null && tracked.equals(Vuforia.shownTarget) ? new TargetSearchResult(tracked) : null,
                new Frame(System.nanoTime() / 1e9));
    }
}
