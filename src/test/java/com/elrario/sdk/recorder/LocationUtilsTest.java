/*
 * Exercises LocationUtils under Robolectric through the test application's context. The areas
 * covered are a ring of double samples read back as the newest ones in arrival order, the choice
 * of a CountryInfo's country and source, a repeating plan of PlanEntry slots kept in the
 * "privatedata" shared preferences, form encoding of query parameters, and saving and reloading
 * AudioConfig and CountryInfo. The plan test depends on the order of its calls, since each read of
 * the plan moves on to the next slot.
 */
package com.elrario.sdk.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.elrario.sdk.state.AudioConfig;
import com.elrario.sdk.state.CountryInfo;
import com.elrario.sdk.state.PlanEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    /**
     * Application context from Robolectric; every preference read and write in these tests goes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inclusive range as doubles: count(1, 6000) holds the 6000 values 1.0 to 6000.0, so arrays
     * can be compared exactly with a delta of 0.
     */
    private static double[] count(int from, int to) {
        double[] values = new double[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = from + i;
        }
        return values;
    }

    @Test
    public void ringWrapsAndReadsNewestSamplesInOrder() {
        LocationUtils ring = new LocationUtils(1);
        // After 6000 plus 3000 samples the read yields only the newest 8000: values 1 to 1000 are
        // gone, and 1001 to 9000 come back in arrival order.
        ring.appendSamples(count(1, 6000));
        ring.appendSamples(count(6001, 9000));
        assertArrayEquals(count(1001, 9000), ring.readSamples(1, 1), 0);

        // 8500 more samples wrap the ring again; the oldest 500 of them are gone, and the read
        // gives 501 to 8500.
        ring.appendSamples(count(1, 8500));
        assertArrayEquals(count(501, 8500), ring.readSamples(2, 1), 0);

        // readSamples(1, 2) must throw a RuntimeException; returning normally reaches fail and
        // fails the test.
        try {
            ring.readSamples(1, 2);
            fail("read past the ring");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void countryComesFromFinderThenLocaleThenUs() {
        // Locale.setDefault changes the whole JVM, so the default is saved here and restored in
        // finally to keep later tests unaffected.
        Locale saved = Locale.getDefault();
        try {
            CountryInfo info = new CountryInfo();
            // A non-empty finder value wins: country IT, source 0 and a positive lastUpdate stamp.
            LocationUtils.applyCountryInfo("IT", info);
            assertEquals("IT", info.country);
            assertEquals(0, info.source);
            assertTrue(info.lastUpdate > 0);

            // An empty value changes nothing: the country and the source 2 set just before stay as
            // they were.
            info.source = 2;
            LocationUtils.applyCountryInfo("", info);
            assertEquals("IT", info.country);
            assertEquals(2, info.source);

            Locale.setDefault(Locale.GERMANY);
            CountryInfo fromLocale = new CountryInfo();
            // With no value the default locale's country is taken, DE for GERMANY, with source 2.
            LocationUtils.applyCountryInfo(null, fromLocale);
            assertEquals("DE", fromLocale.country);
            assertEquals(2, fromLocale.source);

            Locale.setDefault(Locale.ENGLISH);
            // Locale.ENGLISH carries no country, so the last fallback applies: US with source 3.
            CountryInfo fallback = new CountryInfo();
            LocationUtils.applyCountryInfo(null, fallback);
            assertEquals("US", fallback.country);
            assertEquals(3, fallback.source);
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static PlanEntry entry(int id, int priority) {
        PlanEntry entry = new PlanEntry();
        entry.id = id;
        entry.priority = priority;
        return entry;
    }

    /**
     * Ids of the entries active in the plan's next slot; as the sequence below shows, each call
     * advances one slot.
     */
    private List<Integer> nextSlot(List<PlanEntry> items) {
        List<Integer> ids = new ArrayList<>();
        for (Object item : LocationUtils.getActivePlanItems(context, items)) {
            ids.add(((PlanEntry) item).id);
        }
        return ids;
    }

    @Test
    public void planSlotsRepeatOverTheLcmOfPriorities() {
        // The stored total slot count is the least common multiple of the priorities: lcm(4, 6, 1)
        // = 12 here, and lcm(2, 3) = 6 below.
        LocationUtils.savePlan(context, Arrays.asList(entry(1, 4), entry(2, 6), entry(3, 1)));
        assertEquals(12, context.getSharedPreferences("privatedata", 0).getInt("plan.tot", 0));

        List<PlanEntry> plan = Arrays.asList(entry(7, 2), entry(9, 3));
        LocationUtils.savePlan(context, plan);
        assertEquals(6, context.getSharedPreferences("privatedata", 0).getInt("plan.tot", 0));
        // Once the 6-slot plan is saved, no plan_11 key is present in the preferences.
        assertFalse(context.getSharedPreferences("privatedata", 0).contains("plan_11"));
        // An entry is active in the slots divisible by its priority. Slot 0 gives 7 and 9, slot 1
        // none, slot 2 gives 7 (priority 2), slot 3 gives 9 (priority 3), slot 4 gives 7 and slot
        // 5 none, and the seventh call wraps back to slot 0.
        assertEquals(Arrays.asList(7, 9), nextSlot(plan));
        assertEquals(Arrays.asList(), nextSlot(plan));
        assertEquals(Arrays.asList(7), nextSlot(plan));
        assertEquals(Arrays.asList(9), nextSlot(plan));
        assertEquals(Arrays.asList(7), nextSlot(plan));
        assertEquals(Arrays.asList(), nextSlot(plan));
        assertEquals(Arrays.asList(7, 9), nextSlot(plan));
    }

    @Test
    public void queryStringEncodesKeysAndValues() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // An empty map gives an empty string, with no separator.
        assertEquals("", LocationUtils.buildQueryString(params));
        params.put("q", "a b&c");
        // Form encoding turns the space into + and & into %26, so the value cannot split the
        // query.
        assertEquals("q=a+b%26c", LocationUtils.buildQueryString(params));
        // A null value is written as an empty one, n=. HashMap iteration order is not fixed, so
        // both orders are accepted.
        params.put("n", null);
        String query = LocationUtils.buildQueryString(params);
        assertTrue(query, query.equals("q=a+b%26c&n=") || query.equals("n=&q=a+b%26c"));
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        // Before anything is saved, the loaded defaults have owner true and ownerRate -1.
        AudioConfig defaults = LocationUtils.loadRecordSettings(context);
        assertTrue(defaults.owner);
        assertEquals(-1, defaults.ownerRate);

        AudioConfig config = new AudioConfig();
        config.ownerRate = 8000;
        config.ownerBuffer = 4000;
        config.notOwnerRate = 16000;
        config.notOwnerBuffer = 2000;
        config.notOwnerChannels = 2;
        LocationUtils.saveRecordSettings(context, config);
        AudioConfig read = LocationUtils.loadRecordSettings(context);
        // config never sets owner, and the reloaded value is false, unlike the default true.
        assertFalse(read.owner);
        assertEquals(8000, read.ownerRate);
        assertEquals(4000, read.ownerBuffer);
        assertEquals(16000, read.notOwnerRate);
        assertEquals(2000, read.notOwnerBuffer);
        assertEquals(2, read.notOwnerChannels);

        // With no location saved, loadLocation reports source -1.
        assertEquals(-1, LocationUtils.loadLocation(context).source);
        CountryInfo info = new CountryInfo();
        info.country = "IT";
        info.latitude = 45.5;
        info.longitude = 9.2;
        info.lastUpdate = 1234L;
        info.source = 0;
        LocationUtils.saveLocation(context, info);
        CountryInfo location = LocationUtils.loadLocation(context);
        assertEquals("IT", location.country);
        assertEquals(1234L, location.lastUpdate);
        assertEquals(0, location.source);
        // without the coarse-location permission no coordinates are kept
        assertEquals(0, location.latitude, 0);
    }
}
