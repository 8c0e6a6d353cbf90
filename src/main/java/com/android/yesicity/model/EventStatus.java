/*
 * Holds three public int counters for an event: count, joined, watched.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class EventStatus implements Serializable {
	
	public int count;
	public int joined;
	public int watched;
}
