package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackHeaderException;

public class ArFragment$1$2 implements Runnable {


    public final ArFragment$1 listener;

    public ArFragment$1$2(ArFragment$1 listener) {
        this.listener = listener;

    }


    @Override
    public void run() {

        try {
            this.listener.fragment.stopScanners();
        } catch (PlaybackHeaderException e) {

        }
    }
}
