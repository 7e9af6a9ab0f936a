package com.elrario.sdk;

import com.elrario.sdk.parser.MatchProvider;

/**
 * Receives the events of a Discovery, always on the main thread.
 */
public abstract class DiscoveryCallback {

	/** The recorder settings are prepared and sessions can start. */
	public abstract void onReady();

	/** A sound was recognized during the session. */
	public abstract void onMatch(SessionType sessionType, MatchProvider match);

	public abstract void onSessionStarted(SessionType sessionType);

	public abstract void onSessionEnded(SessionType sessionType);

	/** The session could not record or reach the recognition server, and has ended. */
	public abstract void onFailure(SessionType sessionType, FailureType failureType);
}
