package com.vuforia;

/** Stand-in for the Vuforia engine's tracker type handle. */
public class Type {
}
