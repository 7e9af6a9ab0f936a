package sdk.lorbenor;

/**
 * Posted to the UI thread once per finished marker. counter counts these callbacks, while the
 * loaded count counts only successful markers.
 */
public class ArLorbenorLoadingReport implements Runnable {
    public final ArLorbenorLoadingCounter this$1;
    public final int val$index_loaded;

    public ArLorbenorLoadingReport(ArLorbenorLoadingCounter this$1, int i) {
        this.this$1 = this$1;
        this.val$index_loaded = i;
    }

    @Override
    public void run() {
        this.this$1.counter++;
        // After the last callback the result is ready only if every marker loaded. Any failed one
        // turns the result into a loading error.
        if (this.this$1.counter >= ArLorbenor.getMarkers(this.this$1.this$0).size()) {
            if (ArLorbenor.getLoadingListener(this.this$1.this$0) == null) {
                return;
            }
            if (ArLorbenor.getLoadedCount(this.this$1.this$0) == ArLorbenor.getMarkers(this.this$1.this$0).size()) {
                ArLorbenor.getLoadingListener(this.this$1.this$0).onReady();
            } else {
                ArLorbenor.getLoadingListener(this.this$1.this$0).onLoadingError();
            }
        } else if (ArLorbenor.getLoadingListener(this.this$1.this$0) != null) {
            ArInitLorbenorInterface loadingListener = ArLorbenor.getLoadingListener(this.this$1.this$0);
            // Uses the loaded count passed in, with integer division: 3 loaded of 4 markers gives
            // 75.
            loadingListener.onLoadingPercent((this.val$index_loaded * 100) / ArLorbenor.getMarkers(this.this$1.this$0).size());
        }
    }
}
