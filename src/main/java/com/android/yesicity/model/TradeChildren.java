/*
 * Serializable leaf of a trade category: an integer id and a name, with getters only.
 */
package com.android.yesicity.model;

import java.io.Serializable;

public class TradeChildren implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
