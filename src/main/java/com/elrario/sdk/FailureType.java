package com.elrario.sdk;

public enum FailureType {
	/** The microphone could not be opened. */
	RECORDER,
	/** The recognition server could not be reached or refused the request. */
	NETWORK
}
