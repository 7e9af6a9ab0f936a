package com.elrario.sdk.parser;

import org.json.JSONObject;

/**
 * Reads one match item of a recognition response, or returns null when it cannot.
 */
interface IMatchParser {
	IMatchResult parse(JSONObject json);
}
