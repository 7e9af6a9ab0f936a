/*
 * Ties listening to the fragment lifecycle: onResume starts recognition and onPause stops it, and
 * the listening flag keeps either call from running twice. The fragment is the AudioInterface that
 * ArLorbenor calls back. onDownloading builds a 0–100 dialog, onLoadingPercent moves it, and
 * onCompleted or onFailure dismiss it. A missing microphone permission turns startListening into a
 * permission request. A grant restarts listening only if the fragment is still resumed.
 */
package sdk.lorbenor;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.lib.UtilsAudio;

/**
 * The SDK's listening screen. Recognition runs through ArLorbenor while the fragment is resumed;
 * without the microphone permission the fragment asks for it, and listens once it is
 * granted. The download of a recognized sound's marker is shown in a progress dialog.
 */
public class AudioFragment extends Fragment implements AudioInterface {

    /**
     * Request code matched in onRequestPermissionsResult to pick out this microphone request.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    /**
     * True from startAudioRecognition until stopListening or onCompleted, so recognition is never
     * started twice in a row.
     */
    private boolean listening;
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        startListening();
    }

    @Override
    public void onPause() {
        stopListening();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needs this request code, a non-empty result whose first entry is granted, and a resumed
        // fragment. A grant that arrives after onPause starts nothing.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            startListening();
        }
    }

    private void startListening() {
        if (listening) {
            return;
        }
        // Without permission the flag stays false, so the next onResume or the grant tries again.
        if (!UtilsAudio.checkMicrophonePermission(getActivity())) {
            onNeedPermissions();
            return;
        }
        listening = true;
        ArLorbenor.getInstance().startAudioRecognition(this);
    }

    private void stopListening() {
        if (listening) {
            listening = false;
            ArLorbenor.getInstance().stopAudioRecognition();
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onNeedPermissions() {
        // the permission UtilsAudio.checkMicrophonePermission checks
        requestPermissions(new String[]{XorCharDecoder.getChars(1, "")}, REQUEST_RECORD_AUDIO);
    }

    @Override
    public void onDownloading(BLKMarker marker) {
        // A callback that arrives after the fragment is detached has no activity to build a dialog
        // on.
        if (!isAdded()) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    @Override
    public void onLoadingPercent(int percentLoaded) {
        // Percents that arrive before onDownloading or after dismissal are dropped.
        if (progressDialog != null) {
            progressDialog.setProgress(percentLoaded);
        }
    }

    /**
     * ArLorbenor has stopped recognition and opens the marker.
     */
    @Override
    public void onCompleted(BLKMarker marker) {
        // The flag is cleared without calling stopAudioRecognition, so the next onResume starts
        // recognition again.
        listening = false;
        dismissProgress();
    }

    @Override
    public void onFailure() {
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled so that late percents are ignored and a second dismiss does nothing.
            progressDialog = null;
        }
    }
}
