package com.vuforia;

/** Stand-in for a Vuforia cloud recognition result: the recognized target's name. */
public class TargetSearchResult {

    private final String targetName;

    TargetSearchResult(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }

    public int getTrackingRating() {
        return 1;
    }
}
