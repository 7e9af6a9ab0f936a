/*
 * Holds one DVR match as read from JSON: channel, program title, start and stop times, image,
 * genre, match type and an optional topic list. Values are stored exactly as the parser passes
 * them; the times stay strings and are never parsed here. Setters are protected, so only this
 * package or subclasses can fill a match, while other callers can only read it.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.parser.model.Topic;

import java.io.Serializable;
import java.util.List;

public class DVRMatch implements IMatchResult, Serializable {

	private static final long serialVersionUID = -5203145581424567754L;

	private String channel;
	private String title;
	private String onAirTimeStart;
	private String onAirTimeStop;
	private String programImage;
	private String genre;
	private EMatchType type;
	/**
	 * Stays null unless the JSON held a topics array; an empty array gives an empty list instead.
	 */
	private List<Topic> topics = null;

	public DVRMatch() {
	}

	public String getChannel() {
		return channel;
	}

	public String getTitle() {
		return title;
	}

	public String getOnAirTimeStart() {
		return onAirTimeStart;
	}

	public String getOnAirTimeStop() {
		return onAirTimeStop;
	}

	public String getProgramImage() {
		return programImage;
	}

	public String getGenre() {
		return genre;
	}

	@Override
	public EMatchType getType() {
		return type;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this match.
	 */
	public List<Topic> getTopics() {
		return topics;
	}

	@Override
	public String toString() {
		return "DVRMatch [channel=" + channel + ", title=" + title
				+ ", onAirTimeStart=" + onAirTimeStart + ", onAirTimeStop="
				+ onAirTimeStop + ", programImage=" + programImage + ", genre="
				+ genre + ", type=" + type + ", topics=" + topics + "]";
	}

	protected void setChannel(String channel) {
		this.channel = channel;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	protected void setOnAirTimeStart(String onAirTimeStart) {
		this.onAirTimeStart = onAirTimeStart;
	}

	protected void setOnAirTimeStop(String onAirTimeStop) {
		this.onAirTimeStop = onAirTimeStop;
	}

	protected void setProgramImage(String programImage) {
		this.programImage = programImage;
	}

	protected void setGenre(String genre) {
		this.genre = genre;
	}

	protected void setType(EMatchType type) {
		this.type = type;
	}

	protected void setTopics(List<Topic> topics) {
		this.topics = topics;
	}
}
