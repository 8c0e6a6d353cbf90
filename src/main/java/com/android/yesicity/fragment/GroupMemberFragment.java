/*
 * Shows the members of the group passed in the arguments, loading all of them in one request and
 * listing them in sorted order through FollowAndFanAdapter. Tapping a member saves that user and
 * opens UserInfoFragment with the user's id. The view is built once and kept in `view`. Later
 * onCreateView calls reuse it, so the request only runs on first creation. The static callback
 * holds the fragment through a weak reference, so a pending request does not keep a discarded
 * fragment alive.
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
import com.android.yesicity.adapter.FollowAndFanAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.UserController;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Group;
import com.android.yesicity.model.User;

import java.lang.ref.WeakReference;
import java.util.List;

public class GroupMemberFragment extends BaseFragment {

	private Group group;

	private ListView usersListView;

	private View loadMoreView;

	private FollowAndFanAdapter userAdapter;
	
	private View view;
	private ImageView navBackImageView;
	
	private UserController.SortedUsers sortedUsers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a serialized Group under "group"; its id drives the member
		// request in onCreateView.
		group = (Group) getArguments().getSerializable("group");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.group_members, container, false);
			usersListView = (ListView) view.findViewById(R.id.user_list);
			usersListView.setDivider(null);
			navBackImageView = (ImageView) view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity)getActivity()).onNavBackClick();
				}
			});
			
			// Inflated without a parent, because the ListView attaches it as a footer.
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The footer is added before setAdapter, which older ListView versions require.
			usersListView.addFooterView(loadMoreView);

			userAdapter = new FollowAndFanAdapter(getActivity());
			usersListView.setAdapter(userAdapter);
			usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list has no header view, so the click position matches the adapter
					// index.
					User user = userAdapter.getItem(position);
					// Persists the tapped user locally, since the next fragment receives only the
					// id.
					user.save();
					
					UserInfoFragment userInfoFragment = new UserInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", user.getId());
					userInfoFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(GroupMemberFragment.this, userInfoFragment);
				}
			});

			// The footer shows the loading state until the callback sets it to no-more.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);

			// Page 1 with a size of 1000 fetches the whole membership at once, so this footer
			// never offers a load-more.
			YCQuery.getInstance().getGroupService()
					.getGroupMembers(group.getId(), 1, 1000, new GetGroupMembersCallback(this));
		}else{
			// The cached view may still be attached to the previous container, and returning it
			// while it still has a parent would make the framework throw.
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
		return view;
	}
	
	static class GetGroupMembersCallback extends BaseCallback<List<User>>{
		private final WeakReference<GroupMemberFragment> mFragment;
		
		public GetGroupMembersCallback(GroupMemberFragment fragment){
			mFragment = new WeakReference<GroupMemberFragment>(fragment);
		}
		
		@Override
		public void success(List<User> t) {
			GroupMemberFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			UserController uc = UserController.getInstance();
			// The sorted result is kept on the fragment as well as handed to the adapter.
			fragment.sortedUsers = uc.getSortedUsers(t);
			fragment.userAdapter.refresh(fragment.sortedUsers);
			
			fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
			Utils.setLoadMoreViewState(fragment.loadMoreView);
		}
		
		@Override
		public void failure(RestError error) {
			GroupMemberFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// The footer becomes no-more on failure too, so there is no retry from the list.
			fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
			Utils.setLoadMoreViewState(fragment.loadMoreView);
			
			// The fragment may be detached by the time the request fails, and a Toast needs a
			// Context.
			if (fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

}
