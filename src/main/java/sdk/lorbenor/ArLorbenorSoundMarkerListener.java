package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackSocketException;

/**
 * Passes download progress to the audio listener, and on completion opens the marker.
 */
public class ArLorbenorSoundMarkerListener implements ArLorbenorDownloadMarkerInterface {
    public final ArLorbenorSoundCheckCallback this$2;
    public final BLKMarker val$marker;

    public ArLorbenorSoundMarkerListener(ArLorbenorSoundCheckCallback this$2, BLKMarker marker) {
        this.this$2 = this$2;
        this.val$marker = marker;
    }

    @Override
    public void onLoadingPercent(int percent) {
        try {
            this.this$2.this$1.val$audioListener.onLoadingPercent(percent);
        } catch (PlaybackSocketException e) {
        }
    }

    @Override
    public void onCompleted(boolean completed) {
        if (!completed) {
            // The marker's files are missing: recognition goes on, the listener hears the failure and
            // the same sound may be checked again.
            ArLorbenor.setCurrentSoundId(this.this$2.this$1.this$0, "");
            this.this$2.this$1.val$audioListener.onFailure();
            return;
        }
        // Recognition stops and the marker opens.
        this.this$2.this$1.this$0.stopAudioRecognition();
        this.this$2.this$1.val$audioListener.onCompleted(this.val$marker);
        // Clearing the id lets the same sound trigger a new check later.
        ArLorbenor.setCurrentSoundId(this.this$2.this$1.this$0, "");
        this.this$2.this$1.this$0.openMarkerActivity(this.val$marker);
    }
}
