package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;

public class VideoPlaybackRenderer$4$1 implements Runnable {
    public final VideoPlaybackRenderer$4 this$1;

    public VideoPlaybackRenderer$4$1(final VideoPlaybackRenderer$4 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // After a download that succeeded, runs after unzip, so video rendering resumes only once the
        // target files are in place.
        this.this$1.renderer.arFragment.setLoaderVisible(false);
        this.this$1.renderer.arFragment.setLoaderText(XorStringDecoder.replace("5&\"", 2));
        VideoPlaybackRenderer.setRenderVideoEnabled(this.this$1.renderer, true);
    }
}
