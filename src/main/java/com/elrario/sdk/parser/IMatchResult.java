/*
 * A match item read by an IMatchParser, tagged with its EMatchType.
 */
package com.elrario.sdk.parser;

public interface IMatchResult {
	EMatchType getType();
}
