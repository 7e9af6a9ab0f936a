/*
 * Listener for downloadMarker; a failed or targetless marker lookup reports onCompleted(false).
 */
package sdk.lorbenor;

public interface ArLorbenorDownloadMarkerInterface {
    void onLoadingPercent(int percent);

    void onCompleted(boolean completed);
}
