/*
 * Receives each marker completion from whichever thread reports it, waits briefly, then posts an
 * ArLorbenorLoadingReport carrying the loaded count to the UI thread.
 */
package sdk.lorbenor;

import android.app.Activity;

public class ArLorbenorLoadingCounter implements ArLorbenor.MarkersLoadedListener {
    public final ArLorbenor arLorbenor;
    public final Activity activity;
    /**
     * Changed only inside ArLorbenorLoadingReport.run on the UI thread, one step per completion.
     */
    public int counter;

    public ArLorbenorLoadingCounter(ArLorbenor arLorbenor, Activity activity) {
        this.arLorbenor = arLorbenor;
        this.activity = activity;
        this.counter = 0;
    }

    @Override
    public void onCompleted(int i) {
        try {
            // An interrupt only prints its trace; the report is still posted.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.activity.runOnUiThread(new ArLorbenorLoadingReport(this, i));
    }
}
