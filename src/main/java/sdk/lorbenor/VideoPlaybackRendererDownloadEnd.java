package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;

public class VideoPlaybackRendererDownloadEnd implements Runnable {
    public final VideoPlaybackRendererTargetDownloader this$1;

    public VideoPlaybackRendererDownloadEnd(final VideoPlaybackRendererTargetDownloader this$1) {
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
