/*
 * Groups the messages exchanged with one peer in a SortedList and orders conversations by the
 * creation time of their latest message, newest first. getLatestMessage feeds
 * getLatestMessageTime, which feeds compareTo, and each tolerates a null or empty list.
 */
package com.android.yesicity.model;

import com.android.yesicity.util.SortedList;

import java.io.Serializable;

public class Conversation implements Comparable<Conversation>, Serializable{
	private static final long serialVersionUID = 1L;
	private SortedList<Message> messages;
	private User peer;
	
	public Conversation(){
		this.messages = new SortedList<Message>();
	}
	
	/**
	 * Copies the given messages into a new list, so later changes to the caller's list are not
	 * seen here.
	 */
	public Conversation(User peer, SortedList<Message> messages){
		super();
		this.peer = peer;
		this.messages = new SortedList<Message>();
		this.messages.addAll(messages);
	}
	
	public User getPeer(){
		return this.peer;
	}
	
	public void setPeer(User peer){
		this.peer = peer;
	}
	
	public SortedList<Message> getMessages(){
		return this.messages;
	}
	
	public void setMessages(SortedList<Message> messages){
		this.messages = messages;
	}
	
	public Message getLatestMessage(){
		if(this.messages==null || this.messages.isEmpty()){
			return null; 
		}
		return this.messages.getLast();
	}
	
	public void addMessage(Message message){
		if(this.messages==null){
			this.messages = new SortedList<Message>();
		}
		this.messages.add(message);
	}
	
	public String getLatestMessageTime(){
		Message m = this.getLatestMessage();
		return m==null? null:m.getCreatedAt();
	}

	@Override
	public int compareTo(Conversation another) {
		// A conversation with no messages sorts before any other, and two empty ones each report
		// -1.
		if(this.getLatestMessageTime()==null){
			return -1;
		} else if(another.getLatestMessageTime()==null){
			return 1;
		}
		// The operands are reversed so a later time sorts first; times are compared as text, not
		// parsed.
		return another.getLatestMessageTime().compareTo(this.getLatestMessageTime());
	}
}
