/*
 * Handles the startup reply. The markers list is made non-null, the reply is copied into the
 * shared startup object, storage is saved and markers are refreshed from it. Loading then runs
 * through ArLorbenorMarkerFilesTask, or goes straight to one completion when the list is empty. An
 * error status or failed call reaches the loading listener only as onLoadingError, and only when a
 * listener is set.
 */
package sdk.lorbenor;

import android.app.Activity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.ar.VideoPlayback.PlaybackBloomException;
import sdk.lorbenor.lib.Utils;
import sdk.lorbenor.models.Startup;

public class ArLorbenorStartupCallback implements Callback<Startup> {
    public final ArLorbenor this$0;
    public final Activity activity;
    /**
     * Receives one completion per marker, or one in total when there are none.
     */
    public final ArLorbenor.MarkersLoadedListener listener;

    public ArLorbenorStartupCallback(ArLorbenor arLorbenor, Activity activity, ArLorbenor.MarkersLoadedListener markersLoadedListener) {
        this.this$0 = arLorbenor;
        this.activity = activity;
        this.listener = markersLoadedListener;
    }

    @Override
    public void onResponse(Call<Startup> call, Response<Startup> response) {
        try {
            if (response.isSuccessful()) {
                Startup startupResponse = response.body();
                if (startupResponse.getMarkers() == null) {
                    // An empty list spares the size checks below and in ArLorbenorLoadingReport
                    // from a null list.
                    startupResponse.setMarkers(new ArrayList<>());
                }
                Utils.copyProperties(startupResponse, this.this$0.startup);
                ArLorbenor.getStorage(this.this$0).update();
                ArLorbenor.updateMarkers(this.this$0, this.this$0.startup.getMarkers());
                // With no markers no download would call back, so completion is reported directly.
                // ArLorbenorLoadingReport then sees counter 1 ≥ size 0 and, with loaded count 0, reports
                // ready.
                if (ArLorbenor.getMarkers(this.this$0).size() > 0) {
                    new ArLorbenorMarkerFilesTask(this).execute(new Void[0]);
                } else {
                    this.listener.onCompleted(ArLorbenor.getLoadedCount(this.this$0));
                }
            } else if (ArLorbenor.getLoadingListener(this.this$0) != null) {
                // No completion is reported on this path; the listener hears only the error.
                ArLorbenor.getLoadingListener(this.this$0).onLoadingError();
            }
        } catch (PlaybackBloomException e) {
        }
    }

    @Override
    public void onFailure(Call<Startup> call, Throwable throwable) {
        if (ArLorbenor.getLoadingListener(this.this$0) != null) {
            ArLorbenor.getLoadingListener(this.this$0).onLoadingError();
        }
    }
}
