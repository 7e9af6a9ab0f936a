package sdk.lorbenor;

import android.os.Handler;

import sdk.lorbenor.ar.VideoPlayback.PlaybackScheduleException;

public class VideoPlaybackRenderer$3 implements Runnable {
    public final VideoPlaybackRenderer renderer;

    public VideoPlaybackRenderer$3(final VideoPlaybackRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        try {
            // The loader reset runs right away, but the busy flag is only cleared two seconds
            // later.
            new Handler().post(new VideoPlaybackRenderer$3$1(this));
            new Handler().postDelayed(new VideoPlaybackRenderer$3$2(this), 2000L);
        } catch (PlaybackScheduleException e) {
        }
    }
}
