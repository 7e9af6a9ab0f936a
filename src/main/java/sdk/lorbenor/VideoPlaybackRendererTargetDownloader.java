/*
 * Downloads a marker's target zip through UtilFiles.AsyncDownloader and drives the renderer's
 * loader and shared busy flag along the way. onPreExecute marks the renderer busy, tells the
 * listener that loading has begun, shows the loader and stops video rendering. Progress updates
 * put a percent in the loader text. onDownloadFinished unzips on success, clears busy, notifies
 * the listener and posts VideoPlaybackRendererDownloadEnd, which hides the loader and turns
 * rendering back on.
 */
package sdk.lorbenor;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.UtilFiles;
import sdk.lorbenor.models.Marker;

public class VideoPlaybackRendererTargetDownloader extends UtilFiles.AsyncDownloader {
    public final VideoPlaybackRenderer renderer;
    public final Marker val$marker;
    /**
     * The target name sets both the zip file and the folder it is unzipped into, each resolved
     * against the renderer's activity.
     */
    public final String val$targetName;

    public VideoPlaybackRendererTargetDownloader(final VideoPlaybackRenderer renderer, final Context context, final String link, final File fu, final Marker val$marker, final String val$targetName) {
        super(context, link, fu);
        this.renderer = renderer;
        this.val$marker = val$marker;
        this.val$targetName = val$targetName;
    }

    @Override
    public void onDownloadProgress(Long... values) {
        // Computed in long arithmetic, multiplying before dividing: 512 of 2048 gives 25. An empty or
        // unknown total (0 or -1) shows no percent.
        if (values[1] > 0L) {
            renderer.arFragment.setLoaderText(values[0] * 100L / values[1] + XorStringDecoder.replace("(,", 5));
        }
    }

    @Override
    public void onDownloadFinished(Boolean aBoolean) {
        // Only a successful download unzips, logs its end and loads the video. Either way busy ends,
        // the listener hears the marker (null when the download failed) and the loader goes.
        if (aBoolean) {
            UtilFiles.unzip(LorbenorUtils.getTargetZipFile(val$targetName, VideoPlaybackRenderer.getActivity(this.renderer)), LorbenorUtils.getTargetFolder(val$targetName, VideoPlaybackRenderer.getActivity(this.renderer)));
        }
        // busy is cleared before the listener is called, so the listener already sees it as false.
        VideoPlaybackRenderer.getLorbenor(this.renderer).busy = false;
        if (VideoPlaybackRenderer.getLorbenor(this.renderer).getArListener() != null) {
            VideoPlaybackRenderer.getLorbenor(this.renderer).getArListener().onLoadedMarker(aBoolean ? new BLKMarker(val$marker) : null);
        }
        if (aBoolean) {
            ArLorbenor.logEvent(XorCharDecoder.getChars(5, "=>,\u007f6}ez<e4>4?-"), ArLorbenor.EventType.marker_download_ended, val$marker.getTarget().getN(), null, VideoPlaybackRenderer.getActivity(this.renderer));
            VideoPlaybackRenderer.setVideoLoading(this.renderer, true);
        }
        // This task is posted to the handler rather than run here, so the loader is hidden and
        // rendering is re-enabled only after this method returns.
        new Handler().post(new VideoPlaybackRendererDownloadEnd(this));
    }

    @Override
    public void onPreExecute() {
        // Video loading is turned off before busy is set, and only a successful download turns it
        // back on in onDownloadFinished.
        VideoPlaybackRenderer.setVideoLoading(this.renderer, false);
        VideoPlaybackRenderer.getLorbenor(this.renderer).busy = true;
        if (VideoPlaybackRenderer.getLorbenor(this.renderer).getArListener() != null) {
            VideoPlaybackRenderer.getLorbenor(this.renderer).getArListener().onLoadingMarker(new BLKMarker(val$marker));
        }
        this.renderer.arFragment.setLoaderVisible(true);
        VideoPlaybackRenderer.setRenderVideoEnabled(this.renderer, false);
        super.onPreExecute();
    }
}
