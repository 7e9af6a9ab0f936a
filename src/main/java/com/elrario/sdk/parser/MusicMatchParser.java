package com.elrario.sdk.parser;

import com.elrario.sdk.log.Log2;
import com.elrario.sdk.runtime.Utils2;

import org.json.JSONObject;

/**
 * Reads one music item. Every field is optional and is skipped when its key is missing or JSON
 * null.
 */
class MusicMatchParser implements IMatchParser {

	public static final String TAG = "MusicMatchParser";

	/**
	 * "g": Type of match ( see also EMatchType )
	 */
	public static final String TYPE = "g";

	/**
	 * "a": Artist of track
	 */
	public static final String ARTIST = "a";

	/**
	 * "s": title of track
	 */
	public static final String TITLE = "s";

	/**
	 * "y": year of release of track
	 */
	public static final String YEAR = "y";

	/**
	 * "v": track version
	 */
	public static final String VERSION = "v";

	/**
	 * "l": tags
	 */
	public static final String ALBUM_TAGS = "l";

	/**
	 * "n": Name of album
	 */
	public static final String ALBUM = "n";

	/**
	 * "f": music type
	 */
	public static final String MUSIC_TYPE = "f";

	/**
	 * "d": Elapsed time since start in sec ( approximate position in program )
	 */
	public static final String ELAPSED_TIME = "d";

	/**
	 * "c": URL of album's cover
	 */
	public static final String POSTER = "c";
	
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
		MusicMatch res = new MusicMatch();
		try {
			if (!json.isNull(TYPE)) {
				// "g" is the key that selects this parser in MatchProvider, so here it maps to
				// MUSIC.
				res.setType(EMatchType.NO_MATCH.parseString(json.getString(TYPE)));
			}
			if (!json.isNull(ARTIST)) {
				res.setArtist(json.getString(ARTIST));
			}

			if (!json.isNull(TITLE)) {
				res.setTitle(json.getString(TITLE));
			}
			if (!json.isNull(YEAR)) {
				res.setYear(json.getString(YEAR));
			}
			if (!json.isNull(VERSION)) {
				res.setVersion(json.getString(VERSION));
			}
			if (!json.isNull(ALBUM_TAGS)) {
				res.setAlbumTags(json.getString(ALBUM_TAGS));
			}
			if (!json.isNull(ALBUM)) {
				res.setAlbum(json.getString(ALBUM));
			}
			if (!json.isNull(MUSIC_TYPE)) {
				res.setMusicType(json.getString(MUSIC_TYPE));
			}
			if (!json.isNull(ELAPSED_TIME)) {
				// "d" and "seq" are fetched as strings and converted by Utils2 helpers.
				res.setElapstedTimeFromStart(Utils2.parseLongOrDefault(json.getString(ELAPSED_TIME)));
			}
			if (!json.isNull(POSTER)) {
				res.setPoster(json.getString(POSTER));
			}
			if (!json.isNull(SEGMENT)) {
				res.setSegment(Utils2.parseIntOrDefault(json.getString(SEGMENT)));
			}
			return res;
		} catch (Exception e) {
			// Any failure returns null and drops the fields already set. MatchProvider then keeps
			// resultType MUSIC with a null result.
			Log2.logThrowableWithMessage(TAG, "MusicMatchParser exception while parsing.", e);
		}
		return null;
	}

}
