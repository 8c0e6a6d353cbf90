/*
 * Shows a group's topics in a paged, pull-to-refresh list, together with join or quit, members and
 * new-topic controls for the group passed in "group". loadTopics fetches the page held in the page
 * field. Pull-down and refresh() reset it to 1, and the load-more footer increments it.
 * GetGroupTopicsCallback replaces the list for page 1 or appends otherwise, then sets the footer
 * state by comparing totalPages with page. The footer's tag holds its state constant, and
 * Utils.setLoadMoreViewState applies that state to the footer. Joining calls the service here,
 * while quitting is handed to MainActivity.onClickUnjoin, and quitGroup posts the quit request.
 * JoinOrQuitCallback updates the group's joined flag and the controls.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.adapter.TopicAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Group;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.Topic;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;

import retrofit.client.Response;

public class GroupTopicsFragment extends BaseFragment implements View.OnClickListener{
	private View view;
	private View navBackImageView;
	private TextView titleTextView;
	private TextView quitTextView;
	private ImageView postImageView;
	private PullDownView topicsPDV;
	private View quitLayout;
	private ListView topicsListView;
	private TopicAdapter topicAdapter;
	private Group group;
	private View loadMoreView;
	/**
	 * The 1-based page last requested. It is shared by pull-down refresh, refresh() and the
	 * footer.
	 */
	private int  page=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = (Group) getArguments().getSerializable("group");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			view =inflater.inflate(R.layout.group_topic, container, false);
			navBackImageView = view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(this);
			postImageView =(ImageView) view.findViewById(R.id.post);
			postImageView.setOnClickListener(this);
			titleTextView = (TextView) view.findViewById(R.id.title);
			titleTextView.setText(group.getName());
			quitTextView =(TextView) view.findViewById(R.id.quit_textview);
			quitLayout=view.findViewById(R.id.quit_layout);
			quitLayout.setOnClickListener(this);
			// The quit layout and member link start hidden, and refreshJoinTextView then sets them
			// from the group's joined flag.
			quitLayout.setVisibility(View.GONE);
			memberTextView =(TextView) view.findViewById(R.id.member_textview);
			memberTextView.setVisibility(View.GONE);
			memberTextView.setOnClickListener(this);
			
			topicsPDV = (PullDownView)view.findViewById(R.id.topic_pd_list);
			topicsPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					// Pull-down restarts at page 1, so the callback clears the list instead of
					// appending to it.
					page=1;	
					loadTopics();
				}
			});
			topicsPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
			topicsListView = (ListView)view.findViewById(R.id.topic_list);
			loadMoreView =inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only STATE_CANLOADMORE starts a request. Taps while loading or after the
					// last page do nothing. For example, with page 2 loaded, a tap marks the
					// footer as loading and requests page 3.
					int state = (Integer)v.getTag();
					if(state==Constant.STATE_CANLOADMORE){
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
				    	page++;
						loadTopics();
				    }			
				}
			});
			// The footer is added before setAdapter, which older ListView versions require.
			topicsListView.addFooterView(loadMoreView);
			
			topicAdapter = new TopicAdapter(getActivity());
			topicsListView.setAdapter(topicAdapter);
			topicsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					GroupTopicDetailFragment groupTopicDetail=new GroupTopicDetailFragment();
					Bundle bundle = new Bundle();
					// The tapped topic is passed to the detail fragment under "topic", which
					// GroupTopicReplyFragment later reads the same way.
					bundle.putSerializable("topic", topicAdapter.getItem(position));
					groupTopicDetail.setArguments(bundle);
					((ITalkToActivity)getActivity()).directToFragment(GroupTopicsFragment.this, groupTopicDetail);
				}
			});
			
			
			// The footer starts in the loading state, so taps before the first response are
			// ignored.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			loadTopics();
			refreshJoinTextView();
		}else {
			ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null) {
	            parent.removeView(view);
	        }
	    }

		return view;
	}
	
	private void refreshJoinTextView(){
		if(group.isHasJoined()){
			quitTextView.setText(R.string.quit_group);
			postImageView.setVisibility(View.VISIBLE);
			quitLayout.setVisibility(View.VISIBLE);
			memberTextView.setVisibility(View.VISIBLE);
		}else{
			quitTextView.setText(R.string.join_group);
			quitLayout.setVisibility(View.VISIBLE);
			postImageView.setVisibility(View.GONE);
			memberTextView.setVisibility(View.GONE);
		}
	}
	
	public void refresh(){
		page=1;
		loadTopics();
	}
	private void loadTopics(){
		// more is true for any page after the first, and it tells the callback to append rather
		// than replace.
		YCQuery.getInstance().getGroupService().getGroupTopics(group.getId(),page, new GetGroupTopicsCallback(this,page!=1));
	} 
	static class GetGroupTopicsCallback extends PageCallback<Topic>{
		private boolean more=false;
		private final WeakReference<GroupTopicsFragment> mFragment;
		public GetGroupTopicsCallback(GroupTopicsFragment fragment,boolean more) {
			super(Topic.class);
			mFragment = new WeakReference<GroupTopicsFragment>(fragment);
			this.more=more;
		}

		@Override
		public void success(Page<Topic> t) {
			GroupTopicsFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A first-page result replaces the list, so a refresh does not duplicate topics.
			if (!more) {
				fragment.topicAdapter.clear();
			}
			fragment.topicAdapter.addAll(t.getModelList());
			fragment.topicAdapter.notifyDataSetChanged();
			// The footer stops once the returned page reaches totalPages. For example, page 3 of 3
			// gives NOMORE, and page 2 of 3 gives CANLOADMORE. Zero total pages with page 1 also
			// gives NOMORE.
			if ((t.getTotalPages()) <= t.getPage()) {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			fragment.closeRefreshUpdate();
		}

		@Override
		public void failure(RestError restError) {
			GroupTopicsFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// A failed load-more undoes the increment, so the next tap retries the same page. For
			// example, page 3 fails, page goes back to 2, and the next tap requests 3 again. A
			// failed first page marks the footer as NOMORE.
			if(more){
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page--;
			}else{
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			// The footer and counter are still updated when the fragment is detached; only the
			// toast needs an activity.
			if (fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}

	}
	
	public void closeRefreshUpdate(){
		topicsPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));
	}
	/**
	 * Declared here but assigned in onCreateView, and refreshJoinTextView shows it only for
	 * members.
	 */
	private TextView memberTextView;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_back:
				((ITalkToActivity)getActivity()).onNavBackClick();
				break;
			case R.id.member_textview:
				GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("group", group);
				groupMemberFragment.setArguments(mBundle);
				((ITalkToActivity)getActivity()).directToFragment(this, groupMemberFragment);
				break;
			case R.id.quit_layout:
				// Quitting needs MainActivity as the host, because the unjoin step is delegated to
				// its onClickUnjoin. Joining is requested right away with join set to true.
				if(group.isHasJoined()){
					((MainActivity)getActivity()).onClickUnjoin(this);
				}else{
					YCQuery.getInstance().getGroupService().joinGroup(group.getId(), sharedPreferences.getString("access_token", ""),sharedPreferences.getInt("user_id", 0), 
							new JoinOrQuitCallback(this,!group.isHasJoined()));
				}
				break;
			case R.id.post:
				GroupTopicEditFragment groupTopicEditFragment = new GroupTopicEditFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group);
				groupTopicEditFragment.setArguments(bundle);
				((ITalkToActivity)getActivity()).directToFragment(this, groupTopicEditFragment);
				break;
		}
	}
	
	public void quitGroup(){
		// join is passed as !isHasJoined(), so it is false while the user is a member, and a
		// successful quit clears the flag.
		YCQuery.getInstance().getGroupService().quitGroup(group.getId(), sharedPreferences.getString("access_token", ""),sharedPreferences.getInt("user_id", 0), 
				new JoinOrQuitCallback(this,!group.isHasJoined()));
	}
	static class JoinOrQuitCallback extends BaseCallback<Response> {
	    private final WeakReference<GroupTopicsFragment> mFragment;   
	    private boolean join;
	    
	    public JoinOrQuitCallback(GroupTopicsFragment fragment,boolean join) {
	        mFragment = new WeakReference<GroupTopicsFragment>(fragment);
	        this.join=join;
	    }
		@Override
		public void success(Response rep) {
			GroupTopicsFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// The joined flag changes only after the server confirms the request, so a failed
			// request leaves the controls as they were.
			fragment.group.setHasJoined(join);
			fragment.refreshJoinTextView();
		}

		@Override
		public void failure(RestError restError) {
			GroupTopicsFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

}
