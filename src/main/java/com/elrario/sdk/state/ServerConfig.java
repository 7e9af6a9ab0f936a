package com.elrario.sdk.state;

/**
 * Addresses the library calls. geocodeUrl is a format taking latitude then longitude.
 */
public class ServerConfig {
	public String geocodeUrl;
}
