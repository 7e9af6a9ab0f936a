package com.elrario.sdk.state;

/**
 * The device's country and location. source: 0 finder, 2 locale, 3 default, -1 never saved.
 */
public class CountryInfo {
	public String country;
	public double latitude;
	public double longitude;
	public long lastUpdate;
	public int source;
}
