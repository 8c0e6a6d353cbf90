/*
 * Searches users by text and shows the results as a paged list. The search button resets page to 1
 * and asks for the first page; the list footer, when tagged as able to load more, asks for the
 * next page. The footer's tag works as a small state (no more, loading, can load more) that the
 * click handlers and SearchUserCallback both set, and Utils.setLoadMoreViewState draws it. Tapping
 * a result saves it as a User and opens UserInfoFragment with that user's id.
 */
package com.android.yesicity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.UserSearchAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.User;
import com.android.yesicity.model.UserSearch;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchFragment extends BaseFragment {

	private View view;
	private EditText searchEditText;
	private Button searchBtn;
	private ListView searchListView;

	private UserSearchAdapter userSearchAdapter;

	private View loadMoreView;
	/**
	 * page is the 1-based page last requested; pageCount is the page size and also the threshold
	 * for deciding whether more pages exist.
	 */
	private int page = 1;
	private int pageCount = 10;

	/**
	 * Both callbacks are made once per view and reused; their more flag decides whether results
	 * are appended or replace the list.
	 */
	private SearchUserCallback searchUserCallbackMore;
	private SearchUserCallback searchUserCallbackPage1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.search, container, false);
			
			searchUserCallbackMore = new SearchUserCallback(this,true);
			searchUserCallbackPage1 = new SearchUserCallback(this,false);
			
			searchBtn = (Button) view.findViewById(R.id.search_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty or blank query is sent as is; nothing here blocks it.
					loadMoreView.setTag(Constant.STATE_LOADING);
					Utils.setLoadMoreViewState(loadMoreView);
					page = 1;
					YCQuery.getInstance()
							.getUserService()
							.searchUserAsync(
									searchEditText.getText().toString().trim(),
									page, pageCount, searchUserCallbackPage1);
					((InputMethodManager) getActivity().getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(
									InputMethodManager.RESULT_UNCHANGED_SHOWN,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			searchEditText = (EditText) view.findViewById(R.id.search_edit);
			searchEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Returning false leaves the editor action to default handling, so
							// searching only starts from the button.
							return false;
						}
					});

			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the can-load-more state reacts, so taps while loading or after the last
					// page send no duplicate request.
					switch (((Integer) v.getTag())) {
					case Constant.STATE_CANLOADMORE:
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// Load more data
						YCQuery.getInstance()
								.getUserService()
								.searchUserAsync(
										searchEditText.getText().toString()
												.trim(), ++page, pageCount,
										searchUserCallbackMore);
						break;
					}
				}
			});

			searchListView = (ListView) view.findViewById(R.id.users_listview);
			// The footer is added before setAdapter, which older platform versions require for
			// footers to show.
			searchListView.addFooterView(loadMoreView);

			userSearchAdapter = new UserSearchAdapter(getActivity());
			searchListView.setAdapter(userSearchAdapter);

			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent, View view, int position,
						long id) {
					UserSearch userSearch = userSearchAdapter.getItem(position);
					User user = userSearch.toUser();
					user.save();
					UserInfoFragment userInfoFragment = new UserInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", user.getId());
					userInfoFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(SearchFragment.this, userInfoFragment);
				}
			});
			

			// Starts as no more, so the footer does nothing until a first search comes back.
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

	static class SearchUserCallback extends BaseCallback<List<UserSearch>> {
		private boolean more = false;
		private final WeakReference<SearchFragment> mFragment;
		
		public SearchUserCallback(SearchFragment fragment,boolean more) {
			this.mFragment = new WeakReference<SearchFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(List<UserSearch> response) {
			SearchFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A first-page result replaces the list; a load-more result is appended.
			if (!more) {
				// if reload data, clear first
				fragment.userSearchAdapter.clear();
			}
			fragment.userSearchAdapter.addAll(response);
			fragment.userSearchAdapter.notifyDataSetChanged();

			// A short page ends paging. With pageCount 10, 7 results set no more; exactly 10 sets
			// can load more, and if nothing is left the next request returns 0 and then sets no
			// more.
			if (response.size() < fragment.pageCount) {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
		}

		@Override
		public void failure(RestError error) {
			SearchFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Undoes the increment so a retry asks for the same page: a failed page 3 sets page
			// back to 2, and the next tap requests 3 again.
			if (more) {
				fragment.page--;
				// Set tag to 1 when load failed
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				// A failed first search leaves the current list entries untouched but stops
				// further paging.
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
