/*
 * Holds one timeline entry as Gson decodes it: an actor, an event type string, a message, photos,
 * and up to two nested YCSubject objects. The to* methods reshape one of those subjects into a
 * concrete model. toEvent, toOrder and toTopic read subject, while toShopSearch and
 * toSecondaryTopic read secondarySubject. None of them looks at eventType or checks for null, so
 * the caller must pick the converter that matches the entry and make sure the subject it reads is
 * present. The class is Serializable, so whole instances can go through Java serialization.
 */
package com.android.yesicity.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Timeline implements Serializable {
	/**
	 * An explicit UID keeps Java serialization from deriving one from the class layout.
	 */
	private static final long serialVersionUID = 1L;
	
	private long id;
	@SerializedName("event_type")
	private String eventType;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("updated_at")
	private String updatedAt;
	@SerializedName("comments_count")
	private int commentsCount;
	private String message;
	/**
	 * The nested objects stay null when their JSON key is absent. Each converter below needs the
	 * subject it reads to be non-null.
	 */
	private User actor;
	private YCSubject subject;
	@SerializedName("secondary_subject")
	private YCSubject secondarySubject;
	/**
	 * Gson fills a List-typed field with an ArrayList, and leaves it null when photos is absent.
	 */
	private List<YCPhoto> photos;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	public int getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public User getActor() {
		return actor;
	}
	public void setActor(User actor) {
		this.actor = actor;
	}
	public YCSubject getSubject() {
		return subject;
	}
	public void setSubject(YCSubject subject) {
		this.subject = subject;
	}
	public YCSubject getSecondarySubject() {
		return secondarySubject;
	}
	public void setSecondarySubject(YCSubject secondarySubject) {
		this.secondarySubject = secondarySubject;
	}
	public List<YCPhoto> getPhotos() {
		return photos;
	}
	public void setPhotos(List<YCPhoto> photos) {
		this.photos = photos;
	}
	
	/**
	 * Copies the secondary subject's address, cover, id, name, price and review figures into a new
	 * ShopSearch. It needs both secondarySubject and its cover to be non-null; otherwise the
	 * getCover().getUrl() chain throws a NullPointerException and nothing is returned.
	 */
	public ShopSearch toShopSearch() {
		ShopSearch shopSearch = new ShopSearch();
		shopSearch.setAddress(this.getSecondarySubject().getAddress());
		// The same cover URL string fills both cover and coverUrl on ShopSearch.
		shopSearch.setCover(this.getSecondarySubject().getCover()
				.getUrl());
		shopSearch.setCoverUrl(this.getSecondarySubject().getCover()
				.getUrl());
		shopSearch.setId(this.getSecondarySubject().getId());
		shopSearch.setName(this.getSecondarySubject().getName());
		// If the subject's price is a wider numeric type, the cast narrows it. For example, a
		// double 12.34 becomes the nearest float, about 12.34000015.
		shopSearch.setPrice((float) this.getSecondarySubject().getPrice());
		shopSearch.setReviewRate(this.getSecondarySubject()
				.getReviewRate());
		shopSearch.setReviewsCount(this.getSecondarySubject()
				.getReviewsCount());
		return shopSearch;
	}
	
	/**
	 * Maps the primary subject onto a new YCEvent field by field, so subject must be non-null or
	 * the first getter call throws. Unlike toShopSearch, this passes the cover object itself
	 * rather than its URL.
	 */
	public YCEvent toEvent() {
		YCEvent event = new YCEvent();
		event.setAddress(subject.getAddress());
		event.setCommentsCount(subject.getCommentsCount());
		event.setCover(subject.getCover());
		event.setCreatedAt(subject.getCreatedAt());
		event.setDesc(subject.getDesc());
		event.setEndDate(subject.getEndDate());
		event.setEndTime(subject.getEndTime());
		event.setEventCategoryId(subject.getEventCategoryId());
		event.setEventJoinedUsersCount(subject.getEventJoinedUsersCount());
		event.setEventPhotosCount(subject.getEventPhotosCount());
		event.setEventWatchedUsersCount(subject.getEventWatchedUsersCount());
		event.setId(subject.getId());
		event.setLat(subject.getLat());
		event.setLng(subject.getLng());
		event.setPayTogether(subject.isPayTogether());
		event.setPriceInfo(subject.getPriceInfo());
		event.setReplyLimit(subject.isReplyLimit());
		event.setStartDate(subject.getStartDate());
		event.setStartTime(subject.getStartTime());
		event.setSubEventCategoryId(subject.getSubEventCategoryId());
		event.setTitle(subject.getTitle());
		event.setUpdatedAt(subject.getUpdatedAt());
		event.setUserId(subject.getUserId());
		event.setVerified(subject.isVerified());
		return event;
	}
	
	/**
	 * Builds a YCOrder from the primary subject, including the waimai flag and waimai address,
	 * under the same non-null requirement on subject.
	 */
	public YCOrder toOrder() {
		YCOrder order = new YCOrder();
		order.setContact(subject.getContact());
		order.setCreatedAt(subject.getCreatedAt());
		order.setId(subject.getId());
		order.setWaimai(subject.isWaimai());
		order.setNote(subject.getNote());
		order.setOrderDate(subject.getOrderDate());
		order.setOrderNumber(subject.getOrderNumber());
		order.setOrderPeriod(subject.getOrderPeriod());
		order.setPeopleCount(subject.getPeopleCount());
		order.setPhone(subject.getPhone());
		order.setShopId(subject.getShopId());
		order.setStatus(subject.getStatus());
		order.setTableForNumber(subject.getTableForNumber());
		order.setUpdatedAt(subject.getUpdatedAt());
		order.setWaimaiAddress(subject.getWaimaiAddress());
		order.setUserId(subject.getUserId());
		return order;
	}
	
	/**
	 * Builds a Topic from subject. toSecondaryTopic repeats the same ten setter calls against
	 * secondarySubject, so a field added to one list is absent from the other until it is added
	 * there too.
	 */
	public Topic toTopic() {
		Topic topic = new Topic();
		topic.setCreatedAt(subject.getCreatedAt());
		topic.setUserId(subject.getUserId());
		topic.setBody(subject.getBody());
		topic.setGroupId(subject.getGroupId());
		topic.setId(subject.getId());
		topic.setLastReplyUserId(subject.getLastReplyUserId());
		topic.setRepliedAt(subject.getRepliedAt());
		topic.setRepliesCount(subject.getRepliesCount());
		topic.setTitle(subject.getTitle());
		topic.setUpdatedAt(subject.getUpdatedAt());
		return topic;
	}
	
	/**
	 * Same mapping as toTopic, reading secondarySubject, which must be non-null.
	 */
	public Topic toSecondaryTopic() {
		Topic topic = new Topic();
		topic.setCreatedAt(secondarySubject.getCreatedAt());
		topic.setUserId(secondarySubject.getUserId());
		topic.setBody(secondarySubject.getBody());
		topic.setGroupId(secondarySubject.getGroupId());
		topic.setId(secondarySubject.getId());
		topic.setLastReplyUserId(secondarySubject.getLastReplyUserId());
		topic.setRepliedAt(secondarySubject.getRepliedAt());
		topic.setRepliesCount(secondarySubject.getRepliesCount());
		topic.setTitle(secondarySubject.getTitle());
		topic.setUpdatedAt(secondarySubject.getUpdatedAt());
		return topic;
	}
}
