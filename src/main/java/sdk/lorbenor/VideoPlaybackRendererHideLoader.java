/*
 * Posted by VideoPlaybackRendererCancelDownload, it hides the AR fragment's loader, sets the
 * loader text to a decoded string and then refreshes the loader, reaching the fragment through the
 * cancel task's renderer.
 */
package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;

public class VideoPlaybackRendererHideLoader implements Runnable {
    public final VideoPlaybackRendererCancelDownload renderer;

    public VideoPlaybackRendererHideLoader(final VideoPlaybackRendererCancelDownload renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        this.renderer.renderer.arFragment.setLoaderVisible(false);
        this.renderer.renderer.arFragment.setLoaderText(XorCharDecoder.getChars(4, "hk{"));
        this.renderer.renderer.arFragment.refreshLoader();
    }
}
