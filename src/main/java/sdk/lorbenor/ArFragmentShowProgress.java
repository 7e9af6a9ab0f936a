/*
 * Switches the fragment from its loading overlay to the progress display: hides the loading layout
 * and image, shows the progress text and bar, and labels the cancel button in the default locale's
 * language. ArFragmentPreparingListener runs it three seconds after preparation.
 */
package sdk.lorbenor;

import android.view.View;

import java.util.Locale;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.lib.Utils;

public class ArFragmentShowProgress implements Runnable {

    public final ArFragmentPreparingListener listener;
    public ArFragmentShowProgress(ArFragmentPreparingListener listener) {

        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.loadingLayout.setVisibility(View.GONE);
        this.listener.fragment.loadingImage.setVisibility(View.GONE);
        this.listener.fragment.progressText.setVisibility(View.VISIBLE);
        this.listener.fragment.progressBar.setVisibility(View.VISIBLE);
        this.listener.fragment.cancelButton.setText(Utils.getStringByLocal(listener.fragment.getActivity(), R.string.label_cancelDownload, Locale.getDefault().getLanguage()));

    }
}
