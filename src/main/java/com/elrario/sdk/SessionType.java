/*
 * Kind of Discovery session, passed back with each session's callbacks.
 */
package com.elrario.sdk;

public enum SessionType {
	RECOGNITION
}
