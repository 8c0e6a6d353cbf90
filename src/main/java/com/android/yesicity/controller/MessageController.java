/*
 * Builds one conversation per peer from sent and received messages and asks the server to mark
 * incoming unread messages as read. Sent messages are filed under each receiver's id and marked
 * TO_PEER, received ones under the sender's id and marked FROM_PEER, and a SparseArray keyed by
 * user id merges both streams. markMessageAsRead starts one request per qualifying message, and
 * each successful request refreshes the hosting MainActivity.
 */
package com.android.yesicity.controller;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.android.yesicity.MainActivity;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.enums.MessageSourceType;
import com.android.yesicity.model.Conversation;
import com.android.yesicity.model.Message;
import com.android.yesicity.model.User;
import com.android.yesicity.util.SortedList;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.client.Response;

public class MessageController {
	public static SortedList<Conversation> getConversations(List<Message> sentMessages, List<Message> receivedMessages){
		
		SortedList<Conversation> result = new SortedList<Conversation>();
		SparseArray<Conversation> id2Conversation = new SparseArray<Conversation>();

		
		for(Message msg: sentMessages){
			if(msg.getReceiverUsers() == null) continue;
			
			// A sent message with several receivers is added to each receiver's conversation, and
			// its type is set again on each pass.
			for(User user: msg.getReceiverUsers()){
				int id = user.getId();
				Conversation conversation = getConversations(id, msg, id2Conversation, MessageSourceType.TO_PEER, user);
				// Needed for a new conversation; for an existing one it stores the same object
				// again.
				id2Conversation.put(id, conversation);
			}
		}
		
		for(Message msg: receivedMessages){ 
			if(msg.getSender() == null) continue;

			Conversation conversation = getConversations(msg, id2Conversation, MessageSourceType.FROM_PEER, msg.getSender());
			id2Conversation.put(conversation.getPeer().getId(), conversation);
		}
		
		int size = id2Conversation.size();
		// SparseArray.valueAt walks the keys in ascending id order; the final order is up to
		// SortedList.
		for(int i = 0; i<size; ++i){
			result.add(id2Conversation.valueAt(i));
		}
	          
		return result;
	}
	
	/**
	 * Appends msg to the conversation stored under id, or to a new one whose peer is user; an
	 * existing conversation keeps the peer it was created with.
	 */
	static Conversation getConversations(int id, Message msg, SparseArray<Conversation> id2Conversation, 
													MessageSourceType type, User user){
			msg.setType(type);
			Conversation conversation;
			if(id2Conversation.indexOfKey(id)>=0){
				conversation = id2Conversation.get(id);
				conversation.addMessage(msg);
			}else{
				conversation = new Conversation();
				conversation.setPeer(user);
				conversation.addMessage(msg);
			}
			
			return conversation;
	}
		
	/**
	 * Takes both the key and the peer from the message's sender, so the caller must already have
	 * checked that the sender is not null.
	 */
	static Conversation getConversations(Message msg, SparseArray<Conversation> id2Conversation, 
															MessageSourceType type, User user){
			int id = msg.getSender().getId();
			return getConversations(id, msg, id2Conversation, type, msg.getSender());
	}
		
    public static void markMessageAsRead(Fragment fragment, List<Message> messages, String accessToken, int userId) {
		if (messages != null) {
			for (Message message : messages) {
				// equalsIgnoreCase on the literal is false for a null state, so such messages are
				// skipped; each match sends its own request and so causes its own refresh.
				if (("unread".equalsIgnoreCase(message.getState()))
						&& (message.getType() == MessageSourceType.FROM_PEER)) {
					YCQuery.getInstance()
							.getMessageService()
							.markMessageReadState(message.getId(), accessToken, userId,
									new MarkReadMsgCallback(fragment));
				}
			}
		}
	}
	
	static class MarkReadMsgCallback extends BaseCallback<Response> {

		/**
		 * Held weakly so a pending request does not keep the fragment alive; success does nothing
		 * once it is cleared or no longer attached to an activity.
		 */
		private final WeakReference<Fragment> mFragment;

		public MarkReadMsgCallback(Fragment fragment) {
			mFragment = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void success(Response t) {
			Fragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((MainActivity) fragment.getActivity()).refresh();
		}

		@Override
		public void failure(RestError error) {
		}
	}
}
