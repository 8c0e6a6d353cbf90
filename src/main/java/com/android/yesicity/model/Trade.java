/*
 * Serializable trade category: a name plus its child entries, each a TradeChildren with its own id
 * and name, both read-only.
 */
package com.android.yesicity.model;

import java.io.Serializable;
import java.util.List;

public class Trade implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private List<TradeChildren> children;

	public String getName() {
		return name;
	}

	public List<TradeChildren> getChildren() {
		return children;
	}
}
