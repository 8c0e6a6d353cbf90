/*
 * Serializable holder of an event category's name, its only field.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class EventCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}
