/*
 * Hosts the AR scan. The first view of an instance creates an ArApplicationSession driven by
 * ArFragmentApplicationControl and starts its init on the SDK's executor; later views reuse that
 * session and move the existing GL surface into the new container. onResume starts AR once
 * arInitialized is set, onPause stops only the camera, and onDestroy stops AR, unloads every video
 * player and clears ArLorbenor.arActive. initRenderer builds one video player and one texture slot
 * per startup marker, then the renderer and its GL view. Loader and error-dialog work goes to the
 * UI thread through runOnUiThread, and static accessors expose the private state to other classes.
 */
package sdk.lorbenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vuforia.DataSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.lorbenor.ar.ArApplication.ArApplicationException;
import sdk.lorbenor.ar.ArApplication.ArApplicationSession;
import sdk.lorbenor.ar.ArApplication.utils.SampleApplicationGLView;
import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.models.Marker;

/**
 * The AR scan screen: the camera view in which the app's image targets are recognized (the AR
 * application control is ArFragmentApplicationControl), the loader of a marker's download, the
 * taps on a tracked target (ArFragmentTouchListener) and the init error dialog
 * (ArFragmentInitErrorDialog).
 */
public class ArFragment extends Fragment {

    private static final String TAG = "ArFragment";

    /** Told when a shared image has been prepared. */
    public interface PreparingInterface {
        void onPrepared();
    }

    /**
     * Set true by performAction when a tapped action starts; nothing in this class clears it.
     */
    public boolean actionInProgress;
    public Activity activity;
    public RelativeLayout arContainer;
    /**
     * onResume calls startAR only while this is true, so a resume that comes before initialization
     * does not start AR.
     */
    public boolean arInitialized;
    public ArApplicationSession arSession;
    public TextView cancelButton;
    /** The data sets loaded for the app's markers, in the order they were created. */
    public final List<DataSet> dataSets = new CopyOnWriteArrayList<>();
    public ImageView loadingImage;
    public View loadingLayout;
    /**
     * -1 means no video is paused; resetTrackerState puts it back to -1.
     */
    public int pausedVideoIndex = -1;
    public ProgressBar progressBar;
    public TextView progressText;
    public boolean trackersStarted;

    private ArLorbenor arLorbenor;
    private AlertDialog errorDialog;
    private SampleApplicationGLView glView;
    /**
     * Starts empty so the loader has defined text before setLoaderText is first called.
     */
    private String progressMessage = "";
    private VideoPlaybackRenderer renderer;
    private Bitmap[] targetTextures;
    private View uiLayout;
    /**
     * Empty until initRenderer runs, so onDestroy and onTrackersStopped loop over nothing when the
     * renderer was never built.
     */
    private VideoPlayerHelper[] videoPlayers = new VideoPlayerHelper[0];
    private boolean downloading;
    private boolean scanning;
    private boolean targetFound;
    private int finderInitError;
    /**
     * -1 means no target is selected; performAction then passes a null texture.
     */
    private int selectedTarget = -1;
    private int lastErrorCode;
    private double lastErrorTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        arLorbenor = ArLorbenor.getInstance();
        // Cleared in onDestroy, so the flag follows the life of this fragment rather than of its
        // view, which can be recreated several times.
        arLorbenor.arActive = true;
        View view = inflater.inflate(R.layout.fragment_ar, container, false);
        arContainer = view.findViewById(R.id.arContainer);
        uiLayout = view.findViewById(R.id.arUiLayout);
        loadingLayout = view.findViewById(R.id.arLoadingLayout);
        loadingImage = view.findViewById(R.id.arLoadingImage);
        progressText = view.findViewById(R.id.arProgressText);
        progressBar = view.findViewById(R.id.arProgressBar);
        cancelButton = view.findViewById(R.id.arCancelButton);
        // The renderer exists only after initRenderer, so a tap before then does nothing.
        cancelButton.setOnClickListener(v -> {
            if (renderer != null) {
                renderer.cancelDownload();
            }
        });
        arContainer.setOnTouchListener(new ArFragmentTouchListener(this));
        // Only the first view of this instance makes a session; its initialization is handed to
        // the SDK's executor.
        if (arSession == null) {
            arSession = new ArApplicationSession(new ArFragmentApplicationControl(this));
            arSession.initAR(arLorbenor.executor);
        } else if (glView != null) {
            // Back from another screen: the one AR session, its renderer and players stay; their surface moves into the new view.
            ((ViewGroup) glView.getParent()).removeView(glView);
            arContainer.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The surface was added last and would cover the overlay, so the overlay is raised
            // back above it and made see-through over the camera image.
            uiLayout.bringToFront();
            uiLayout.setBackgroundColor(Color.TRANSPARENT);
            // The downloading flag and message outlive the old view, so the loader is shown again
            // as it stood.
            refreshLoader();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (arInitialized) {
            try {
                arSession.startAR(0);
            } catch (ArApplicationException e) {
                // A failed start is only logged; the fragment stays on screen.
                Log.e(TAG, e.getString());
            }
        }
    }

    @Override
    public void onPause() {
        // Only the camera stops, so the session, renderer and players survive for the next
        // onResume; the full stopAR waits for onDestroy.
        arSession.stopCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        arSession.stopAR();
        // Players are unloaded only here; onTrackersStopped merely pauses them.
        for (VideoPlayerHelper player : videoPlayers) {
            player.unload();
        }
        arLorbenor.arActive = false;
        super.onDestroy();
    }

    /** Saves the AR view to the gallery. */
    public void takeScreenshot() {
        if (renderer != null) {
            renderer.takeScreenshot();
        }
    }

