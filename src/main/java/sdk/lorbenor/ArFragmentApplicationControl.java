/*
 * Implements the AR session callbacks that drive the Vuforia object tracker for an ArFragment:
 * tracker init, data loading, start, stop, unload and deinit, plus the init-done and per-frame
 * update hooks. doLoadTrackersData starts an asynchronous data-set load, then blocks while the
 * cloud target finder initializes with the SDK's database credentials, recording init errors on
 * the fragment. doStartTrackers and doStopTrackers keep the fragment's scanning and
 * trackersStarted flags in step with the tracker. onVuforiaUpdate switches cloud recognition on or
 * off depending on whether anything is tracked, reports search errors and enables tracking of the
 * first usable result.
 */
package sdk.lorbenor;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import sdk.lorbenor.ar.ArApplication.ArApplicationControl;
import sdk.lorbenor.ar.ArApplication.ArApplicationException;
import sdk.lorbenor.ar.ArApplication.utils.SampleApplicationGLView;
import sdk.lorbenor.ar.VideoPlayback.PlaybackSceneException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;

public class ArFragmentApplicationControl implements ArApplicationControl {
    
   
    /**
     * Fragment whose data sets, flags, views and session these callbacks read and change.
     */
    public final ArFragment fragment;
    public ArFragmentApplicationControl(ArFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public boolean doDeinitTrackers() {
        // Only PlaybackSceneException is turned into false; any other exception from deinitTracker
        // propagates to the caller.
        try {
            TrackerManager.getInstance().deinitTracker(ObjectTracker.getClassType());
            return true;
        } catch (PlaybackSceneException e) {
            return false;
        }
    }

    @Override
    public boolean doInitTrackers() {
        ArFragment.resetTrackerState(fragment);
        // Indicate if the trackers were initialized correctly
        boolean result = true;

        // Initialize the image tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        // Tracker bookkeeping is reset first; the method reports failure only when initTracker
        // returns null.
        Tracker tracker = trackerManager.initTracker(ObjectTracker.getClassType());
        if (tracker == null) {
            Log.d(XorStringDecoder.replace("", 3), XorStringDecoder.replace("", 3));
            result = false;
        } else {

            Log.i(XorCharDecoder.getChars(4, ""), XorCharDecoder.getChars(3, ""));
        }

        return result;
    }


    @Override
    public boolean doLoadTrackersData() {

        Log.d(XorStringDecoder.replace("", 2), XorCharDecoder.getChars(4, ""));
        // Get the image tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
        // Without an initialized object tracker nothing is loaded and the target finder is not
        // started.
        if (objectTracker == null) {
            Log.d(XorStringDecoder.replace("", 5), XorCharDecoder.getChars(2, ""));
            return false;
        }

        // Loads the marker data sets in the background
        ArFragmentLoadDataSetsTask loadDataSetsTask = new ArFragmentLoadDataSetsTask(this, objectTracker);
        // The load task runs on the SDK's shared executor, so this method does not wait for data
        // sets; it can return true before they are loaded and activated.
        loadDataSetsTask.executeOnExecutor(ArLorbenor.getInstance().executor);

        // Initialize target finder:
        TargetFinder targetFinder = objectTracker.getTargetFinder();

        // Start initialization:
        if (targetFinder.startInit(ArFragment.getArLorbenor(fragment).arSettings.getVuforia_db_access(), ArFragment.getArLorbenor(fragment).arSettings.getVuforia_db_secret())) {
            // Blocks the calling thread only when startInit accepted the request; otherwise the
            // current init state is read at once.
            targetFinder.waitUntilInitFinished();
        }

        int resultCode = targetFinder.getInitState();

        // 2 means the target finder was initialized
        if (resultCode != 2) {
            // Example: init state -1 records finder error -3, any other state except 2 records -4;
            // only state 2 lets the method return true.
            if (resultCode == -1) {
                ArFragment.setFinderInitError(fragment, -3);
            } else {
                ArFragment.setFinderInitError(fragment, -4);
            }
            Log.e(XorStringDecoder.replace("", 5), XorCharDecoder.getChars(5, ""));
            return false;
        } else {
            Log.d(XorStringDecoder.replace("", 3), XorCharDecoder.getChars(3, ""));
        }


        return true;
    }

    @Override
    public boolean doStartTrackers() {
        // Indicate if the trackers were started correctly
        boolean result = true;
        // The found flag and tracker state are cleared even when no tracker exists, in which case
        // the method returns false.
        ArFragment.setTargetFound(fragment, false);
        ArFragment.resetTrackerState(fragment);
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());

        if (objectTracker != null) {
            // Scanning is flagged true after recognition starts, so onVuforiaUpdate does not start
            // recognition a second time.
            objectTracker.start();
            objectTracker.getTargetFinder().startRecognition();
            ArFragment.setScanning(fragment, true);


            fragment.onTrackersStarted();

            fragment.trackersStarted = true;
            Vuforia.setHint(0L, 1);
        } else {
            result = false;
        }
        return result;
    }


    @Override
    public boolean doStopTrackers() {

        boolean result;

        ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());

        if (objectTracker != null) {
            // Local tracking and cloud recognition both stop, and the fragment is notified and
            // trackersStarted cleared before the finder's results are dropped.
            objectTracker.stop();
            TargetFinder targetFinder = objectTracker.getTargetFinder();
            targetFinder.stop();

            ArFragment.setScanning(fragment, false);

            fragment.onTrackersStopped();

            fragment.trackersStarted = false;

            // Any exception from clearTrackables is swallowed, so a failed clear still reports
            // true.
            try {
                targetFinder.clearTrackables();
            } catch (Exception e) {
            }

            result = true;
        } else {
            result = false;
        }

