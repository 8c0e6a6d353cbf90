/*
 * Shows a shop's item catalogue as a two-column list under five tabs: price, sold and time sorts,
 * a category tree and coupons. Tab clicks go through onClick to switchView, which highlights the
 * chosen tab and calls refreshSortAdapter or getCoupons. Those methods send requests through
 * YCQuery, and nested callbacks hold the fragment only weakly, so a finished screen is simply
 * skipped. The shared fields typeNow, categoryType, category_id and pageSort carry the current
 * mode from the tab click to the request, the footer's load-more click and the pull-down refresh.
 * Sort results are paged and paired into rows by convertData; coupons go to a separate list that
 * is swapped in by visibility.
 */
package com.android.yesicity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.adapter.CouponAdapter;
import com.android.yesicity.adapter.TreeCategoryAdapter;
import com.android.yesicity.adapter.YCItem2ColumnAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Category;
import com.android.yesicity.model.Coupon;
import com.android.yesicity.model.YCItemSearch;
import com.android.yesicity.widget.PullDownView;
import com.android.yesicity.widget.PullDownView.UpdateHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the category, coupon and three sort tab views;
 * onClick tells them apart by view id.
 */
public class YCItemsListFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Tab codes kept in typeNow; each code picks the request refreshSortAdapter sends and the tab
	 * indicator that switchView highlights.
	 */
	public static final int FLAG_SORT_PRICE = 0;
	public static final int FLAG_SORT_SOLD = 1;
	public static final int FLAG_SORT_TIME = 2;
	public static final int FLAG_CATEGORY = 3;
	public static final int FLAG_COUPON = 4;
	/**
	 * A separate pair of codes whose values overlap FLAG_SORT_PRICE and FLAG_SORT_SOLD, so they
	 * must not be compared against typeNow.
	 */
	public static final int FLAG_COUPON_BOTTOM = 1;
	public static final int FLAG_SORT_BOTTOM = 0;
	private TextView sortPriceTitle, sortSoldTitle, sortTimeTitle;
	private View sortPriceSelected, sortSoldSelected, sortTimeSelected;
	private TextView categoryTextView;
	private View couponsTextView;
	private View category_selected, coupon_selected;
	private View view;
	private ListView ycItemListView, ycCouponListView;
	private YCItem2ColumnAdapter itemsSortAdapter;
	private CouponAdapter itemsCouponAdapter;
	private TreeCategoryAdapter categoryAdapter;
	private PullDownView ycItemPDV, ycCouponPDV;
	private LinearLayout adsParentLayout;
	private View headerView;
	/**
	 * Starts at -1, matching no tab, so the first switchView(FLAG_SORT_PRICE) in onCreateView
	 * passes its change check and loads data.
	 */
	public int typeNow = -1;
	public int typeBottomNow = 0;
	private ImageView searchImageView;
	/**
	 * Page number of the last requested sort batch: reset to 1 by refreshSortAdapter, raised by a
	 * load-more click and lowered again if that request fails.
	 */
	private int pageSort = 1;
	/**
	 * Its tag holds a Constant.STATE_* value that decides what a click does and how
	 * Utils.setLoadMoreViewState draws it.
	 */
	private View loadMoreView;
	/**
	 * Flat list of every category from the server; getChildCategories filters it by parent id to
	 * walk the tree.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * Mode read by the item list's click and pull-down handlers: 1 browses the category tree, 2
	 * means coupons are shown, and FLAG_CATEGORY (3) is the default in which item clicks do
	 * nothing.
	 */
	private int categoryType = FLAG_CATEGORY;
	/**
	 * Category chosen in the tree; 0 means none, and the pull-down handler only reloads sorts
	 * while it is 0.
	 */
	private long category_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is built once and reused, so data and scroll state survive when the
		// fragment comes back from the back stack.
		if (view == null) {
			view = inflater.inflate(R.layout.ycitem_list, container, false);
			view.findViewById(R.id.refresh_text).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							((ITalkToActivity) getActivity()).openMenu();
						}
					});

			// Header row that holds the season images; the sort tabs show it and the coupon tab
			// removes it.
			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_ads, null);
			adsParentLayout = (LinearLayout) headerView
					.findViewById(R.id.ads_parent);
			categoryTextView = (TextView) view.findViewById(R.id.category_textview);
			categoryTextView.setOnClickListener(this);
			couponsTextView = view.findViewById(R.id.coupons);
			couponsTextView.setOnClickListener(this);
			searchImageView = (ImageView) view.findViewById(R.id.search_item);
			searchImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchYCItemFragment searchYCItemFragment = new SearchYCItemFragment();
					((ITalkToActivity) getActivity()).directToFragment(
							YCItemsListFragment.this, searchYCItemFragment);
				}
			});

			ycItemPDV = (PullDownView) view.findViewById(R.id.item_sort_pd_list);
			// Pull-down on the item list reloads coupons in coupon mode, otherwise it reloads the
			// current sort only while no category id is set.
			ycItemPDV.setUpdateHandle(new UpdateHandle() {

				@Override
				public void onUpdate() {
					if (categoryType == 2) {
						getCoupons();
					} else if (category_id == 0) {
						refreshSortAdapter();
					}
				}
			});

			ycItemPDV
					.setUpdateDate(YesicityApplication.getFormatter().format(
							System.currentTimeMillis()));

			ycCouponPDV = (PullDownView) view.findViewById(R.id.coupon_pd_list);
			ycCouponPDV.setUpdateHandle(new UpdateHandle() {

				@Override
				public void onUpdate() {
					getCoupons();
				}
			});

			ycCouponPDV
					.setUpdateDate(YesicityApplication.getFormatter().format(
							System.currentTimeMillis()));

			// Footer row for paging; a click asks for the next page with the same sort key and
			// category as the current tab.
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the STATE_CANLOADMORE tag lets a click through, so taps during a
					// running request or after the last page send nothing.
					if ((Integer) v.getTag() == Constant.STATE_CANLOADMORE) {
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// Raised before the request; GetSortItemsCallback.failure with more set
						// lowers it again, so a retry asks for the same page.
						pageSort++;
						YCQuery.getInstance()
								.getItemService()
								.searchItems(typeNow == FLAG_SORT_SOLD ? "sold" : typeNow == FLAG_SORT_PRICE ? "price" : null,
										typeNow == FLAG_CATEGORY ? String.valueOf(category_id) : null, pageSort,
										new GetSortItemsCallback(YCItemsListFragment.this,
												true));
					}
				}
			});

			ycItemListView = (ListView) view.findViewById(R.id.item_sort_list);
			// The header comes before the footer and the adapter, so list position 0 is the ads
			// header and item rows start at getHeaderViewsCount().
			ycItemListView.addHeaderView(headerView);
			ycItemListView.setDivider(null);
			ycItemListView.addFooterView(loadMoreView);

			ycCouponListView = (ListView) view.findViewById(R.id.item_coupon_list);
			ycCouponListView.setDivider(null);
			itemsCouponAdapter = new CouponAdapter(getActivity());
			ycCouponListView.setAdapter(itemsCouponAdapter);
			// The coupon list has no header, so the click position indexes the coupon adapter
			// directly.
			ycCouponListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							CouponDetailFragment couponDetailFragment = new CouponDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("coupon",
									itemsCouponAdapter.getItem(position));
							couponDetailFragment.setArguments(bundle);
							((ITalkToActivity) getActivity()).directToFragment(
									YCItemsListFragment.this, couponDetailFragment, null);
						}
					});

			itemsSortAdapter = new YCItem2ColumnAdapter(getActivity(), this);

			ycItemListView.setAdapter(itemsSortAdapter);
			ycItemListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The main list serves several modes, and categoryType chooses what a
							// tap means; in the default mode taps are ignored.
							if(categoryType == FLAG_CATEGORY)return;
							if (categoryType == 1) {
								// Subtracts the header count so the list position maps to the
								// category adapter's index; with one header, position 3 reads item
								// 2.
								getChildCategories(categoryAdapter
										.getItem(position
												- ycItemListView
														.getHeaderViewsCount())
										.getId());
							} else if (categoryType == 2) {
								CouponDetailFragment couponDetailFragment = new CouponDetailFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("coupon",
										itemsCouponAdapter.getItem(position));
								couponDetailFragment.setArguments(bundle);
								((ITalkToActivity) getActivity())
										.directToFragment(
												YCItemsListFragment.this,
												couponDetailFragment, null);
							}
						}
					});

			sortPriceTitle = (TextView) view.findViewById(R.id.price_title);
			sortPriceTitle.setOnClickListener(this);
			sortSoldTitle = (TextView) view.findViewById(R.id.sold_title);
			sortSoldTitle.setOnClickListener(this);
			sortTimeTitle = (TextView) view.findViewById(R.id.time_title);
			sortTimeTitle.setOnClickListener(this);

			sortPriceSelected = view.findViewById(R.id.price_selected);
			sortSoldSelected = view.findViewById(R.id.sold_selected);
			sortTimeSelected = view.findViewById(R.id.time_selected);
			category_selected = view.findViewById(R.id.category_selected);
			coupon_selected = view.findViewById(R.id.coupon_selected);

			// Opens on the price tab and loads the season images into the header once, when the
			// view is first built.
			switchView(FLAG_SORT_PRICE);
			getItemsSeason();
		} else {
			// A reused view may still be attached to its former container, and Android will not
			// add a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	private void getItemsSeason() {
		YCQuery.getInstance().getItemService().itemsOfSeason(new SeasonCallback(this));
	}

	/**
	 * Fills the ads header with one tappable thumbnail per season item; failures are ignored, so
	 * the header stays empty.
	 */
	public class SeasonCallback extends BaseCallback<List<YCItemSearch>> {
		private final WeakReference<YCItemsListFragment> mFragment;

		public SeasonCallback(YCItemsListFragment fragment) {
			mFragment = new WeakReference<YCItemsListFragment>(fragment);
		}

		@Override
		public void success(List<YCItemSearch> result) {
			// Stops when getActivity() is null, since every image view and dp conversion below
			// needs that context.
			if (getActivity() == null) {
				return;
			}
			if (result != null && result.size() > 0) {
				int len = result.size();
				for (int i = 0; i < len; i++) {
					final YCItemSearch item = result.get(i);
					ImageView img = new ImageView(getActivity());
					// Each thumbnail is 90 dp square with 4 dp side and 8 dp top and bottom
					// padding, converted to pixels for the current screen.
					img.setPadding(Utils.dip2px(getActivity(), 4), Utils.dip2px(
							getActivity(), 8), Utils.dip2px(getActivity(), 4),
							Utils.dip2px(getActivity(), 8));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							Utils.dip2px(getActivity(), 90), Utils.dip2px(
									getActivity(), 90));
					adsParentLayout.addView(img, params);
					ImageLoader.getInstance().displayImage(item.getImage(),
							img, YesicityApplication.shopOptions);
					img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("item", item);
							itemDetailFragment.setArguments(bundle);
							((ITalkToActivity) getActivity())
									.directToFragment(YCItemsListFragment.this,
											itemDetailFragment);
						}
					});
				}
			}
		}

		@Override
		public void failure(RestError error) {
			
		}
	}

	@Override
	public void onClick(View v) {
		// Every tab click first puts the mode back to the default, so a tree-browsing or coupon
		// mode does not carry over to the next tab.
		categoryType = FLAG_CATEGORY;
		switch (v.getId()) {
		case R.id.category_textview:
			TreeCategoryFragment categoryFragment = new TreeCategoryFragment();
			((ITalkToActivity) getActivity()).directToFragment(this,
					categoryFragment, "first_stack_state");
			break;
		case R.id.price_title:
			// headerView is the only header, so a count of 0 means it was removed on the coupon
			// tab and must come back.
			if (ycItemListView.getHeaderViewsCount() == 0) {
				ycItemListView.addHeaderView(headerView);
			}
			switchView(FLAG_SORT_PRICE);
			break;
		case R.id.sold_title:
			if (ycItemListView.getHeaderViewsCount() == 0) {
				ycItemListView.addHeaderView(headerView);
			}
			switchView(FLAG_SORT_SOLD);
			break;
		case R.id.time_title:
			if (ycItemListView.getHeaderViewsCount() == 0) {
				ycItemListView.addHeaderView(headerView);
			}
			switchView(FLAG_SORT_TIME);
			break;
		case R.id.coupons:
			// Drops the season header while coupons are shown; the check avoids removing a header
			// that is already gone.
			if (ycItemListView.getHeaderViewsCount() == 1) {
				ycItemListView.removeHeaderView(headerView);
			}
			switchView(FLAG_COUPON);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when the tab is already selected, so repeated taps on the same tab send no
	 * request; callers that must reload set typeNow to -1 first.
	 */
	public void switchView(int type) {
		if (typeNow != type) {
			typeNow = type;
			// Puts the sort adapter back on the main list before any refresh, since the list may
			// have been left showing other content.
			ycItemListView.setAdapter(itemsSortAdapter);
			switch (typeNow) {
			case FLAG_SORT_PRICE:
				refreshSortAdapter();
				sortPriceSelected.setBackgroundResource(R.color.ycitem_title_bg);
				sortSoldSelected.setBackgroundResource(android.R.color.transparent);
				sortTimeSelected.setBackgroundResource(android.R.color.transparent);
				category_selected.setBackgroundResource(android.R.color.transparent);
				coupon_selected.setBackgroundResource(android.R.color.transparent);
				break;
			case FLAG_SORT_SOLD:
				refreshSortAdapter();
				sortSoldSelected.setBackgroundResource(R.color.ycitem_title_bg);
				sortPriceSelected.setBackgroundResource(android.R.color.transparent);
				sortTimeSelected.setBackgroundResource(android.R.color.transparent);
				category_selected.setBackgroundResource(android.R.color.transparent);
				coupon_selected.setBackgroundResource(android.R.color.transparent);
				break;
			case FLAG_SORT_TIME:
				refreshSortAdapter();
				sortTimeSelected.setBackgroundResource(R.color.ycitem_title_bg);
				sortSoldSelected.setBackgroundResource(android.R.color.transparent);
				sortPriceSelected.setBackgroundResource(android.R.color.transparent);
				category_selected.setBackgroundResource(android.R.color.transparent);
				coupon_selected.setBackgroundResource(android.R.color.transparent);
				break;
			case FLAG_CATEGORY:
				refreshSortAdapter();
				sortTimeSelected.setBackgroundResource(android.R.color.transparent);
				sortSoldSelected.setBackgroundResource(android.R.color.transparent);
				sortPriceSelected.setBackgroundResource(android.R.color.transparent);
				category_selected.setBackgroundResource(R.color.ycitem_title_bg);
				coupon_selected.setBackgroundResource(android.R.color.transparent);
				break;
			case FLAG_COUPON:
				getCoupons();
				sortTimeSelected.setBackgroundResource(android.R.color.transparent);
				sortSoldSelected.setBackgroundResource(android.R.color.transparent);
				sortPriceSelected.setBackgroundResource(android.R.color.transparent);
				category_selected.setBackgroundResource(android.R.color.transparent);
				coupon_selected.setBackgroundResource(R.color.ycitem_title_bg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts a fresh first page for the current tab: clears the rows, shows the item list, hides
	 * coupons and sets the footer to loading, so stale rows are not visible while waiting.
	 */
	private void refreshSortAdapter() {
		loadMoreView.setTag(Constant.STATE_LOADING);
		Utils.setLoadMoreViewState(loadMoreView);
		itemsSortAdapter.clearNow();
		ycItemListView.setAdapter(itemsSortAdapter);
		ycItemListView.setVisibility(View.VISIBLE);
		ycCouponListView.setVisibility(View.GONE);
		itemsSortAdapter.notifyDataSetChanged();
		// Price and sold send their sort key, time sends none, and category sends only the chosen
		// category id.
		switch (typeNow) {
		case FLAG_SORT_PRICE:
			pageSort=1;
			YCQuery.getInstance().getItemService()
					.searchItems("price", null, pageSort, new GetSortItemsCallback(this, false));
			break;
		case FLAG_SORT_SOLD:
			pageSort=1;
			YCQuery.getInstance().getItemService()
					.searchItems("sold", null, pageSort, new GetSortItemsCallback(this, false));
			break;
		case FLAG_SORT_TIME:
			pageSort=1;
			YCQuery.getInstance().getItemService()
					.searchItems(null, null, pageSort, new GetSortItemsCallback(this, false));
			break;
		case FLAG_CATEGORY:
			System.out.println(category_id+"----");
			pageSort=1;
			// Uses the searchItems overload that takes no page number, although pageSort is still
			// reset to 1 for later load-more clicks.
			YCQuery.getInstance().getItemService()
					.searchItems(null, String.valueOf(category_id), new GetSortItemsCallback(this, false));
			break;
		default:
			break;
		}
	}

	/**
	 * Goes one level down the category tree: if the tapped category has children they replace the
	 * adapter's contents, and if it is a leaf its items are loaded instead.
	 */
	private void getChildCategories(long id) {
		List<Category> chidren = new ArrayList<Category>();
		for (int i = 0; i < categories.size(); i++) {
			System.out.println("执行这里1");
			if (id == categories.get(i).getParentId()) {
				chidren.add(categories.get(i));
			}
		}
		// With no child found, the tapped id is treated as a leaf and its items are listed.
		if (chidren == null || chidren.size() <= 0) {
			System.out.println("执行这里3");
			switchItemListTCategory(id);
		}else{
			System.out.println("执行这里2");
			categoryAdapter.clear();
			categoryAdapter.addAll(chidren);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the category in category_id, where refreshSortAdapter and the load-more click read
	 * it, then opens the category tab.
	 */
	public void switchItemListTCategory(long categoryId) {
		category_id = categoryId;
		// Each pick reloads, even when the category view is already the selected one.
		typeNow = -1;
		switchView(FLAG_CATEGORY);
	}

	/**
	 * Shows the item list and asks for the whole category list; GetCategoriesCallback keeps the
	 * full list and shows its top level.
	 */
	private void getCategories() {
		ycItemListView.setVisibility(View.VISIBLE);
		ycCouponListView.setVisibility(View.GONE);
		YCQuery.getInstance().getItemService()
				.getCategories(new GetCategoriesCallback(this));
	}

	/**
	 * Swaps the visible list to coupons and sets the mode to 2, so pull-down and item clicks on
	 * the main list then act on coupons.
	 */
	private void getCoupons() {
		ycItemListView.setVisibility(View.GONE);
		ycCouponListView.setVisibility(View.VISIBLE);
		categoryType = 2;
		YCQuery.getInstance()
				.getCouponService()
				.getCouponsList(new GetCouponsCallback(this));
	}

	/**
	 * Stores the full category list for later tree walks and fills the category adapter with only
	 * the top-level entries.
	 */
	static class GetCategoriesCallback extends BaseCallback<List<Category>> {
		private WeakReference<YCItemsListFragment> mFragment;

		public GetCategoriesCallback(YCItemsListFragment fragment) {
			mFragment = new WeakReference<YCItemsListFragment>(fragment);
		}

		@Override
		public void success(List<Category> result) {
			YCItemsListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.categories.clear();
			fragment.categories.addAll(result);
			List<Category> chidren = new ArrayList<Category>();
			for (int i = 0; i < fragment.categories.size(); i++) {
				// A parent id of 0 marks a root category; deeper levels are picked later by
				// getChildCategories.
				if (0L == fragment.categories.get(i).getParentId()) {
					chidren.add(fragment.categories.get(i));
				}
			}
			fragment.categoryAdapter.clear();
			fragment.categoryAdapter.addAll(chidren);
			fragment.categoryAdapter.notifyDataSetChanged();
		}

		@Override
		public void failure(RestError error) {
		}
	}

	/**
	 * Pairs a flat list into rows of two for the two-column adapter; for 5 items, row is 2.5, so 3
	 * rows are built: items 0–1, 2–3 and 4 alone. An empty list gives no rows, and the list must
	 * not be null.
	 */
	static List<List<YCItemSearch>> convertData(List<YCItemSearch> list) {
		List<List<YCItemSearch>> convertList = new ArrayList<List<YCItemSearch>>();
		List<YCItemSearch> temp = null;
		double row = ((double) list.size()) / 2;
		int size = list.size();
		int convertedSize = (int) Math.ceil(row);
		int j = 0;

		for (int i = 0; i < convertedSize; i++) {
			temp = new ArrayList<YCItemSearch>(2);
			// The end index is clamped to size, so only the last row can hold a single item.
			temp.addAll(list.subList(j, (j + 2) < size ? j + 2 : size));
			convertList.add(temp);
			j = j + 2;
		}
		return convertList;
	}

	/**
	 * Handles a page of sorted or category items; more marks a load-more request, which changes
	 * how a failure is undone.
	 */
	static class GetSortItemsCallback extends BaseCallback<List<YCItemSearch>> {
		private boolean more = false;
		private final WeakReference<YCItemsListFragment> mFragment;

		public GetSortItemsCallback(YCItemsListFragment fragment, boolean more) {
			mFragment = new WeakReference<YCItemsListFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(List<YCItemSearch> response) {
			YCItemsListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Rows are appended, not replaced: refreshSortAdapter has already cleared the adapter
			// for a first page, and later pages add to it.
			List<List<YCItemSearch>> data = convertData(response);
			fragment.itemsSortAdapter.addAll(data);
			fragment.itemsSortAdapter.notifyDataSetChanged();
			// A full page is taken to be 50 items: 50 results leave paging open, while 37 give 19
			// rows and mark the end.
			if (response.size() < 50) {
				fragment.loadMoreView
						.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			} else {
				fragment.loadMoreView
						.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			// A mode of 1, set when browsing the tree, falls back to the default once items
			// arrive, so later taps on the list no longer walk the category tree.
			if (fragment.categoryType == YCItemsListFragment.FLAG_SORT_SOLD) {
				fragment.categoryType = YCItemsListFragment.FLAG_CATEGORY;
			}
			fragment.closeRefreshUpdate(fragment.ycItemPDV);
		}

		@Override
		public void failure(RestError error) {
			YCItemsListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A failed load-more undoes the page step and lets the user tap again; a failed first
			// page marks the end, so the footer offers no further pages.
			if(more){
				fragment.pageSort--;
				fragment.loadMoreView
				.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}else{
				fragment.loadMoreView
				.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			fragment.closeRefreshUpdate(fragment.ycItemPDV);
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Replaces the coupon list with the server's result and stops the coupon pull-down indicator;
	 * a failure only stops the indicator.
	 */
	static class GetCouponsCallback extends BaseCallback<List<Coupon>> {
		private final WeakReference<YCItemsListFragment> mFragment;

		public GetCouponsCallback(YCItemsListFragment fragment) {
			mFragment = new WeakReference<YCItemsListFragment>(fragment);
		}

		@Override
		public void success(List<Coupon> result) {
			YCItemsListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.itemsCouponAdapter.clear();
			fragment.itemsCouponAdapter.addAll(result);
			fragment.itemsCouponAdapter.notifyDataSetChanged();
			fragment.closeRefreshUpdate(fragment.ycCouponPDV);
		}

		@Override
		public void failure(RestError error) {
			YCItemsListFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate(fragment.ycCouponPDV);
		}
	}

	/**
	 * Ends the pull-down animation and stamps the list with the current time in the application's
	 * date format.
	 */
	public void closeRefreshUpdate(PullDownView pullDownView) {
		pullDownView.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}
}
