package com.vuforia;

/** Stand-in for the Vuforia engine's tracker base class. */
public class Tracker {
}
