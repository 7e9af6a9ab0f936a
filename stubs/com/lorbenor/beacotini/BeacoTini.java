package com.lorbenor.beacotini;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BeacoTini beacon scanner, a device that no registry serves. There is no radio
 * here: it sees the beacons that a try or a test puts into its list of visualized beacons.
 */
public class BeacoTini {

    private static BeacoTini instance;

    private final List<Object> visualizedBeacons = new ArrayList<>();

    public static BeacoTini getInstance() {
        if (instance == null) {
            instance = new BeacoTini();
        }
        return instance;
    }

    public List<Object> getVisualizedBeacons() {
        return visualizedBeacons;
    }
}
