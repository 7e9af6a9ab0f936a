/*
 * Tests TakeWithMeActivity and the Marker model against server data that each test writes itself:
 * a client key, an app folder, a texture marker with two tap actions and a video marker. The
 * download helper initialises the SDK and downloads one marker. The open helper then opens it
 * through openMarkerActivity, builds the started activity and waits for its texture to load. The
 * tests check what is shown, what a tap on the texture runs, saving to the gallery, sharing with
 * the storage-permission round trip and campaign-mode opening. The last two tests run Marker logic
 * on Gson-parsed JSON only. ArLorbenor.instance and FileProvider's root cache are reset before
 * each test, because both are static and outlive a test.
 */
package sdk.lorbenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.SmartVideoView;
import sdk.lorbenor.models.Config;
import sdk.lorbenor.models.Marker;
import server.SdkServer;

/**
 * Markers of the test's own, served by the server replacement, downloaded and opened through
 * ArLorbenor.openMarkerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeWithMeActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SdkServer server;
    /**
     * Set by the listener installed in open(); only the video-end test reads it.
     */
    private BLKMarker endedMarker;

    @Before
    public void setUp() throws Exception {
        // Drops the singleton so init and download run fresh against this test's server.
        ArLorbenor.instance = null;
        // FileProvider keeps the roots it read, and each test has its own external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File data = temp.newFolder("data");
        // The client file name matches the key passed to init; the endpoint placeholder {base_url}
        // is filled with the server's address.
        write(new File(data, "clients/twm-key.json"), "{\"id_app\": 77, \"endpoint\": \"{base_url}\"}");
        // An empty folder for app 77, the id_app given in the key file.
        new File(data, "apps/77").mkdirs();
        // A 200x100 texture: a link over its upper left quarter (x -50..0, y 0..50 from the centre), the save-image
        // action over its upper right one.
        writeTarget(data, "twm_texture", "\"tt\": \"TEXTURE\", \"condivisione\": true, \"act\": [{\"aid\": 5, \"att\": 0, "
                + "\"arg\": [\"http://127.0.0.1/page\"], \"x\": -25, \"y\": 25, \"w\": 50, \"h\": 50}, "
                + "{\"att\": 10, \"arg\": [\"pic.png\"], \"x\": 25, \"y\": 25, \"w\": 50, \"h\": 50}]");
        // The video marker has no share flag and no actions, only the video path vp.
        writeTarget(data, "twm_video", "\"tt\": \"VIDEO\", \"vp\": \"clip.mp4\"");
        // The clip's bytes are plain text, because Robolectric never decodes the video.
        write(new File(data, "targets/twm_video/files/clip.mp4"), "not decoded under Robolectric");
        // Started on the temporary folder itself, since it already belongs to this test.
        server = SdkServer.start(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textureMarkerShowsItsTextureAndATapRunsTheActionThere() throws Exception {
        TakeWithMeActivity activity = open("twm_texture");
        // Child 1 of the flipper is the texture and child 0 the video, as the video test shows.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewSkipVideo).getVisibility());
        // The share button is shown because this marker sets condivisione to true.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewShare).getVisibility());

        // On the 200x100 texture this is pixel (75, 25), which is (-25, +25) from the centre with
        // y upward, the centre of the link action.
        tapTexture(activity, 0.375f, 0.25f);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), started.getComponent().getClassName());
        // The chosen action travels as Gson JSON in the extra under the empty key.
        Marker.TargetBean.ActBean action = new Gson().fromJson(started.getStringExtra(""), Marker.TargetBean.ActBean.class);
        assertEquals(Finals.ActionType.OPENLINK, action.getActionType());
        assertEquals(5, action.getAid());
    }

    @Test
    public void theSaveImageActionPutsTheActionsPictureIntoTheGallery() throws Exception {
        TakeWithMeActivity activity = open("twm_texture");
        // Grants the storage permission first, so saving goes ahead without a request.
        shadowOf(activity.getApplication()).grantPermissions(XorStringDecoder.replace("", 1));
        // Pixel (125, 25), or (+25, +25) from the centre, hits the save-image action, whose
        // argument is pic.png.
        tapTexture(activity, 0.625f, 0.25f);
        // The bytes in the gallery must equal the downloaded pic.png in the marker's target
        // folder.
        byte[] picture = Files.readAllBytes(new File(LorbenorUtils.getTargetFolder("twm_texture", activity), "pic.png").toPath());
        assertArrayEquals(picture, ArFragmentTest.galleryImage(activity.getContentResolver()));
    }

    @Test
    public void tapOutsideEveryActionRunsNone() throws Exception {
        TakeWithMeActivity activity = open("twm_texture");
        // Pixel (150, 75), or (+50, -25) from the centre, lies in the lower right quarter, where
        // no action is placed.
        tapTexture(activity, 0.75f, 0.75f);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void videoMarkerPlaysItsVideoAndSkipShowsTheTexture() throws Exception {
        TakeWithMeActivity activity = open("twm_video");
        ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
        SmartVideoView video = activity.findViewById(R.id.smartVideoView);
        assertEquals(0, flipper.getDisplayedChild());
        // The video view is given the absolute path of clip.mp4 inside the marker's target folder.
        assertEquals(new File(LorbenorUtils.getTargetFolder("twm_video", activity), "clip.mp4").getAbsolutePath(),
                shadowOf(video.getVideoView()).getVideoPath());

        activity.findViewById(R.id.imageViewSkipVideo).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        // After skipping, the skip button is hidden along with the video.
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewSkipVideo).getVisibility());
    }

    @Test
    public void videoThatReachedItsEndShowsTheTextureAndTellsTheListener() throws Exception {
        TakeWithMeActivity activity = open("twm_video");
        SmartVideoView video = activity.findViewById(R.id.smartVideoView);
        // Calls the completion listener directly with no player, because no real playback ends
        // under Robolectric.
        shadowOf(video.getVideoView()).getOnCompletionListener().onCompletion(null);
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
        // The ArLorbenorArInterface set in open() was told which marker's video ended.
        assertEquals("twm_video", endedMarker.getMarkerId());
    }

    @Test
    public void campaignModeDisplaysTheMarkerTheExtrasName() throws Exception {
        // Only downloads the marker; the activity is built from an intent carrying the marker
        // name.
        ArLorbenor arLorbenor = download("twm_texture");
        // Clears the log so only the activity's own lines are searched.
        ShadowLog.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeWithMeActivity.class).putExtra("", "twm_texture");
        TakeWithMeActivity activity = Robolectric.buildActivity(TakeWithMeActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("vc_display_texture twm_texture")));

        // An id not among the loaded markers closes the screen and shows nothing of the marker opened before.
        arLorbenor.openMarkerActivity(new BLKMarker(arLorbenor.loadedMarkers.get(0)));
        ShadowLog.clear();
        // The same intent is reused with its extra overwritten by an id that no loaded marker has.
        assertTrue(Robolectric.buildActivity(TakeWithMeActivity.class, intent.putExtra("", "unknown")).setup().get().isFinishing());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("display")));
    }

    @Test
    public void shareWithoutTheStoragePermissionAsksForItAndSharesOnceGranted() throws Exception {
        TakeWithMeActivity activity = open("twm_texture");
        activity.findViewById(R.id.imageViewShare).performClick();
        // 30040 is the request code the share button uses for its permission request.
        assertEquals(30040, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Takes the queued permission-request start off the list, so the next call returns the
        // share.
        shadowOf(activity).getNextStartedActivity(); // the permission request

        shadowOf(activity.getApplication()).grantPermissions(XorStringDecoder.replace("", 1));
        // Hands the grant back as the system would, with the same request code.
        activity.onRequestPermissionsResult(30040, new String[]{""}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent carries the image
        // URI in EXTRA_STREAM.
        Uri shared = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString().endsWith("lorbenor_share.jpg"));
        File shareImage = new File(android.os.Environment.getExternalStorageDirectory(), "lorbenor_share.jpg");
        assertTrue(shareImage.exists());
        // Deleting the share image removes the file written to external storage.
        LorbenorUtils.deleteShareImage();
        assertFalse(shareImage.exists());
    }

    @Test
    public void markerSharedFromAFragmentReachesTheChooser() throws Exception {
        Marker marker = download("twm_texture").loadedMarkers.get(0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so share can ask for permission through it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "share").commitNow();

        // The flag is static and survives between tests, so it is reset before being checked.
        BLKMarker.storagePermissionRequested = false;
        // Without the permission this call only requests it and sets the flag.
        new BLKMarker(marker).share(fragment);
        assertTrue(BLKMarker.storagePermissionRequested);
        shadowOf(host).getNextStartedActivity(); // the permission request

        shadowOf(host.getApplication()).grantPermissions(XorStringDecoder.replace("", 1));
        // With the permission granted, the same call reaches the chooser.
        new BLKMarker(marker).share(fragment);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void treasureHuntMarkerIsSeenOnlyAfterTheOnesBeforeIt() {
        // The treasure hunt lists first before second, so second becomes visible only once first
        // has been seen.
        Config config = new Gson().fromJson("{\"caccia_al_tesoro\": [\"first\", \"second\"]}", Config.class);
        Marker second = new Marker("second");
        assertTrue(second.isCacciaAlTesoro(config));
        // With nothing seen yet, second stays hidden; the next lines show that seeing first
        // unlocks it, a marker outside the list is always visible and a null config imposes no
        // order.
        assertFalse(second.canViewThisMarker(Collections.<Marker>emptyList(), config));
        assertTrue(second.canViewThisMarker(Arrays.asList(new Marker("first")), config));
        assertTrue(new Marker("other").canViewThisMarker(Collections.<Marker>emptyList(), config));
        assertTrue(second.canViewThisMarker(Collections.<Marker>emptyList(), null));
    }

    @Test
    public void parametersTakeADrawnValueAndComeBackOnRestore() {
        // The prize parameter has a single value, gold, so the drawn value is always gold and the
        // asserts are fixed.
        Marker marker = new Gson().fromJson("{\"target\": {\"n\": \"p\", \"tx\": \"{prize}.png\", \"par\": {\"prize\": [\"gold\"]}, "
                + "\"act\": [{\"arg\": [\"http://127.0.0.1/{prize}\"], \"w\": 10, \"h\": 10}]}}", Marker.class);
        assertTrue(marker.getTarget().hasParameters(RuntimeEnvironment.getApplication()));
        marker.restoreOriginalAndRandomValues();
        marker.changeParametersValues(RuntimeEnvironment.getApplication());
        assertEquals("gold.png", marker.getTarget().getTx());
        // The action at point (0, 0) has its {prize} placeholder replaced as well.
        assertEquals("http://127.0.0.1/gold", marker.getActionSelected(0, 0).getArg().get(0));
        // Restoring brings back the placeholders in both the texture name and the action argument.
        marker.restoreOriginalAndRandomValues();
        assertEquals("{prize}.png", marker.getTarget().getTx());
        assertEquals("http://127.0.0.1/{prize}", marker.getActionSelected(0, 0).getArg().get(0));
    }

    /** Starts the SDK, downloads the marker and opens it as the history list does. */
    private TakeWithMeActivity open(String name) throws Exception {
        ArLorbenor arLorbenor = download(name);
        // Listener whose only job is to record the marker whose video ended.
        arLorbenor.setArListener(new ArLorbenorArInterface() {
            public void onArError(String error) { }
            public void onLoadingMarker(BLKMarker marker) { }
            public void onLoadedMarker(BLKMarker marker) { }
            public void onSelfieSnapshotTaken(Bitmap bitmap, String path) { }
            public void onVideoEnded(BLKMarker marker) {
                endedMarker = marker;
            }
        });
        // Opens the first loaded marker as the history list does; the resulting activity start is
        // queued on the application.
        arLorbenor.openMarkerActivity(new BLKMarker(arLorbenor.loadedMarkers.get(0)));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the activity the SDK asked to start, using that exact intent and its extras.
        TakeWithMeActivity activity = Robolectric.buildActivity(TakeWithMeActivity.class, intent).setup().get();
        ImageView texture = activity.findViewById(R.id.imageView);
        // The texture is loaded asynchronously, so the helper waits until the image view has a
        // drawable.
        waitFor(() -> texture.getDrawable() != null);
        return activity;
    }

    private ArLorbenor download(String name) throws Exception {
        // A bare activity is enough as the starting context for init.
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        ArLorbenor arLorbenor = ArLorbenor.getInstance();
        // Arrays let the callbacks, which run later, write results the test can read.
        boolean[] started = new boolean[1];
        arLorbenor.init(starter, "twm-key", new ArInitLorbenorInterface() {
            public void onStarted(boolean success, String error) {
                started[0] = success;
            }
            public void onReady() { }
            public void onLoadingPercent(int percent) { }
            public void onLoadingError() { }
        });
        // Continues only after init reports success; a failed init makes waitFor fail the test.
        waitFor(() -> started[0]);
        // A Boolean that stays null until onCompleted, so "not finished" differs from "failed".
        Boolean[] completed = new Boolean[1];
        arLorbenor.downloadMarker(name, true, new ArLorbenorDownloadMarkerInterface() {
            public void onLoadingPercent(int percent) { }
            public void onCompleted(boolean success) {
                completed[0] = success;
            }
        });
        waitFor(() -> completed[0] != null);
        assertTrue(completed[0]);
        return arLorbenor;
    }

    /** Taps the shown texture at a place given as fractions of its width and height. */
    private static void tapTexture(TakeWithMeActivity activity, float x, float y) {
        ImageView view = activity.findViewById(R.id.imageView);
        // The point in the drawable's own pixels; for example, 0.375 of 200 wide by 0.25 of 100
        // high gives (75, 25).
        float[] point = {x * view.getDrawable().getIntrinsicWidth(), y * view.getDrawable().getIntrinsicHeight()};
        // Maps drawable pixels to view coordinates using a copy of the image matrix, so the view's
        // own matrix is not changed.
        Matrix matrix = new Matrix(view.getImageMatrix());
        matrix.mapPoints(point);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // The image matrix applies inside the padding, so padding is added; DOWN and UP
                // share one timestamp, making this a tap.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0] + view.getPaddingLeft(), point[1] + view.getPaddingTop(), 0));
        }
        // Runs the click handling posted on the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 rounds, each 50 ms of virtual time and 10 ms of real time, then asserts
        // the condition so a timeout fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void writeTarget(File data, String name, String fields) throws Exception {
        // The marker's package pk points to targets/<name>.zip under the server's base URL, and
        // its texture is pic.png.
        write(new File(data, "targets/" + name + "/marker.json"), "{\"target\": {\"n\": \"" + name + "\", \"mt\": \"" + name
                + " title\", \"pk\": \"{base_url}files/targets/" + name + ".zip\", \"upd\": 1, \"tx\": \"pic.png\", \"channels\": [], " + fields + "}}");
        new File(data, "targets/" + name + "/files").mkdirs();
        // A 200x100 image, black because a new BufferedImage is zero-filled, gives the texture the
        // size the tap fractions assume.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(data, "targets/" + name + "/files/pic.png"));
    }

    private static void write(File file, String text) throws Exception {
        // Creates any missing parent folders before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
