/*
 * Tests the library's file utilities and widgets under Robolectric. Downloads run through
 * UtilFiles.AsyncDownloader against an SDK server on a temporary copy of the stub data, or against
 * small HttpServer instances that send a chunked or empty body. Other tests cover unzipping with
 * entries that would leave the target folder, writing, reading, copying, sizing and deleting
 * files, and the Progress console download. The rest check SmartVideoView's preparing and
 * controller, CameraPreview's choice of preview size and LayoutTypeface's font swap. The download
 * helper polls the main looper until the downloader reports its end.
 */
package sdk.lorbenor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.ResponseBody;
import retrofit2.Response;

import sdk.lorbenor.api.Api;
import sdk.lorbenor.api.ApiCallBuilder;
import sdk.lorbenor.ar.ArApplication.utils.Progress;
import server.SdkServer;

/** File utilities (UtilFiles, Progress) and widgets (SmartVideoView, CameraPreview, LayoutTypeface). */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SdkServer server;
    /**
     * The Robolectric application, passed wherever the utilities need a context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // A fresh copy of the data per test, so files the tests delete or add do not persist.
        server = SdkServer.startOnCopy(new File("stubs/server/data"), temp.newFolder("data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs an AsyncDownloader to its end and returns its result; progress lands in the given list. */
    private Boolean download(String url, File dest, List<Long[]> progress) throws Exception {
        // Stays null until onDownloadFinished, while done marks that the call happened at all.
        Boolean[] result = new Boolean[1];
        boolean[] done = new boolean[1];
        new UtilFiles.AsyncDownloader(context, url, dest) {
            @Override
            public void onDownloadProgress(Long... values) {
                progress.add(values);
            }

            @Override
            public void onDownloadFinished(Boolean finished) {
                result[0] = finished;
                done[0] = true;
            }
        }.execute();
        // Up to 200 rounds of 50 ms virtual looper time and 10 ms real sleep, enough for the
        // background download to post its result.
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("download ended", done[0]);
        return result[0];
    }

    @Test
    public void downloadsATargetArchiveWithProgressAndUnzipsIt() throws Exception {
        File zip = new File(temp.getRoot(), "cover.zip");
        List<Long[]> progress = new ArrayList<>();

        assertTrue(download(server.getBaseUrl() + "files/targets/cover.zip", zip, progress));

        Long[] last = progress.get(progress.size() - 1);
        // Progress values are pairs of bytes so far and total: the first report is 0 bytes and the
        // last is the full file length twice.
        assertEquals(0L, (long) progress.get(0)[0]);
        assertEquals(zip.length(), (long) last[0]);
        assertEquals(zip.length(), (long) last[1]);
        File folder = new File(temp.getRoot(), "cover");
        UtilFiles.unzip(zip, folder);
        // The unzipped video is as long as the one the server zipped, so the copy is complete.
        assertEquals(new File("stubs/server/data/targets/cover/files/cover.mp4").length(), new File(folder, "cover.mp4").length());
        assertTrue(new File(folder, "cover.png").isFile());

        // A marker archive as the startup loading takes it: written from the Retrofit body, unzipped beside itself.
        File markerZip = new File(temp.newFolder("markers"), "poster.zip");
        // The base URL is never used, because the call is given a full URL.
        Response<ResponseBody> response = ApiCallBuilder.createCall(Api.class, "http://unused/")
                .downloadFile(server.getBaseUrl() + "files/markers/12/poster.zip").execute();
        assertTrue(UtilFiles.writeFileFromResponseBody(context, response, markerZip));
        // With a null folder the archive is unzipped next to the zip itself.
        UtilFiles.unzip(markerZip, null);
        // the zip and the two files of its data set
        assertEquals(3, markerZip.getParentFile().list().length);
    }

    @Test
    public void downloadReportsFalseWhenLengthDiffersOrFileIsMissing() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 tells HttpServer to send the body chunked, with no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[300]);
            exchange.close();
        });
        chunked.start();
        try {
            File dest = new File(temp.getRoot(), "chunked.bin");
            // The 300 bytes are written, but with no declared length to match, the downloader
            // reports false.
            assertFalse(download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/x", dest, new ArrayList<>()));
            assertEquals(300, dest.length());
        } finally {
            chunked.stop(0);
        }
        // A file the server does not have also ends with false.
        assertFalse(download(server.getBaseUrl() + "files/targets/nothing.zip", new File(temp.getRoot(), "none.zip"), new ArrayList<>()));
    }

    @Test
    public void unzipSkipsEntriesThatLeaveTheFolder() throws Exception {
        File zip = new File(temp.getRoot(), "own.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A plain entry, a folder entry, a nested file and an entry that climbs out with ../.
            for (String name : new String[]{"inside.txt", "sub/", "sub/deep.txt", "../escaped.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Folder entries carry no bytes.
                if (!name.endsWith("/")) {
                    out.write(name.getBytes("UTF-8"));
                }
                out.closeEntry();
            }
        }
        // A target two levels down, so ../escaped.txt would land in x if it were let out.
        File folder = new File(temp.getRoot(), "x/target");

        UtilFiles.unzip(zip, folder);

        // readFromFile returns each line followed by a newline, which is why the expected text
        // ends in \n.
        assertEquals("inside.txt\n", UtilFiles.readFromFile(context, "inside.txt", folder.getPath()));
        assertEquals("sub/deep.txt\n", UtilFiles.readFromFile(context, "deep.txt", new File(folder, "sub").getPath()));
        // The climbing entry is skipped rather than written beside the target.
        assertFalse(new File(temp.getRoot(), "x/escaped.txt").exists());

        // A folder that cannot be made (under a file) ends the unzip with nothing written.
        File underFile = new File(zip, "sub");
        UtilFiles.unzip(zip, underFile);
        assertFalse(underFile.exists());
    }

    @Test
    public void writesReadsCopiesSizesAndDeletesFiles() throws Exception {
        String dir = new File(temp.getRoot(), "w/a").getPath();
        assertTrue(UtilFiles.writeFile(context, "first", "f.txt", dir, true));
        // With true the second write replaces the first.
        assertTrue(UtilFiles.writeFile(context, "second", "f.txt", dir, true));
        assertEquals("second\n", UtilFiles.readFromFile(context, "f.txt", dir));
        assertNull(UtilFiles.readFromFile(context, "missing.txt", dir));
        assertTrue(UtilFiles.writeFile(context, "cached", "c.txt", null, false));
        assertEquals("cached\n", UtilFiles.readFromFile(context, "c.txt", null));
        // With false the write appends, so " kept" follows "cached".
        assertTrue(UtilFiles.writeFile(context, " kept", "c.txt", null, false));
        assertEquals("cached kept\n", UtilFiles.readFromFile(context, "c.txt", null));

        UtilFiles.copy(new File(dir, "f.txt"), new File(temp.getRoot(), "w/b/c/g.txt"));
        File root = new File(temp.getRoot(), "w");
        // 12 is f.txt's 6 bytes of "second" plus its 6-byte copy g.txt; the newline exists only in
        // what readFromFile returns.
        assertEquals(12, UtilFiles.getFileSize(root));

        ArrayList<String> list = new ArrayList<>(List.of("a", "b"));
        // The list copy is equal in content but a separate instance.
        ArrayList<String> copy = UtilFiles.copy(list);
        assertEquals(list, copy);
        assertNotSame(list, copy);

        UtilFiles.forceDelete(new File(root, "b"));
        // Deleting folder b takes g.txt with it, leaving f.txt's 6 bytes.
        assertEquals(6, UtilFiles.getFileSize(root));
        UtilFiles.deleteRecursive(root);
        assertFalse(root.exists());
    }

    @Test
    public void progressPrintsTheDownloadUntilDone() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Redirects standard output to capture what Progress prints; the finally block restores it
        // even if the run throws.
        System.setOut(new PrintStream(printed, true));
        try {
            new Progress().run(server.getBaseUrl() + "files/targets/poster.zip");
        } finally {
            System.setOut(original);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("true"));
        // The output must report success and name poster.png.
        assertTrue(text, text.contains("poster.png"));

        // An empty body (length 0) runs to its end too.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer the response has no body, so the content length is
            // 0.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            new Progress().run("http://127.0.0.1:" + empty.getAddress().getPort() + "/empty");
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void videoIsPreparedAndItsControllerShownAndHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartVideoView video = new SmartVideoView(activity);
        activity.setContentView(video);
        MediaPlayer[] prepared = new MediaPlayer[1];
        video.setOnVideoPreparedListener(mp -> prepared[0] = mp);
        video.setVideoPath(new File("stubs/server/data/targets/cover/files/cover.mp4").getPath());
        // The progress bar is placed inside the video view and shown while the video is being
        // prepared.
        assertEquals(video, SmartVideoView.getProgressBar(video).getParent());
        assertEquals(View.VISIBLE, SmartVideoView.getProgressBar(video).getVisibility());

        // On a device VideoView hands itself to the controller when it opens the video.
        SmartVideoView.getMediaController(video).setMediaPlayer(video.getVideoView());
        MediaPlayer player = new MediaPlayer();
        // Fires the prepared listener by hand with a new MediaPlayer, since Robolectric prepares
        // nothing itself.
        shadowOf(video.getVideoView()).getOnPreparedListener().onPrepared(player);

        assertTrue(video.isVideoViewPrepared());
        assertEquals(View.GONE, SmartVideoView.getProgressBar(video).getVisibility());
        // The listener set on the SmartVideoView receives the same player.
        assertEquals(player, prepared[0]);
        video.showController(0);
        // Runs the work that showing the controller posts, so isShowing is true when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SmartVideoView.getMediaController(video).isShowing());
        assertNotNull(SmartVideoView.getMediaController(video).getSeekBar());
        video.hideController();
        assertFalse(SmartVideoView.getMediaController(video).isShowing());
    }

    /** Measures a 1080 wide, 1920 high preview over the camera's given sizes and returns its measured height. */
    private int previewHeightFor(int[][] sizes) {
        // Robolectric's shadow camera; initSupportedPreviewSizes starts its size list before the
        // given sizes are added.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        for (int[] size : sizes) {
            shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
        }
        camera.setParameters(parameters);
        CameraPreview preview = new CameraPreview(context, camera);
        // Exact measure specs fix the view at the 1080x1920 screen the expected heights are
        // computed for.
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        camera.release();
        return preview.getMeasuredHeight();
    }

    @Test
    public void cameraPreviewTakesTheClosestHeightWithinTheScreenAspect() {
        // Target 1080/1920 = 0.5625: 1600x960 (0.6) is inside the 0.1 tolerance and closest in height;
        // 1440x1080 is closer still but 4:3, so it is skipped. 1600/960 sizes the view 1800 high.
        assertEquals(1800, previewHeightFor(new int[][]{{640, 480}, {1280, 720}, {1440, 1080}, {1600, 960}}));
    }

    @Test
    public void cameraPreviewFallsBackToTheClosestHeightOfAnyAspect() {
        // Nothing near 0.5625: 1080x1080 is the first of the closest heights, a square view.
        assertEquals(1080, previewHeightFor(new int[][]{{400, 300}, {1080, 1080}, {1440, 1080}}));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layoutTypefaceSwapsBoldAndItalicTextForTheAppFonts() {
        LinearLayout root = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        TextView bold = new TextView(context);
        TextView italic = new TextView(context);
        Typeface boldDefault = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        Typeface italicDefault = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        bold.setTypeface(boldDefault);
        italic.setTypeface(italicDefault);
        root.addView(bold);
        root.addView(inner);
        inner.addView(italic);

        // Walks the nested layout as well, since the italic text sits inside inner.
        LayoutTypeface.adjustViewTypeface(root);

        assertNotEquals(boldDefault, bold.getTypeface());
        assertNotEquals(italicDefault, italic.getTypeface());
        // Bold and italic text end up with different fonts.
        assertNotEquals(bold.getTypeface(), italic.getTypeface());
    }
}
