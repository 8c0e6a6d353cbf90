/*
 * Pairs a tn string with its ItemOrder, read through getters only.
 */
package com.android.yesicity.model;

public class ItemTnOder {

	private String tn;
	private ItemOrder item_order;

	public String getTn() {
		return tn;
	}

	public ItemOrder getItem_order() {
		return item_order;
	}
}
