/*
 * Calls the fragment's stopScanners; onInitARDone posts it when a stop was requested before AR
 * finished starting. A PlaybackHeaderException is ignored.
 */
package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackHeaderException;

public class ArFragmentStopScanners implements Runnable {


    public final ArFragmentApplicationControl listener;

    public ArFragmentStopScanners(ArFragmentApplicationControl listener) {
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
