package sdk.lorbenor;

import sdk.lorbenor.ar.VideoPlayback.PlaybackSceneException;

public class ArFragment$2 implements ArFragment.PreparingInterface {

    public final ArFragment fragment;

    public ArFragment$2(ArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared() {
        try {
            fragment.loadingImage.postDelayed(new ArFragment$2$1(this), 3000);
        } catch (PlaybackSceneException e) {

        }
    }
}
