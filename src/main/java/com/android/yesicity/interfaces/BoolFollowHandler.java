/*
 * Turns a FollowType result into a boolean: callback gets true only when the reported type is the
 * same object set by setFollowType, and the error is passed through unchanged.
 */
package com.android.yesicity.interfaces;

import com.android.yesicity.controller.UserController;
import com.android.yesicity.enums.FollowType;

public abstract class BoolFollowHandler implements
		UserController.FollowHandler {

	private FollowType type;

	public void setFollowType(FollowType type) {
		this.type = type;
	}

	public FollowType getFollowType() {
		return type;
	}

	@Override
	public void result(FollowType type, String error) {
		callback(this.type == type, error);
	}

	public abstract void callback(boolean boolResult, String error);

}
