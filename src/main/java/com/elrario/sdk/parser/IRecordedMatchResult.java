package com.elrario.sdk.parser;

/**
 * A match of recorded content (music, movie, series), with its position in that content.
 */
public interface IRecordedMatchResult extends IMatchResult {
	long getElapstedTimeFromStart();

	void setElapstedTimeFromStart(long elapstedTimeFromStart);

	int getSegment();
}
