package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackMaskException;

public class VideoPlaybackRenderer$5$1 implements Runnable {
    public final VideoPlaybackRenderer$5 this$0;

    public VideoPlaybackRenderer$5$1(final VideoPlaybackRenderer$5 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        try {
            // Resets the request flag after a successful response has been handled.
            VideoPlaybackRenderer.setApiRequested(this.this$0.renderer, false);
        } catch (PlaybackMaskException e) {
        }
    }
}
