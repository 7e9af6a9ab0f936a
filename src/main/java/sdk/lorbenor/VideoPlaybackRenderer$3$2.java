package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackVolumeException;

public class VideoPlaybackRenderer$3$2 implements Runnable {
    public final VideoPlaybackRenderer$3 renderer;

    public VideoPlaybackRenderer$3$2(final VideoPlaybackRenderer$3 renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        try {
            // Clears the busy flag that the marker download sets in its onPreExecute.
            VideoPlaybackRenderer.getLorbenor(this.renderer.renderer).busy = false;
        } catch (PlaybackVolumeException e) {
        }
    }
}
