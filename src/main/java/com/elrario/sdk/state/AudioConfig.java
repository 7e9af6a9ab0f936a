package com.elrario.sdk.state;

/**
 * Recorder settings: rate and buffer size when the app owns the microphone, and when it shares it.
 * -1 marks a value not known yet.
 */
public class AudioConfig {
	public boolean owner;
	public int ownerBuffer;
	public int ownerRate;
	public int notOwnerBuffer;
	public int notOwnerRate;
	public int notOwnerChannels;
}
