/*
 * Keeps the tracking state in fields that onDrawFrame updates each frame. trackedTarget,
 * currentMarker and the per-target flags reset whenever the tracked name changes. The markerfinder
 * callback, the target downloader and the cancel runnables reach these fields through the static
 * accessors and the setters for apiRequested, markerLocked, renderVideoEnabled and videoLoading. A
 * target is first checked with requestMarker. Once it is in checkedMarkers, it either flags a
 * local folder for loading or downloads the zip. loadTarget then fills the fragment's texture and
 * video slot at the target's index in the startup marker list. targetRect maps the target to
 * display coordinates for tap tests.
 */
package sdk.lorbenor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.vuforia.State;
import com.vuforia.TrackerManager;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import sdk.lorbenor.api.Api;
import sdk.lorbenor.api.ApiCallBuilder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.models.Marker;
import sdk.lorbenor.models.Startup;

/**
 * Renders the AR view's frames (the drawing itself is the AR engine's). Each frame it reads the
 * video states and the tracked target: a target seen for the first time is checked with the
 * server (markerfinder), a checked marker's target files are downloaded with the loader's percent,
 * and its video and texture are then loaded for the taps. The target is drawn centered on the
 * surface, as large as it fits.
 */
public class VideoPlaybackRenderer implements GLSurfaceView.Renderer {

    public ArFragment arFragment;
    /**
     * One state per video player, refreshed from the players at the start of each active frame.
     */
    public VideoPlayerHelper.MEDIA_STATE[] videoStates;

    private final Activity activity;
    private final ArLorbenor lorbenor;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * onDrawFrame does nothing until setActive(true).
     */
    private boolean active;
    /**
     * Set when a markerfinder request is sent and cleared only through setApiRequested, so while
     * it is set no further check is sent for any target.
     */
    private boolean apiRequested;
    private boolean markerLocked;
    private boolean renderVideoEnabled = true;
    /**
     * Set when a checked marker's files are ready, and consumed by the first frame that may render
     * video for that marker.
     */
    private boolean videoLoading;
    private boolean screenshotRequested;
    /**
     * Name of the target tracked in the last frame, or null once it is lost.
     */
    private String trackedTarget;
    /**
     * Set per tracked target, so a target gets one check while it stays in view.
     */
    private boolean markerRequested;
    private Marker currentMarker;
    /**
     * The latest target download, kept so that cancelDownload can stop it.
     */
    private VideoPlaybackRendererTargetDownloader downloader;

    public VideoPlaybackRenderer(ArFragment arFragment, Activity activity, ArLorbenor lorbenor) {
        this.arFragment = arFragment;
        this.activity = activity;
        this.lorbenor = lorbenor;
        // Sized from the fragment's player array, so state and player indexes match; all start
        // NOT_READY.
        videoStates = new VideoPlayerHelper.MEDIA_STATE[ArFragment.getVideoPlayers(arFragment).length];
        Arrays.fill(videoStates, VideoPlayerHelper.MEDIA_STATE.NOT_READY);
    }

    public static Activity getActivity(VideoPlaybackRenderer renderer) {
        return renderer.activity;
    }

    public static ArLorbenor getLorbenor(VideoPlaybackRenderer renderer) {
        return renderer.lorbenor;
    }

    public static int getSurfaceWidth(VideoPlaybackRenderer renderer) {
        return renderer.surfaceWidth;
    }

    public static int getSurfaceHeight(VideoPlaybackRenderer renderer) {
        return renderer.surfaceHeight;
    }

    public static void setApiRequested(VideoPlaybackRenderer renderer, boolean apiRequested) {
        renderer.apiRequested = apiRequested;
    }

    public static void setMarkerLocked(VideoPlaybackRenderer renderer, boolean markerLocked) {
        renderer.markerLocked = markerLocked;
    }

    public static void setRenderVideoEnabled(VideoPlaybackRenderer renderer, boolean renderVideoEnabled) {
        renderer.renderVideoEnabled = renderVideoEnabled;
    }

