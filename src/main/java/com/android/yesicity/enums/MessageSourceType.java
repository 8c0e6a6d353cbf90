/*
 * Marks a message as FROM_PEER or TO_PEER; no other value exists.
 */
package com.android.yesicity.enums;

public enum MessageSourceType {
	FROM_PEER,TO_PEER;
}
