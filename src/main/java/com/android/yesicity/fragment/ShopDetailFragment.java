/*
 * Shows one shop's details in a list header above a paged list of its comments. It starts from
 * whatever the caller passed under "shop": a full Shop, a ShopSearch summary, or a bare Long id.
 * onCreateView builds the views once, paints what the argument already holds through refreshView,
 * then fires getShop and getComment. The callbacks write their results back into the fragment's
 * shop, ycItems, comment adapter and page fields. Once GetShopCallback succeeds, shop holds the
 * fetched Shop and later requests and header actions use it. Pull-to-refresh and refresh reset
 * page to 1 and repeat both requests, while the footer view pages forward one page at a time.
 */
package com.android.yesicity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.VenueMapActivity;
import com.android.yesicity.adapter.CommentAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.PageCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Comment;
import com.android.yesicity.model.Page;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.ShopDetail;
import com.android.yesicity.model.ShopSearch;
import com.android.yesicity.model.YCItem;
import com.android.yesicity.widget.PullDownView;
import com.android.yesicity.widget.PullDownView.UpdateHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.utils.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShopDetailFragment extends BaseFragment implements OnClickListener{
	/**
	 * onCreate fills just one of these three from the argument; shop is then overwritten by each
	 * successful shop fetch.
	 */
	private Shop shop;
	private ShopSearch shopSearch;
	private long shopId;

	private TextView titleTextView;
	private ImageView navBackImageView;
	private View shareview;
	
	private int screenWidth;
	private View view;
	private TextView sendcommentTextView;
	private TextView commentTextView;
	private TextView shareTextView;
	private View headerView;
	
	private TextView nameTextView;
	private TextView addressTextView;
	private ImageView coverImageView;
	
	private TextView vanueAddressTextView;
	private TextView vanueNearbyVanuesTextView;
	private TextView vanueOthersTextView;
	private TextView vanuePhoneTextView;
	private TextView vanueProductsTextView;
	private View descriptionTitle;
	private TextView vanueBookTextView;
	private TextView wantWaimaiText;
	
	/**
	 * One-based comment page last requested; the footer increments it before a request and
	 * GetCommentsCallback steps it back when that request fails.
	 */
	private int page = 1;
	private PullDownView shopCommentPDV;
	private ListView shopCommentList;
	private View loadMoreView;
	private CommentAdapter commentAdapter;
	private View vanueAddressLayout;
	private View vanuePhoneLayout;
	private TextView showAllItems;
	/**
	 * Filled by GetShopItemsCallback and stays null until a fetched shop reports that it has
	 * items.
	 */
	private List<YCItem> ycItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		screenWidth = Utils.getDisplayWidth(getActivity());
		// Callers must supply arguments with a "shop" entry; anything that is neither a Shop nor a
		// ShopSearch is unboxed as a Long, so in that case it has to be a non-null Long id.
		if(getArguments().getSerializable("shop") instanceof Shop)
			shop = (Shop) getArguments().getSerializable("shop");
		else if(getArguments().getSerializable("shop") instanceof ShopSearch)
			shopSearch = (ShopSearch) getArguments().getSerializable("shop");
		else
			shopId = (Long)getArguments().getSerializable("shop");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field so the header, list and adapter survive later
		// onCreateView calls; the else branch detaches the kept view from its old parent, because
		// a view can belong to only one parent.
		if(view == null){
			view = inflater.inflate(R.layout.shop_detail, container, false);
			titleTextView = (TextView)view.findViewById(R.id.shop_title);
			commentTextView = (TextView)view.findViewById(R.id.comment_textview);
			commentTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyShopFragment replyShopFragment = new ReplyShopFragment();
					Bundle bundle = new Bundle();
					// Before the first fetch succeeds, shop is set only for Shop arguments, so a
					// ShopSearch argument or the bare id supplies the id here.
					if(shop != null)
						bundle.putLong("id", shop.getId());
					else
						bundle.putLong("id", shopSearch != null ? shopSearch.getId() : shopId);
					replyShopFragment.setArguments(bundle);
					((ITalkToActivity)getActivity()).directToFragment(ShopDetailFragment.this, replyShopFragment);
				}
			});
			shareTextView = (TextView)view.findViewById(R.id.share_textview);
			shareTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sharing needs a Shop's name, id and cover, so the tap does nothing while
					// shop is null, as it is for ShopSearch or id arguments before the first fetch
					// succeeds.
					if(shop == null)
						return;
					((MainActivity)getActivity()).showShareDialog((shop.getName() == null)?"":shop.getName(),
							"http://www.cityguide.example//shops/"+shop.getId(), shop.getCoverUrl());
				}
			});
			shareview = view.findViewById(R.id.share);
			shareview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The whole share area forwards to the share text view, so both go through the
					// same null check.
					shareTextView.performClick();
				}
			});
			navBackImageView = (ImageView)view.findViewById(R.id.nav_back);
			navBackImageView.setOnClickListener(this);
			// Inflated without a parent because addHeaderView attaches it below; initHeaderView
			// must wire its views before refreshView writes to them.
			headerView = inflater.inflate(R.layout.shop_detail_header, null);
			initHeaderView(headerView);
			
			shopCommentPDV = (PullDownView)view.findViewById(R.id.shop_comment_pd_list);
			
			shopCommentPDV.setUpdateHandle(new UpdateHandle() {
				@Override
				public void onUpdate() {
					// Resetting page makes getComment build its callback with more set to false,
					// so the adapter is cleared rather than appended to.
					page = 1;
					getShop();
					getComment();
				}
			});
			
			shopCommentPDV.setUpdateDate(YesicityApplication.getFormatter().format(
					System.currentTimeMillis()));
			shopCommentList = (ListView)view.findViewById(R.id.shop_comment_list);
			shopCommentList.setDivider(null);
			shopCommentList.addHeaderView(headerView);
			
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			loadMoreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds a Constant load state and is set during view creation. Only
					// STATE_CANLOADMORE starts a request, and switching to STATE_LOADING first
					// keeps repeated taps from requesting the same page twice.
					int state = (Integer)v.getTag();
					if(state == Constant.STATE_CANLOADMORE){
						loadMoreView.setTag(Constant.STATE_LOADING);
						Utils.setLoadMoreViewState(loadMoreView);
						// Example: with page 1 loaded, a tap sets page to 2 and getComment passes
						// more as true, so the callback appends the new comments.
						page++;
						getComment();
					}
				}
			});
			shopCommentList.addFooterView(loadMoreView);   
			
			commentAdapter = new CommentAdapter(getActivity());
			shopCommentList.setAdapter(commentAdapter);
			
			// Starts in the loading state, so footer taps before the first comment page arrives
			// are ignored.
			loadMoreView.setTag(Constant.STATE_LOADING);
			Utils.setLoadMoreViewState(loadMoreView);
			
			// Paints whatever the argument already holds before the network results arrive; a bare
			// id leaves the header blank until then.
			refreshView();
			getShop();
			getComment();
			
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
		}
		return view;
	}
	
	/**
	 * Public counterpart of the pull-to-refresh handler: it goes back to page 1 and repeats both
	 * requests.
	 */
	public void refresh(){
		page = 1;
		getShop();
		getComment();
	}
	
	/**
	 * 获取商店信息
	 */
	public void getShop(){
		// The id comes from the first non-null source in the order shop, shopSearch, shopId, which
		// is the same order the header actions use.
		if(shop != null){
			YCQuery.getInstance().getShopService().getShop(shop.getId(), new GetShopCallback(this));
		}else if(shopSearch != null){
			YCQuery.getInstance().getShopService().getShop(shopSearch.getId(), new GetShopCallback(this));
		}else{
			YCQuery.getInstance().getShopService().getShop(shopId, new GetShopCallback(this));
		}
	}
	
	/**
	 * 获取商店评论信息
	 */
	private void getComment(){
		if(shop != null){
			// page > 1 marks the request as a continuation; for page 1 the callback replaces the
			// adapter contents.
			YCQuery.getInstance().getShopService().getShopComments(shop.getId(), page, new GetCommentsCallback(this,page > 1));
		}else if(shopSearch != null){
			YCQuery.getInstance().getShopService().getShopComments(shopSearch.getId(), page, new GetCommentsCallback(this,page > 1));
		}else{
			YCQuery.getInstance().getShopService().getShopComments(shopId, page, new GetCommentsCallback(this,page > 1));
		}
	}
	
	private void initHeaderView(View headerView) {
		nameTextView = (TextView)headerView.findViewById(R.id.name_text);
		addressTextView = (TextView)headerView.findViewById(R.id.address_text);
		coverImageView = (ImageView)headerView.findViewById(R.id.cover);
		vanueAddressTextView = (TextView)headerView.findViewById(R.id.vanue_address);
		vanueNearbyVanuesTextView = (TextView)headerView.findViewById(R.id.vanue_nearbyvanues);
		vanueNearbyVanuesTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NearByOneShopListFragment nearByOneShopListFragment = new NearByOneShopListFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", shop);
				nearByOneShopListFragment.setArguments(bundle);
				((ITalkToActivity)getActivity()).directToFragment(ShopDetailFragment.this, nearByOneShopListFragment);
			}
		});
		vanueOthersTextView = (TextView)headerView.findViewById(R.id.vanue_others);
		vanueOthersTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reservation info is given the whole Shop object, so the tap is ignored until one
				// is available.
				if(shop == null)
					return;
				ReserveInfoFragment1 wizard = new ReserveInfoFragment1();
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", shop);
				wizard.setArguments(bundle);
				((ITalkToActivity)getActivity()).directToFragment(ShopDetailFragment.this, wizard);
			}
		});
		vanuePhoneTextView = (TextView)headerView.findViewById(R.id.vanue_phone);
		vanueProductsTextView = (TextView)headerView.findViewById(R.id.vanue_products);
		vanueProductsTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ItemsForOneShopFragment itemsForOneShopFragment = new ItemsForOneShopFragment();
				Bundle bundle = new Bundle();
				// Falls back to the ShopSearch id, or the bare id, while no full Shop has been fetched.
				bundle.putLong("id", shop != null ? shop.getId() : shopSearch != null ? shopSearch.getId() : shopId);
				itemsForOneShopFragment.setArguments(bundle);
				((ITalkToActivity)getActivity()).directToFragment(ShopDetailFragment.this, itemsForOneShopFragment);
			}
		});
		vanueBookTextView = (TextView)headerView.findViewById(R.id.vanue_book);
		wantWaimaiText = (TextView)headerView.findViewById(R.id.vanue_waimai);
		wantWaimaiText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shop == null)
					return;
				ReserveInfoEditFragment reserveInfoEditFragment = new ReserveInfoEditFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", shop);
				// Delivery and booking open the same edit fragment with the same tag string; only
				// is_waimai differs, true here and false in the book handler below.
				bundle.putBoolean("is_waimai", true);
				reserveInfoEditFragment.setArguments(bundle);
				((ITalkToActivity)getActivity()).directToFragment(ShopDetailFragment.this, reserveInfoEditFragment, "food_order_start_state");
			}
		});
		vanueBookTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shop == null)
					return;
				ReserveInfoEditFragment reserveInfoEditFragment = new ReserveInfoEditFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", shop);
				bundle.putBoolean("is_waimai", false);
				reserveInfoEditFragment.setArguments(bundle);
				((ITalkToActivity)getActivity()).directToFragment(ShopDetailFragment.this, reserveInfoEditFragment, "food_order_start_state");
			}
		});
			
		vanueAddressLayout = headerView.findViewById(R.id.vanue_address_layout);
		vanueAddressLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shop == null)
					return;
				// The map screen receives the Shop as a serializable extra.
				Intent intent = new Intent(
						getActivity(),
						VenueMapActivity.class);
				intent.putExtra("shop",
						shop);
				getActivity().startActivity(
						intent);
			}
		});
		vanuePhoneLayout = headerView.findViewById(R.id.vanue_phone_layout);
		vanuePhoneLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_CONFIRM_DIAL, ShopDetailFragment.this);
				// The number is read back from the text view, which refreshView fills only when
				// the shop has a phone; otherwise the whole layout is hidden.
				customDialogFragment.setTel(vanuePhoneTextView.getText().toString());
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				customDialogFragment.show(ft, "dial_dialog_fragment");
			}
		});
		descriptionTitle = headerView.findViewById(R.id.description_title);
		descriptionTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shop == null)
					return;
				ShopDescriptionFragment shopDescriptionFragment = new ShopDescriptionFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", shop);
				shopDescriptionFragment.setArguments(bundle);
				((ITalkToActivity)getActivity()).directToFragment(ShopDetailFragment.this, shopDescriptionFragment);
			}
		});
		sendcommentTextView = (TextView)headerView.findViewById(R.id.comment_textview);
		sendcommentTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header's comment entry forwards to the title bar's comment view, so both
				// open the reply screen with the same id fallback.
				commentTextView.performClick();
			}
		});
	}

	private void refreshProductLayout() {
	}
	
	/**
	 * 获取商品信息
	 */
	private void getItems() {
		// Called only from GetShopCallback after it assigns shop, so shop is non-null here. The
		// token and user id come from the inherited shared preferences and default to null and 0.
		YCQuery.getInstance().getShopService().getShopItems(shop.getId(),
				sharedPreferences.getString("access_token", null),
				sharedPreferences.getInt("user_id", 0),
				new GetShopItemsCallback(this));
	}
	
	/**
	 * 刷新界面数据
	 */
	public void refreshView(){
		// A full Shop fills every header field, including the phone and the book and delivery
		// buttons; a ShopSearch fills only the title, name, cover and address.
		if(shop != null){
			titleTextView.setText(shop.getName());
			nameTextView.setText(shop.getName());
			addressTextView.setText(shop.getZone().getName());
			Log.e("tag", shop.getCoverUrl());
			ImageLoader.getInstance().displayImage(shop.getCoverUrl(), coverImageView, YesicityApplication.shopOptions);
			if(TextUtils.isEmpty(shop.getPhone())){
				vanuePhoneLayout.setVisibility(View.GONE);
			}else{
				vanuePhoneLayout.setVisibility(View.VISIBLE);
				vanuePhoneTextView.setText(shop.getPhone());
			}
			
			// The book and delivery buttons need seat ordering to be open and the shop to have
			// seats; if either is false, both are hidden.
			if(shop.isSeatOrderOpened() && shop.isHasSeat()){
				vanueBookTextView.setVisibility(View.VISIBLE);
				wantWaimaiText.setVisibility(View.VISIBLE);
			}else{
				vanueBookTextView.setVisibility(View.GONE);
				wantWaimaiText.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(shop.getAddress())){
				vanueAddressLayout.setVisibility(View.GONE);
			}else{
				vanueAddressLayout.setVisibility(View.VISIBLE);
				vanueAddressTextView.setText(shop.getAddress());
			}

		}else if(shopSearch != null){
			titleTextView.setText(shopSearch.getName());
			nameTextView.setText(shopSearch.getName());
			ImageLoader.getInstance().displayImage(shopSearch.getCoverUrl(), coverImageView, YesicityApplication.shopOptions);
			if(TextUtils.isEmpty(shopSearch.getAddress())){
				vanueAddressLayout.setVisibility(View.GONE);
			}else{
				vanueAddressLayout.setVisibility(View.VISIBLE);
				vanueAddressTextView.setText(shopSearch.getAddress());
			}
		}
	}

	/**
	 * Holds the fragment weakly so a pending request does not keep a closed fragment alive; once
	 * the reference is cleared, the response is dropped.
	 */
	static class GetShopCallback extends BaseCallback<ShopDetail> {

		private final WeakReference<ShopDetailFragment> mFragment;

		public GetShopCallback(ShopDetailFragment fragment) {
			mFragment = new WeakReference<ShopDetailFragment>(fragment);
		}

		@Override
		public void success(ShopDetail shopDetail) {
			ShopDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Replaces whatever the arguments held with the fetched Shop, and later id lookups and
			// header actions use it.
			fragment.shop = shopDetail.getShop().toShop();
			// Items are requested only when the fetched shop reports that it has some.
			if(fragment.shop.isHasItem())
				fragment.getItems();
			fragment.refreshView();
			// The shop and comment callbacks both end the pull-down update, so the indicator
			// closes when whichever of them returns first.
			fragment.closeRefreshUpdate();
		}

		@Override
		public void failure(RestError error) {
			ShopDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
		}
	}

	static class GetShopItemsCallback extends BaseCallback<List<YCItem>> {

		private final WeakReference<ShopDetailFragment> mFragment;

		public GetShopItemsCallback(ShopDetailFragment fragment) {
			mFragment = new WeakReference<ShopDetailFragment>(fragment);
		}

		@Override
		public void success(List<YCItem> response) {
			ShopDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.ycItems = response;
		}

		@Override
		public void failure(RestError error) {
			ShopDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener; other ids fall through.
		switch (v.getId()) {
		case R.id.nav_back:
			((ITalkToActivity)getActivity()).onNavBackClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stamps the current time as the last update and ends the pull-down state; the shop and
	 * comment callbacks call it on both success and failure.
	 */
	public void closeRefreshUpdate(){
		shopCommentPDV.endUpdate(YesicityApplication.getFormatter().format(
				System.currentTimeMillis()));
	}
	
	static class GetCommentsCallback extends PageCallback<Comment> {

		/**
		 * True when this request is for a page after the first; it is fixed at construction from
		 * page > 1.
		 */
		private boolean more = false;
		private final WeakReference<ShopDetailFragment> mFragment;
		public GetCommentsCallback(ShopDetailFragment fragment, boolean more) {
			super(Comment.class);
			mFragment = new WeakReference<ShopDetailFragment>(fragment);
			this.more = more;
		}

		@Override
		public void success(Page<Comment> page) {
			ShopDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// A first-page response replaces the list, and a later page is appended to it.
			if(!more)
				fragment.commentAdapter.clear();
			fragment.commentAdapter.addAll(page.getModelList());
			fragment.commentAdapter.notifyDataSetChanged();
			// Example: totalPages 3 and page 3 gives STATE_NOMORE, while page 2 of 3 leaves the
			// footer tappable; a result reporting zero pages also ends paging.
			if(page.getTotalPages() <= page.getPage()){
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}else{
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			fragment.closeRefreshUpdate();
		}

		@Override
		public void failure(RestError error) {
			ShopDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			fragment.closeRefreshUpdate();
			// A failed later page restores the footer and steps page back, so the next tap retries
			// it. For example, if page 3 fails, page returns to 2 and the next tap requests 3
			// again.
			if(more){
				fragment.loadMoreView.setTag(Constant.STATE_CANLOADMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
				fragment.page--;
			}else{
				fragment.loadMoreView.setTag(Constant.STATE_NOMORE);
				Utils.setLoadMoreViewState(fragment.loadMoreView);
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
