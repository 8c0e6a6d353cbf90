/*
 * Enumerates four follow states, from NOT_FOLLOW to BI_FOLLOW.
 */
package com.android.yesicity.enums;

public enum FollowType {
	NOT_FOLLOW,FOLLOWED,FOLLOWING,BI_FOLLOW
}
