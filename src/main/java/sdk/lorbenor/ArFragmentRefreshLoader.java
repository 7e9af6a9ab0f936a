/*
 * Syncs the fragment's loading overlay with its download state. While downloading it shows the
 * overlay, progress widgets and a cancel button labelled in the default locale's language;
 * otherwise it hides the overlay and image. The progress text is refreshed in both cases, and
 * nothing happens before loadingLayout exists.
 */
package sdk.lorbenor;

import android.view.View;

import java.util.Locale;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.lib.Utils;

public class ArFragmentRefreshLoader implements Runnable {
    public final ArFragment fragment;

    public ArFragmentRefreshLoader(ArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        if (fragment.loadingLayout != null) {
            if (ArFragment.isDownloading(fragment)) {

                fragment.loadingLayout.setVisibility(View.VISIBLE);
                fragment.loadingImage.setVisibility(View.VISIBLE);
                fragment.progressText.setVisibility(View.VISIBLE);
                fragment.progressBar.setVisibility(View.VISIBLE);
                fragment.cancelButton.setVisibility(View.VISIBLE);
                fragment.cancelButton.setText(Utils.getStringByLocal(fragment.getActivity(), R.string.label_cancelDownload, Locale.getDefault().getLanguage()));
            } else {
                fragment.loadingImage.setVisibility(View.GONE);
                fragment.loadingLayout.setVisibility(View.GONE);

            }

            fragment.progressText.setText(ArFragment.getProgressMessage(fragment));
        }
    }
}
