/*
 * Runs the AR scan screen inside ActivityMain against an SdkServer that serves a per-test copy of
 * the stub data, so tests can delete or edit files to make the server fail. startAr waits for the
 * fragment and its trackers, then installs a listener that records "loading", "loaded" and "error"
 * events as strings in order. A test then calls Vuforia.showTarget with a target name and polls
 * with waitFor until the events or the fragment's state settle. Assertions read fragment internals
 * through static accessors (textures, video players, renderer) and read lists held by the
 * ArLorbenor singleton.
 */
package sdk.lorbenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lorbenor.master.ActivityMain;
import com.lorbenor.master.AppTest;
import com.vuforia.ObjectTracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.UtilFiles;
import sdk.lorbenor.models.Marker;
import server.SdkServer;

/**
 * The AR scan screen as ActivityMain shows it, against the server replacement: a target shown to
 * the AR engine stand-in is checked, downloaded and reported, tapped, and the view saved to the
 * gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ArFragmentTest {
    /**
     * Each test gets its own temporary folder, removed afterwards, so edits made to the served
     * data stay within one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private SdkServer server;
    private ActivityController<ActivityMain> controller;
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        data = folder.newFolder("data");
        // The server answers from data, a copy of the stub tree, so deleting or rewriting files
        // under data changes its replies without touching the stubs.
        server = SdkServer.startOnCopy(new File("stubs/server/data"), data);
        ArLorbenor.instance = null;
        // Clears any target a previous test left shown, so nothing is tracked until a test asks
        // for it.
        Vuforia.showTarget(null);
        // Every media source reports a 5000 ms duration and no error, so the target videos can
        // prepare and reach READY.
        ShadowMediaPlayer.setMediaInfoProvider(source1 -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void stop() {
        if (controller != null) {
            // Running pause, stop and destroy lets the fragment tear down; the session test relies
            // on this to see its data sets unloaded.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Polls up to 300 rounds. Each round advances the main looper 50 ms and sleeps 10 ms of real
     * time, so background threads also get to run. It returns quietly when the condition never
     * holds, which is why callers assert afterwards.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private ArFragment fragment() {
        // Null until ActivityMain has put the AR fragment into its content layout.
        return (ArFragment) controller.get().getSupportFragmentManager().findFragmentById(com.lorbenor.master.R.id.layoutContent);
    }

    private ArFragment startAr() throws InterruptedException {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor(() -> fragment() != null);
        // The listener is installed only after the fragment exists, so events raised before this
        // point do not reach this list.
        ArLorbenor.getInstance().setArListener(new ArLorbenorArInterface() {
            public void onArError(String error) {
                events.add("error " + error);
            }

            public void onLoadingMarker(BLKMarker marker) {
                events.add("loading " + marker.getMarkerId());
            }

            public void onLoadedMarker(BLKMarker marker) {
                events.add("loaded " + (marker != null ? marker.getMarkerId() : null));
            }

            public void onSelfieSnapshotTaken(Bitmap bitmap, String path) {
            }

            public void onVideoEnded(BLKMarker marker) {
            }
        });
        // Trackers start asynchronously; tests that show a target before this flag is set would
        // find nothing tracking it.
        waitFor(() -> fragment().trackersStarted);
        assertTrue(fragment().trackersStarted);
        return fragment();
    }

    private ArFragment showLoaded(String target) throws InterruptedException {
        ArFragment fragment = startAr();
        Vuforia.showTarget(target);
        // Waiting only for the "loaded" event is not enough: the target's texture slot, at its
        // index among the startup markers, must be filled before a tap can hit it.
        waitFor(() -> events.contains("loaded " + target) && ArFragment.getTargetTextures(fragment)[index(target)] != null);
        assertTrue(events.contains("loaded " + target));
        return fragment;
    }

    private static int index(String target) {
        // indexOf compares with equals, so this finds the startup marker that equals a bean built
        // from the name alone, and gives -1 when no marker matches.
        return ArLorbenor.getInstance().startup.getMarkers().indexOf(new sdk.lorbenor.models.Startup.MarkersBean(target));
    }

    private static Marker marker(String target, long upd) {
        // Builds a Marker whose target has only a name and an upd value; for example
        // marker("cover", 1) yields upd 1, which is lower than what the server holds for cover.
        return new Gson().fromJson("{\"target\": {\"n\": \"" + target + "\", \"upd\": " + upd + "}}", Marker.class);
    }

    /** A tap on the middle of the AR view, where the tracked target is drawn. */
    private void tapTarget(ArFragment fragment) {
        int[] location = new int[2];
        // The event's y is first given in screen coordinates and then shifted back by the
        // container's top. For example, with top 100 and height 800, y becomes 500 and then 400,
        // so the touch lands at the centre in view coordinates.
        fragment.arContainer.getLocationOnScreen(location);
        float y = fragment.arContainer.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fragment.arContainer.getWidth() / 2f, location[1] + y, 0);
        event.offsetLocation(0, -location[1]);
        fragment.arContainer.dispatchTouchEvent(event);
        // Lets the work the tap posts to the main thread run before the caller checks player
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aShownTargetIsCheckedDownloadedWithThePercentAndReported() throws Exception {
        ArFragment fragment = startAr();
        List<String> loaderTexts = new ArrayList<>();
        // Collects every text the progress label takes, so the test can check that a full-progress
        // text was shown at some point.
        fragment.progressText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                loaderTexts.add(s.toString());
            }
        });
        Vuforia.showTarget("cover");
        waitFor(() -> events.contains("loaded cover"));

        assertEquals("[loading cover, loaded cover]", events.toString());
        // The list itself is the failure message, so a failing run shows every text the label went
        // through.
        assertTrue(loaderTexts.toString(), loaderTexts.contains("100(,"));
        // The downloaded archive for cover has been unpacked into its target folder, and the video
        // is there.
        assertTrue(new File(LorbenorUtils.getTargetFolder("cover", fragment.activity), "cover.mp4").isFile());
        // Marker equality is used here, so a Marker built from the name alone finds the checked
        // one.
        assertTrue(ArLorbenor.getInstance().checkedMarkers.contains(new Marker("cover")));
        assertEquals("cover", ArLorbenor.getInstance().getCurrentMarker().getTarget().getN());
    }

    @Test
    public void aFailedTargetDownloadEndsTheLoader() throws Exception {
        // With the target's files removed, the server has no archive to send, so the download must
        // fail.
        UtilFiles.deleteRecursive(new File(data, "targets/cover/files")); // its zip is not served
        ArFragment fragment = startAr();
        Vuforia.showTarget("cover");
        // The download flag is checked too, since the "loaded null" report alone does not show
        // that the download state has been cleared.
        waitFor(() -> events.contains("loaded null") && !ArFragment.isDownloading(fragment));

        assertEquals("[loading cover, loaded null]", events.toString());
        // A failed download must release the busy flag and hide the loader, or the next target
        // could never start loading.
        assertFalse(ArLorbenor.getInstance().busy);
        assertEquals(View.GONE, fragment.loadingLayout.getVisibility());
    }

    @Test
    public void backOrScanFromAnotherScreenKeepsTheOneArSession() throws Exception {
        ArFragment fragment = startAr();
        // The cast exposes the active count and queue, which the settled check uses to know that
        // no background task is still pending.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ArLorbenor.getInstance().executor;
        // Settled means trackers running, the fragment resumed, and the executor idle with an
        // empty queue; checks taken earlier could see a session still reloading.
        BooleanSupplier settled = () -> fragment.trackersStarted && fragment.isResumed() && executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
        waitFor(settled);
        assertEquals(2, activeDataSets()); // cover and poster
        VideoPlayerHelper[] players = ArFragment.getVideoPlayers(fragment);
        // The side navigation's element of the AR scan, touched.
        Runnable scan = () -> {
            // Finds the "Scansiona" label in the side navigation and touches its grandparent, the
            // element that reacts to touches.
            AppTest.touch((View) AppTest.findText(controller.get().findViewById(com.lorbenor.master.R.id.layoutSideNavigation), "Scansiona").getParent().getParent());
            shadowOf(Looper.getMainLooper()).idle();
        };
        // Two ways back to the scan are tried in turn, the BACK action and a touch on the side
        // navigation's scan element, each after moving to the history screen.
        for (Runnable back : new Runnable[] {() -> controller.get().runAction(com.lorbenor.master.backend.Finals.ActionType.BACK), scan}) {
            controller.get().runAction(com.lorbenor.master.backend.Finals.ActionType.HISTORY);
            shadowOf(Looper.getMainLooper()).idle();
            back.run();
            waitFor(settled);

            // The same fragment instance, the same two data sets and the same video player array
            // show that returning reused the AR session rather than rebuilding it.
            assertSame(fragment, fragment());
            assertEquals(2, activeDataSets());
            assertSame(players, ArFragment.getVideoPlayers(fragment));
        }
        // Touching scan while already on it must neither recreate the fragment nor leave a back
        // stack entry.
        scan.run(); // on the AR scan itself
        assertSame(fragment, fragment());
        assertEquals(0, controller.get().getSupportFragmentManager().getBackStackEntryCount());

        Vuforia.showTarget("cover");
        // The tap below expects the renderer to report the cover video as READY, so the wait
        // covers that as well as the event.
        waitFor(() -> events.contains("loaded cover") && ArFragment.getRenderer(fragment).videoStates[index("cover")] == VideoPlayerHelper.MEDIA_STATE.READY);
        assertEquals("[loading cover, loaded cover]", events.toString());
        // One checked marker after several returns shows the session did not check cover again.
        assertEquals(1, ArLorbenor.getInstance().checkedMarkers.size());
        tapTarget(fragment);
        assertEquals(VideoPlayerHelper.MEDIA_STATE.PLAYING, players[index("cover")].getStatus());

        // The tracker is taken before destroy, so its data sets can still be inspected after the
        // activity is gone.
        ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        controller.pause().stop().destroy();
        controller = null;
        assertNull(tracker.getActiveDataSet(0)); // both unloaded
    }

    @Test
    public void theArScanStartsWithoutStartupData() throws Exception {
        // Moving the app's folder from id 12 to 13 leaves the server with nothing to send for app
        // 12.
        assertTrue(new File(data, "apps/12").renameTo(new File(data, "apps/13"))); // the startup fails
        startAr();
        // With no startup data the scan still starts, but no data set is loaded.
        assertEquals(0, activeDataSets());
    }

    /**
     * Probes active data sets by index from 0 until one returns null; the count is that first
     * empty index, such as 2 for cover and poster.
     */
    private static int activeDataSets() {
        ObjectTracker tracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        int count = 0;
        while (tracker.getActiveDataSet(count) != null) {
            count++;
        }
        return count;
    }

    @Test
    public void aTargetFinderThatCannotStartShowsTheInitErrorDialog() throws Exception {
        File client = new File(data, "clients/lorbenor-demo.json");
        // Renames the vuforia_db_access key in the client's JSON, so the settings the SDK receives
        // no longer carry that value.
        Files.write(client.toPath(), new String(Files.readAllBytes(client.toPath()), "UTF-8").replace("\"vuforia_db_access\"", "\"unused\"").getBytes("UTF-8"));
        ArFragment fragment = startAr();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Both title and message come from the SDK's string resources, so the text is compared
        // through getString rather than written out.
        assertEquals(fragment.getString(sdk.lorbenor.ar.VideoPlayback.R.string.INIT_ERROR), shadowOf(dialog).getTitle().toString());
        assertEquals(fragment.getString(sdk.lorbenor.ar.VideoPlayback.R.string.ar_error_service_not_available), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tapsPlayThenPauseTheTrackedTargetsVideo() throws Exception {
        ArFragment fragment = showLoaded("cover");
        VideoPlayerHelper player = ArFragment.getVideoPlayers(fragment)[index("cover")];
        // The tap only acts as play once the renderer reports the video READY.
        waitFor(() -> ArFragment.getRenderer(fragment).videoStates[index("cover")] == VideoPlayerHelper.MEDIA_STATE.READY);

        tapTarget(fragment);
        assertEquals(VideoPlayerHelper.MEDIA_STATE.PLAYING, player.getStatus());
        // The second tap should pause, and it is made only after the renderer has seen PLAYING.
        waitFor(() -> ArFragment.getRenderer(fragment).videoStates[index("cover")] == VideoPlayerHelper.MEDIA_STATE.PLAYING);
        tapTarget(fragment);
        assertEquals(VideoPlayerHelper.MEDIA_STATE.PAUSED, player.getStatus());
        // The fragment remembers which video it paused, here cover's index among the startup
        // markers.
        assertEquals(index("cover"), fragment.pausedVideoIndex);
    }

    @Test
    public void aVideoThatFailsOnTheTargetPlaysFullScreenOnTheNextTap() throws Exception {
        // Each media source now fails 1000 ms into playback, so the video on the target ends with
        // an error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        ArFragment fragment = showLoaded("cover");
        VideoPlayerHelper player = ArFragment.getVideoPlayers(fragment)[index("cover")];
        waitFor(() -> ArFragment.getRenderer(fragment).videoStates[index("cover")] == VideoPlayerHelper.MEDIA_STATE.READY);
        tapTarget(fragment);
        // After the error, the renderer reaches REACHED_END and the player is marked not playable
        // on the texture.
        waitFor(() -> ArFragment.getRenderer(fragment).videoStates[index("cover")] == VideoPlayerHelper.MEDIA_STATE.REACHED_END);
        assertFalse(player.isPlayableOnTexture());

        // A tap on a video that cannot play on the texture opens a full-screen dialog and sets
        // fullscreenRequested.
        tapTarget(fragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(ArLorbenor.getInstance().fullscreenRequested);
    }

    @Test
    public void aTapOnATextureTargetsActionRunsIt() throws Exception {
        // The poster target carries an action rather than a video, so a tap on it runs that
        // action.
        ArFragment fragment = showLoaded("poster");

        tapTarget(fragment);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ActionActivity.class.getName(), intent.getComponent().getClassName());
        // actionInProgress stays set while the action screen is open.
        assertTrue(fragment.actionInProgress);
    }

    @Test
    public void aScreenshotLandsInTheGallery() throws Exception {
        ArFragment fragment = startAr();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Replacing the Pictures folder with a plain file leaves nowhere to save, so no toast is
        // expected.
        pictures.delete();
        assertTrue(pictures.createNewFile()); // no folder to save in
        fragment.takeScreenshot();
        // A fixed 40 rounds are used because nothing is expected, so there is no condition to wait
        // for.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // Removing the file lets the next screenshot create the folder and save.
        assertTrue(pictures.delete());
        fragment.takeScreenshot();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(fragment.getString(sdk.lorbenor.ar.VideoPlayback.R.string.actions_saved_media), ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved file and the gallery entry must hold the same bytes, so the image was written
        // to disk and registered with MediaStore.
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), galleryImage(fragment.activity.getContentResolver()));
    }

    /** The content of the gallery's one picture, read back through the content resolver. */
    static byte[] galleryImage(ContentResolver resolver) throws Exception {
        // Only the _ID column is needed to build the row's content URI; the count check requires
        // exactly one image.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            try (InputStream in = resolver.openInputStream(row)) {
                return in.readAllBytes();
            }
        }
    }

    @Test
    public void aChangedTargetReplacesTheHeldMarkerAndItsFiles() throws Exception {
        ArFragment fragment = startAr();
        // upd 1 is older than the server's value for cover, so the check must treat the held
        // marker as changed.
        Marker old = marker("cover", 1);
        File stale = new File(LorbenorUtils.getTargetFolder("cover", fragment.activity), "stale.png");
        stale.getParentFile().mkdirs();
        // A file in the target folder that the new download must remove.
        assertTrue(stale.createNewFile());
        ArLorbenor.getInstance().markers.add(old);
        Vuforia.showTarget("cover");
        waitFor(() -> events.contains("loaded cover"));

        // The stale file is gone: the changed target's folder was cleared before its files were
        // downloaded again.
        assertFalse(stale.exists());
        Marker held = ArLorbenor.getInstance().markers.get(0);
        // The held entry now carries the server's upd for cover, and it is the same object as the
        // current marker.
        assertEquals(1700000000L, held.getTarget().getUpd());
        assertSame(held, ArLorbenor.getInstance().getCurrentMarker());
    }

    @Test
    public void theSameTargetKeepsTheHeldMarker() throws Exception {
        ArFragment fragment = startAr();
        // The held marker has the same upd as the server, so the check keeps it instead of
        // replacing it.
        Marker old = marker("cover", 1700000000L);
        ArLorbenor.getInstance().markers.add(old);
        // The target folder exists, as it would after an earlier download.
        LorbenorUtils.getTargetFolder("cover", fragment.activity).mkdirs();
        Vuforia.showTarget("cover");
        waitFor(() -> ArLorbenor.getInstance().getCurrentMarker() != null);

        // The checked list and the current marker hold the very object that was added, not a new
        // copy from the server.
        assertSame(old, ArLorbenor.getInstance().checkedMarkers.get(0));
        assertSame(old, ArLorbenor.getInstance().getCurrentMarker());
    }

    @Test
    public void anUnknownTargetIsNeitherCheckedNorLoaded() throws Exception {
        startAr();
        Vuforia.showTarget("unknown");
        // A fixed wait, since an unknown target should set off no event and no state change to
        // wait for.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }

        assertTrue(ArLorbenor.getInstance().checkedMarkers.isEmpty());
        assertTrue(ArLorbenor.getInstance().markers.isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aFailedCheckKeepsUsingTheHeldMarker() throws Exception {
        ArFragment fragment = startAr();
        Marker old = marker("cover", 1);
        ArLorbenor.getInstance().markers.add(old);
        LorbenorUtils.getTargetFolder("cover", fragment.activity).mkdirs();
        // an error status, then no server
        for (Runnable fail : new Runnable[] {() -> System.setProperty("sdk.lorbenor.base_url", server.getBaseUrl() + "gone/"), server::stop}) {
            fail.run();
            Vuforia.showTarget("cover");
            waitFor(() -> ArLorbenor.getInstance().getCurrentMarker() != null);

            assertSame(old, ArLorbenor.getInstance().checkedMarkers.get(0));
            assertSame(old, ArLorbenor.getInstance().getCurrentMarker());
            // The target is hidden and given time to be lost, and the checked state is cleared, so
            // the next round checks cover again from the start.
            Vuforia.showTarget(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // lost
            ArLorbenor.getInstance().checkedMarkers.clear();
            ArLorbenor.getInstance().setCurrentMarker(null);
        }
    }
}
