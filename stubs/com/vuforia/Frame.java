package com.vuforia;

/** Stand-in for the Vuforia engine's camera frame: only its time stamp. */
public class Frame {

    private final double timeStamp;

    Frame(double timeStamp) {
        this.timeStamp = timeStamp;
    }

    public double getTimeStamp() {
        return timeStamp;
    }
}
