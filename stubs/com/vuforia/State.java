package com.vuforia;

/** Stand-in for the Vuforia state of one camera frame: the target tracked in it, if any. */
public class State {

    private final TargetSearchResult trackableResult;
    private final Frame frame;

    State(TargetSearchResult trackableResult, Frame frame) {
        this.trackableResult = trackableResult;
        this.frame = frame;
    }

    public int getNumTrackableResults() {
        return trackableResult == null ? 0 : 1;
    }

    public TargetSearchResult getTrackableResult(int index) {
        return trackableResult;
    }

    public Frame getFrame() {
        return frame;
    }
}
