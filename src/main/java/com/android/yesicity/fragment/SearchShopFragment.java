/*
 * Runs a shop search screen. Pressing the button sends the trimmed text to the shop service for
 * page 1. A tappable list footer asks for each next page, but only while its tag says more can be
 * loaded. Every request carries a SearchShopCallback that holds the fragment weakly and, on reply,
 * replaces or appends the adapter rows and sets the footer's next state. The click handlers and
 * the callback share `page`, and a failed load-more steps it back. Tapping a row hands that shop
 * to a new ShopDetailFragment through the hosting activity.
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
import com.android.yesicity.adapter.ShopNotOrderAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.ShopSearch;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchShopFragment extends BaseFragment{
	
	private View view;
	private Button searchBtn;
	private EditText searchEditText;
	private ListView searchListView;

	private ShopNotOrderAdapter shopSearchAdapter;
	
	// Footer tag: 1 = more can be loaded, 2 = loading, 3 = nothing more to load
	private View loadMoreView;
	/**
	 * Page number of the latest request: a new search resets it to 1 and each load-more raises it
	 * before sending.
	 */
	private int page = 1;
	/**
	 * Expected page size: a reply with fewer rows (say 7 < 10) marks the end of results, while 10
	 * or more leaves the footer clickable.
	 */
	private int pageCount = 10;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
		
		// The view is built only once. Later calls reuse it and first detach it from its old
		// parent, because a view with a parent cannot be added to another container.
		if (view == null) {
			view = inflater.inflate(R.layout.search_shop, container, false);
			
			searchBtn = (Button) view.findViewById(R.id.search_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Putting the footer in the loading state first stops its click handler from
					// starting a load-more while this search is pending.
					loadMoreView.setTag(Constant.STATE_LOADING);
					Utils.setLoadMoreViewState(loadMoreView);
					page = 1;
					// more=false makes the callback clear the old rows before adding this page.
					YCQuery.getInstance().getShopService().searchShops(searchEditText.getText().toString().trim(), page, new SearchShopCallback(SearchShopFragment.this, false));
					InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard once the search has been sent.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
			});
			searchEditText = (EditText) view.findViewById(R.id.search_edit);
			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returning false leaves keyboard actions to default handling, so the
					// keyboard's action key starts no search.
					return false;
				}
				
			});
			
			// Inflated with no parent because the ListView attaches it as its footer.
			loadMoreView = inflater.inflate(R.layout.load_more,null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the can-load-more state sends a request; taps while loading or after
					// the last page do nothing. The tag is always set before any tap, since the
					// end of setup sets it.
					if ((Integer)v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						
						// Pre-increment asks for the next page, e.g. 1 becomes 2; if the request
						// fails, the callback sets it back.
						YCQuery.getInstance().getShopService().searchShops(searchEditText.getText().toString().trim(), ++page, new SearchShopCallback(SearchShopFragment.this, true));
					}
				}
				
			});
			searchListView = (ListView) view.findViewById(R.id.shops_listview);
			// The footer is added before setAdapter, as older platform versions require.
			searchListView.addFooterView(loadMoreView);
			shopSearchAdapter = new ShopNotOrderAdapter(getActivity());
			searchListView.setAdapter(shopSearchAdapter);
			searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", shopSearchAdapter.getItem(position));
					shopDetailFragment.setArguments(bundle);
					((ITalkToActivity)getActivity()).directToFragment(SearchShopFragment.this, shopDetailFragment);
				}
				
			});
			
			// Starts in the nothing-more state, so the footer stays inert until the first search
			// answers.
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
	 * One instance per request. The weak reference keeps a pending request from holding the
	 * fragment in memory.
	 */
	static class SearchShopCallback extends BaseCallback<List<ShopSearch>> {
		/**
		 * True for a load-more (append rows), false for a new search (replace rows).
		 */
		private boolean more = false;
		
		private final WeakReference<SearchShopFragment> mFragment;
		
		public SearchShopCallback(SearchShopFragment fragment, boolean more) {
            super();
            mFragment = new WeakReference<SearchShopFragment>(fragment);
            this.more = more;
        }
		
		@Override
		public void success(List<ShopSearch> response) {
			if (!more) {
				mFragment.get().shopSearchAdapter.clear();
			}
			
			mFragment.get().shopSearchAdapter.addAll(response);
			mFragment.get().shopSearchAdapter.notifyDataSetChanged();
			
			// A short page means this was the last one, e.g. 4 rows against pageCount 10 sets
			// no-more.
			if (response.size() < mFragment.get().pageCount) {
				mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			} else {
				mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			}
		}

		@Override
		public void failure(RestError error) {
			// A failed load-more takes back the increment, e.g. page 3 returns to 2, so the next
			// footer tap asks for the same page again. A failed new search just leaves the footer
			// inert.
			if (more) {
				--mFragment.get().page;
				mFragment.get().loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			} else {
				mFragment.get().loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(mFragment.get().loadMoreView);
			}
			
			Toast.makeText(mFragment.get().getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}

		
		
	}
}
