/*
 * Serializable holder of one list of strings, read and replaced whole through its getter and
 * setter.
 */
package com.android.yesicity.model;

import java.io.Serializable;
import java.util.List;

public class StringListMode implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> lists;

	public List<String> getLists() {
		return lists;
	}

	public void setLists(List<String> lists) {
		this.lists = lists;
	}
}
