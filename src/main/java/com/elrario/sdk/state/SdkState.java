/*
 * Holds the library's ServerConfig in one static instance, created when the class loads.
 */
package com.elrario.sdk.state;

public class SdkState {
	public static SdkState instance = new SdkState();

	private ServerConfig serverConfig = new ServerConfig();

	public ServerConfig getServerConfig() {
		return serverConfig;
	}
}
