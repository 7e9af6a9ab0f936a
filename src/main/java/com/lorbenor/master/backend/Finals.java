package com.lorbenor.master.backend;

/**
 * The app's enums, read from its config (backend) by name.
 */
public class Finals {

    /**
     * BACK and DRAWER are requested by the screens. The others open the app's screens from the side
     * navigation.
     */
    public enum ActionType {
        BACK, DRAWER, AR, AUDIO, BEACONS, HISTORY, FAVOURITES
    }

    public enum ElementType {
        TEXT, IMAGE, DIVIDER, CONTAINER_HORIZONTAL, CONTAINER_VERTICAL
    }

    public enum Align {
        LEFT, CENTER, RIGHT
    }
}
