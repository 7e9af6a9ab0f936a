/*
 * Robolectric tests of the audio-recognition path, from a sound heard on the microphone to its
 * marker being downloaded and opened. Each test starts an SDK server on a temporary copy of the
 * stub data and a recognition server, and feeds the shadow microphone a looped WAV clip. The tests
 * then drive either ActivityMain's audio screen or an ArLorbenorDiscoveryCallback directly. They
 * check that a match downloads and opens its marker, that a missing permission is requested, that
 * a repeated match is not checked twice and that a failed download opens nothing. The static
 * ArLorbenor.instance is cleared before each test, and the servers, audio source and base-URL
 * properties are torn down after it.
 */
package sdk.lorbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.elrario.sdk.SessionType;
import com.elrario.sdk.parser.MatchProvider;
import com.lorbenor.master.ActivityMain;
import com.lorbenor.master.backend.Finals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import recognition.RecognitionServer;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.lib.UtilFiles;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AudioFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SdkServer server;
    private RecognitionServer recognition;
    private ActivityController<ActivityMain> controller;
    private Application app;

    /** The microphone hears the reference sound of snd-cover, then as long a pause, over and over. */
    private static class FedSound implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The clip's samples followed by as many zero samples, because a new short array starts at
         * zero; this gives the sound then an equal pause.
         */
        private final short[] loop;
        /**
         * Read index into loop; it only grows, and each read takes it modulo loop.length so
         * playback wraps around.
         */
        private int position;

        FedSound() throws IOException {
            byte[] wav = Files.readAllBytes(new File("stubs/recognition/data/snd-cover.wav").toPath());
            // Skips a 44-byte WAV header and counts 16-bit samples; for example, a 1044-byte file
            // gives (1044 - 44) / 2 = 500 samples, and an odd trailing byte is dropped.
            int samples = (wav.length - 44) / 2;
            loop = new short[samples * 2];
            for (int i = 0; i < samples; i++) {
                // Little-endian sample: the low byte is masked with 0xff so its sign is not
                // extended, and the high byte is shifted up and keeps the sign; bytes 0x34, 0x12
                // give 0x1234.
                loop[i] = (short) ((wav[44 + 2 * i] & 0xff) | wav[45 + 2 * i] << 8);
            }
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            // Fills the whole request on every call and reports the full size, so the recorder
            // never sees a short or failed read.
            for (int i = 0; i < sizeInShorts; i++) {
                audioData[offsetInShorts + i] = loop[position++ % loop.length];
            }
            return sizeInShorts;
        }
    }

    /** Records what the audio listener hears. */
    private static class AudioEvents implements AudioInterface {
        /**
         * Counts onDownloading calls; the repeated-match test reads it to tell how many checks
         * were sent.
         */
        int downloading;
        int failures;
        /**
         * The marker of the last onCompleted; it stays null until one arrives, which is what the
         * waits poll for.
         */
        BLKMarker completed;

        public void onReady() { }
        public void onDownloading(BLKMarker marker) { downloading++; }
        public void onFailure() { failures++; }
        public void onNeedPermissions() { }
        public void onCompleted(BLKMarker marker) { completed = marker; }
        public void onLoadingPercent(int percentLoaded) { }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the audio screen's ears pulse for ever: frames only run as the clock moves on
        ShadowChoreographer.setPaused(true);
        // Drops the singleton so each test builds a fresh SDK state against its own servers.
        ArLorbenor.instance = null;
        File data = temp.newFolder("data");
        // Runs on a copy in the temporary folder, so a test may delete served files without
        // touching the stubs.
        server = SdkServer.startOnCopy(new File("stubs/server/data"), data);
        recognition = RecognitionServer.start(new File("stubs/recognition/data"));
        final FedSound sound = new FedSound();
        // Every AudioRecord gets the same FedSound, so a new recorder goes on from where the last
        // one stopped reading.
        ShadowAudioRecord.setSourceProvider(record -> sound);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Finishes the activity's lifecycle before the servers it may still be talking to are
            // stopped.
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        recognition.stop();
        server.stop();
        // Clears both base-URL properties so none of them carries over into the next test.
        System.clearProperty("sdk.lorbenor.base_url");
        System.clearProperty("com.elrario.sdk.base_url");
    }

    /**
     * Polls up to 300 rounds, each advancing the main looper by 50 ms of virtual time and sleeping
     * 10 ms of real time for background threads. It returns quietly on timeout, so callers assert
     * afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** ActivityMain started, with the app's markers loaded, then its audio screen shown. */
    private ActivityMain showAudioScreen() throws InterruptedException {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // Two is the number of markers the stub data loads; the audio screen is shown only once
        // they are in.
        waitFor(() -> ArLorbenor.getLoadedCount(ArLorbenor.getInstance()) == 2);
        controller.get().runAction(Finals.ActionType.AUDIO);
        // Choreographer frames are paused, so the clock is moved forward for the screen's posted
        // work to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    @Test
    public void aHeardSoundIsCheckedAndItsMarkerDownloadedAndOpened() throws Exception {
        // The permission is granted before the screen appears, so it starts listening instead of
        // asking.
        shadowOf(app).grantPermissions(XorCharDecoder.getChars(1, ""));
        showAudioScreen();

        // Waits until some activity start is queued, which happens only after recognition, check
        // and download have all finished.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TakeWithMeActivity.class.getName(), opened.getComponent().getClassName());
        // The marker behind snd-cover, as named in the stub data, becomes the current one.
        assertEquals(new sdk.lorbenor.models.Marker("cover"), ArLorbenor.getInstance().getCurrentMarker());
        // the marker's download was shown, and is over
        List<Dialog> progress = new ArrayList<>();
        // Keeps only the progress dialogs among every dialog shown during the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress.add(dialog);
            }
        }
        // Exactly one download dialog was shown, and it has since been dismissed.
        assertEquals(1, progress.size());
        assertFalse(progress.get(0).isShowing());
    }

    @Test
    public void withoutTheMicrophonePermissionTheScreenAsksForIt() throws Exception {
        // Nothing was granted in this test, so showing the screen triggers a request.
        ActivityMain activity = showAudioScreen();

        assertEquals(XorCharDecoder.getChars(1, ""),
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No audio status was recorded, since listening never began.
        assertNull(ArLorbenor.getAudioStatus(ArLorbenor.getInstance()));
    }

    @Test
    public void aSecondMatchOfTheSameSoundSendsNoSecondCheck() throws Exception {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor(() -> ArLorbenor.getLoadedCount(ArLorbenor.getInstance()) == 2);
        AudioEvents events = new AudioEvents();
        ArLorbenorDiscoveryCallback callback = new ArLorbenorDiscoveryCallback(ArLorbenor.getInstance(), events);
        // A recognition result in the JSON form the parser takes, naming the sound id snd-cover.
        MatchProvider match = new MatchProvider("{\"id\":\"snd-cover\",\"type\":\"ad\"}");

        // Two matches in a row: the second arrives while the first check is still running.
        callback.onMatch(SessionType.RECOGNITION, match);
        callback.onMatch(SessionType.RECOGNITION, match);
        waitFor(() -> events.completed != null);
        // Only the first of the two matches led to a download.
        assertEquals(1, events.downloading);
        assertEquals("cover", events.completed.getMarkerId());

        // once its marker is open, the same sound is checked again
        callback.onMatch(SessionType.RECOGNITION, match);
        waitFor(() -> events.downloading == 2);
        assertEquals(2, events.downloading);
    }

    @Test
    public void aSoundWhoseMarkerCannotBeDownloadedOpensNothing() throws Exception {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor(() -> ArLorbenor.getLoadedCount(ArLorbenor.getInstance()) == 2);
        // Removes the marker's files from the server's copy, so downloading its archive fails.
        UtilFiles.deleteRecursive(new File(temp.getRoot(), "data/targets/cover/files")); // its zip is not served
        AudioEvents events = new AudioEvents();
        new ArLorbenorDiscoveryCallback(ArLorbenor.getInstance(), events).onMatch(SessionType.RECOGNITION, new MatchProvider("{\"id\":\"snd-cover\",\"type\":\"ad\"}"));
        // Waits for the single failure the missing archive causes.
        waitFor(() -> events.failures == 1);

        assertEquals(1, events.failures);
        assertNull(events.completed);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // An empty current sound id means the next match of this sound is checked afresh.
        assertEquals("", ArLorbenor.getCurrentSoundId(ArLorbenor.getInstance())); // to be checked again
    }
}
