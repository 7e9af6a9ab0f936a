/*
 * Serializable holder for one TV-series match: series and episode titles, poster, match type,
 * elapsed time, episode, season and segment. Getters are public, while most setters are protected,
 * so only same-package code such as the parser, or subclasses, fill it in.
 * setElapstedTimeFromStart is the one public setter, because it implements the interface method.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * TvSeriesMatch represents the container for a match in TV series
 * 
 */
public class TvSeriesMatch implements IRecordedMatchResult, Serializable {

	/**
	 * Keep this value fixed so serialized instances still load after the class changes.
	 */
	private static final long serialVersionUID = -4447333370256506363L;
	
	/* Fields */
	private String serieTitle;
	private String episodeTitle;
	private String poster;
	private EMatchType type;
	private long elapstedTimeFromStart;
	private int episode;
	private int season;
	private int segment;
	
	/* Getters */
	
	public String getSerieTitle() {
		return serieTitle;
	}
	public String getEpisodeTitle() {
		return episodeTitle;
	}
	public String getPoster() {
		return poster;
	}
	@Override
	public EMatchType getType() {
		return type;
	}
	@Override
	public long getElapstedTimeFromStart() {
		return elapstedTimeFromStart;
	}
	public int getEpisode() {
		return episode;
	}
	public int getSeason() {
		return season;
	}
	@Override
	public int getSegment(){
		return segment;
	}
	
	/* Setters */
	
	@Override
	public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
		// Public because it overrides the interface, so callers outside the package can change the
		// elapsed time after parsing.
		this.elapstedTimeFromStart = elapstedTimeFromStart;
	}
	protected void setSerieTitle(String serieTitle) {
		this.serieTitle = serieTitle;
	}
	protected void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}
	protected void setPoster(String poster) {
		this.poster = poster;
	}
	protected void setType(EMatchType type) {
		this.type = type;
	}
	protected void setEpisode(int episode) {
		this.episode = episode;
	}
	protected void setSeason(int season) {
		this.season = season;
	}
	protected void setSegment(int segment) {
		this.segment = segment;
	}

	@Override
	public String toString() {
		// The segment field is not part of this string.
		return "TvSeriesMatch [serieTitle=" + serieTitle + ", episodeTitle="
				+ episodeTitle + ", poster=" + poster + ", type=" + type
				+ ", elapstedTimeFromStart=" + elapstedTimeFromStart
				+ ", episode=" + episode + ", season=" + season + "]";
	}
}
