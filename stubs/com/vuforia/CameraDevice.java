package com.vuforia;

/** Stand-in for the Vuforia engine's camera: the camera itself is Robolectric's. */
public class CameraDevice {

    private static final CameraDevice instance = new CameraDevice();

    public static CameraDevice getInstance() {
        return instance;
    }

    public boolean setFocusMode(int mode) {
        return true;
    }
}
