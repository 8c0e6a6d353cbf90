/*
 * Serializable group record that Gson fills from JSON, mapping snake_case keys onto camelCase
 * fields. The cover is kept as an untyped Object because it may arrive either as a plain string or
 * as a nested object. getCoverUrl turns either shape into a URL string.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	private String name;

	/**
	 * Declared as Object so Gson stores a JSON string as a String and a JSON object as a Map;
	 * getCoverUrl handles both.
	 */
	private Object cover;

	private Category section;

	@SerializedName("topics_count")
	private int topicsCount;

	private String summary;

	@SerializedName("group_users_count")
	private int groupUsersCount;

	@SerializedName("join_state")
	private int joinState;

	/**
	 * Defaults to true, so a payload without has_joined leaves the group marked as joined.
	 */
	@SerializedName("has_joined")
	private boolean hasJoined = true;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("section_id")
	private long sectionId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getCover() {
		return cover;
	}

	public void setCover(Object cover) {
		this.cover = cover;
	}

	public Category getSection() {
		return section;
	}

	public void setSection(Category section) {
		this.section = section;
	}

	public int getTopicsCount() {
		return topicsCount;
	}

	public void setTopicsCount(int topicsCount) {
		this.topicsCount = topicsCount;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getGroupUsersCount() {
		return groupUsersCount;
	}

	public void setGroupUsersCount(int groupUsersCount) {
		this.groupUsersCount = groupUsersCount;
	}

	public int getJoinState() {
		return joinState;
	}

	public void setJoinState(int joinState) {
		this.joinState = joinState;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public long getSectionId() {
		return sectionId;
	}

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public boolean isHasJoined() {
		return hasJoined;
	}

	public void setHasJoined(boolean hasJoined) {
		this.hasJoined = hasJoined;
	}

	/**
	 * Tries the shapes in order: null, plain string, nested map {"cover":{"url":X}}, flat map
	 * {"url":X}.
	 */
	public String getCoverUrl() {
		if(this.cover==null){
			return null;
		} else if(this.cover instanceof String){
			// A string cover is already the URL and is returned as is.
			return this.cover.toString();
		} else if(this.cover instanceof Map){
			Map<String, Object> map = (Map<String, Object>)this.cover;
			if(map!=null && map.containsKey("cover")){
				Object obj = map.get("cover");
				// For {"cover":{"url":"a.png"}} this returns "a.png"; an inner map without "url"
				// falls through to the text form of that map.
				if(obj instanceof Map){
					map = (Map<String, Object>)obj;
					if(map!=null && map.containsKey("url")){
						return map.get("url")==null? null:map.get("url").toString();
					}
				}
				// Here "cover" holds a non-map or a map without "url". For example,
				// {"cover":"a.png"} gives "a.png", and a null entry gives null.
				return obj==null? null:obj.toString();
			} else if(map!=null && map.containsKey("url")){
				return map.get("url")==null? null:map.get("url").toString();
			}
		}
		// Reached for other value types, or for a map with neither key, where the map's toString
		// is returned.
		return this.cover==null? null:this.cover.toString();
	}
}
