/*
 * When the fragment reports it is prepared, schedules ArFragmentShowProgress on the loading image
 * view three seconds later; a PlaybackSceneException from posting is ignored.
 */
package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackSceneException;

public class ArFragmentPreparingListener implements ArFragment.PreparingInterface {

    public final ArFragment fragment;

    public ArFragmentPreparingListener(ArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared() {
        try {
            fragment.loadingImage.postDelayed(new ArFragmentShowProgress(this), 3000);
        } catch (PlaybackSceneException e) {

        }
    }
}
