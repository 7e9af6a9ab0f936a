/*
 * Turns a TV-series match JSON object into a TvSeriesMatch, reading the match type from "g" and
 * the elapsed time from "d". Each key is copied only when present and not JSON null, and numeric
 * values are read as strings and converted by the Utils2 helpers. A null input, or any exception
 * while reading, yields null; the exception is logged first.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Log2;
import com.elrario.sdk.runtime.Utils2;

import org.json.JSONObject;

/**
 * TvSeriesMatchParser is the IMatchParser implementation
 * 
 */
 class TvSeriesMatchParser implements IMatchParser {

	public static final String TAG = "TvSeriesMatchParser";
	
	/**
	 * Short keys such as "g" and "d" are the wire names used as they stand; renaming them breaks
	 * parsing.
	 */
	public static final String TYPE = "g";
	public static final String SEGMENT = "seq";
	public static final String TITLE = "title";
	public static final String POSTER = "poster";
	public static final String EPISODE = "episode";
	public static final String ELAPSED_TIME = "d";
	public static final String SEASON = "season";
	public static final String EPISODE_TITLE = "episode_title";
	
	/**
	 * Parse the tv series json  
	 * 
	 * @param jObject the input json object that contains the TV series match result
	 */
	@Override
	public IMatchResult parse(JSONObject jObject) {
		
		// This logs before the null check, so a null input still produces a debug line.
		Log2.debug(TAG, "Parsing json: " + jObject);
		
		final TvSeriesMatch result = new TvSeriesMatch();
		
		try {
				
			// The result object is already built when a null input returns here, and it is simply
			// dropped.
			if(jObject == null) {
				return null;
			}

			if(!jObject.isNull(TYPE))
				result.setType(EMatchType.NO_MATCH.parseString(jObject.getString(TYPE)));

			if(!jObject.isNull(TITLE))
				result.setSerieTitle(jObject.getString(TITLE));

			// The string value is converted to a long, so a numeric JSON value is read through its
			// string form.
			if(!jObject.isNull(ELAPSED_TIME))
				result.setElapstedTimeFromStart(Utils2.parseLongOrDefault(jObject.getString(ELAPSED_TIME)));

			if(!jObject.isNull(EPISODE))
				result.setEpisode(Utils2.parseIntOrDefault(jObject.getString(EPISODE)));

			if(!jObject.isNull(SEASON))
				result.setSeason(Utils2.parseIntOrDefault(jObject.getString(SEASON)));
			
			if(!jObject.isNull(EPISODE_TITLE))
				result.setEpisodeTitle(jObject.getString(EPISODE_TITLE));

			if(!jObject.isNull(POSTER))
				result.setPoster(jObject.getString(POSTER));

			if(!jObject.isNull(SEGMENT))
				result.setSegment(Utils2.parseIntOrDefault(jObject.getString(SEGMENT)));

		} catch (Exception e) {
			// Any failure discards the fields parsed so far and returns null rather than a partial
			// match.
			Log2.logThrowableWithMessage(TAG, "TvSeriesMatchParser exception while parsing.", e);
			return null;
		}
		
		return result;
	}
}
