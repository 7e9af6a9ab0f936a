/*
 * Schedules the end of a cancelled download for a renderer. One posted task hides and resets the
 * loader, and a second one, delayed 2000 ms, clears the shared busy flag. A
 * PlaybackScheduleException thrown while posting is swallowed.
 */
package sdk.lorbenor;

import android.os.Handler;

import sdk.lorbenor.ar.VideoPlayback.PlaybackScheduleException;

public class VideoPlaybackRendererCancelDownload implements Runnable {
    public final VideoPlaybackRenderer renderer;

    public VideoPlaybackRendererCancelDownload(final VideoPlaybackRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        try {
            new Handler().post(new VideoPlaybackRendererHideLoader(this));
            new Handler().postDelayed(new VideoPlaybackRendererClearBusy(this), 2000L);
        } catch (PlaybackScheduleException e) {
        }
    }
}
