/*
 * Downloads one marker's target archive through UtilFiles.AsyncDownloader and finishes it for
 * ArLorbenorMarkerFinderCallback. On success the archive is unzipped into the marker's target
 * folder. The marker is added to readMarkers with a first reading time only if absent, and added
 * to loadedMarkers each time. On success or failure, the downloading flag is cleared and the
 * listener, if set, gets the result.
 */
package sdk.lorbenor;

import android.content.Context;

import java.io.File;

import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.UtilFiles;
import sdk.lorbenor.models.Marker;

public class ArLorbenorTargetDownloader extends UtilFiles.AsyncDownloader {
    public final ArLorbenorMarkerFinderCallback this$1;
    public final Marker marker;

    public ArLorbenorTargetDownloader(ArLorbenorMarkerFinderCallback this$1, Context context, String targetPk, File targetZipFile, Marker marker) {
        super(context, targetPk, targetZipFile);
        this.this$1 = this$1;
        this.marker = marker;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            File targetFile = LorbenorUtils.getTargetZipFile(this.this$1.val$markerId, this.this$1.this$0.context);
            UtilFiles.unzip(targetFile, LorbenorUtils.getTargetFolder(this.this$1.val$markerId, this.this$1.this$0.context));
            // The check uses Marker's equality, so a marker read before keeps its first reading
            // date.
            if (!ArLorbenor.instance.readMarkers.contains(this.marker)) {
                this.marker.setFirstReadingDate(System.currentTimeMillis());
                ArLorbenor.instance.readMarkers.add(this.marker);
            }
            ArLorbenor.instance.loadedMarkers.add(this.marker);
        }
        // The flag is cleared on failure too, so another download can start.
        this.this$1.this$0.downloading = false;
        if (this.this$1.val$downloadListener != null) {
            this.this$1.val$downloadListener.onCompleted(aBoolean);
        }
    }

    @Override
    public void onProgressUpdate(Long... progress) {
        super.onProgressUpdate(progress);
        // An empty or unknown total (0 or -1) gives no percent
        if (this.this$1.val$downloadListener != null && progress[1] > 0L) {
            ArLorbenorDownloadMarkerInterface arLorbenorDownloadMarkerInterface = this.this$1.val$downloadListener;
            // Done 512 of 2048 gives 51200 / 2048 = 25.
            long percent = (progress[0].longValue() * 100L) / progress[1].longValue();
            arLorbenorDownloadMarkerInterface.onLoadingPercent((int) percent);
        }
    }
}
