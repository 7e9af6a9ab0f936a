/*
 * Runs Discovery against an unreachable server under Robolectric and checks the exact sequence of
 * callbacks, recorded as strings in the order they arrive.
 */
package com.elrario.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrario.sdk.parser.MatchProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @After
    public void tearDown() {
        // Clears the base URL override so that later tests use the default server.
        System.clearProperty(Discovery.BASE_URL_PROPERTY);
    }

    @Test
    public void anUnreachableServerEndsTheSessionWithANetworkFailure() throws Exception {
        // nothing listens on port 1
        System.setProperty(Discovery.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        final List<String> events = new ArrayList<>();
        Discovery discovery = new Discovery(RuntimeEnvironment.getApplication(), new DiscoveryCallback() {
            public void onReady() { events.add("ready"); }
            public void onMatch(SessionType type, MatchProvider match) { events.add("match"); }
            public void onSessionStarted(SessionType type) { events.add("started " + type); }
            public void onSessionEnded(SessionType type) { events.add("ended " + type); }
            public void onFailure(SessionType type, FailureType failure) { events.add("failure " + failure); }
        });
        // Waits for ready so that the session starts on an initialised Discovery.
        waitFor(events, 1);
        discovery.startSession(SessionType.RECOGNITION);
        // The session start plus the network failure make three events in all.
        waitFor(events, 3);
        // the session is over: stopping it again reports nothing
        discovery.stopSession();
        // Runs anything stopSession posted, so any extra callback would show up in the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[ready, started RECOGNITION, failure NETWORK]", events.toString());
    }

    private static void waitFor(List<String> events, int count) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper by 50 ms and sleeping 10 ms for
        // background work; on timeout it returns quietly and leaves the assertion to fail.
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
