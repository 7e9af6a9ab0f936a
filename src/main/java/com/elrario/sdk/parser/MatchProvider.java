package com.elrario.sdk.parser;

import com.elrario.sdk.log.Log2;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * MatchProvider provides access to match results received after recognition.
 * Result can be serialized and deserialized.
 * 
 */
public class MatchProvider implements Serializable {

	private static final long serialVersionUID = -6744497791364899425L;
	private EMatchType resultType;
	/**
	 * Holds the last parsed match. It is null when nothing was parsed or a sub-parser failed.
	 */
	private IMatchResult result;
	private String rawJson;
	/**
	 * Stays 0 unless an id key was read, and optInt gives 0 when the key is absent or not numeric.
	 */
	private int matchId;
	
	/**
	 * Create new instance of MatchProvider from a match response.
	 * 
	 * @param response
	 *            raw json response
	 */
	public MatchProvider(String response) {
		// Set before parsing so that a response with no usable match reports NO_MATCH.
		resultType = EMatchType.NO_MATCH;
		parseResponse(response);
	}

	/**
	 * null is returned if no match of this class is present
	 * 
	 * @return music match
	 */
	public MusicMatch getMusicMatch() {
		if (result != null && result instanceof MusicMatch) {
			return (MusicMatch) result;
		}
		return null;
	}

	/**
	 * null is returned if no match of this class is present
	 * 
	 * @return movie match
	 */
	public MovieMatch getMovieMatch() {
		if (result != null && result instanceof MovieMatch) {
			return (MovieMatch) result;
		}
		return null;
	}

	/**
	 * null is returned if no match of this class is present
	 * 
	 * @return tv series match
	 */
	public TvSeriesMatch getTvSeriesMatch() {
		if (result != null && result instanceof TvSeriesMatch) {
			return (TvSeriesMatch) result;
		}
		return null;
	}

	/**
	 * null is returned if no match of this class is present
	 * 
	 * @return dvr match
	 */
	public DVRMatch getDvrMatch() {
		if (result != null && result instanceof DVRMatch) {
			return (DVRMatch) result;
		}
		return null;
	}

	/**
	 * null is returned if no match of this class is present
	 * 
	 * @return tv live match
	 */
	public TvLiveMatch getTvLiveMatch() {
		if (result != null && result instanceof TvLiveMatch) {
			return (TvLiveMatch) result;
		}
		return null;
	}

	/**
	 * null is returned if no match of this class is present
	 * 
	 * @return ad match
	 */
	public AdMatch getAdMatch() {
		if (result != null && result instanceof AdMatch) {
			return (AdMatch) result;
		}
		return null;
	}

	public EMatchType getLastResultType() {
		if (result != null) {
			// resultType can be set even when the sub-parser returned null, so it is reported only
			// while a result exists.
			return resultType;
		}

		return EMatchType.NO_MATCH;
	}

	public String getRawJson() {
		return rawJson;
	}

	/**
	 * Replaces the current match result.
	 * 
	 * @param match
	 *            new match result
	 */
	public void modifyResult(IMatchResult match) {
		// Only the result is replaced; resultType and the raw JSON keep their parsed values. match
		// must not be null because of the log call.
		Log2.debug("MatchResultParser", "Modifing result: " + match.toString());
		result = match;
	}

	// toString ---------------------------------------------------------------

	@Override
	public String toString() {
		return "MatchProvider [resultType=" + resultType + ", result=" + result + "]";
	}

	// PRIVATE ----------------------------------------------------------------

	/**
	 * Server can return multiple results in the same response. The idea of this
	 * method is:<br/>
	 * for all responses in JSON array:<br/>
	 * -- If it's not match - skip it<br/>
	 * -- otherwise parse it; the last parsed item is kept
	 * 
	 * @param response
	 *            raw json response
	 */
	private void parseResponse(String response) {
		rawJson = response;
		Log2.debug("MatchResultParser", "Trying to parse match response: " + rawJson);
		if (rawJson == null) {
			return;
		}
		try {
			// Three shapes are checked in this order: a "v" array of items, an object with "type",
			// then an object with "g". An object with both "type" and "g" is read by "type".
			JSONObject json = new JSONObject(rawJson);
			if (!json.isNull("v")
					&& (json.get("v") instanceof JSONArray)) {
				JSONArray arr = json.getJSONArray("v");
				// Later items overwrite earlier ones, so the last item whose "g" maps to movies,
				// music or series wins. Other items leave the result as is.
				for (int i = 0; i < arr.length(); i++) {
					// A non-object element throws and ends the loop, but matches parsed before it
					// stay in place.
					JSONObject curItem = arr.getJSONObject(i);
					if (curItem.isNull("g")) {
						continue;
					}
					parseJsonResult(curItem);
				}
			} else if (!json.isNull(DVRMatchParser.TYPE)) {

				// The id is read for every "type" response, even when the type is not one handled
				// below.
				matchId = json.optInt("id");

				EMatchType type = EMatchType.NO_MATCH.parseString(json.getString(DVRMatchParser.TYPE));
				switch (type) {
				case DVR:
					IMatchParser parser = new DVRMatchParser();
					result = parser.parse(json);
					resultType = EMatchType.DVR;
					break;
				case AD:
					IMatchParser adParser = new AdMatchParser();
					result = adParser.parse(json);
					resultType = EMatchType.AD;
					break;
				case TVLIVE:
					IMatchParser liveParser = new TvLiveParser();
					result = liveParser.parse(json);
					resultType = EMatchType.TVLIVE;
					break;
				default:
					break;
				}
			} else if (!json.isNull("g")) {
				parseJsonResult(json);
			}
			Log2.debug("MatchResultParser", "After parsing. Result=[" + (result != null ? result.toString() : "null")
					+ "]");
		} catch (Exception e) {
			StringWriter out = new StringWriter();
			e.printStackTrace(new PrintWriter(out));
			Log2.error("MatchResultParser", "Exception while parsing: " + out.toString());
		}
	}

	private void parseJsonResult(JSONObject item) throws JSONException {
		EMatchType type = EMatchType.NO_MATCH.parseString(item.getString("g"));
		switch (type) {
		case MOVIES:
			matchId = item.optInt("id_movie");
			IMatchParser parser = new MovieMatchParser();
			result = parser.parse(item);
			resultType = EMatchType.MOVIES;
			break;
		case MUSIC:

			matchId = item.optInt("id_music");
			IMatchParser musicparser = new MusicMatchParser();
			result = musicparser.parse(item);
			resultType = EMatchType.MUSIC;
			break;
		case TVSERIES:
			matchId = item.optInt("id_serie");
			IMatchParser tvparser = new TvSeriesMatchParser();
			result = tvparser.parse(item);
			resultType = EMatchType.TVSERIES;
			break;
		default:
			break;
		}
	}

	public int getId() {
		return matchId;
	}
}
