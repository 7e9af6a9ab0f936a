/*
 * Feeds MatchProvider raw recognition JSON and checks which match type and fields it exposes for
 * the v array, the type field, a lone g object and broken input.
 */
package com.elrario.sdk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchProviderTest {

    @Test
    public void vArrayKeepsTheLastMatchingItem() {
        // g 1 is music and g 2 a movie; g 0 and a missing g are skipped, so the movie is the last
        // match kept.
        MatchProvider match = new MatchProvider("{\"v\":["
                + "{\"g\":\"1\",\"id_music\":4,\"a\":\"Artist\",\"s\":\"Song\",\"d\":\"12\",\"seq\":\"3\"},"
                + "{\"g\":\"2\",\"id_movie\":9,\"title\":\"Film\",\"d\":\"40\"},"
                + "{\"g\":\"0\",\"title\":\"ignored\"},"
                + "{\"title\":\"no g\"}]}");

        assertEquals(EMatchType.MOVIES, match.getLastResultType());
        assertEquals(9, match.getId());
        assertEquals("Film", match.getMovieMatch().getTitle());
        assertEquals(40L, match.getMovieMatch().getElapstedTimeFromStart());
        // Only the last match survives, so the earlier music item is dropped.
        assertNull(match.getMusicMatch());
    }

    @Test
    public void typeSelectsDvrAdAndLiveTv() {
        MatchProvider dvr = new MatchProvider("{\"type\":\"DVR\",\"id\":\"7\",\"channel\":\"One\","
                + "\"topics\":[{\"topic\":\"news\",\"time\":\"10\"}]}");
        assertEquals(EMatchType.DVR, dvr.getLastResultType());
        assertEquals(7, dvr.getId());
        assertEquals("One", dvr.getDvrMatch().getChannel());
        assertEquals("news", dvr.getDvrMatch().getTopics().get(0).getName());

        // A non-numeric id gives 0, and type wins over the g field that is also present, so no
        // music match is built.
        MatchProvider ad = new MatchProvider("{\"type\":\"ad\",\"id\":\"snd-cover\",\"brand\":\"Brand\",\"g\":\"1\"}");
        assertEquals(EMatchType.AD, ad.getLastResultType());
        assertEquals(0, ad.getId());
        assertEquals("Brand", ad.getAdMatch().getBrand());
        assertNull(ad.getMusicMatch());

        // Numeric strings are parsed: ref_t gives 100 and seq gives segment 2, while the
        // unparsable offset falls back to 0.
        MatchProvider live = new MatchProvider("{\"type\":\"livetv\",\"ref_t\":\"100\",\"offset\":\"x\",\"seq\":\"2\",\"program\":\"Show\"}");
        assertEquals(EMatchType.TVLIVE, live.getLastResultType());
        assertEquals(100L, live.getTvLiveMatch().getRefT());
        assertEquals(0L, live.getTvLiveMatch().getOffset());
        assertEquals(2, live.getTvLiveMatch().getSegment());
        assertEquals("Show", live.getTvLiveMatch().getTitle());

        // An unknown type yields NO_MATCH.
        assertEquals(EMatchType.NO_MATCH, new MatchProvider("{\"type\":\"radio\",\"id\":3}").getLastResultType());
    }

    @Test
    public void gAloneIsOneItem() {
        // Without v, the object itself is the one item; season and episode are parsed from
        // strings.
        MatchProvider match = new MatchProvider("{\"g\":\"3\",\"id_serie\":5,\"title\":\"Serie\",\"season\":\"2\",\"episode\":\"8\"}");

        assertEquals(EMatchType.TVSERIES, match.getLastResultType());
        assertEquals(5, match.getId());
        assertEquals("Serie", match.getTvSeriesMatch().getSerieTitle());
        assertEquals(2, match.getTvSeriesMatch().getSeason());
        assertEquals(8, match.getTvSeriesMatch().getEpisode());
    }

    @Test
    public void brokenItemsLeaveWhatWasParsedBefore() {
        // The non-object 5 stops the array: the song parsed before it stays, and the film after it
        // is never reached.
        MatchProvider stopped = new MatchProvider("{\"v\":[{\"g\":\"1\",\"s\":\"Song\"},5,{\"g\":\"2\",\"title\":\"Film\"}]}");
        assertEquals(EMatchType.MUSIC, stopped.getLastResultType());
        assertEquals("Song", stopped.getMusicMatch().getTitle());

        // A bad topic discards the whole livetv match.
        MatchProvider badTopics = new MatchProvider("{\"type\":\"livetv\",\"program\":\"Show\",\"topics\":[1]}");
        assertEquals(EMatchType.NO_MATCH, badTopics.getLastResultType());
        assertNull(badTopics.getTvLiveMatch());

        // Text that is not JSON gives NO_MATCH but keeps the raw string.
        MatchProvider notJson = new MatchProvider("ERROR");
        assertEquals(EMatchType.NO_MATCH, notJson.getLastResultType());
        assertEquals("ERROR", notJson.getRawJson());
    }
}
