package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * This class represent match result for music.
 */
public class MusicMatch implements IRecordedMatchResult, Serializable {
	/**
	 * Keep unchanged so that serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -1984680338340703037L;
	/**
	 * "s": title of track
	 */
	private String title;

	/**
	 * "a": Artist of track
	 */
	private String artist;

	/**
	 * "y": year of release of track
	 */
	private String year;

	/**
	 * "v": track version
	 */
	private String version;

	/**
	 * "l": tags
	 */
	private String albumTags;

	/**
	 * "n": Name of album
	 */
	private String album;

	/**
	 * "f": music type
	 */
	private String musicType;

	/**
	 * "c": URL of album's cover
	 */
	private String poster;

	/**
	 * "g": Type of match ( see also EMatchType )
	 */
	private EMatchType type;

	/**
	 * "d": Elapsed time since start in sec ( approximate position in program)
	 */
	private long elapsedTimeFromStart;
	
	/**
	 * Fingerprinting segment
	 */
	private int segment;

	/**
	 * Title of track
	 * 
	 * @return title of track
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Artist of track
	 * 
	 * @return artist of track
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * Year of release
	 * 
	 * @return year of release
	 */
	public String getYear() {
		// Kept as the raw string from "y", with no numeric check.
		return year;
	}

	/**
	 * Version of song
	 * 
	 * @return version
	 */
	public String getVersion() {
		// Read from the item's "v" key, the same name MatchProvider uses for the top-level result
		// array.
		return version;
	}

	/**
	 * Album tags
	 * 
	 * @return album tags
	 */
	public String getAlbumTags() {
		return albumTags;
	}

	/**
	 * Album name
	 * 
	 * @return album name
	 */
	public String getAlbum() {
		return album;
	}

	/**
	 * Music type
	 * 
	 * @return music type
	 */
	public String getMusicType() {
		// Filled from the "f" key, MusicMatchParser.MUSIC_TYPE.
		return musicType;
	}

	/**
	 * Poster url
	 * 
	 * @return poster url
	 */
	public String getPoster() {
		return poster;
	}

	/**
	 * Get match results type. For this class it is: <br/>
	 * EMatchType.MUSIC
	 * 
	 * @return EMatchType.MUSIC
	 */
	@Override
	public EMatchType getType() {
		// Set from "g" by MusicMatchParser, and null if absent. Through MatchProvider it equals
		// MUSIC.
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
		// Parsed from "seq", and 0 when absent.
		return segment ;
	}


	/**
	 * Set elapsed time from start in seconds.
	 * 
	 * @param time
	 *            seconds
	 */
	@Override
	public void setElapstedTimeFromStart(long time) {
		// Public through IRecordedMatchResult, unlike the protected setters below, so code outside
		// the package can change the position after parsing.
		elapsedTimeFromStart = time;
	}

	// Protected setters ------------------------------------------------------

	protected void setTitle(String title) {
		// Protected so that only package classes such as MusicMatchParser, or subclasses, fill in
		// a match.
		this.title = title;
	}

	protected void setArtist(String artist) {
		this.artist = artist;
	}

	protected void setYear(String year) {
		this.year = year;
	}

	protected void setVersion(String version) {
		this.version = version;
	}

	protected void setAlbumTags(String tags) {
		this.albumTags = tags;
	}

	protected void setAlbum(String album) {
		this.album = album;
	}

	protected void setMusicType(String musicType) {
		this.musicType = musicType;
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

	// toString ---------------------------------------------------------------

	@Override
	public String toString() {
		return "MusicMatch [title=" + title + ", artist=" + artist + ", year=" + year + ", version=" + version
				+ ", albumTags=" + albumTags + ", album=" + album + ", musicType=" + musicType + ", poster=" + poster
				+ ", type=" + type + ", elapstedTimeFromStart=" + elapsedTimeFromStart + "]";
	}

}
