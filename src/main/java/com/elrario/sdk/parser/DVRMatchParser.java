/*
 * Builds a DVRMatch from one JSON object, reading each key only when it is present and not JSON
 * null, and walking a topics array into Topic objects. MatchProvider uses it when the top-level
 * "type" is "dvr", and also borrows TYPE to find that key. Any exception drops the whole result
 * and returns null.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Log2;
import com.elrario.sdk.parser.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DVRMatchParser implements IMatchParser {

	public static final String TAG = "DVRMatchParser";

	public static final String TYPE = "type";
	public static final String CHANNEL = "channel";
	/**
	 * The title comes from the "program" key, not "title".
	 */
	public static final String TITLE = "program";
	public static final String ON_AIR_TIME_START = "start";
	public static final String ON_AIR_TIME_STOP = "stop";
	public static final String PROGRAM_IMAGE = "image";
	public static final String GENRE = "genre";
	public static final String TOPICS = "topics";
	public static final String TOPIC = "topic";
	public static final String TIME = "time";

	@Override
	public IMatchResult parse(JSONObject json) {
		Log2.debug(TAG, "Parsing json: " + json);
		if (json == null) {
			return null;
		}
		DVRMatch res = new DVRMatch();
		try {
			if (!json.isNull(TYPE)) {
				res.setType(EMatchType.NO_MATCH.parseString(json.getString(TYPE)));
			}
			if (!json.isNull(CHANNEL)) {
				res.setChannel(json.getString(CHANNEL));
			}
			if (!json.isNull(TITLE)) {
				res.setTitle(json.getString(TITLE));
			}

			if (!json.isNull(ON_AIR_TIME_START)) {
				res.setOnAirTimeStart(json.getString(ON_AIR_TIME_START));
			}
			if (!json.isNull(ON_AIR_TIME_STOP)) {
				res.setOnAirTimeStop(json.getString(ON_AIR_TIME_STOP));
			}
			if (!json.isNull(PROGRAM_IMAGE)) {
				res.setProgramImage(json.getString(PROGRAM_IMAGE));
			}
			if (!json.isNull(GENRE)) {
				res.setGenre(json.getString(GENRE));
			}
			// A topics value that is not an array is skipped, leaving topics null instead of
			// failing.
			if ((!json.isNull(TOPICS)) && (json.get(TOPICS) instanceof JSONArray)) {
				List<Topic> topics = new ArrayList<Topic>();
				JSONArray arr = json.getJSONArray(TOPICS);
				for (int i = 0; i < arr.length(); i++) {
					// Each element must be an object; a non-object element throws, so the whole
					// parse returns null. For example [{"topic":"news"}] yields one Topic named
					// news with no time set.
					JSONObject topic = arr.getJSONObject(i);
					Topic topicObj = new Topic();
					if (!topic.isNull(TOPIC)) {
						topicObj.setName(topic.getString(TOPIC));
					}
					if (!topic.isNull(TIME)) {
						topicObj.setTime(topic.getString(TIME));

					}
					topics.add(topicObj);
				}
				res.setTopics(topics);
			}
			return res;
		} catch (Exception e) {
			Log2.logThrowableWithMessage(TAG, "DVRMatchParser exception while parsing.", e);
		}
		return null;
	}

}
