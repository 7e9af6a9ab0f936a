package com.elrario.sdk.parser;

import java.io.Serializable;

/**
 * Result for an "ad" response. Every field is optional and stays null when its key is absent or
 * JSON null.
 */
public class AdMatch implements IMatchResult, Serializable {

	/**
	 * Keep this value unchanged so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -4767286195671271759L;

	/**
	 * "brand": Brand of product
	 */
	private String brand;

	/**
	 * "image": Image (poster) for program/advertising
	 */
	private String poster;

	/**
	 * "url": Url for product
	 */
	private String url;

	/**
	 * "category": Human readable category
	 */
	private String category;

	/**
	 * "iabc": IAB category
	 */
	private String iabc;

	/**
	 * "iabsc": IAB subcategory
	 */
	private String iabsc;

	/**
	 * "title": Product title
	 */
	private String title;

	/**
	 * "type": Match type
	 */
	private EMatchType type;

	// Getters ----------------------------------------------------------------

	/**
	 * [Optional]
	 * 
	 * @return brand
	 */
	public String getBrand() {
		return brand;
	}

	/**
	 * [Optional]
	 * 
	 * @return poster
	 */
	public String getPoster() {
		return poster;
	}

	/**
	 * [Optional]
	 * 
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * [Optional]
	 * 
	 * @return category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * [Optional]
	 * 
	 * @return Iabc
	 */
	public String getIabc() {
		return iabc;
	}

	/**
	 * [Optional]
	 * 
	 * @return Iabsc
	 */
	public String getIabsc() {
		return iabsc;
	}

	/**
	 * @return type
	 */
	@Override
	public EMatchType getType() {
		// Set from the "type" key, and null if the key was missing. When reached through
		// MatchProvider this is AD.
		return type;
	}

	/**
	 * [Optional]
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "AdMatch [brand=" + brand + ", poster=" + poster + ", url="
				+ url + ", category=" + category + ", iabc=" + iabc
				+ ", iabsc=" + iabsc + ", title=" + title + ", type=" + type
				+ "]";
	}

	// Protected setters ------------------------------------------------------

	protected void setBrand(String brand) {
		// The setters are protected, so only package classes such as AdMatchParser, or subclasses,
		// can fill in a match.
		this.brand = brand;
	}

	protected void setPoster(String poster) {
		this.poster = poster;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void setCategory(String category) {
		this.category = category;
	}

	protected void setIabc(String iabc) {
		this.iabc = iabc;
	}

	protected void setIabsc(String iabsc) {
		this.iabsc = iabsc;
	}

	protected void setType(EMatchType type) {
		this.type = type;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

}
