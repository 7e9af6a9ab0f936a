package com.elrario.sdk.state;

/**
 * Addresses the library calls. geocodeUrl is a format taking latitude then longitude; while it is
 * empty, reverse geocoding finds no address and gives no country.
 */
public class ServerConfig {
	public String geocodeUrl = "";
}
