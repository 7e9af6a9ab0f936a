/*
 * Runs on the AsyncTask background thread and is started by ArLorbenorStartupCallback only when
 * markers exist. For each marker reached, the listener gets one completion, either right here or
 * later from the download callback. ArLorbenorLoadingReport compares those completions with the
 * marker list size.
 */
package sdk.lorbenor;

import android.os.AsyncTask;

import sdk.lorbenor.api.Api;
import sdk.lorbenor.api.ApiCallBuilder;
import sdk.lorbenor.ar.VideoPlayback.ArConfigException;
import sdk.lorbenor.models.Startup;

/**
 * Walks the markers off the main thread. Cached markers complete at once, and the rest start
 * downloads that complete later in ArLorbenorMarkerArchiveCallback.
 */
public class ArLorbenorMarkerFilesTask extends AsyncTask {
    public final ArLorbenorStartupCallback this$1;

    public ArLorbenorMarkerFilesTask(ArLorbenorStartupCallback this$1) {
        this.this$1 = this$1;
    }

    public Void doInBackground(Void... args) {
        for (int i = 0; i < ArLorbenor.getMarkers(this.this$1.this$0).size(); i++) {
            Startup.MarkersBean marker = (Startup.MarkersBean) ArLorbenor.getMarkers(this.this$1.this$0).get(i);
            if (marker.hasOfflineFiles(this.this$1.activity)) {
                // The cached marker is counted before the listener reads the loaded count.
                ArLorbenor.onMarkerCached(this.this$1.this$0);
                this.this$1.listener.onCompleted(ArLorbenor.getLoadedCount(this.this$1.this$0));
            } else {
                ApiCallBuilder.createCall(Api.class, ArLorbenor.getBaseUrl()).downloadFile(marker.getUrl()).enqueue(new ArLorbenorMarkerArchiveCallback(this, marker));
            }
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] args) {
        try {
            return doInBackground((Void[]) args);
        } catch (ArConfigException e) {
            return null;
        }
    }
}
