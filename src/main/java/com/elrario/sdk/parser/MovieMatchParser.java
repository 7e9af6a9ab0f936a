/*
 * Builds a MovieMatch from one JSON item whose type sits under "g"; MatchProvider calls it when
 * that text is "2". Keys are copied only when present and not JSON null, and any exception returns
 * null.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Log2;
import com.elrario.sdk.runtime.Utils2;

import org.json.JSONObject;

class MovieMatchParser implements IMatchParser {
	public static final String TAG = "MovieMatchParser";

	/**
	 * type
	 */
	public static final String TYPE = "g";

	/**
	 * Title of movie
	 */
	public static final String TITLE = "title";

	/**
	 * Elapsed time from start
	 */
	public static final String ELAPSED_TIME = "d";

	/**
	 * URL of movie poster
	 */
	public static final String POSTER = "poster";

	/**
	 * Fingerprinting segment
	 */
	public static final String SEGMENT = "seq";

	@Override
	public IMatchResult parse(JSONObject json) {
		Log2.debug(TAG, "Parsing json: " + json);
		if (json == null) {
			return null;
		}
		MovieMatch res = new MovieMatch();
		try {
			if (!json.isNull(TYPE)) {
				res.setType(EMatchType.NO_MATCH.parseString(json.getString(TYPE)));
			}
			if (!json.isNull(TITLE)) {
				res.setTitle(json.getString(TITLE));
			}
			if (!json.isNull(ELAPSED_TIME)) {
				// "d" is read as text and converted by Utils2.parseLongOrDefault; when the key is
				// absent the field keeps 0.
				res.setElapstedTimeFromStart(Utils2.parseLongOrDefault(json.getString(ELAPSED_TIME)));
			}
			if (!json.isNull(POSTER)) {
				res.setPoster(json.getString(POSTER));
			}
			if (!json.isNull(SEGMENT)) {
				// Segment comes from "seq" the same way, staying 0 when absent.
				res.setSegment(Utils2.parseIntOrDefault(json.getString(SEGMENT)));
			}
			return res;
		} catch (Exception e) {
			Log2.logThrowableWithMessage(TAG, "MovieMatchParser exception while parsing.", e);
		}
		return null;
	}

}
