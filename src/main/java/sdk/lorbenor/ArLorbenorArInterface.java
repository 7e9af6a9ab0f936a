package sdk.lorbenor;

import android.graphics.Bitmap;

/**
 * Listener of the AR scan: errors, markers loading and loaded, selfie snapshots and videos ended.
 */
public interface ArLorbenorArInterface {
    void onArError(String error);

    void onLoadingMarker(BLKMarker marker);

    void onLoadedMarker(BLKMarker marker);

    void onSelfieSnapshotTaken(Bitmap bitmap, String path);

    void onVideoEnded(BLKMarker marker);
}
