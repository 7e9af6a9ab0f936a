package com.elrario.sdk.parser;

import android.text.TextUtils;

public enum EMatchType {
	/**
	 * These texts are the codes parseString compares, so changing one changes which responses map
	 * to that type.
	 */
	NO_MATCH("0"), MUSIC("1"), MOVIES("2"), TVSERIES("3"), AD("ad"), TVLIVE("livetv"), DVR("dvr");

	private String text;

	private EMatchType(String text) {
		this.text = text;
	}

	public final String getText() {
		return this.text;
	}

	/**
	 * Used to parse EMatchType from json string field.
	 * 
	 * @param value
	 *            text of the type, compared ignoring case
	 * @return matching EMatchType, or NO_MATCH if none matches
	 */
	public final EMatchType parseString(String value) {
		if (value == null || TextUtils.isEmpty(value)) {
			return NO_MATCH;
		}

		// Case is ignored, and no match gives NO_MATCH. The receiving constant is not used.
		for (EMatchType type : EMatchType.values()) {
			if (value.equalsIgnoreCase(type.text)) {
				return type;
			}
		}
		return NO_MATCH;
	}
}
