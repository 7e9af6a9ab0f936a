package sdk.lorbenor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.ar.VideoPlayback.PlaybackManifestException;
import sdk.lorbenor.models.SoundCheck;

/**
 * Handles the sound-check reply. The target name becomes the marker id, which is then downloaded.
 */
public class ArLorbenorSoundCheckCallback implements Callback<SoundCheck> {
    public final ArLorbenorDiscoveryCallback discoveryCallback;

    public ArLorbenorSoundCheckCallback(ArLorbenorDiscoveryCallback discoveryCallback) {
        this.discoveryCallback = discoveryCallback;
    }

    @Override
    public void onResponse(Call<SoundCheck> call, Response<SoundCheck> response) {
        try {
            if (response.isSuccessful()) {
                BLKMarker marker = new BLKMarker();
                marker.setMarkerId(response.body().getTarget_name());
                this.discoveryCallback.audioListener.onDownloading(marker);
                this.discoveryCallback.arLorbenor.downloadMarker(marker.getMarkerId(), false, new ArLorbenorSoundMarkerListener(this, marker));
                return;
            }
            // onFailure keeps the current sound id set here, so the same sound is not checked again.
            onFailure(call, null);
        } catch (PlaybackManifestException e) {
        }
    }

    @Override
    public void onFailure(Call<SoundCheck> call, Throwable t) {
        // A request that could not be made lets the same sound be checked again, and the listener hears it
        if (t != null) {
            ArLorbenor.setCurrentSoundId(this.discoveryCallback.arLorbenor, "");
            this.discoveryCallback.audioListener.onFailure();
        }
    }
}