    public static void setVideoLoading(VideoPlaybackRenderer renderer, boolean videoLoading) {
        renderer.videoLoading = videoLoading;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Saves the next frame to the gallery. */
    public void takeScreenshot() {
        screenshotRequested = true;
    }

    /** Stops the target download, if it still runs, and resets the loader. */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel(true);
            // The runnable creates Handlers for the calling thread, so that thread needs a Looper.
            new VideoPlaybackRendererCancelDownload(this).run();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!active) {
            return;
        }
        // The flag is cleared before the task starts, so one request gives one screenshot.
        if (screenshotRequested) {
            screenshotRequested = false;
            new VideoPlaybackRendererScreenshotTask(this).execute(new Void[0]);
        }
        VideoPlayerHelper[] players = ArFragment.getVideoPlayers(arFragment);
        for (int i = 0; i < players.length; i++) {
            videoStates[i] = players[i].getStatus();
        }
        State state = TrackerManager.getInstance().updateState();
        // The fragment learns each frame whether anything is tracked; only the first result is
        // handled below.
        ArFragment.setTargetFound(arFragment, state.getNumTrackableResults() > 0);
        if (state.getNumTrackableResults() > 0) {
            onTargetTracked(state.getTrackableResult(0).getTargetName());
        } else if (trackedTarget != null) {
            // Loss is handled once, because trackedTarget becomes null and later empty frames skip
            // this.
            onTargetLost(players);
        }
    }

    private void onTargetTracked(String targetName) {
        // A new name resets the per-target state, so the new target gets its own check.
        if (!targetName.equals(trackedTarget)) {
            trackedTarget = targetName;
            markerRequested = false;
            markerLocked = false;
            currentMarker = null;
        }
        // While ArLorbenor is busy, nothing is requested, downloaded or loaded; later frames
        // retry.
        if (lorbenor.busy) {
            return;
        }
        // Lookups go by equality with a marker built from the name alone.
        Marker probe = new Marker(targetName);
        Marker marker = lorbenor.markers.contains(probe) ? lorbenor.markers.get(lorbenor.markers.indexOf(probe)) : null;
        // Until the server has checked this target, nothing is downloaded or loaded.
        if (!lorbenor.checkedMarkers.contains(probe)) {
            // One check each time the target comes into view
            if (!apiRequested && !markerRequested) {
                apiRequested = true;
                markerRequested = true;
                requestMarker(targetName, marker, probe);
            }
        } else if (marker != null && marker != currentMarker) {
            // Runs once per marker, since later frames find it already equal to currentMarker.
            currentMarker = marker;
            lorbenor.setCurrentMarker(marker);
            // An existing folder means the files were unzipped before, so loading is flagged
            // instead of downloading.
            if (LorbenorUtils.getTargetFolder(targetName, activity).isDirectory()) {
                videoLoading = true;
            } else {
                downloader = new VideoPlaybackRendererTargetDownloader(this, activity, marker.getTarget().getPk(), LorbenorUtils.getTargetZipFile(targetName, activity), marker, targetName);
                downloader.execute();
            }
        }
        if (videoLoading && renderVideoEnabled && marker != null && marker == currentMarker) {
            // The flag is cleared before loading, so it runs once; it waits while video rendering
            // is disabled or the marker is no longer current.
            videoLoading = false;
            loadTarget(marker, targetName);
        }
    }

    private void onTargetLost(VideoPlayerHelper[] players) {
        // Clearing currentMarker makes a returning target set itself up again, and every player
        // pauses while nothing is tracked.
        trackedTarget = null;
        currentMarker = null;
        for (VideoPlayerHelper player : players) {
            player.pause();
        }
    }

    /** Asks the server whether the target's marker is new, changed or the same as the one held. */
    private void requestMarker(String targetName, Marker oldMarker, Marker failedMarker) {
        JsonObject params = new JsonObject();
        params.addProperty("target_name", targetName);
        // Without a held marker no upd is sent.
        if (oldMarker != null) {
            params.addProperty("upd", oldMarker.getTarget().getUpd());
        }
        ApiCallBuilder.createCall(Api.class, ArLorbenor.getBaseUrl()).postMarkerFinder(params)
                .enqueue(new VideoPlaybackRendererMarkerFinderCallback(this, oldMarker, targetName, failedMarker));
    }

    private void loadTarget(Marker marker, String targetName) {
        // The slot is the target's position in the startup marker list; unknown names are skipped.
        int index = indexOf(targetName);
        if (index < 0) {
            return;
        }
        // The texture is decoded for every marker type, the video only for VIDEO targets.
        ArFragment.getTargetTextures(arFragment)[index] = BitmapFactory.decodeFile(marker.getFullFileName(activity, Finals.TargetFileType.TX));
        if (marker.getTargetType() == Finals.TargetType.VIDEO) {
            ArFragment.getVideoPlayers(arFragment)[index].load(marker.getFullFileName(activity, Finals.TargetFileType.VP));
        }
    }

    private int indexOf(String targetName) {
        // Gives -1 when startup or its marker list is null, or the name is absent.
        return lorbenor.startup == null || lorbenor.startup.getMarkers() == null ? -1
                : lorbenor.startup.getMarkers().indexOf(new Startup.MarkersBean(targetName));
    }

    /**
     * The target's place on the surface: centered, as large as it fits, in the marker's
     * proportions. Taps come in display coordinates, the surface's bottom on the display's.
     */
    private RectF targetRect(Marker marker) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float width = marker.getWidth(activity);
        float height = marker.getHeight(activity);
        // Keeps the marker's ratio: a 200x100 marker on a 1000x1000 surface scales by 5, so the
        // rect is 1000x500 with 250 free above and below.
        float scale = Math.min(surfaceWidth / width, surfaceHeight / height);
        // On a 1920-high display with an 1800-high surface, top is 120.
        float top = metrics.heightPixels - surfaceHeight;
        return new RectF((surfaceWidth - width * scale) / 2, top + (surfaceHeight - height * scale) / 2,
                (surfaceWidth + width * scale) / 2, top + (surfaceHeight + height * scale) / 2);
    }

    public boolean isTapOnScreenInsideTarget(int target, float x, float y) {
        // A tap counts only for the current marker's slot index and only inside its rect.
        return target >= 0 && target < videoStates.length && currentMarker != null
                && indexOf(currentMarker.getTarget().getN()) == target && targetRect(currentMarker).contains(x, y);
    }

    /** The action at the tap, in the target's own units from its center, y upwards. */
    public Marker.TargetBean.ActBean getActionSelected(Marker marker, int target, float x, float y) {
        RectF rect = targetRect(marker);
        // Rect width over marker width gives back the fit scale.
        float scale = rect.width() / marker.getWidth(activity);
        // With scale 5 and center (500,620), a tap at (600,520) becomes (20,20).
        return marker.getActionSelected((int) ((x - rect.centerX()) / scale), (int) ((rect.centerY() - y) / scale));
    }
}
