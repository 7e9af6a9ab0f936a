/*
 * Runnable that sets the renderer's API-requested flag to false, reaching the renderer through the
 * callback given at construction.
 */
package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackMaskException;

public class VideoPlaybackRendererRequestDone implements Runnable {
    public final VideoPlaybackRendererMarkerFinderCallback this$0;

    public VideoPlaybackRendererRequestDone(final VideoPlaybackRendererMarkerFinderCallback this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // A PlaybackMaskException from the setter is caught and dropped, so it never leaves run.
        try {
            // Resets the request flag after a successful response has been handled.
            VideoPlaybackRenderer.setApiRequested(this.this$0.renderer, false);
        } catch (PlaybackMaskException e) {
        }
    }
}
