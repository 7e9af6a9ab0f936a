package com.vuforia;

/**
 * Stand-in for the Vuforia AR engine (its camera and recognition are not rebuilt). A try or a test
 * shows the camera a target by name with {@link #showTarget(String)}; the target finder then
 * recognizes it and the state reports it while it stays shown.
 */
public class Vuforia {

    static String shownTarget;

    /** Puts the target with this name in front of the camera; null takes it away. */
    public static void showTarget(String name) {
        shownTarget = name;
    }

    public static boolean setHint(long hint, int value) {
        return true;
    }
}
