package sdk.lorbenor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.ar.VideoPlayback.PlaybackBloomException;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.models.Marker;

/**
 * Handles the marker metadata reply and starts the zip download for the marker's target pk.
 */
public class ArLorbenorMarkerFinderCallback implements Callback<Marker> {
    public final ArLorbenor this$0;
    public final String val$markerId;
    public final ArLorbenorDownloadMarkerInterface val$downloadListener;

    public ArLorbenorMarkerFinderCallback(ArLorbenor arLorbenor, String markerId, ArLorbenorDownloadMarkerInterface arLorbenorDownloadMarkerInterface) {
        this.this$0 = arLorbenor;
        this.val$markerId = markerId;
        this.val$downloadListener = arLorbenorDownloadMarkerInterface;
    }

    @Override
    public void onResponse(Call<Marker> call, Response<Marker> response) {
        try {
            Marker markerObj = response.body();
            // An error status, or a reply with no target, ends the download as a failure does
            if (markerObj == null || markerObj.getTarget() == null) {
                onFailure(call, null);
                return;
            }
            // ArLorbenorTargetDownloader clears downloading and notifies the listener once the download ends.
            new ArLorbenorTargetDownloader(this, this.this$0.context, markerObj.getTarget().getPk(), LorbenorUtils.getTargetZipFile(this.val$markerId, this.this$0.context), markerObj).execute(new Void[0]);
        } catch (PlaybackBloomException e) {
        }
    }

    @Override
    public void onFailure(Call<Marker> call, Throwable throwable) {
        // ArLorbenorTargetDownloader never runs on this path, so the flag is cleared here and the listener gets
        // false.
        this.this$0.downloading = false;
        if (this.val$downloadListener != null) {
            this.val$downloadListener.onCompleted(false);
        }
    }
}
