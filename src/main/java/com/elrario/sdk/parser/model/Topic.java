/*
 * Serializable name and time pair built by the live parser from each topics element; both stay as
 * raw strings, null when the element lacked them.
 */
package com.elrario.sdk.parser.model;

import java.io.Serializable;

public class Topic implements Serializable{
	private static final long serialVersionUID = 7565687502068302054L;
	
	/* Fields */
	private String name;
	private String time;
	
	/* Getters and setters */
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	@Override
	public String toString() {
		return "Topic [name=" + name + ", time=" + time + "]";
	}
}
