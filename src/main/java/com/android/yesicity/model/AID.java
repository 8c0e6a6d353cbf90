/*
 * Gson data holder whose one public field is read from the JSON key "jd_my".
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AID implements Serializable{

	@SerializedName("jd_my")
	public String id;
}
