package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * Movie match result
 */
public class MovieMatch implements IRecordedMatchResult, Serializable {

	/**
	 * Keep unchanged so that serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -4682650162018593482L;

	/**
	 * "title": title of program
	 */
	private String title;
	/**
	 * "poster": url of poster
	 */
	private String poster;
	/**
	 * "d": Elapsed time since start in sec ( approximate position in program)
	 */
	private long elapsedTimeFromStart;
	/**
	 * "g": Match type
	 */
	private EMatchType type;
	/**
	 * Fingerprinting segment
	 */
	private int segment;

	/**
	 * Returns title of movie
	 * 
	 * @return title of movie
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get poster url.
	 * 
	 * @return poster url
	 */
	public String getPoster() {
		return poster;
	}

	/**
	 * Get match results type. For this class it is: <br/>
	 * EMatchType.MOVIES
	 * 
	 * @return EMatchType.MOVIES
	 */
	@Override
	public EMatchType getType() {
		// Set from "g" by MovieMatchParser, and null if absent. Through MatchProvider it equals
		// MOVIES, the value that picked this class.
		return type;
	}

	/**
	 * Elapsed time in seconds since beginning of program. This value represents
	 * approximate position in program.
	 * 
	 * @return elapsed time in seconds
	 */
	@Override
	public long getElapstedTimeFromStart() {
		return elapsedTimeFromStart;
	}

	/**
	 * Get fingerprinting segment
	 * 
	 * @return fingerprinting segment
	 */
	@Override
	public int getSegment() {
		// Parsed from "seq", and 0 when the key is absent.
		return segment;
	}

	@Override
	public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
		// Public through IRecordedMatchResult, unlike the protected setters, so code outside the
		// package can change the position after parsing.
		this.elapsedTimeFromStart = elapstedTimeFromStart;
	}

	// toString ---------------------------------------------------------------

	@Override
	public String toString() {
		return "MovieMatch [title=" + title + ", poster=" + poster + ", type=" + type + ", elapstedTimeFromStart="
				+ elapsedTimeFromStart + "]";
	}

	// Protected setters ------------------------------------------------------
	protected void setTitle(String title) {
		this.title = title;
	}

	protected void setPoster(String poster) {
		this.poster = poster;
	}

	protected void setType(EMatchType type) {
		this.type = type;
	}

	protected void setSegment(int segment) {
		this.segment = segment;
	}

}
