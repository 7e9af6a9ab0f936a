/*
 * Holds one live TV match: the same program fields as DVRMatch, plus a client timestamp, an
 * offset, a reference time and a fingerprinting segment. The program fields have protected
 * setters, while the four timing fields have public setters, so code outside the package can set
 * them after the match is built. MatchProvider returns an instance through getTvLiveMatch when its
 * stored result is of this class.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.parser.model.Topic;

import java.io.Serializable;
import java.util.List;

public class TvLiveMatch implements IMatchResult, Serializable {

	private String channel;
	private String title;
	private String onAirTimeStart;
	private String onAirTimeStop;
	private String programImage;
	private String genre;
	private EMatchType type;
	/**
	 * Null until setTopics is called; getTopics hands back that same list, not a copy.
	 */
	private List<Topic> topics = null;
	/**
	 * The three long fields and segment are primitives, so they read 0 until set; nothing here
	 * checks their units or ranges.
	 */
	private long clientTimestamp;
	private long offset;
	private long refTime;
	private int segment;

	private static final long serialVersionUID = 465403711389369301L;

	public TvLiveMatch() {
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

	public List<Topic> getTopics() {
		return topics;
	}
	
	public long getClientTimestamp() {
		return clientTimestamp;
	}
	
	public long getOffset() {
		return offset;
	}
	
	/**
	 * Reads the refTime field; the getter and setter use the shorter name RefT.
	 */
	public long getRefT() {
		return refTime;
	}
	
	public int getSegment() {
		return segment;
	}

	@Override
	public String toString() {
		return "TvLiveMatch [channel=" + channel + ", title=" + title + ", onAirTimeStart=" + onAirTimeStart
                + ", onAirTimeStop=, segment=" + segment + ", offset=" + offset+ ", clientTimestamp=" + clientTimestamp+ ", refT=" + refTime + ", onAirTimeStop=" + onAirTimeStop
                + ", programImage=" + programImage + ", genre=" + genre + ", type=" + type
				+ ", topics=" + topics + "]";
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
	
	/**
	 * Public, unlike the program setters, so these values can be changed on a match already handed
	 * to callers.
	 */
	public void setClientTimestamp(long clientTimestamp) {
		this.clientTimestamp = clientTimestamp ;
	}
	
	public void setOffset(long offset) {
		this.offset = offset;
	}
	
	public void setRefT(long refTime) {
		this.refTime = refTime;
	}
	
	public void setSegment(int segment) {
		this.segment = segment;
	}
}
