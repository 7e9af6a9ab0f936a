package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackMaskException;

public class VideoPlaybackRenderer$5$2 implements Runnable {
    public final VideoPlaybackRenderer$5 this$0;

    public VideoPlaybackRenderer$5$2(final VideoPlaybackRenderer$5 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        try {
            // Resets the request flag after a failed request.
            VideoPlaybackRenderer.setApiRequested(this.this$0.renderer, false);
        } catch (PlaybackMaskException e) {
        }
    }
}
