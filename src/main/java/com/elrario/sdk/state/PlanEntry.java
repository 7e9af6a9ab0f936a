package com.elrario.sdk.state;

/**
 * An item of the plan schedule: it comes up in every slot that its priority divides.
 */
public class PlanEntry {
	public int id;
	public int priority;
}
