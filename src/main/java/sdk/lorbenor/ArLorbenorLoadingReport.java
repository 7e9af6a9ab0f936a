/*
 * Runs on the UI thread once per marker completion and turns completions into progress, ready or
 * error events on the loading listener.
 */
package sdk.lorbenor;

public class ArLorbenorLoadingReport implements Runnable {
    public final ArLorbenorLoadingCounter loadingCounter;
    public final int loadedCount;

    public ArLorbenorLoadingReport(ArLorbenorLoadingCounter loadingCounter, int loadedCount) {
        this.loadingCounter = loadingCounter;
        this.loadedCount = loadedCount;
    }

    @Override
    public void run() {
        // Counts completions, failed ones included, not loaded markers.
        this.loadingCounter.counter++;
        // Once there are as many completions as markers, the listener hears onReady only if every
        // marker loaded, and onLoadingError otherwise.
        if (this.loadingCounter.counter >= ArLorbenor.getMarkers(this.loadingCounter.arLorbenor).size()) {
            if (ArLorbenor.getLoadingListener(this.loadingCounter.arLorbenor) == null) {
                return;
            }
            if (ArLorbenor.getLoadedCount(this.loadingCounter.arLorbenor) == ArLorbenor.getMarkers(this.loadingCounter.arLorbenor).size()) {
                ArLorbenor.getLoadingListener(this.loadingCounter.arLorbenor).onReady();
            } else {
                ArLorbenor.getLoadingListener(this.loadingCounter.arLorbenor).onLoadingError();
            }
        } else if (ArLorbenor.getLoadingListener(this.loadingCounter.arLorbenor) != null) {
            // With 4 markers and loadedCount 2, the percent is 200 / 4 = 50. Integer division
            // rounds down.
            ArLorbenor.getLoadingListener(this.loadingCounter.arLorbenor).onLoadingPercent((this.loadedCount * 100) / ArLorbenor.getMarkers(this.loadingCounter.arLorbenor).size());
        }
    }
}
