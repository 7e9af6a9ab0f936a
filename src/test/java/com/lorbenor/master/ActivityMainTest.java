/*
 * Launches ActivityMain once with the SDK stub server and the recognition stub server running,
 * gives it time to settle, checks that some text is visible and renders the window. The servers
 * are started in @Before and stopped in @After, so each test gets its own pair. Native graphics
 * mode lets the decor view draw real pixels into the Bitmap that is saved.
 */
package com.lorbenor.master;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import recognition.RecognitionServer;
import server.SdkServer;

/**
 * The start: ActivityMain under Robolectric against the server replacement on a free local port. It prints the
 * texts on the first screen and writes its screenshot to target/screenshots/activity_main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainTest {
    private SdkServer server;
    private RecognitionServer recognitionServer;

    @Before
    public void startServers() throws Exception {
        // The SDK stub server gets the stub data folder and a new temporary directory on every
        // run; the recognition server is given its stub data folder directly.
        server = SdkServer.startOnCopy(new File("stubs/server/data"), Files.createTempDirectory("sdk-server").toFile());
        recognitionServer = RecognitionServer.start(new File("stubs/recognition/data"));
    }

    @After
    public void stopServers() {
        server.stop();
        recognitionServer.stop();
    }

    @Test
    public void startsAndShowsItsFirstScreen() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // 40 rounds advance the main looper by 50 ms each, 2 s of simulated time, while the 10 ms
        // real sleeps let work on other threads, such as server replies, reach the looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Texts on screen: " + texts);
        assertFalse(texts.isEmpty());

        // createBitmap needs a positive width and height, so this relies on setup() having laid
        // out the decor.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/activity_main.png");
        Files.createDirectories(out.getParentFile().toPath());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order; a view that is not VISIBLE is skipped together
     * with its whole subtree, and empty texts are not collected.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
