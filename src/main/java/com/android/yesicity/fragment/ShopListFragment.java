/*
 * Shows shops under four tabs (selected, rank, nearby and category) by swapping the adapter of one
 * ListView inside a pull-to-refresh view, with viewIndex recording the tab. Tab clicks, refreshes
 * and item clicks call doGet methods that send YCQuery shop service requests. The static callbacks
 * hold the fragment through a WeakReference, sort the results with ShopController or
 * ShopSearchController, and pass them to refreshAdapter or refreshNearbyAdapter, which build an
 * adapter on first data and refresh it afterwards. The selected tab is paged through the page
 * field and a footer whose tag gates load-more, and it shows an ads gallery header. Every callback
 * except the ads one ends the pull-down animation through closeRefreshUpdate.
 */
package com.android.yesicity.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.yesicity.adapter.ShopAdapter;
import com.android.yesicity.adapter.ShopAdsAdapter;
import com.android.yesicity.adapter.ShopSearchAdapter;
import com.android.yesicity.adapter.TradeAdapter;
import com.android.yesicity.adapter.TradeChildAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.controller.ShopController;
import com.android.yesicity.controller.ShopSearchController;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Ad;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.ShopSearch;
import com.android.yesicity.model.Trade;
import com.android.yesicity.widget.MyGallery;
import com.android.yesicity.widget.PullDownView;
import com.android.yesicity.widget.RichText;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class ShopListFragment extends BaseFragment{

	private TextView selected;
	private TextView rank;
	private TextView nearby, category;
	private View view;
	private View rank_selected;
	private View selected_selected;
	private View category_selected;
	private View nearby_selected;
	private View transparentView;
	private ListView popListView;
	private View select_sort_layout;
	private PullDownView shopListPDV;
	private ListView shopListView;
	/**
	 * Latest sorted results of the nearby search, and of the ranking or trade search. sortedShops
	 * holds the paged list that load-more appends to.
	 */
	private ShopSearchController.SortedShopsSearch nearByShopsSearch;
	private ShopSearchController.SortedShopsSearch sortedShopsSearch;
	private ShopController.SortedShops sortedShops;

	private View loadMoreView;
	private ShopAdapter shopAdapter;
	private ShopSearchAdapter shopSearchAdapter;
	/**
	 * Built lazily by refreshNearbyAdapter. While it is non-null, the nearby tab shows it again
	 * without sending a new request.
	 */
	private ShopSearchAdapter nearBySeachAdapter;
	private ShopAdsAdapter adsAdapter;
	private TradeAdapter tradeAdapter;
	private TradeChildAdapter tradeChildAdapter;

	private ImageView nearbyImageView;
	private ImageView searchImageView;
	/**
	 * 1-based page passed to getShopsList. It is raised before a load-more request, lowered again
	 * if that request fails, and reset to 1 by pull-to-refresh and view creation.
	 */
	private int page = 1;
	/**
	 * 0 = selected, 1 = ranking or a trade's shops, 2 = nearby, 3 = category. It drives
	 * switchView, item clicks, ad clicks and refresh.
	 */
	private int viewIndex;
	/**
	 * Trade whose shops shopSearchAdapter holds: the argument's trade id, or the trade child picked
	 * under the category tab; the rank tab sets it back to 0 when it reloads the ranking.
	 */
	private int tradeId;
	private Context mContext;
	/**
	 * -1 when the fragment has no arguments, otherwise the argument trade id. hideSelector shows
	 * the tab bar and ad header only for -1, and a positive value starts on that trade's shops.
	 */
	private int from = -1;

	private View headerView;
	
	/**顶部滚动**/
	private MyGallery adsGallery;
	private TextView progress;
	private RichText rt;
	private Drawable drawablePinHighlight;
	private Drawable drawablePin;
	private Drawable drawableStarHighlight;
	private Drawable drawableStar;
	private Drawable drawableTypeHighlight;
	private Drawable drawableType;
	
	/**
	 * Used only in the category tab: 0 while the top-level trades are listed, 1 while a trade's
	 * children are listed.
	 */
	private int categoryTYpe;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			// Bundle.getInt returns 0 for a missing key, so arguments without it give from = 0.
			// That loads the paged list like -1 does, but hides the tab bar.
			tradeId = args.getInt(Constant.TRADE_CATEGORY_STATE);
			from = tradeId;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// These drawables are loaded on every onCreateView call, before the cached-view check
		// below.
		drawableStarHighlight = getResources().getDrawable(R.drawable.bottom_bar_star_highlighted); 
		drawableStarHighlight.setBounds(5, 5, 5, 5);    
		drawableStar = getResources().getDrawable(R.drawable.bottom_bar_star); 
		drawableStar.setBounds(5, 5, 5, 5);    
		drawablePinHighlight = getResources().getDrawable(R.drawable.bottom_bar_pin_highlighted); 
		drawablePinHighlight.setBounds(5, 5, 5, 5);    
		drawablePin = getResources().getDrawable(R.drawable.bottom_bar_pin); 
		drawablePin.setBounds(5, 5, 5, 5);  
		drawableTypeHighlight = getResources().getDrawable(R.drawable.bottom_bar_type_highlighted); 
		drawableTypeHighlight.setBounds(5, 5, 5, 5);    
		drawableType = getResources().getDrawable(R.drawable.bottom_bar_type); 
		drawableType.setBounds(5, 5, 5, 5);  
	
		// The view tree is kept in a field. On later calls it is only detached from its old
		// parent, so tabs, adapters and loaded data survive and nothing is requested again.
		if (view == null) {
			view = inflater.inflate(R.layout.shop_list, container, false);
			view.findViewById(R.id.refresh_text).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							((ITalkToActivity) getActivity()).openMenu();
						}
					});
			
			select_sort_layout = view.findViewById(R.id.select_sort_layout);
			mContext = getActivity();
			selected = (TextView) view.findViewById(R.id.selected_title);

			selected.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The header is added before setAdapter, the order that older Android versions
					// require. The paged list is fetched only if nothing has been loaded yet.
					if (viewIndex != 0) {
						shopListView.addHeaderView(headerView);
						shopListView.setAdapter(shopAdapter);
						loadMoreView.setVisibility(View.VISIBLE);
						if (shopAdapter == null) {
							doGetShopList(false);
						}
						viewIndex = 0;
						switchView(viewIndex);
					}

				}
			});
			
			selected_selected = view.findViewById(R.id.selected_selected);
			rank_selected = view.findViewById(R.id.rank_selected);
			rank = (TextView) view.findViewById(R.id.rank_title);
			rank.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					shopListView.removeHeaderView(headerView);
					// Tapping rank while already on it reloads only when tradeId > 0, meaning a
					// trade's shops are shown. shopSearchAdapter is shared by ranking and trade
					// results, so it is dropped on the way back from category or from a trade.
					// Example: child trade 12 was picked, so viewIndex is 1 and tradeId is 12;
					// tapping rank nulls the adapter, sets tradeId to 0 and fetches the top list.
					if (viewIndex != 1 || tradeId > 0) {
						if(viewIndex == 3 || tradeId > 0){
							shopSearchAdapter = null;
						}
						tradeId = 0;
						shopListView.setAdapter(shopSearchAdapter);
						loadMoreView.setVisibility(View.GONE);
						if (shopSearchAdapter == null) {
							doGetShopTopList();
						}
						viewIndex = 1;
						switchView(viewIndex);
					}

				}
			});

			nearby_selected = view.findViewById(R.id.nearby_selected);
			nearby = (TextView) view.findViewById(R.id.nearby_title);
		
			nearby.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shopListView.removeHeaderView(headerView);
					// Nearby results are not paged, so the footer is hidden. A fetch happens only
					// before the first nearby result arrives.
					if (viewIndex != 2) {
						shopListView.setAdapter(nearBySeachAdapter);
						loadMoreView.setVisibility(View.GONE);
						if (nearBySeachAdapter == null) {
							doGetNearByShopList();
						}
						viewIndex = 2;
						switchView(viewIndex);
					}
				}
			});

			category_selected = view.findViewById(R.id.category_selected);
			category = (TextView) view.findViewById(R.id.category_title);
			category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap reloads the top-level trades through getTrades, even when category
					// is already shown.
					viewIndex = 3;
					getTrades();
					switchView(viewIndex);
				}
			});

			searchImageView = (ImageView) view.findViewById(R.id.search_shop);
			searchImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchShopFragment searchShopFragment = new SearchShopFragment();
					((ITalkToActivity) getActivity()).directToFragment(ShopListFragment.this, searchShopFragment);
				}
			});
			

			shopListPDV = (PullDownView) view.findViewById(R.id.shop_pd_list);
			shopListPDV.setUpdateHandle(new PullDownView.UpdateHandle() {
				
				@Override
				public void onUpdate() {
					// Pull-to-refresh restarts paging at 1. A trade's shops are searched again. In
					// category mode it reloads only while a trade's children are shown, and getTrades
					// returns to the top-level list; over the top-level list it just closes.
					page = 1;
					if(viewIndex == 0){
						page = 1;
						doGetShopList(false);
					} else if(viewIndex == 1){
						if(tradeId > 0){
							doGetShopByTradeID(tradeId);
						}else{
							doGetShopTopList();
						}
					} else if(viewIndex ==2 ){
						// from > 0 means the fragment was opened for a trade, whose shops the
						// initial load put under viewIndex 2.
						if(from > 0){
							doGetShopByTradeID(tradeId);
						}else{
							doGetNearByShopList();
						}
					} else if(viewIndex == 3){
						if(categoryTYpe == 1){
							getTrades();
						}else{
							closeRefreshUpdate();
						}
					}
				}
			});
			
			shopListPDV.setUpdateDate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));	
			shopListView = (ListView) view.findViewById(R.id.shop_list);
			shopListView.setDivider(null);
			
			// Built once, then added or removed as tabs change. Only the selected tab shows it.
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.shop_ads, null);	//广告headerview		
			rt = new RichText(getActivity());
			progress = (TextView) headerView.findViewById(R.id.tvprogress);

			adsGallery = (MyGallery) headerView.findViewById(R.id.ads_gallery);
			adsGallery.setFadingEdgeLength(0);
			adsGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String tartget_url = adsAdapter.getItem(position).getUrl();
					// the shop id is the last path segment of the ad's target url
					String shop_id = tartget_url.substring(tartget_url.lastIndexOf("/") + 1, tartget_url.length());
					ShopDetailFragment fragment = new ShopDetailFragment();
					
					Bundle bundle = new Bundle();					
					// For a url ending in "/42" the bundle gets the Long 42, and a non-numeric
					// segment makes Long.valueOf throw NumberFormatException. In the category tab
					// (viewIndex 3) the bundle stays empty.
					if (viewIndex == 0){
						bundle.putSerializable("shop", Long.valueOf(shop_id));
					}else if(viewIndex == 1 || viewIndex == 2){
						bundle.putSerializable("shop", Long.valueOf(shop_id));
					}
					fragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(ShopListFragment.this, fragment);
				}
			});
			adsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Redraws the dot row under the gallery for the newly selected ad.
					onPageSelected(position);			
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		
			adsAdapter = new ShopAdsAdapter(getActivity());
			adsGallery.setAdapter(adsAdapter);
			
			progress = (TextView) headerView.findViewById(R.id.tvprogress);

			// load more view tag states: 1 = more available, 2 = loading, 3 = no more
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int state = (Integer) v.getTag();
					if (state == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						page += 1;
						doGetShopList(true);
					}
				}
			});
			shopListView.addFooterView(loadMoreView);
			shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
					Bundle bundle = new Bundle();
					// shopAdapter indexes exclude the ad header, so the header count is
					// subtracted. parent.getItemAtPosition does that offset itself.
					if (viewIndex == 0) {
						bundle.putSerializable(
								"shop",
								shopAdapter
										.getItem(position
												- shopListView
														.getHeaderViewsCount()));
					} else if (viewIndex == 1 || viewIndex == 2) {
						bundle.putSerializable(
								"shop",
								(Serializable) parent.getItemAtPosition(position));
					} else if (viewIndex == 3) {
						// In category, the first tap on a trade lists its children and returns
						// without opening a detail screen.
						if(categoryTYpe == 0){
							categoryTYpe = 1;
							tradeChildAdapter = new TradeChildAdapter(getActivity());
							tradeChildAdapter.addAll(tradeAdapter.getItem(position).getChildren());
							shopListView.setAdapter(tradeChildAdapter);
							return;
						} else if(categoryTYpe == 1){
							categoryTYpe = 0;
							// A child tap shows the existing shopSearchAdapter until the trade
							// search callback refreshes it. It then switches viewIndex to 1
							// without calling switchView, so category stays highlighted while rank
							// rules apply to clicks, refresh and the rank tab.
							shopListView.setAdapter(shopSearchAdapter);
							loadMoreView.setVisibility(View.GONE);
							tradeId = tradeChildAdapter.getItem(position).getId();
							doGetShopByTradeID(tradeId);
							viewIndex = 1;
							return;
						}
						categoryTYpe = 0;
						return;
					}
					shopDetailFragment.setArguments(bundle);
					((ITalkToActivity) getActivity()).directToFragment(ShopListFragment.this, shopDetailFragment);
				}
			});
			// The footer starts in the loading state, so load-more taps are ignored until the
			// first page has arrived.
			loadMoreView.setTag(Constant.STATE_LOADING);
	    	Utils.setLoadMoreViewState(loadMoreView);
			page = 1;

			transparentView = view.findViewById(R.id.transparent_parent);
			popListView = (ListView) view.findViewById(R.id.pop_list);

			selected = (TextView) view.findViewById(R.id.selected_textview);

		
				// -1 and 0 both open the paged list. A positive trade id opens that trade's shops
				// under viewIndex 2. Ads are requested in every case.
				if (from < 0) {
					viewIndex = 0;
					doGetShopList(false);
				} else if (from == 0) {
					viewIndex = 0;
					doGetShopList(false);
				} else {
					viewIndex = 2;
					doGetShopByTradeID(tradeId);
				}
				doGetAds();

			hideSelector(from);
			switchView(viewIndex);
		} else {
			// A View can have only one parent, so the reused tree is removed from the old
			// container before it is returned for re-attachment.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
		/**
		 * Builds one " . " per ad, padded by spaces, and colours the current one with
		 * title_bg_color. The modulo maps a gallery position beyond the ad count back into range:
		 * with 3 ads, position 7 gives current 1, which highlights the second dot. With no ads the
		 * text is left unchanged.
		 */
		protected void onPageSelected(int position) {
			rt.clear();
			if (adsAdapter.getCount() != 0) {
				int current = position % adsAdapter.getCount();
				for (int dot = 0; dot < adsAdapter.getCount(); dot++) {
					rt.addText(" ");
					if (current % adsAdapter.getCount() == dot) {
						rt.addText(" . ", getActivity().getResources().getColor(R.color.title_bg_color),
								Typeface.BOLD);
					} else {
						rt.addText(" . ", getActivity().getResources().getColor(R.color.defualt_hint_color),
								Typeface.BOLD);
					}
					rt.addText(" ");
				}
				progress.setText(rt);
			}
		}

	private void doGetAds(){
		// ShopAdsCallback appends the results to adsAdapter, which feeds the header gallery.
		YCQuery.getInstance().getShopService().getShopAds(new ShopAdsCallback(ShopListFragment.this));
	}

	/**
	 * Only -1 (no arguments) shows the tab bar and ad header. Any other value, including 0, hides
	 * both for the life of the view.
	 */
	private void hideSelector(int id) {
		if (id == -1) {
			select_sort_layout.setVisibility(View.VISIBLE);
			shopListView.addHeaderView(headerView);
		} else {
			select_sort_layout.setVisibility(View.GONE);
			shopListView.removeHeaderView(headerView);
		}
	}

	protected void switchView(int index) {
		// Highlights the indicator under the chosen tab and makes the other three transparent. Any
		// other index clears only rank and selected.
		switch (index) {
		case 0:
			selected_selected.setBackgroundResource(R.color.shop_title_bg);
			rank_selected.setBackgroundResource(android.R.color.transparent);
			nearby_selected.setBackgroundResource(android.R.color.transparent);
			category_selected.setBackgroundResource(android.R.color.transparent);

			break;
		case 1:
			rank_selected.setBackgroundResource(R.color.shop_title_bg);
			selected_selected.setBackgroundResource(android.R.color.transparent);
			nearby_selected.setBackgroundResource(android.R.color.transparent);
			category_selected.setBackgroundResource(android.R.color.transparent);
			break;
		case 2:
			rank_selected.setBackgroundResource(R.color.transparent);
			selected_selected.setBackgroundResource(android.R.color.transparent);
			nearby_selected.setBackgroundResource(R.color.shop_title_bg);
			category_selected.setBackgroundResource(android.R.color.transparent);
			break;
		case 3:
			rank_selected.setBackgroundResource(R.color.transparent);
			selected_selected.setBackgroundResource(android.R.color.transparent);
			nearby_selected.setBackgroundResource(R.color.transparent);
			category_selected.setBackgroundResource(R.color.shop_title_bg);
			break;
		default:
			rank_selected.setBackgroundResource(android.R.color.transparent);
			selected_selected.setBackgroundResource(android.R.color.transparent);
			break;
		}
	}

	private void doGetShopTopList() {
		// The result replaces sortedShopsSearch and is shown through shopSearchAdapter.
		YCQuery.getInstance().getShopService().getTopShops(new ShopTopListCallback(ShopListFragment.this));
	}
	
	private void doGetShopList(boolean more){
		// Reads the current page field. more = true appends to sortedShops, while false replaces
		// it.
		YCQuery.getInstance().getShopService().getShopsList(page, new ShopListCallback(ShopListFragment.this,more));
	}

		private void doGetShopByTradeID(int tradeId) {
			// Shares ShopTopListCallback with the ranking, so trade results also land in
			// sortedShopsSearch and shopSearchAdapter. The parameter shadows the tradeId field.
			YCQuery.getInstance().getShopService().searchShopsByTradeId(tradeId, new ShopTopListCallback(ShopListFragment.this));
		}

		private void doGetNearByShopList() {
			// Sends the position as "lon,lat" with a radius of 5.0. The cast requires the hosting
			// activity to be MainActivity.
			YCQuery.getInstance().getShopService().getNearbyShops(((MainActivity)getActivity()).getLon() + "," + ((MainActivity)getActivity()).getLat(), 5.0F, new NearbyShopCallback(ShopListFragment.this));
		}

		private void getTrades() {
			// A new empty TradeAdapter is shown at once, and GetTradesCallback fills it. Resetting
			// categoryTYpe makes the next item tap treat rows as top-level trades.
			shopListView.removeHeaderView(headerView);
			viewIndex = 3;
			categoryTYpe = 0;
			tradeAdapter = new TradeAdapter(getActivity());
			shopListView.setAdapter(tradeAdapter);
			YCQuery.getInstance().getShopService().getTrades(new GetTradesCallback(ShopListFragment.this));
		}
		
		/**
		 * The first result builds the adapter and sets it on the list. Later results only refresh
		 * its data and leave the list's current adapter as it is.
		 */
		public void refreshNearbyAdapter(ShopSearchController.SortedShopsSearch sortedShops) {
			if (nearBySeachAdapter == null) {
				nearBySeachAdapter = new ShopSearchAdapter(getActivity(), sortedShops);
				shopListView.setAdapter(nearBySeachAdapter);
			} else {
				nearBySeachAdapter.refresh(sortedShops);
			}
		}


		/**
		 * Overload for the paged list (selected tab), backed by shopAdapter.
		 */
		public void refreshAdapter(ShopController.SortedShops sortedShops) {
			if (shopAdapter == null) {
				shopAdapter = new ShopAdapter(getActivity(), sortedShops);
				shopListView.setAdapter(shopAdapter);
			} else {
				shopAdapter.refresh(sortedShops);
			}
		}


		/**
		 * Overload for ranking and trade results, backed by shopSearchAdapter. The rank tab nulls
		 * it so that the next result builds a fresh one.
		 */
		public void refreshAdapter(ShopSearchController.SortedShopsSearch sortedShops) {
			if (shopSearchAdapter == null) {
				shopSearchAdapter = new ShopSearchAdapter(getActivity(), sortedShops);
				shopListView.setAdapter(shopSearchAdapter);
			} else {
				shopSearchAdapter.refresh(sortedShops);
			}
		}

		public void closeRefreshUpdate(){
			// Ends the pull-down animation and stamps the current time as the last update.
			shopListPDV.endUpdate(YesicityApplication.getFormatter().format(System.currentTimeMillis()));	
		}
		
		/**
		 * Handles both the ranking and the trade search. Results are never paged, so success hides
		 * the footer.
		 */
		static class ShopTopListCallback extends BaseCallback<List<ShopSearch>> {
			private boolean more = false;
			private final WeakReference<ShopListFragment> mFragment;
			
			public ShopTopListCallback(ShopListFragment fragment) {
				mFragment = new WeakReference<ShopListFragment>(fragment);
			}

			@Override
			public void failure(RestError error) {
				ShopListFragment fragment = mFragment.get();
				if (fragment == null) {
					return;
				}
				if(more){
					// more starts false and no constructor argument sets it, so this branch runs
					// only if that field is set.
					fragment.page = fragment.page - 1;				
				}
				if (fragment.getActivity() != null) {
					Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT) .show();
				}
				fragment.closeRefreshUpdate();
			}

			@Override
			public void success(List<ShopSearch> shops) {
				ShopListFragment fragment = mFragment.get();
				if (fragment == null) {
					return;
				}
			
					fragment.sortedShopsSearch = ShopSearchController.getInstance().getSortedShops(shops);
					fragment.refreshAdapter(fragment.sortedShopsSearch);
					fragment.loadMoreView.setVisibility(View.GONE);
				fragment.closeRefreshUpdate();
			}
		}

		static class NearbyShopCallback extends BaseCallback<List<ShopSearch>> {
			private final WeakReference<ShopListFragment> mFragment;

			public NearbyShopCallback(ShopListFragment fragment) {
				mFragment = new WeakReference<ShopListFragment>(fragment);
			}

			@Override
			public void failure(RestError error) {
				ShopListFragment fragment = mFragment.get();
				if (fragment == null) {
					return;
				}
				// A toast is shown only when the error carries a non-empty description and the
				// fragment is still attached.
				if(error != null && !TextUtils.isEmpty(error.getErrorDescription()) && fragment.getActivity() != null){
					Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT) .show();
				}
				fragment.closeRefreshUpdate();
			}

			@Override
			public void success(List<ShopSearch> shopPage) {
				ShopListFragment fragment = mFragment.get();
				if (fragment == null) {
					return;
				}
				// Each result replaces the previous nearby list instead of appending to it.
				fragment.nearByShopsSearch = ShopSearchController.getInstance().getSortedShops(shopPage);
				fragment.refreshNearbyAdapter(fragment.nearByShopsSearch);
				fragment.closeRefreshUpdate();
			}
		}

		/**
		 * Handles the paged shop list for the selected tab, both first loads and load-more.
		 */
		static class ShopListCallback extends PageCallback<Shop> {
			private boolean more = false;
			private final WeakReference<ShopListFragment> mFragment;

			public ShopListCallback(ShopListFragment fragment,boolean more) {
				super(Shop.class);
				mFragment = new WeakReference<ShopListFragment>(fragment);
				this.more = more;
			}

			@Override
			public void failure(RestError error){
				ShopListFragment fragment = mFragment.get();
				if (fragment == null) {
					return;
				}
				// A failed load-more steps the page back and reopens the footer (state 1), so the
				// next tap retries the same page.
				if(more){
					fragment.page = fragment.page - 1;				
					fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
					Utils.setLoadMoreViewState(fragment.loadMoreView);
				}
				if (fragment.getActivity() != null) {
					Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT) .show();
				}
				fragment.closeRefreshUpdate();
			}
		
			@Override
			public void success(Page<Shop> shopPage) {
				ShopListFragment fragment = mFragment.get();
				if (fragment == null) {
					return;
				}
				// A load-more appends the new page to the existing shops and sorts the combined
				// list again. A first load or refresh replaces it with the new page alone.
				if(more){
					if(fragment.sortedShops == null){
						fragment.sortedShops = ShopController.getInstance().getSortedShops(shopPage.getModelList());
					}else{
					
						fragment.sortedShops.getShops().addAll(shopPage.getModelList());
						fragment.sortedShops = ShopController.getInstance().getSortedShops(fragment.sortedShops.getShops());
					}

				}else{
					fragment.sortedShops = ShopController.getInstance().getSortedShops(shopPage.getModelList());
				}
				fragment.refreshAdapter(fragment.sortedShops);		
				fragment.loadMoreView.setVisibility(View.VISIBLE);
				// Footer state comes from the page counts: page 2 of 3 leaves load-more open,
				// while page 3 of 3 sets no-more.
				if(shopPage.getPage() < shopPage.getTotalPages()){
					fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE); 
					Utils.setLoadMoreViewState(fragment.loadMoreView); 
				}else{
					fragment.loadMoreView.setTag(Constant.STATE_NOMORE); 
					Utils.setLoadMoreViewState(fragment.loadMoreView); 
				}
				fragment.closeRefreshUpdate();
			}
		}

		/**
		 * Failures are ignored, so the header simply shows no ads. Success appends to adsAdapter,
		 * which doGetAds fills once per view creation.
		 */
		public class ShopAdsCallback extends BaseCallback<List<Ad>> {
			private final WeakReference<ShopListFragment> mFragment;

			public ShopAdsCallback(ShopListFragment fragment) {
				mFragment = new WeakReference<ShopListFragment>(fragment);
			}

			@Override
			public void failure(RestError error) {
			}

			@Override
			public void success(List<Ad> result) {
				if (result != null && result.size() > 0) {
					mFragment.get().adsAdapter.addAll(result);
					mFragment.get().adsAdapter.notifyDataSetChanged();
				}
			}
		}
			/**
			 * Loads the trade list for the category tab.
			 */
			static class GetTradesCallback extends BaseCallback<List<Trade>> {
				private boolean more = false;
				private final WeakReference<ShopListFragment> mFragment;
				
				public GetTradesCallback(ShopListFragment fragment) {
					mFragment = new WeakReference<ShopListFragment>(fragment);
				}

				@Override
				public void failure(RestError error) {
					ShopListFragment fragment = mFragment.get();
					if (fragment == null) {
						return;
					}
					if (fragment.getActivity() != null) {
						Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT) .show();
					}
					fragment.closeRefreshUpdate();
				}

				@Override
				public void success(List<Trade> trades) {
					ShopListFragment fragment = mFragment.get();
					if (fragment == null) {
						return;
					}
					// Appends into the adapter that the latest getTrades call created and already
					// set on the list.
					fragment.tradeAdapter.addAll(trades);
					fragment.tradeAdapter.notifyDataSetChanged();
					fragment.closeRefreshUpdate();	
				}
			}
}
