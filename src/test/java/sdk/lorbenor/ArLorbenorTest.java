/*
 * Tests ArLorbenor's start, marker download, statistics and barcode flows against an SdkServer
 * serving a copy of the stub data. The base URL can be moved with the sdk.lorbenor.base_url system
 * property to reach a closed port or a path the server does not serve. start builds a host
 * Activity, calls init with a client key and a recording StartListener, and polls until the start
 * reports ready, a loading error or failure. setUp clears both the ArLorbenor and
 * StatisticsManager singletons, and tearDown clears the property, so each test starts from
 * defaults.
 */
package sdk.lorbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.models.Marker;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ArLorbenorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    // Nothing listens there: a server that cannot be reached.
    private static final String CLOSED_PORT = "http://127.0.0.1:1/";

    private File data;
    private SdkServer server;
    private Application app;

    /** Records what ArInitLorbenorInterface hears. */
    private static class StartListener implements ArInitLorbenorInterface {
        /**
         * Boxed so null can mean onStarted was never called, which differs from a false result.
         */
        Boolean started;
        String error;
        boolean ready;
        boolean loadingError;
        final List<Integer> percents = new ArrayList<>();

        @Override
        public void onStarted(boolean success, String error) {
            this.started = success;
            this.error = error;
        }

        @Override
        public void onReady() {
            ready = true;
        }

        @Override
        public void onLoadingPercent(int percent) {
            percents.add(percent);
        }

        @Override
        public void onLoadingError() {
            loadingError = true;
        }
    }

    /** Records what ArLorbenorDownloadMarkerInterface hears. */
    private static class DownloadListener implements ArLorbenorDownloadMarkerInterface {
        /**
         * Null until onCompleted arrives; the tests poll for it to become non-null.
         */
        Boolean completed;
        final List<Integer> percents = new ArrayList<>();

        @Override
        public void onLoadingPercent(int percent) {
            percents.add(percent);
        }

        @Override
        public void onCompleted(boolean completed) {
            this.completed = completed;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ArLorbenor.instance = null;
        // StatisticsManager's singleton field is cleared through reflection, so a session or a
        // running state from an earlier test cannot carry over.
        Field statistics = StatisticsManager.class.getDeclaredField("instance");
        statistics.setAccessible(true);
        statistics.set(null, null);
        data = temp.newFolder("data");
        server = SdkServer.startOnCopy(new File("stubs/server/data"), data);
    }

    @After
    public void tearDown() {
        server.stop();
        // Without this, a URL set by one test would still be used by the next.
        System.clearProperty("sdk.lorbenor.base_url");
    }

    /**
     * Up to 300 rounds, each advancing the main looper 50 ms and sleeping 10 ms of real time; it
     * returns quietly when the condition never holds, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private StartListener start(String clientKey) throws InterruptedException {
        final StartListener listener = new StartListener();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArLorbenor.getInstance().init(activity, clientKey, listener);
        // Stops at the first of the three outcomes; a start that fails reports started false and
        // neither of the other two.
        waitFor(() -> listener.ready || listener.loadingError || Boolean.FALSE.equals(listener.started));
        return listener;
    }

    /**
     * Creates missing parent folders and writes the text as UTF-8 under the served data.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startLoadsTheAppsMarkersAndALaterStartTakesThemFromCache() throws Exception {
        StartListener listener = start("lorbenor-demo");

        assertEquals(Boolean.TRUE, listener.started);
        assertTrue(listener.ready);
        // Startup fills init from the server with app 12 and the key used; two markers are listed
        // and both are loaded.
        assertEquals(12, ArLorbenor.getInstance().init.getId_app());
        assertEquals("lorbenor-demo", ArLorbenor.getInstance().init.getClient_key());
        assertEquals(2, ArLorbenor.getMarkers(ArLorbenor.getInstance()).size());
        assertEquals(2, ArLorbenor.getLoadedCount(ArLorbenor.getInstance()));
        // A single 50 percent report is the only progress the start produces for this app.
        assertEquals(List.of(50), listener.percents);
        assertTrue(new File(LorbenorUtils.getDataFolder(app), "cover" + XorStringDecoder.replace("(ci}", 3)).exists());

        // The server can no longer send the cover archive: the unzipped one is used.
        File cover = new File(data, "apps/12/cover");
        // The cover folder is replaced by an empty file, so the server can no longer send a valid
        // cover archive.
        for (File file : cover.listFiles()) {
            file.delete();
        }
        cover.delete();
        write("apps/12/cover", "");
        ArLorbenor.instance = null;
        // The second start is still ready with both markers loaded, which can only come from the
        // copy unpacked by the first start.
        assertTrue(start("lorbenor-demo").ready);
        assertEquals(2, ArLorbenor.getLoadedCount(ArLorbenor.getInstance()));
    }

    @Test
    public void initIsKeptAcrossStartsAndAnUnknownKeyResetsIt() throws Exception {
        start("lorbenor-demo");
        System.setProperty("sdk.lorbenor.base_url", CLOSED_PORT);

        ArLorbenor.instance = null;
        // With the server unreachable the start fails, but init and the AR settings are read back
        // from what the first start stored.
        StartListener offline = start("lorbenor-demo");
        assertEquals(Boolean.FALSE, offline.started);
        assertEquals(12, ArLorbenor.getInstance().init.getId_app());
        assertEquals("demo-db-access", ArLorbenor.getInstance().arSettings.getVuforia_db_access());

        System.setProperty("sdk.lorbenor.base_url", server.getBaseUrl());
        // An unknown key is refused: the error passes on the server's message, init is reset to id
        // 0 with no secret, and neither ready nor a loading error is reported.
        StartListener refused = start("unknown-key");
        assertEquals(Boolean.FALSE, refused.started);
        assertTrue(refused.error.contains("unknown client key"));
        assertEquals(0, ArLorbenor.getInstance().init.getId_app());
        assertNull(ArLorbenor.getInstance().init.getClient_secret());
        assertFalse(refused.ready || refused.loadingError);

        // The reset is stored: the next start reads back no init.
        System.setProperty("sdk.lorbenor.base_url", CLOSED_PORT);
        ArLorbenor.instance = null;
        // Even with the server unreachable, the start reads back id 0, so the reset was stored and
        // not just held in memory.
        start("lorbenor-demo");
        assertEquals(0, ArLorbenor.getInstance().init.getId_app());
    }

    @Test
    public void aFailedArchiveStillCompletesTheTallyAsALoadingError() throws Exception {
        // An empty file in the app's folder adds a third marker whose archive cannot be loaded.
        write("apps/12/broken", "");

        StartListener listener = start("lorbenor-demo");

        // The tally still completes: three markers, two loaded, reported as a loading error rather
        // than ready.
        assertTrue(listener.loadingError);
        assertFalse(listener.ready);
        assertEquals(3, ArLorbenor.getMarkers(ArLorbenor.getInstance()).size());
        assertEquals(2, ArLorbenor.getLoadedCount(ArLorbenor.getInstance()));
    }

    @Test
    public void anAppWithoutMarkersIsReady() throws Exception {
        // A client for app 99 whose app folder is empty, so the start has no markers to load.
        write("clients/empty-app.json", "{\"client_secret\": \"s\", \"id_app\": 99}");
        new File(data, "apps/99").mkdirs();

        StartListener listener = start("empty-app");

        assertTrue(listener.ready);
        assertTrue(ArLorbenor.getMarkers(ArLorbenor.getInstance()).isEmpty());
    }

    @Test
    public void downloadMarkerLoadsOneMarkerThatThenOpens() throws Exception {
        ArLorbenor arLorbenor = ArLorbenor.getInstance();
        // downloadMarker is called without init, so the context is set by hand.
        arLorbenor.context = app;
        final DownloadListener listener = new DownloadListener();

        arLorbenor.downloadMarker("cover", false, listener);
        waitFor(() -> listener.completed != null);

        assertEquals(Boolean.TRUE, listener.completed);
        // The last progress report is 100, and the downloading flag is cleared once the download
        // completes.
        assertEquals(100, (int) listener.percents.get(listener.percents.size() - 1));
        assertFalse(arLorbenor.downloading);
        assertTrue(new File(LorbenorUtils.getTargetFolder("cover", app), "cover.mp4").exists());
        assertTrue(arLorbenor.loadedMarkers.contains(new Marker("cover")));
        // The marker joins the read list with a first reading time set.
        assertTrue(arLorbenor.readMarkers.get(0).getFirstReadingDate() > 0);

        BLKMarker blkMarker = new BLKMarker();
        blkMarker.setMarkerId("cover");
        // Opening a downloaded marker starts TakeWithMeActivity and makes that marker the current
        // one.
        arLorbenor.openMarkerActivity(blkMarker);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TakeWithMeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cover", arLorbenor.getCurrentMarker().getTarget().getN());

        // Removing by a BLKMarker with the same id empties the read list.
        arLorbenor.removeMarker(blkMarker);
        assertTrue(arLorbenor.readMarkers.isEmpty());
    }

    @Test
    public void aMarkerDownloadThatCannotReachTheServerOrIsRefusedCompletesFalse() throws Exception {
        ArLorbenor arLorbenor = ArLorbenor.getInstance();
        arLorbenor.context = app;
        // unreachable, an error status, an unknown target
        String[][] cases = {{CLOSED_PORT, "cover"}, {server.getBaseUrl() + "gone/", "cover"}, {server.getBaseUrl(), "unknown"}};
        for (String[] call : cases) {
            System.setProperty("sdk.lorbenor.base_url", call[0]);
            final DownloadListener listener = new DownloadListener();

            arLorbenor.downloadMarker(call[1], false, listener);
            waitFor(() -> listener.completed != null);

            // The URL is the failure message, so a failing case names itself.
            assertEquals(call[0], Boolean.FALSE, listener.completed);
            assertFalse(arLorbenor.downloading);
            assertTrue(arLorbenor.loadedMarkers.isEmpty());
        }
    }

    @Test
    public void aTimedSessionIsPostedWithItsActionOnceStatisticsStart() throws Exception {
        ArLorbenor arLorbenor = ArLorbenor.getInstance();
        arLorbenor.context = app;
        // The app id is set directly, since no start has run and the posted session must carry it.
        arLorbenor.init.setId_app(12);
        Marker marker = new Gson().fromJson(new String(Files.readAllBytes(new File(data, "targets/cover/marker.json").toPath()), StandardCharsets.UTF_8), Marker.class);
        Marker.TargetBean.ActBean actBean = new Gson().fromJson("{\"aid\": 4, \"att\": 0}", Marker.TargetBean.ActBean.class);
        StatisticsManager statistics = StatisticsManager.getInstance();
        File sessions = new File(data, "sessions.jsonl");

        // The calls follow the order of a real session: pause, real time passing, resume, viewing
        // switches, then an action started and stopped, then the session stopped.
        statistics.startSession(Finals.SessionType.TAKE_WITH_ME, marker, arLorbenor);
        statistics.pauseSession();
        Thread.sleep(1100);
        statistics.resumeSession();
        statistics.stopVideoViewing();
        statistics.startBitmapViewing();
        statistics.startAction(actBean);
        assertTrue(statistics.hasAction());
        // Stopping the action 5 seconds past now gives it a time of at least 5, which the last
        // assertion checks.
        statistics.stopAction(LorbenorUtils.getEpoch() + 5);
        assertFalse(statistics.hasAction());
        statistics.stopSession(LorbenorUtils.getEpoch());
        // Before start is called, a stopped session must not be posted, even after real time and a
        // looper idle.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sessions.exists());

        // Starting statistics is what sends the pending session to the server.
        statistics.start();
        waitFor(() -> sessions.length() > 0); // the file is made before its line is written

        JsonObject posted = JsonParser.parseString(new String(Files.readAllBytes(sessions.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("cover", posted.get("target_name").getAsString());
        assertEquals(12, posted.get("aid").getAsInt());
        assertEquals(Finals.SessionType.TAKE_WITH_ME.ordinal(), posted.get("session_type").getAsInt());
        // The session records no time spent on video.
        assertEquals(0f, posted.get("spent_video").getAsFloat(), 0f);
        JsonObject action = posted.getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals(4, action.get("aid").getAsInt());
        assertTrue(action.get("time").getAsLong() >= 5);
    }

    @Test
    public void aReadBarcodeJoinsTheHistoryOnceAndOpensAsALink() throws Exception {
        ArLorbenor arLorbenor = ArLorbenor.getInstance();
        arLorbenor.context = app;
        arLorbenor.init.setClient_key("lorbenor-demo");
        final List<Object> results = new ArrayList<>();

        // The same known code is read twice and an unknown one once; all three callbacks must
        // arrive before the checks.
        arLorbenor.readBarcode("8001234567890", (result, object) -> results.add(result));
        arLorbenor.readBarcode("8001234567890", (result, object) -> results.add(result));
        arLorbenor.readBarcode("0000", (result, object) -> results.add(result));
        waitFor(() -> results.size() == 3);

        // Both reads of the known code succeed, yet the history holds one entry, so a repeated
        // barcode is not added twice.
        assertEquals(2, results.stream().filter(Boolean.TRUE::equals).count());
        assertEquals(1, arLorbenor.barcodes.size());
        BLKBarcode barcode = arLorbenor.barcodes.get(0);
        String url = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "barcodes/8001234567890.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject().get("url").getAsString();
        // The stub's URL contains a {base_url} placeholder that the server fills with its own
        // address.
        assertEquals(url.replace("{base_url}", server.getBaseUrl()), barcode.getUrl());

        arLorbenor.openBarcodeActivity(barcode, Finals.OpenLinkType.INTERNAL);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), intent.getComponent().getClassName());
        // The action screen receives the barcode's URL as an extra of its Intent.
        assertEquals(barcode.getUrl(), intent.getStringExtra(XorStringDecoder.replace("", 2)));

        // A new BLKBarcode with the same URL is enough to remove the held one, so removal matches
        // by URL.
        arLorbenor.removeBarcode(new BLKBarcode(barcode.getUrl()));
        assertTrue(arLorbenor.barcodes.isEmpty());
    }
}