        return result;
    }


    @Override
    public boolean doUnloadTrackersData() {
        // Indicate if the trackers were unloaded correctly
        boolean result = true;

        // Get the image tracker:
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager.getTracker(ObjectTracker.getClassType());
        if (objectTracker == null) {

            Log.d(XorCharDecoder.getChars(2, ""), XorStringDecoder.replace("", 1));
            result = false;
        } else {
            // Taken in the order they were created, each active one is in turn the first active data set
            for (DataSet dataSet : fragment.dataSets) {
                // An active data set must be deactivated before it is destroyed; if deactivation
                // fails it is left undestroyed and the result becomes false.
                if (objectTracker.getActiveDataSet(0) == dataSet
                        && !objectTracker.deactivateDataSet(dataSet)) {

                    Log.d(XorCharDecoder.getChars(5, ""), XorStringDecoder.replace("", 4));


                    result = false;
                } else if (!objectTracker.destroyDataSet(dataSet)) {

                    Log.d(XorStringDecoder.replace("", 1), XorStringDecoder.replace("", 3));
                    result = false;
                }
            }
            // The list is emptied even when some deactivation or destroy failed, so the fragment
            // no longer holds those data sets.
            fragment.dataSets.clear();
        }
        return result;
    }


    @Override
    public void onInitARDone(ArApplicationException e) {

        // On success the renderer is created and activated, the GL view is added full-size, the UI
        // layout is raised above it and the loading screen hidden before the session starts.
        if (e == null) {

            ArFragment.initRenderer(fragment);
            ArFragment.getRenderer(fragment).setActive(true);

            RelativeLayout arContainer = fragment.arContainer;
            SampleApplicationGLView glView = ArFragment.getGlView(fragment);
            arContainer.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ArFragment.getUiLayout(fragment).bringToFront();
            ArFragment.getUiLayout(fragment).setBackgroundColor(Color.TRANSPARENT);
            fragment.loadingLayout.setVisibility(View.GONE);
            try {
                fragment
                        .arSession
                        .startAR(0);
            } catch (ArApplicationException e1) {
                Log.e(XorCharDecoder.getChars(3, ""), e1.getString());
                // Not started: the AR listener hears it, and the AR is neither initialized nor ON
                if (ArFragment.getArLorbenor(fragment) != null && ArFragment.getArLorbenor(fragment).getArListener() != null) {
                    ArFragment.getArLorbenor(fragment).getArListener().onArError(e1.getString());
                }
                // Returning here leaves arInitialized false and skips setting arStatus to ON.
                return;
            }

            // 2 selects the continuous auto focus mode
            if (!CameraDevice.getInstance().setFocusMode(2)) {
                Log.e(XorStringDecoder.replace("", 5), XorStringDecoder.replace("", 6));
            }
            // Reached only when startAR succeeded; a failed focus-mode change is logged but does
            // not block this.
            fragment.arInitialized = true;
        } else if (ArFragment.getArLorbenor(fragment) != null && ArFragment.getArLorbenor(fragment).getArListener() != null) {
            ArFragment.getArLorbenor(fragment).getArListener().onArError(e.getString());

            Log.e(XorCharDecoder.getChars(2, ""), e.getString());
        }

        // The early return above means ON is set only when startAR succeeded; a stop requested
        // during init is posted to this thread's looper so it runs after this callback returns.
        if (e == null && ArFragment.getArLorbenor(fragment) != null) {
            ArFragment.getArLorbenor(fragment).arStatus = Finals.ArStatus.ON;
            if (ArFragment.getArLorbenor(fragment).stopScannersPending)
                new Handler().post(new ArFragmentStopScanners(this));
        }
    }


    @Override
    public void onVuforiaUpdate(State state) {
        // Requires the object tracker to exist for the whole time updates arrive.
        Tracker tracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        TargetFinder targetFinder = ((ObjectTracker) tracker).getTargetFinder();

        // While any target is tracked, cloud recognition is stopped; once none are and scanning is
        // off, it restarts, and the flag keeps it from restarting every frame.
        if (state.getNumTrackableResults() > 0) {
            // Stop any on going scanning operation
            targetFinder.stop();
            ArFragment.setScanning(fragment, false);
        } else if (!ArFragment.isScanning(fragment)) {
            targetFinder.startRecognition();
            ArFragment.setScanning(fragment, true);
        }

        final int resultCode = targetFinder.updateSearchResults();

        // Example: -3 or -4 are reported as init errors with the frame timestamp, any other
        // negative code as a plain search error, and code 2 leads to tracking the first result.
        if (resultCode < 0) {

            boolean initError = false;
            if (resultCode == -3 || resultCode == -4) {
                initError = true;
            }

            fragment.onSearchError(resultCode, state.getFrame().getTimeStamp(), initError);

        } else if (resultCode == 2) {

            // Track the first result:
            if (targetFinder.getResultCount() > 0) {
                final TargetSearchResult result = targetFinder.getResult(0);
                // Only a result with a positive tracking rating is enabled; others are ignored.
                if (result.getTrackingRating() > 0) {
                    targetFinder.enableTracking(result);
                }
            }
        }

    }

}
