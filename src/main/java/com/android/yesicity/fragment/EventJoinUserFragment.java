/*
 * Shows the users listed on one event, using the serialized YCEvent passed in the fragment
 * arguments. onCreate reads the event, and onCreateView builds the list once and keeps the
 * inflated view for reuse. Tapping a user calls save() on that user. It then asks the host
 * activity, which must implement ITalkToActivity, to open a UserInfoFragment for that user's id.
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

import com.android.yesicity.R;
import com.android.yesicity.adapter.FollowAndFanAdapter;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCEvent;

/**
 * 活动参加用户
 * 
 */
public class EventJoinUserFragment extends BaseFragment {
	private View view;
	private YCEvent event;
	private ListView usersListView;
	private FollowAndFanAdapter userAdapter;
	private ImageView navBackImageView;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments must hold the event under the key "event". onCreateView reads this field,
		// so onCreate has to run first.
		event = (YCEvent) bundle.getSerializable("event");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once. On later calls the cached view is detached from its old
		// parent in the else branch, because a view that still has a parent cannot be added to
		// another one.
		if (view == null) {
			view = inflater.inflate(R.layout.group_members, container, false);

			usersListView = (ListView) view.findViewById(R.id.user_list);
			usersListView.setDivider(null);
			navBackImageView = (ImageView) view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});

			userAdapter = new FollowAndFanAdapter(getActivity());
			usersListView.setAdapter(userAdapter);
			userAdapter.addAll(event.getJoinedUsers());
			userAdapter.notifyDataSetChanged();

			title = (TextView) view.findViewById(R.id.title);

			if (event.getJoinedUsers() != null) {
				// The title is the joined-user count followed by one of two suffixes, chosen by
				// the boolean "watched" argument. For example, 3 users with watched true gives
				// 3人感兴趣, and with watched false gives 3人参加.
				title.setText(event.getJoinedUsers().size() + (getArguments().getBoolean("watched") ? "人感兴趣" : "人参加"));
				usersListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								User user = userAdapter
										.getItem(position);
								user.save();

								// UserInfoFragment receives only the user's id, under the key
								// "user_id".
								UserInfoFragment userInfoFragment = new UserInfoFragment();
								Bundle bundle = new Bundle();
								bundle.putInt("user_id", user.getId());
								userInfoFragment.setArguments(bundle);
								((ITalkToActivity) getActivity())
										.directToFragment(
												EventJoinUserFragment.this,
												userInfoFragment);
							}
						});
			}

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

}
