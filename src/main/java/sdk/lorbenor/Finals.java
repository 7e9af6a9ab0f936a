package sdk.lorbenor;

/**
 * The SDK's constants. A value that travels to or from the server is given by getValue().
 */
public class Finals {

    public enum ActionType {
        OPENLINK(0), FULLSCREENVIDEO(1), FULLSCREENSTREAMVIDEO(2), OPENGALLERY(3), OPENPANORAMA(4), SELFIE(5), ARSELFIE(6),
        REPLAYVIDEO(7), CHANGEBITMAP(8), CALLPHONE(9), SAVEIMAGE(10);

        private final int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ArStatus {
        ON
    }

    /**
     * STARTING and STOPPING ask for a start or a stop while the audio discovery is still getting
     * ready; READY means it is ready.
     */
    public enum AudioStatus {
        READY, STARTING, STOPPING
    }

    public enum DeviceType {
        DEVICE_UNKNOWN(0);

        private final int value;

        DeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The status of a markerfinder reply: the target is available, the same as the one held, or
     * an error.
     */
    public enum FinderRequestStatus {
        AVAILABLE, SAME, ERROR
    }

    public enum OpenLinkType {
        INTERNAL
    }

    public enum SessionType {
        TAKE_WITH_ME, CAMPAGNE_VISUALIZZATE
    }

    public enum TargetFileType {
        VP, TX, CHANGE_BITMAP
    }

    public enum TargetType {
        VIDEO, TEXTURE
    }
}
