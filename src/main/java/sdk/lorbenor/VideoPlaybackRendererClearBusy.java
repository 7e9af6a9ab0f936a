/*
 * Clears the busy flag on the object that VideoPlaybackRenderer.getLorbenor returns for the
 * renderer held by the cancel task, swallowing any PlaybackVolumeException; the cancel task posts
 * it with a 2000 ms delay.
 */
package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackVolumeException;

public class VideoPlaybackRendererClearBusy implements Runnable {
    public final VideoPlaybackRendererCancelDownload renderer;

    public VideoPlaybackRendererClearBusy(final VideoPlaybackRendererCancelDownload renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        try {
            VideoPlaybackRenderer.getLorbenor(this.renderer.renderer).busy = false;
        } catch (PlaybackVolumeException e) {
        }
    }
}
