/*
 * Searches groups by text and shows the matches as a paged, sorted list; tapping one opens
 * GroupTopicsFragment for that group. The search button ignores blank text, resets page to 1 and
 * calls search; the footer raises page and calls search again. search makes a new
 * SearchGroupCallback per request, marked as appending whenever page is not 1. The callback keeps
 * every loaded page in sortedGroups, sorts the whole set again through GroupController and
 * refreshes the adapter. Like the user search, the footer tag drives paging state and retries.
 */
package com.android.yesicity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.GroupAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.GroupController;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Group;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchGroupFragment extends BaseFragment {

	private View view;
	private EditText searchEditText;
	private Button searchBtn;
	private TextView title;
	private ListView searchListView;

	private GroupAdapter groupAdapter;
	/**
	 * Holds every group loaded for the current search; later pages are added to its list and the
	 * whole list is sorted again.
	 */
	private GroupController.SortedGroups sortedGroups;

	private View loadMoreView;
	private int page = 1;
	private int pageCount = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.search_shop, container, false);

			ImageView navBackImageView = (ImageView) view
					.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});
			title = (TextView) view.findViewById(R.id.title);
			title.setText(R.string.search_group);

			searchBtn = (Button) view.findViewById(R.id.search_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Blank or whitespace-only queries do nothing, not even a footer change.
					if (!TextUtils.isEmpty(searchEditText.getText().toString()
							.trim())) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						page = 1;
						search(searchEditText.getText().toString().trim());
						((InputMethodManager) getActivity()
								.getApplicationContext().getSystemService(
										Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(
										InputMethodManager.RESULT_UNCHANGED_SHOWN,
										InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});

			searchEditText = (EditText) view.findViewById(R.id.search_edit);
			searchEditText.setHint(R.string.search_group);
			searchEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							return false;
						}
					});

			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (((Integer) v.getTag())) {
					case Constant.STATE_CANLOADMORE:
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// Load more data
						page++;
						search(searchEditText.getText().toString().trim());
						break;
					}
				}
			});

			searchListView = (ListView) view.findViewById(R.id.shops_listview);
			// Removes the list's row separator.
			searchListView.setDivider(null);
			searchListView.addFooterView(loadMoreView);

			groupAdapter = new GroupAdapter(getActivity());
			searchListView.setAdapter(groupAdapter);

			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent, View view, int position,
						long id) {
					GroupTopicsFragment groupTopicsFragment = new GroupTopicsFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("group", groupAdapter
							.getItem(position));
					groupTopicsFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(
							SearchGroupFragment.this, groupTopicsFragment);
				}
			});

			loadMoreView.setTag(Constant.STATE_NOMORE);
			Utils.setLoadMoreViewState(loadMoreView);

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	/**
	 * page is read at call time: page 1 makes a replacing callback, any other page an appending
	 * one. The second argument is passed as null along with the query text.
	 */
	private void search(String query_string) {
		YCQuery.getInstance()
				.getGroupService()
				.getGroupsInCategory(page, null, query_string,
						new SearchGroupCallback(this, page != 1));
	}

	static class SearchGroupCallback extends BaseCallback<List<Group>> {
		private boolean more = false;
		private final WeakReference<SearchGroupFragment> mFragment;

		public SearchGroupCallback(SearchGroupFragment fragment, boolean more) {
			this.mFragment = new WeakReference<SearchGroupFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(List<Group> groups) {
			GroupController groupController = GroupController.getInstance();
			// A null response is ignored entirely, which leaves the footer in the loading state
			// set before the request.
			if (groups != null) {
				if (!more) {
					// reload data, new search or first page
					mFragment.get().groupAdapter.clear();
					// A new search rebuilds the sorted set from this page alone.
					mFragment.get().sortedGroups = groupController
							.getSortedGroups(groups);
				} else {
					// add data
					if (mFragment.get().sortedGroups == null) {
						mFragment.get().sortedGroups = groupController
								.getSortedGroups(groups);
					} else {
						// Appends, then sorts the combined list: 10 loaded plus 10 new gives 20
						// sorted groups, so new groups can land among earlier ones.
						mFragment.get().sortedGroups.getGroups().addAll(groups);
						mFragment.get().sortedGroups = groupController
								.getSortedGroups(mFragment.get().sortedGroups
										.getGroups());
					}
				}
				mFragment.get().groupAdapter
						.refresh(mFragment.get().sortedGroups);

				// Same short-page rule: fewer than pageCount results means the last page.
				if (groups.size() < mFragment.get().pageCount) {
					mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
					Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
				} else {
					mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
					Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
				}
			}
		}

		@Override
		public void failure(RestError error) {
			// A failed page load restores the footer and lowers page, so the next tap asks for the
			// same page again.
			if (more) {
				// Set tag to 1 when load failed
				mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
				mFragment.get().page--;
			} else {
				// A failed first search stops paging; the list already shown stays as it was.
				mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			}
			Toast.makeText(mFragment.get().getActivity(),
					error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
