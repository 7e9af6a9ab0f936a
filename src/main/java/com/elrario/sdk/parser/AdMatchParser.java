/*
 * Turns one ad match JSON object into an AdMatch, copying each known key into its protected setter
 * only when the key is present and not JSON null. MatchProvider calls it when the top-level "type"
 * text matches "ad" ignoring case. A null input, or any exception while reading keys, yields null
 * rather than a half-filled result.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Log2;

import org.json.JSONObject;

class AdMatchParser implements IMatchParser {

	public static final String TAG = "AdMatchParser";

	/**
	 * type
	 */
	public static final String TYPE = "type";

	/**
	 * brand
	 */
	public static final String BRAND = "brand";

	/**
	 * url
	 */
	public static final String URL = "url";

	/**
	 * poster
	 */
	public static final String POSTER = "image";

	/**
	 * category
	 */
	public static final String CATEGORY = "category";

	/**
	 * iabc
	 */
	public static final String IABC = "iabc";
	/**
	 * iabsc
	 */
	public static final String IABSC = "iabsc";

	/**
	 * title
	 */
	public static final String TITLE = "title";

	@Override
	public IMatchResult parse(JSONObject json) {
		Log2.debug(TAG, "Parsing json: " + json);
		if (json == null) {
			return null;
		}
		AdMatch res = new AdMatch();
		try {
			if (!json.isNull(TYPE)) {
				// Unknown or empty type text becomes NO_MATCH; parseString is called on NO_MATCH
				// only because it is an instance method.
				res.setType(EMatchType.NO_MATCH.parseString(json.getString(TYPE)));
			}
			if (!json.isNull(BRAND)) {
				res.setBrand(json.getString(BRAND));
			}

			if (!json.isNull(URL)) {
				res.setUrl(json.getString(URL));
			}

			if (!json.isNull(POSTER)) {
				res.setPoster(json.getString(POSTER));
			}

			if (!json.isNull(CATEGORY)) {
				res.setCategory(json.getString(CATEGORY));
			}

			if (!json.isNull(IABC)) {
				res.setIabc(json.getString(IABC));
			}
			if (!json.isNull(IABSC)) {
				res.setIabsc(json.getString(IABSC));
			}
			if (!json.isNull(TITLE)) {
				res.setTitle(json.getString(TITLE));
			}
			return res;
		} catch (Exception e) {
			Log2.logThrowableWithMessage(TAG, "AdMatchParser exception while parsing.", e);
		}
		return null;
	}

}
