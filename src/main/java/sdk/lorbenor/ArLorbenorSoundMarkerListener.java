/*
 * Relays download progress and outcome for a marker found by a sound check to the audio listener.
 * On failure the current sound id is cleared so the sound can match again. On success recognition
 * stops, the listener gets the marker, the id is cleared and the marker activity opens.
 */
package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackSocketException;

public class ArLorbenorSoundMarkerListener implements ArLorbenorDownloadMarkerInterface {
    public final ArLorbenorSoundCheckCallback soundCheckCallback;
    public final BLKMarker marker;

    public ArLorbenorSoundMarkerListener(ArLorbenorSoundCheckCallback soundCheckCallback, BLKMarker marker) {
        this.soundCheckCallback = soundCheckCallback;
        this.marker = marker;
    }

    @Override
    public void onLoadingPercent(int percent) {
        try {
            // The percent is forwarded unchanged.
            this.soundCheckCallback.discoveryCallback.audioListener.onLoadingPercent(percent);
        } catch (PlaybackSocketException e) {
        }
    }

    @Override
    public void onCompleted(boolean completed) {
        if (!completed) {
            // The marker's files are missing: recognition goes on, the listener hears the failure and
            // the same sound may be checked again.
            ArLorbenor.setCurrentSoundId(this.soundCheckCallback.discoveryCallback.arLorbenor, "");
            this.soundCheckCallback.discoveryCallback.audioListener.onFailure();
            return;
        }
        // Recognition stops and the marker opens.
        this.soundCheckCallback.discoveryCallback.arLorbenor.stopAudioRecognition();
        this.soundCheckCallback.discoveryCallback.audioListener.onCompleted(this.marker);
        // The id is cleared after success too, so a later match of the same sound starts a new
        // check.
        ArLorbenor.setCurrentSoundId(this.soundCheckCallback.discoveryCallback.arLorbenor, "");
        this.soundCheckCallback.discoveryCallback.arLorbenor.openMarkerActivity(this.marker);
    }
}
