package sdk.lorbenor;

import android.view.View;

import java.util.Locale;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.lib.Utils;

public class ArFragment$2$1 implements Runnable {

    public final ArFragment$2 listener;
    public ArFragment$2$1(ArFragment$2 listener) {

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
