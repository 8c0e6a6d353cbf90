/*
 * Shows the user's conversations by fetching one page of received and one page of sent messages in
 * parallel, then merging them through MessageController.getConversations once both pages have
 * arrived. Pull-down refresh and refreshMsgList go back to page 1 and replace both lists, while
 * the footer view fetches the next page of both and appends it. Flags reset at the start of each
 * round coordinate the two callbacks, and only the first failure in a round acts. Tapping a
 * conversation opens MsgViewFragment, and the post button opens FollowersAndFansFragment with
 * "state" set to true.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.MsgConversationAdapter;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.MessageController;
import com.android.yesicity.enums.MessageSourceType;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Conversation;
import com.android.yesicity.model.Message;
import com.android.yesicity.model.Page;
import com.android.yesicity.util.SortedList;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MsgListFragment extends BaseFragment {
	private View view;
    
    private View nav_back;
    private ImageView postImageView;
    private PullDownView msgListPDV;
    private ListView msgListView;
    private View loadMoreView;
    /**
     * A single page number shared by the received and sent requests.
     */
    private int page = 1;
    private int pageSize = 50;
    /**
     * Each flag is set by its own callback; both must be true before the lists are merged.
     */
    private boolean sentLoaded;
	private boolean receivedLoaded;
    private List<Message> receivedMessages = new ArrayList<Message>();
    private List<Message> sentMessages = new ArrayList<Message>();
    
    private MsgConversationAdapter msgConversationAdapter;
    /**
     * Set by the first failing callback of a round, so a second failure neither repeats its
     * handling nor lets the merge run.
     */
    private boolean isError = false;
    /**
     * True when the received list reported further pages; either this flag or isSentMore enables
     * load-more.
     */
    private boolean isReceivedMore = false;
    private boolean isSentMore = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view==null){
			view = inflater.inflate(R.layout.msg_list, container, false);
			nav_back = view.findViewById(R.id.nav_back);
			nav_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			
			postImageView = (ImageView)view.findViewById(R.id.post);
			postImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FollowersAndFansFragment followersAndFansFragment = new FollowersAndFansFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("state", true);
					followersAndFansFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(MsgListFragment.this, followersAndFansFragment);
				}
			});
			
			msgListPDV = (PullDownView) view.findViewById(R.id.msg_pd_list);
			msgListPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					page = 1;
					doGetMsgList(false);
				}
			});
			msgListPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			msgListView = (ListView) view.findViewById(R.id.msg_list);
			
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the footer state and is set before any click can happen;
					// clicks while loading or with nothing more to load do nothing.
					if((Integer) v.getTag() == Constant.STATE_CANLOADMORE){
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// The page is advanced before the request, and a failure rolls it back.
						page++;
						doGetMsgList(true);
					}
				}
			});
			msgListView.addFooterView(loadMoreView);
			msgConversationAdapter = new MsgConversationAdapter(getActivity());
			msgListView.setAdapter(msgConversationAdapter);
			msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
					Conversation conversation = msgConversationAdapter.getItem(position);
					MsgViewFragment messageFragment = new MsgViewFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("conversation", conversation);
					messageFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(MsgListFragment.this, messageFragment);
				}
			});
			
			// The footer shows the loading state until the first round finishes.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			
			page = 1;
            doGetMsgList(false);
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		return view;
	}
	
	public void refreshMsgList(){
		page = 1;
		doGetMsgList(false);
	}
	
	/**
	 * Both requests go out together with the same page, and their callbacks may finish in either
	 * order.
	 */
	private void doGetMsgList(boolean more){
		isSentMore = false;
		isReceivedMore = false;
		sentLoaded = false;
		receivedLoaded = false;
		isError = false;
		
		YCQuery.getInstance().getMessageService().receivedMessageListAsync(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0), page, pageSize, new MsgListCallback(this, more, MessageSourceType.FROM_PEER));
        YCQuery.getInstance().getMessageService().sentMessageListAsync(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0), page, pageSize, new MsgListCallback(this, more, MessageSourceType.TO_PEER));
	}
	
	static class MsgListCallback extends PageCallback<Message>{
		private final WeakReference<MsgListFragment> mFragment;
		private MessageSourceType type;
		private boolean more = false;
		public MsgListCallback(MsgListFragment fragment, boolean more, MessageSourceType type){
			super(Message.class);
			mFragment = new WeakReference<MsgListFragment>(fragment);
			this.type = type;
			this.more = more;
		}
		
		@Override
		public void failure(RestError error) {
			// Example: when a load-more from page 2 to 3 fails on both requests, page returns to 2
			// once, not to 1.
			if(!mFragment.get().isError){
				if(more){
					mFragment.get().page--;
				}
				mFragment.get().isError = true;
				// After a failed load-more the footer allows a retry; after a failed refresh it
				// shows that there is nothing more.
				mFragment.get().loadMoreView.setTag(more ? Constant.STATE_CANLOADMORE : Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
				Toast.makeText(mFragment.get().getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
				mFragment.get().closeRefreshUpdate();
			}
		}

		@Override
		public void success(Page<Message> result) {
			if(type==MessageSourceType.FROM_PEER){
				if(more){
					mFragment.get().receivedMessages.addAll(result.getModelList());
				}else{
					// A refresh replaces the list with the page's list instead of appending to it.
					mFragment.get().receivedMessages = result.getModelList();
				}
				mFragment.get().receivedLoaded = true;
				// Example: page 1 of 3 total pages sets the flag, while page 3 of 3 leaves it
				// false.
				if(result.getPage()<result.getTotalPages()){
					mFragment.get().isReceivedMore = true;
				}
			}else if(type==MessageSourceType.TO_PEER){
				if(more){
					mFragment.get().sentMessages.addAll(result.getModelList());
				}else{
					mFragment.get().sentMessages = result.getModelList();
				}
				mFragment.get().sentLoaded = true;
				if(result.getPage()<result.getTotalPages()){
					mFragment.get().isSentMore = true;
				}
			}
			
			// merge both lists only once received and sent pages have arrived
			if(!mFragment.get().isError && mFragment.get().receivedLoaded && mFragment.get().sentLoaded){
				// The adapter is rebuilt from both full lists, so each load-more merges every
				// loaded message again, not just the new page.
				mFragment.get().msgConversationAdapter.clear();
				SortedList<Conversation> conversations = MessageController.getConversations(mFragment.get().sentMessages, mFragment.get().receivedMessages);
				mFragment.get().msgConversationAdapter.addAll(conversations);
				mFragment.get().msgConversationAdapter.notifyDataSetChanged();
				// More is offered if either side has another page, and the next load-more requests
				// that page for both sides.
				if(mFragment.get().isReceivedMore || mFragment.get().isSentMore){
					mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
					Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
				}else{
					mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
					Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
				}
				mFragment.get().closeRefreshUpdate();
			}
			
		}
		
	}
	
	/**
	 * Ends the pull-down indicator and stamps it with the current time; both success and failure
	 * paths call it.
	 */
	public void closeRefreshUpdate(){
        msgListPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
    }
}