    public void stopScanners() {
        arSession.stopCamera();
    }

    public void onTrackersStarted() {
        if (renderer != null) {
            renderer.setActive(true);
        }
    }

    public void onTrackersStopped() {
        if (renderer != null) {
            renderer.setActive(false);
        }
        for (VideoPlayerHelper player : videoPlayers) {
            player.pause();
        }
    }

    /** A new recognition error, at most one each 5 s; one that tells the target finder could not start shows the dialog. */
    public void onSearchError(int errorCode, double errorTime, boolean initError) {
        // With both fields starting at 0, code -3 at time 2.0 is dropped (2.0 < 5.0); at 6.0 it is
        // taken and stored, and -3 again at 20.0 is dropped because the code matches.
        if (errorCode == lastErrorCode || errorTime < lastErrorTime + 5.0) {
            return;
        }
        lastErrorCode = errorCode;
        lastErrorTime = errorTime;
        Log.e(TAG, "search error " + errorCode);
        if (initError) {
            ArFragmentInitErrorDialog dialog = new ArFragmentInitErrorDialog();
            dialog.fragment = this;
            // Code -3 picks the no-network text; any other code picks the service-not-available
            // text.
            dialog.message = getString(errorCode == -3 ? R.string.ar_error_no_network : R.string.ar_error_service_not_available);
            // The dialog is a Runnable posted through runOnUiThread, so this method may be called
            // from any thread.
            activity.runOnUiThread(dialog);
        }
    }

    public PreparingInterface getPreparingInterface() {
        return new ArFragmentPreparingListener(this);
    }

    public void setLoaderVisible(boolean visible) {
        // Kept on the fragment rather than the view, so a recreated view can show the loader again
        // in onCreateView.
        downloading = visible;
        refreshLoader();
    }

    public void setLoaderText(String text) {
        progressMessage = text;
        refreshLoader();
    }

    public void refreshLoader() {
        // activity is set only in onCreateView; before that there is no view to refresh.
        if (activity != null) {
            activity.runOnUiThread(new ArFragmentRefreshLoader(this));
        }
    }

    /**
     * This and the static accessors below expose the fragment's private fields to other classes.
     */
    public static ArLorbenor getArLorbenor(ArFragment fragment) {
        return fragment.arLorbenor;
    }

    public static AlertDialog getErrorDialog(ArFragment fragment) {
        return fragment.errorDialog;
    }

    public static void setErrorDialog(ArFragment fragment, AlertDialog errorDialog) {
        fragment.errorDialog = errorDialog;
    }

    public static SampleApplicationGLView getGlView(ArFragment fragment) {
        return fragment.glView;
    }

    public static String getProgressMessage(ArFragment fragment) {
        return fragment.progressMessage;
    }

    public static VideoPlaybackRenderer getRenderer(ArFragment fragment) {
        return fragment.renderer;
    }

    public static Bitmap[] getTargetTextures(ArFragment fragment) {
        return fragment.targetTextures;
    }

    public static View getUiLayout(ArFragment fragment) {
        return fragment.uiLayout;
    }

    public static VideoPlayerHelper[] getVideoPlayers(ArFragment fragment) {
        return fragment.videoPlayers;
    }

    /** One video player and one texture for each of the app's markers, then the renderer and its surface. */
    public static void initRenderer(ArFragment fragment) {
        // With no marker list the count is 0 and both arrays below are empty.
        int count = fragment.arLorbenor.startup.getMarkers() != null ? fragment.arLorbenor.startup.getMarkers().size() : 0;
        fragment.videoPlayers = new VideoPlayerHelper[count];
        for (int i = 0; i < count; i++) {
            fragment.videoPlayers[i] = new VideoPlayerHelper(fragment.activity);
        }
        fragment.targetTextures = new Bitmap[count];
        // The renderer is built before the GL view because setRenderer needs it.
        fragment.renderer = new VideoPlaybackRenderer(fragment, fragment.activity, fragment.arLorbenor);
        fragment.glView = new SampleApplicationGLView(fragment.activity);
        fragment.glView.setRenderer(fragment.renderer);
    }

    public static boolean isDownloading(ArFragment fragment) {
        return fragment.downloading;
    }

    public static boolean isScanning(ArFragment fragment) {
        return fragment.scanning;
    }

    public static void setScanning(ArFragment fragment, boolean scanning) {
        fragment.scanning = scanning;
    }

    /**
     * Runs the tapped action of the selected target: in its screen, or here through
     * ArFragmentActionListener.
     */
    public static void performAction(ArFragment fragment, Marker marker, Marker.TargetBean.ActBean actBean) {
        fragment.actionInProgress = true;
        // selectedTarget -1 gives a null texture; selectedTarget 2 gives targetTextures[2].
        Bitmap texture = fragment.selectedTarget >= 0 ? fragment.targetTextures[fragment.selectedTarget] : null;
        Marker.performAction(fragment.activity, actBean, marker, new ArFragmentActionListener(fragment, fragment.selectedTarget), texture);
    }

    /**
     * Both go back to -1: no paused video and no selected target.
     */
    public static void resetTrackerState(ArFragment fragment) {
        fragment.pausedVideoIndex = -1;
        fragment.selectedTarget = -1;
    }

    public static void setFinderInitError(ArFragment fragment, int finderInitError) {
        fragment.finderInitError = finderInitError;
    }

    public static void setSelectedTarget(ArFragment fragment, int selectedTarget) {
        fragment.selectedTarget = selectedTarget;
    }

    public static void setTargetFound(ArFragment fragment, boolean targetFound) {
        fragment.targetFound = targetFound;
    }
}
