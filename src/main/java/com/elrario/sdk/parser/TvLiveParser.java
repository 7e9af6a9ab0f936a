/*
 * Turns a live-TV match JSON object into a TvLiveMatch. Each known key is copied only when it is
 * present and not JSON null; numeric fields are read as strings and converted by the Utils2 parse
 * helpers. The "topics" value is used only when it is a JSON array, and each element becomes a
 * Topic carrying its name and time. A null input gives null, and so does any exception thrown
 * while reading, which is logged first and drops the whole partially filled result.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Log2;
import com.elrario.sdk.runtime.Utils2;
import com.elrario.sdk.parser.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TvLiveParser is the IMatchParser implementation
 * 
 */
 class TvLiveParser implements IMatchParser {

	public static final String TAG = "TvLiveParser";
	
	/**
	 * JSON keys of the live match payload; each getter below reads the value as a string before
	 * converting it.
	 */
	public static final String REF_T = "ref_t";
	public static final String TYPE = "type";
	public static final String SEGMENT = "seq";
	public static final String OFFSET = "offset";
	public static final String CHANNEL = "channel";
	public static final String PROGRAM_IMAGE = "image";
	public static final String ON_AIR_TIME_START = "start";
	public static final String ON_AIR_TIME_STOP = "stop";
	public static final String GENRE = "genre";
	public static final String TITLE = "program";
	
	public static final String TOPICS = "topics";
	public static final String TOPIC = "topic";
	public static final String TIME = "time";
	
	
	/**
	 * Parse the TV live json  
	 * 
	 * @param jObject the input json object that contains the TV live match result
	 */
	@Override
	public IMatchResult parse(JSONObject jObject) {
		
		// Logging runs before the null check, so a null input is logged as "null" before
		// returning.
		Log2.debug(TAG, "Parsing json: " + jObject);
		
		if(jObject == null) {
			return null;
		}

		final TvLiveMatch result = new TvLiveMatch();
		
		try {
				
			// isNull is true both for a missing key and for an explicit JSON null, so absent
			// fields keep the TvLiveMatch defaults.
			if(!jObject.isNull(REF_T))
				result.setRefT(Utils2.parseLongOrDefault(jObject.getString(REF_T)));

			if(!jObject.isNull(TYPE))
				result.setType(EMatchType.NO_MATCH.parseString(jObject.getString(TYPE)));

			if(!jObject.isNull(SEGMENT))
				result.setSegment(Utils2.parseIntOrDefault(jObject.getString(SEGMENT)));

			if(!jObject.isNull(OFFSET))
				result.setOffset(Utils2.parseLongOrDefault(jObject.getString(OFFSET)));

			if(!jObject.isNull(CHANNEL))
				result.setChannel(jObject.getString(CHANNEL));

			if(!jObject.isNull(TITLE))
				result.setTitle(jObject.getString(TITLE));

			if(!jObject.isNull(ON_AIR_TIME_START))
				result.setOnAirTimeStart(jObject.getString(ON_AIR_TIME_START));

			if(!jObject.isNull(ON_AIR_TIME_STOP))
				result.setOnAirTimeStop(jObject.getString(ON_AIR_TIME_STOP));

			if(!jObject.isNull(PROGRAM_IMAGE))
				result.setProgramImage(jObject.getString(PROGRAM_IMAGE));
			
			if(!jObject.isNull(GENRE))
				result.setGenre(jObject.getString(GENRE));
			
			if(!jObject.isNull(TOPICS)) {
				
				final Object valueObject = jObject.get(TOPICS);
				// A non-array "topics" value, such as a string, is skipped silently and topics
				// stay unset.
				if (valueObject instanceof JSONArray) {
					
					//get topics
					List<Topic> topics = new ArrayList<Topic>();
					final JSONArray topicsArray = jObject.getJSONArray(TOPICS);
						
					//iterate topics json array
					for(int i=0; i<topicsArray.length();i++){
						
						// getJSONObject throws if an element is not an object; the catch below
						// then makes the whole parse return null.
						final JSONObject jTopic = topicsArray.getJSONObject(i);
						final Topic topic = new Topic();
						
						if(!jTopic.isNull(TOPIC))
							topic.setName(jTopic.getString(TOPIC));
						
						if(!jTopic.isNull(TIME))
							topic.setTime(jTopic.getString(TIME));
							
						// Topics are added even when both keys are absent, leaving name and time
						// null.
						topics.add(topic);
						
					}
					
					result.setTopics(topics);
				}
			}
		} catch (Exception e) {
			// Every failure inside the try, including a type mismatch in one topic, discards all
			// fields already parsed.
			Log2.logThrowableWithMessage(TAG, "TvLiveParser exception while parsing.", e);
			return null;
		}
		
		return result;
	}

}
