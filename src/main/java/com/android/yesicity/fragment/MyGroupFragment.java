/*
 * Shows a pull-to-refresh, paged list of groups in one of two modes: the user's own groups, or the
 * groups of a category chosen through searchGroupByid. Both modes share the page counter, the
 * sortedGroups state and a footer view whose Integer tag holds its load-more state. A pull-down
 * resets page to 1, and a footer tap raises it. Each request carries a callback told whether it
 * appends, which is true when page is not 1. The static callbacks hold the fragment weakly; they
 * merge the results, refresh the adapter, set the footer tag and end the pull-down animation. The
 * root view is built once and reused on later onCreateView calls.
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

import com.android.yesicity.R;
import com.android.yesicity.adapter.GroupAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.GroupController;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Group;
import com.android.yesicity.model.Page;
import com.android.yesicity.widget.PullDownView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyGroupFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView findView;
	private GroupAdapter groupAdapter;
	private ListView groupListView;
	private PullDownView groupPDV;
	private View loadMoreView;
	private View searchView;
	private int pageSize = 15;
	private int page = 1;
	private View root;
	private ImageView mBackIV;
	private TextView title;
	private GroupController.SortedGroups sortedGroups;
	private long section_id;
	private Mode mode = Mode.MY_GROUP;
	/**
	 * In GROUP mode a response of fewer than this many groups ends paging: 9 groups sets tag 3, 10
	 * keeps the footer at 1.
	 */
	public int pageCount = 10;

	private enum Mode {
		MY_GROUP, GROUP
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only on the first call; later calls return the same root after
		// detaching it from its old parent, because a view that still has a parent cannot be added
		// to another.
		if (root == null) {
			root = inflater.inflate(R.layout.group_list, container, false);
			groupPDV = (PullDownView) root.findViewById(R.id.group_pd_list);

			// Resetting page to 1 makes the callback's append flag false, so the response replaces
			// the list rather than extending it.
			groupPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				@Override
				public void onUpdate() {
					if (mode == Mode.MY_GROUP) {
						page = 1;
						loadGroup();
					} else {
						page = 1;
						doGetGroupById(null);
					}
				}
			});

			groupPDV.setUpdateDate(YesicityApplication.getFormatter().format(
					System.currentTimeMillis()));

			groupListView = (ListView) root.findViewById(R.id.group_list);
			groupListView.setDivider(null);
			loadMoreView = inflater.inflate(R.layout.load_more, null);

			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the CANLOADMORE state starts a request, so taps while loading or after
					// the last page do nothing; switching to LOADING first blocks a second tap
					// from sending a duplicate request.
					if ((Integer) v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						page += 1;
						if (mode == Mode.MY_GROUP) {
							loadGroup();
						} else {
							doGetGroupById(null);
						}
					}
				}
			});

			// The footer is added before setAdapter, which older ListView versions require.
			groupListView.addFooterView(loadMoreView);
			groupAdapter = new GroupAdapter(getActivity());
			groupListView.setAdapter(groupAdapter);

			groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					GroupTopicsFragment groupTopicsFragment = new GroupTopicsFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("group",
							groupAdapter.getItem(position));
					groupTopicsFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(
							MyGroupFragment.this, groupTopicsFragment);
				}
			});
			// The footer starts in LOADING so it ignores taps until the first response sets its
			// real state.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			loadGroup();

			title = (TextView) root.findViewById(R.id.title);
			mBackIV = (ImageView) root.findViewById(R.id.my_group_back);
			mBackIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ITalkToActivity iTalkToActivity = (ITalkToActivity) getActivity();
					iTalkToActivity.openMenu();
				}
				
			});
			findView = (TextView) root.findViewById(R.id.find_group);

			if (mode == Mode.MY_GROUP) {
				searchView = root.findViewById(R.id.search_group);
				findView.setOnClickListener(this);
			} else {
				searchView.setVisibility(View.GONE);
			}

			searchView.setOnClickListener(this);
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}

	/**
	 * page is read both for the request and for the append flag, e.g. page 3 asks for page 3 and
	 * appends, page 1 replaces; missing preferences give a null token and user id 0.
	 */
	private void loadGroup() {
		YCQuery
				.getInstance()
				.getGroupService()
				.getMyGroups(
						sharedPreferences.getString("access_token", null),
						sharedPreferences.getInt("user_id", 0), page,
						new GetMyGroupCallback(this, page != 1));
	}

	/**
	 * Ends the pull-down animation and stamps it with the current time; both callbacks call it on
	 * success and on failure.
	 */
	public void closeRefreshUpdate() {
		groupPDV.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_group:
			// The same button has two roles: in MY_GROUP it opens the category list, while in
			// GROUP mode (where searchGroupByid relabelled it) it switches back to the user's
			// groups and reloads from page 1; that reload's callback clears the old category
			// results.
			if (mode == Mode.MY_GROUP) {
				GroupCategoriesFragment groupCategoryFragment = new GroupCategoriesFragment();
				((ITalkToActivity) getActivity()).directToFragment(this,
						groupCategoryFragment);
			} else {
				mode = Mode.MY_GROUP;
				findView.setText(R.string.find_group);
				title.setText(R.string.my_group);
				page = 1;
				loadGroup();
			}
			break;
		case R.id.search_group:
			SearchGroupFragment searchGroupFragment = new SearchGroupFragment();
			((ITalkToActivity) getActivity()).directToFragment(this,
					searchGroupFragment);
			break;
		default:
			break;
		}
	}

	// 通过分类搜索group
	public void searchGroupByid(long _id, String query, String title_str) {
		// The adapter is cleared at once so stale groups are not shown while the request runs;
		// section_id and mode are kept so later pull-downs and footer taps repeat this category
		// query.
		page = 1;
		groupAdapter.clear();
		section_id = _id;
		mode = Mode.GROUP;
		findView.setText(R.string.my_group);
		title.setText(title_str);
		doGetGroupById(query);
	}

	private void doGetGroupById(String query) {
		// A negative section_id requests groups without a category filter; otherwise the id goes
		// as a string, e.g. 7 becomes "7".
		if (section_id < 0) {
			YCQuery
					.getInstance()
					.getGroupService()
					.getGroupsInCategory(page, null, null,
							new GetGroupCallback(this, page != 1));
		} else {
			YCQuery
					.getInstance()
					.getGroupService()
					.getGroupsInCategory(page, section_id + "", null,
							new GetGroupCallback(this, page != 1));
		}
	}

	/**
	 * Holds the fragment through a WeakReference so a pending request does not keep a closed
	 * fragment in memory; success and failure both return early once it has been collected.
	 */
	static class GetMyGroupCallback extends
			PageCallback<Group> {
		private final WeakReference<MyGroupFragment> mFragment;
		private boolean more = false;

		public GetMyGroupCallback(MyGroupFragment fragment, boolean more) {
			super(Group.class);
			this.mFragment = new WeakReference<MyGroupFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(
				Page<Group> groupsPage) {
			MyGroupFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			GroupController controller = GroupController.getInstance();
			List<Group> groups = groupsPage.getModelList();
			if (null != groups) {
				// A first page rebuilds sortedGroups from the response alone. An appended page is
				// added to the groups already held, and the whole list is sorted again so the
				// order runs across pages, e.g. 15 held plus 15 new gives one sorted list of 30.
				if (!more) {
					fragment.groupAdapter.clear();
					fragment.sortedGroups = controller
							.getSortedGroups(groups);
				} else {
					if (null == fragment.sortedGroups) {
						fragment.sortedGroups = controller
								.getSortedGroups(groups);
					} else {
						fragment.sortedGroups.getGroups().addAll(groups);
						fragment.sortedGroups = controller
								.getSortedGroups(fragment.sortedGroups
										.getGroups());
					}
				}

				fragment.groupAdapter
						.refresh(fragment.sortedGroups);

				// The end is detected from the page info: with 3 total pages, page 3 sets NOMORE
				// and page 2 sets CANLOADMORE; an empty result with 0 total pages on page 1 also
				// sets NOMORE.
				if (groupsPage.getTotalPages() <= groupsPage.getPage()) {
					fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
					Utils.setLoadMoreViewState(fragment.loadMoreView);
				} else {
					fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
					Utils.setLoadMoreViewState(fragment.loadMoreView);
				}

				fragment.closeRefreshUpdate();
			}
		}

		@Override
		public void failure(RestError error) {
			MyGroupFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// A failed append restores CANLOADMORE and steps page back, so the next tap asks for
			// the same page again, e.g. a failed page 3 leaves page at 2 and the next tap requests
			// 3; a failed first load sets NOMORE.
			if (more) {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page -= 1;
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			// The toast needs a Context, so it is skipped when the fragment is no longer attached
			// to an activity.
			if (fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(),
					error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses the same merge steps as GetMyGroupCallback, but the category response is a plain list
	 * with no page info, so the end of paging is judged by its size against pageCount.
	 */
	static class GetGroupCallback extends
			BaseCallback<List<Group>> {
		private final WeakReference<MyGroupFragment> mFragment;
		private boolean more = false;

		public GetGroupCallback(MyGroupFragment fragment, boolean more) {
			this.mFragment = new WeakReference<MyGroupFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(List<Group> groups) {
			MyGroupFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			GroupController controller = GroupController.getInstance();
			if (null != groups) {
				if (!more) {
					fragment.groupAdapter.clear();
					fragment.sortedGroups = controller
							.getSortedGroups(groups);
				} else {
					if (null == fragment.sortedGroups) {
						fragment.sortedGroups = controller
								.getSortedGroups(groups);
					} else {
						fragment.sortedGroups.getGroups().addAll(groups);
						fragment.sortedGroups = controller
								.getSortedGroups(fragment.sortedGroups
										.getGroups());
					}
				}

				fragment.groupAdapter
						.refresh(fragment.sortedGroups);

				if (groups.size() < fragment.pageCount) {
					fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
					Utils.setLoadMoreViewState(fragment.loadMoreView);
				} else {
					fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
					Utils.setLoadMoreViewState(fragment.loadMoreView);
				}

				fragment.closeRefreshUpdate();
			}
		}

		@Override
		public void failure(RestError error) {
			MyGroupFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// Rolls back the same way as the other callback: a failed append restores CANLOADMORE
			// and decrements page, and a failed first load sets NOMORE.
			if (more) {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page -= 1;
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			if (fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(),
					error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}

	}

}
