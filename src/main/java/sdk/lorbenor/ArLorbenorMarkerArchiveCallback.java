/*
 * Finishes the download of one marker archive started by ArLorbenorMarkerFilesTask. A successful
 * reply is written to the marker's zip file, unzipped and counted as loaded under the ArLorbenor
 * lock. Success or failure, the markers listener then gets one completion carrying the current
 * loaded count, which ArLorbenorLoadingCounter counts against the marker list size.
 */
package sdk.lorbenor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.ar.VideoPlayback.PlaybackMetadataException;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.UtilFiles;
import sdk.lorbenor.models.Startup;

public class ArLorbenorMarkerArchiveCallback implements Callback<ResponseBody> {
    public final ArLorbenorMarkerFilesTask this$2;
    public final Startup.MarkersBean markerBean;

    public ArLorbenorMarkerArchiveCallback(ArLorbenorMarkerFilesTask this$2, Startup.MarkersBean markersBean) {
        this.this$2 = this$2;
        this.markerBean = markersBean;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            UtilFiles.writeFileFromResponseBody(this.this$2.this$1.activity, response, LorbenorUtils.getMarkerZipFile(this.markerBean.getTitle(), this.this$2.this$1.activity));
            String title = this.markerBean.getTitle();
            UtilFiles.unzip(LorbenorUtils.getMarkerZipFile(title, this.this$2.this$1.activity), null);
            // Held as onMarkerCached holds it, since cached markers are counted on a background thread
            synchronized (this.this$2.this$1.this$0) {
                ArLorbenor.setLoadedCount(this.this$2.this$1.this$0, ArLorbenor.getLoadedCount(this.this$2.this$1.this$0) + 1);
            }
        }
        // This runs on an unsuccessful status too, so a failed marker still counts as a
        // completion. ArLorbenorLoadingReport then reports an error because the loaded count falls
        // short.
        this.this$2.this$1.listener.onCompleted(ArLorbenor.getLoadedCount(this.this$2.this$1.this$0));
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        try {
            // A failure adds nothing to the loaded count but still completes.
            this.this$2.this$1.listener.onCompleted(ArLorbenor.getLoadedCount(this.this$2.this$1.this$0));
        } catch (PlaybackMetadataException e) {
        }
    }
}
