/*
 * Runs an item search screen. The button requests page 1 of the trimmed text from the item
 * service. A tappable footer requests each next page while its tag allows it. Each request stores
 * its SearchYCItemCallback in `searchCallback` before being sent. Replies first check that their
 * fragment still exists and that they are still the stored callback; if either check fails they
 * change nothing. Otherwise they replace or append adapter rows, set the footer state, and on a
 * failed load-more step `page` back. Tapping a row opens an ItemDetailFragment for that item
 * through the hosting activity.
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
import com.android.yesicity.adapter.ItemsSearchAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.YCItemSearch;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchYCItemFragment extends BaseFragment{
	private View view;
	private Button searchBtn;
	private EditText searchEditText;
	private ListView searchListView;
	private ItemsSearchAdapter itemSearchAdapter;
	
	// Footer tag: 1 = more can be loaded, 2 = loading, 3 = nothing more to load
	private View loadMoreView;
	/**
	 * Page of the latest request: reset to 1 by a search and raised by each load-more.
	 */
	private int page = 1;
	/**
	 * A reply shorter than this (e.g. 6 < 10) ends paging; a full one keeps the footer clickable.
	 */
	private int pageCount = 10;
	/**
	 * The latest request; a reply to any earlier one (e.g. a load-more for the previous query) is
	 * dropped.
	 */
	private SearchYCItemCallback searchCallback;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
		
		// The view is inflated once. Later calls reuse it after detaching it from its previous
		// parent, which a view must have at most one of.
		if (view == null) {
			view = inflater.inflate(R.layout.search_ycitem, container, false);
			
			searchBtn = (Button) view.findViewById(R.id.search_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loading state blocks footer taps until this search answers.
					loadMoreView.setTag(Constant.STATE_LOADING);
					Utils.setLoadMoreViewState(loadMoreView);
					page = 1;
					// The new callback is stored before the request goes out. Any reply still
					// pending from an older request then fails the identity check in the callback
					// and is dropped.
					YCQuery.getInstance().getItemService().searchItems(searchEditText.getText().toString().trim(), page, searchCallback = new SearchYCItemCallback(SearchYCItemFragment.this, false));
					InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			});		
			
			searchEditText = (EditText) view.findViewById(R.id.search_edit);
			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning false gives keyboard actions their default handling, so the
					// keyboard's action key starts no search.
					return false;
				}
			});
			
			// No parent here, because the ListView attaches the view as its footer.
			loadMoreView = inflater.inflate(R.layout.load_more,null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests go out only in the can-load-more state. The tag is always set
					// before any tap, since setup ends by setting it.
					if ((Integer)v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						
						// ++page requests the next page, e.g. 2 after 1. This request's callback
						// becomes the only one whose reply is applied.
						YCQuery.getInstance().getItemService().searchItems(searchEditText.getText().toString().trim(), ++page, searchCallback = new SearchYCItemCallback(SearchYCItemFragment.this, true));
					}
				}
				
			});
			searchListView = (ListView) view.findViewById(R.id.items_listview);
			// The footer is added before setAdapter, as older platform versions require.
			searchListView.addFooterView(loadMoreView);
			itemSearchAdapter = new ItemsSearchAdapter(getActivity());
			searchListView.setAdapter(itemSearchAdapter);
			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					// Item rows come first in the list, so the clicked position indexes directly
					// into the adapter.
					YCItemSearch ycItem = itemSearchAdapter.getItem(position);
					
					ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", ycItem);
					itemDetailFragment.setArguments(bundle);
					((ITalkToActivity)getActivity()).directToFragment(SearchYCItemFragment.this, itemDetailFragment);
				}
				
			});
			
			// Starts inert until a search reply decides whether more pages exist.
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
	 * One callback per request. The weak reference lets the fragment be freed while a request is
	 * in flight.
	 */
	static class SearchYCItemCallback extends BaseCallback<List<YCItemSearch>> {
		/**
		 * True appends a further page; false replaces the rows with a fresh result.
		 */
		private boolean more = false;
		
		private final WeakReference<SearchYCItemFragment> mFragment;
		
		public SearchYCItemCallback(SearchYCItemFragment fragment, boolean more) {
            super();
            mFragment = new WeakReference<SearchYCItemFragment>(fragment);
            this.more = more;
        }
		
		@Override
		public void success(List<YCItemSearch> response) {
			SearchYCItemFragment fragment = mFragment.get();
			// If "a" is searched and then "b" before "a" answers, the callback for "a" is no
			// longer stored, so its rows never mix into the results for "b".
			if (fragment == null || fragment.searchCallback != this) {
				return;
			}
			if (!more) {
				fragment.itemSearchAdapter.clear();
			}
			
			fragment.itemSearchAdapter.addAll(response);
			fragment.itemSearchAdapter.notifyDataSetChanged();
			
			// Decides paging from the page size, e.g. 10 rows of 10 keeps the footer clickable and
			// 3 rows sets no-more.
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
			SearchYCItemFragment fragment = mFragment.get();
			// The same identity check as on success: a stale or orphaned failure changes neither
			// `page` nor the footer.
			if (fragment == null || fragment.searchCallback != this) {
				return;
			}
			// Undoing the increment makes a retry ask for the same page, e.g. 4 goes back to 3. A
			// failed new search leaves the footer in the nothing-more state.
			if (more) {
				--fragment.page;
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			
			// The toast is shown only while the fragment is attached to an activity.
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}

		
		
	}
}
