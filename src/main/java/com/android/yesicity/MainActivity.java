/*
 * Hosts every screen in the main_parents container. The left and right menus are views placed
 * beside that container, hidden by default and shown by visibility. A menu tap goes through
 * switchContent, which empties the back stack and makes a new root fragment. Fragments open
 * further screens with directToFragment, which records each new fragment's opener in parents; the
 * onRefresh* calls use that map. The dialog methods show CustomDialogFragment instances under
 * fixed tags and pass the user's choice back to the fragment that asked. showTitle ties the hub
 * title bar to the root's type and an empty stack.
 */
package com.android.yesicity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.fragment.AfterFoodOrderFragment;
import com.android.yesicity.fragment.ArtMenuFragment;
import com.android.yesicity.fragment.CategoryFragment;
import com.android.yesicity.fragment.ContactFragment;
import com.android.yesicity.fragment.CustomDialogFragment;
import com.android.yesicity.fragment.DealsListFragment;
import com.android.yesicity.fragment.EventDetailFragment;
import com.android.yesicity.fragment.EventListFragment;
import com.android.yesicity.fragment.FollowersAndFansFragment;
import com.android.yesicity.fragment.FoodOrderFragment;
import com.android.yesicity.fragment.GroupTopicDetailFragment;
import com.android.yesicity.fragment.GroupTopicsFragment;
import com.android.yesicity.fragment.HousesMenuFragment;
import com.android.yesicity.fragment.ItemOrderFragment;
import com.android.yesicity.fragment.ListDialogFragment;
import com.android.yesicity.fragment.MyQRCodeFragment;
import com.android.yesicity.fragment.MailingAddressFragment;
import com.android.yesicity.fragment.MsgListFragment;
import com.android.yesicity.fragment.MyGroupFragment;
import com.android.yesicity.fragment.MyOrderListFragment;
import com.android.yesicity.fragment.NearbyShopListFragment;
import com.android.yesicity.fragment.NotificationListFragment;
import com.android.yesicity.fragment.ReplyDoingFragment;
import com.android.yesicity.fragment.ReserveInfoEditFragment;
import com.android.yesicity.fragment.ReserveInfoFragment2;
import com.android.yesicity.fragment.SearchFragment;
import com.android.yesicity.fragment.SettingFragment;
import com.android.yesicity.fragment.ShopDetailFragment;
import com.android.yesicity.fragment.ShopListFragment;
import com.android.yesicity.fragment.TimelineFragment;
import com.android.yesicity.fragment.UserInfoEditFragment;
import com.android.yesicity.fragment.UserInfoFragment;
import com.android.yesicity.fragment.VideoCategoryListFragment;
import com.android.yesicity.fragment.YCItemsListFragment;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.IPhotoUploader;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Account;
import com.android.yesicity.zxing.QRScanActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The hub: one fragment container with the left menu (sections) and the right menu (the user's
 * own pages). Fragments talk to it through ITalkToActivity.
 */
public class MainActivity extends AbActivity implements ITalkToActivity, View.OnClickListener {

	/**
	 * Hidden by default; openMenu shows it, and switchContent and onBackPressed hide it again.
	 */
	private View leftMenu;
	private View rightMenu;
	/** The hub's own title bar, for the menu screens that have no button back to a menu. */
	private View titleLayout;
	/**
	 * The bottom fragment set by switchContent. showTitle, searchGroupByid and
	 * switchItemListTCategory look at its type.
	 */
	private Fragment rootFragment;
	/** Which fragment opened which, for the onRefresh* calls. */
	private final Map<Fragment, Fragment> parents = new HashMap<Fragment, Fragment>();

	/**
	 * Every id here must exist in main_left_layout: findViewById would return null and
	 * setOnClickListener would throw during onCreate.
	 */
	private static final int[] LEFT_ENTRIES = { R.id.feed_layout, R.id.shop_layout, R.id.trade_food,
			R.id.trade_cafe, R.id.trade_fast, R.id.trade_ktv, R.id.trade_movie, R.id.trade_more,
			R.id.product_layout, R.id.event_layout, R.id.group_layout, R.id.deals_layout,
			R.id.art_layout, R.id.houses_layout, R.id.video_layout, R.id.nearby_shop, R.id.txt_qrcode };
	/**
	 * Same rule for main_right_layout; each row's click goes to onClick.
	 */
	private static final int[] RIGHT_ENTRIES = { R.id.avatar_top_part, R.id.follow_layout,
			R.id.fan_layout, R.id.msg_relativelayout, R.id.notification_relativelayout,
			R.id.myorder_relativelayout, R.id.my_tem_order_relativelayout,
			R.id.mymailingaddress_relativelayout, R.id.search_firend_relativelayout,
			R.id.add_contact_relativelayout, R.id.setting_relativelayout, R.id.myqrcode_relativelayout };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar().setVisibility(View.GONE);
		setAbContentView(R.layout.activity_main);
		// The menus are attached to the fragment container's grandparent, beside the content
		// rather than inside main_parents.
		ViewGroup root = (ViewGroup) findViewById(R.id.main_parents).getParent().getParent();
		titleLayout = findViewById(R.id.title_layout);
		findViewById(R.id.nav_img1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMenu();
			}
		});
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// The hub title can show only while no screen sits above the root.
				showTitle(getSupportFragmentManager().getBackStackEntryCount() == 0);
			}
		});
		// Inflated with attachToRoot false so the layout params suit root; they are added
		// explicitly on the next lines.
		leftMenu = getLayoutInflater().inflate(R.layout.main_left_layout, root, false);
		rightMenu = getLayoutInflater().inflate(R.layout.main_right_layout, root, false);
		root.addView(leftMenu);
		root.addView(rightMenu);
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		for (int id : LEFT_ENTRIES) {
			leftMenu.findViewById(id).setOnClickListener(this);
		}
		for (int id : RIGHT_ENTRIES) {
			rightMenu.findViewById(id).setOnClickListener(this);
		}
		// On a restore the FragmentManager brings back its own fragments, so a new root is added
		// only on a fresh start.
		if (savedInstanceState == null) {
			switchContent(firstFragment());
		}
	}

	/** The screen shown on start. */
	protected Fragment firstFragment() {
		// Subclasses override this, as ConfirmSeatOrderActivity does to start on an order screen.
		return new TimelineFragment();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Fragment fragment = null;
		// Set on the fragment only when something was put in, so fragments opened without extras
		// get no arguments at all.
		Bundle args = new Bundle();
		if (id == R.id.feed_layout) {
			fragment = new TimelineFragment();
		} else if (id == R.id.shop_layout) {
			fragment = new ShopListFragment();
		} else if (id == R.id.trade_more) {
			fragment = new CategoryFragment();
		} else if (id == R.id.product_layout) {
			fragment = new YCItemsListFragment();
		} else if (id == R.id.event_layout) {
			fragment = new EventListFragment();
		} else if (id == R.id.group_layout) {
			fragment = new MyGroupFragment();
		} else if (id == R.id.deals_layout) {
			fragment = new DealsListFragment();
		} else if (id == R.id.art_layout) {
			fragment = new ArtMenuFragment();
		} else if (id == R.id.houses_layout) {
			fragment = new HousesMenuFragment();
		} else if (id == R.id.video_layout) {
			fragment = new VideoCategoryListFragment();
		} else if (id == R.id.nearby_shop) {
			fragment = new NearbyShopListFragment();
		} else if (id == R.id.avatar_top_part) {
			fragment = new UserInfoFragment();
		} else if (id == R.id.follow_layout || id == R.id.fan_layout) {
			fragment = new FollowersAndFansFragment();
			args.putInt(Constant.TYPE, id == R.id.follow_layout ? FollowersAndFansFragment.FLAG_FOLLOWERS
					: FollowersAndFansFragment.FLAG_FANS);
		} else if (id == R.id.msg_relativelayout) {
			fragment = new MsgListFragment();
		} else if (id == R.id.notification_relativelayout) {
			fragment = new NotificationListFragment();
		} else if (id == R.id.myorder_relativelayout) {
			fragment = new MyOrderListFragment();
		} else if (id == R.id.my_tem_order_relativelayout) {
			fragment = new ItemOrderFragment();
		} else if (id == R.id.mymailingaddress_relativelayout) {
			fragment = new MailingAddressFragment();
			args.putBoolean(Constant.CHOOSE_MODE, false);
		} else if (id == R.id.search_firend_relativelayout) {
			fragment = new SearchFragment();
		} else if (id == R.id.add_contact_relativelayout) {
			fragment = new ContactFragment();
		} else if (id == R.id.setting_relativelayout) {
			// The settings and my-QR-code rows open dialogs, and txt_qrcode starts an activity.
			// fragment stays null for these three, so no switch happens and the menus stay open.
			new SettingFragment().show(getSupportFragmentManager(), Constant.SETTING_FRAGMENT);
		} else if (id == R.id.txt_qrcode) {
			startActivity(new Intent(this, QRScanActivity.class));
		} else if (id == R.id.myqrcode_relativelayout) {
			new MyQRCodeFragment().show(getSupportFragmentManager(), Constant.MYQRCODE_FRAGMENT);
		} else {
			// The trade rows map by position to a category: trade_food gives 1 and trade_movie
			// gives 5. trade_more is handled above as CategoryFragment.
			int[] trades = { R.id.trade_food, R.id.trade_cafe, R.id.trade_fast, R.id.trade_ktv,
					R.id.trade_movie };
			for (int i = 0; i < trades.length; i++) {
				if (trades[i] == id) {
					fragment = new ShopListFragment();
					args.putInt(Constant.TRADE_CATEGORY_STATE, i + 1);
				}
			}
		}
		if (fragment != null) {
			if (!args.isEmpty()) {
				fragment.setArguments(args);
			}
			switchContent(fragment);
			// For a row layout the title comes from its first child; it is copied only when that
			// child, or the clicked view itself, is a TextView.
			View label = v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v;
			if (label instanceof TextView) {
				((TextView) findViewById(R.id.txt_title)).setText(((TextView) label).getText());
			}
			// switchContent has just emptied the stack, so the root is what is showing.
			showTitle(true);
		}
	}

	private void showTitle(boolean rootShown) {
		// Only these root types get the hub's title bar; any other root gets none from here.
		boolean titled = rootFragment instanceof ContactFragment || rootFragment instanceof SearchFragment
				|| rootFragment instanceof ItemOrderFragment || rootFragment instanceof DealsListFragment
				|| rootFragment instanceof VideoCategoryListFragment || rootFragment instanceof UserInfoFragment
				|| rootFragment instanceof FollowersAndFansFragment || rootFragment instanceof MailingAddressFragment;
		// Visible only when both hold: no screen sits above the root, and the root's type is in
		// the list above.
		titleLayout.setVisibility(rootShown && titled ? View.VISIBLE : View.GONE);
	}

	/** Replaces the whole stack with a menu's screen. */
	private void switchContent(Fragment fragment) {
		leftMenu.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		FragmentManager fm = getSupportFragmentManager();
		// Pops inclusively back to the entry named FIRST_STACK_STATE, immediately and without
		// animation, before the new root replaces the content.
		if (fm.getBackStackEntryCount() > 0) {
			popStackWithoutAnimation(Constant.FIRST_STACK_STATE);
		}
		// Cleared with the stack, so no stale opener is refreshed later.
		parents.clear();
		rootFragment = fragment;
		// No back-stack entry is added, so back on a root screen with both menus closed leaves the
		// activity through super.onBackPressed.
		fm.beginTransaction().replace(R.id.main_parents, fragment).commit();
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open menu and does nothing else.
		if (leftMenu.getVisibility() == View.VISIBLE || rightMenu.getVisibility() == View.VISIBLE) {
			leftMenu.setVisibility(View.GONE);
			rightMenu.setVisibility(View.GONE);
			return;
		}
		Fragment top = getSupportFragmentManager().findFragmentById(R.id.main_parents);
		// These three screens get the first chance at back; one that returns true has consumed the
		// press and nothing is popped.
		if ((top instanceof FoodOrderFragment && ((FoodOrderFragment) top).onBackPressed())
				|| (top instanceof ReplyDoingFragment && ((ReplyDoingFragment) top).onBackPressed())
				|| (top instanceof EventDetailFragment && ((EventDetailFragment) top).onBackPressed())) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Fragment top = getSupportFragmentManager().findFragmentById(R.id.main_parents);
		// On the food order screen the menu key opens its choice dialog instead of the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && top instanceof FoodOrderFragment) {
			onClickFoodOrderLabel(top);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests started through the activity itself (not a fragment) go to the screen on top.
		Fragment top = getSupportFragmentManager().findFragmentById(R.id.main_parents);
		// The support library puts a fragment's request index into the upper 16 bits, and super
		// already routes those. For example, requestCode 5 shifts to 0 and is forwarded, while a
		// fragment's code such as (1 << 16) | 5 is left alone.
		if ((requestCode >> 16) == 0 && top != null) {
			top.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onNavBackClick() {
		// The keyboard is hidden first so it does not stay up over the screen being left.
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// A menu's own screen: its back button leads to the menus.
			openMenu();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onRightNavBackClick() {
		// Every opening of the right menu reloads its counts.
		rightMenu.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	public void openMenu() {
		// Only the left menu is shown; the right menu's visibility is left as it is.
		leftMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void directToFragment(Fragment from, Fragment to) {
		directToFragment(from, to, null);
	}

	@Override
	public void directToFragment(Fragment from, Fragment to, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		// The opener is hidden, not removed, so its view and state survive until back reveals it.
		// The isAdded check skips openers no longer in the manager.
		if (from != null && from.isAdded()) {
			ft.hide(from);
		}
		// Added over the hidden opener inside the same container; the custom animations slide it
		// in and reverse on pop.
		ft.add(R.id.main_parents, to, tag);
		Utils.addBackStack(fm, ft, tag);
		ft.commit();
		// from may be null. Entries stay in the map until the next switchContent clears it.
		parents.put(to, from);
	}

	@Override
	public void backToState(String tag) {
		// Pops every entry down to and including the one named tag.
		getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void popStackWithoutAnimation() {
		// The pop must be immediate: the flag is cleared on the next line, and a deferred pop
		// would run after that, with animations.
		Utils.sDisableFragmentAnimations = true;
		getSupportFragmentManager().popBackStackImmediate();
		Utils.sDisableFragmentAnimations = false;
	}

	private void popStackWithoutAnimation(String tag) {
		Utils.sDisableFragmentAnimations = true;
		getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Utils.sDisableFragmentAnimations = false;
	}

	public void searchGroupByid(long id, String query, String title) {
		// Ignored unless the current root is a MyGroupFragment; switchItemListTCategory below
		// follows the same rule.
		if (rootFragment instanceof MyGroupFragment) {
			((MyGroupFragment) rootFragment).searchGroupByid(id, query, title);
		}
	}

	public void switchItemListTCategory(long categoryId) {
		if (rootFragment instanceof YCItemsListFragment) {
			((YCItemsListFragment) rootFragment).switchItemListTCategory(categoryId);
		}
	}

	// ---- refreshing the screen that opened the caller ----

	@Override
	public void onRefreshShopDetail(Fragment fragment) {
		// Only the direct opener is checked; if the caller was opened by anything else, nothing is
		// refreshed. The other single-level onRefresh* methods work the same way.
		if (parents.get(fragment) instanceof ShopDetailFragment) {
			((ShopDetailFragment) parents.get(fragment)).refresh();
		}
	}

	@Override
	public void onRefreshReplyDoing(Fragment fragment) {
		if (parents.get(fragment) instanceof ReplyDoingFragment) {
			((ReplyDoingFragment) parents.get(fragment)).refresh();
		}
	}

	@Override
	public void onRefreshGroupTopicDetail(Fragment fragment) {
		if (parents.get(fragment) instanceof GroupTopicDetailFragment) {
			((GroupTopicDetailFragment) parents.get(fragment)).refresh();
		}
	}

	@Override
	public void onRefreshTopics(Fragment fragment) {
		if (parents.get(fragment) instanceof GroupTopicsFragment) {
			((GroupTopicsFragment) parents.get(fragment)).refresh();
		}
	}

	@Override
	public void onRefreshEventDetail(Fragment fragment) {
		if (parents.get(fragment) instanceof EventDetailFragment) {
			((EventDetailFragment) parents.get(fragment)).refresh();
		}
	}

	@Override
	public void onRefreshMsgList(Fragment fragment) {
		// The conversation list may be further up: a followed user's list or a conversation view.
		for (Fragment f = parents.get(fragment); f != null; f = parents.get(f)) {
			if (f instanceof MsgListFragment) {
				((MsgListFragment) f).refreshMsgList();
			}
		}
	}

	@Override
	public void onRefreshAddressList(Fragment fragment) {
		if (parents.get(fragment) instanceof MailingAddressFragment) {
			((MailingAddressFragment) parents.get(fragment)).refresh();
		}
	}

	@Override
	public void onRefreshTimeline(Fragment fragment) {
		if (parents.get(fragment) instanceof TimelineFragment) {
			((TimelineFragment) parents.get(fragment)).refresh();
		}
	}

	// ---- dialogs ----

	private void showCustomDialog(int type, Fragment fragment, String tag) {
		// The tag names the dialog in the FragmentManager so dismissCustomDialog can find it
		// again.
		CustomDialogFragment.newInstance(type, fragment).show(getSupportFragmentManager(), tag);
	}

	private void dismissCustomDialog(String tag) {
		Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
		// A tag with no dialog showing is ignored.
		if (dialog != null) {
			((DialogFragment) dialog).dismiss();
		}
	}

	@Override
	public void onClickReserveTableDateLabel(Fragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_RESERVE_TABLE_DATE_CHOOSE, fragment,
				Constant.RESERVE_TABLE_DATE_FRAGMENT);
	}

	@Override
	public void onClickReserveTableTimeLabel(Fragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_RESERVE_TABLE_TIME_CHOOSE, fragment,
				Constant.RESERVE_TABLE_TIME_FRAGMENT);
	}

	@Override
	public void onClickFoodOrderLabel(Fragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_FOOD_ORDER_CHOOSE, fragment,
				Constant.FOOD_ORDER_DIALOG_FRAGMENT);
	}

	@Override
	public void onClickAfterFoodOrderLabel(Fragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_AFTER_FOOD_ORDER_CHOOSE, fragment,
				Constant.AFTER_FOOD_ORDER_DIALOG_FRAGMENT);
	}

	@Override
	public void onClickSexLabel(Fragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_SEX_CHOOSE, fragment, Constant.SEX_DIALOG_FRAGMENT);
	}

	@Override
	public void onClickCityLabel(Fragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_CITY_CHOOSE, fragment, Constant.CITY_DIALOG_FRAGMENT);
	}

	public void onClickUnjoin(GroupTopicsFragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_UNJOIN_GROUP, fragment,
				Constant.UNJOIN_GROUP_DIALOG_FRAGMENT);
	}

	public void showMyEventDialog(EventListFragment fragment) {
		showCustomDialog(CustomDialogFragment.TYPE_MY_EVENT, fragment, Constant.EVENT_FRAGMENT);
	}

	@Override
	public void showImagePickerDialog(Fragment fragment, boolean hasPhoto) {
		// hasPhoto selects TYPE_CHOOSE_IMAGE_PICKER_DELETED instead of the plain picker type.
		showCustomDialog(hasPhoto ? CustomDialogFragment.TYPE_CHOOSE_IMAGE_PICKER_DELETED
				: CustomDialogFragment.TYPE_CHOOSE_IMAGE_PICKER, fragment,
				Constant.IMAGE_PICKER_DIALOG_FRAGMENT);
	}

	@Override
	public void showLoadingDialog() {
		// Passed no fragment, since the loading dialog reports no choice back; the same holds for
		// the uploading dialog.
		showCustomDialog(CustomDialogFragment.TYPE_LOADING, null, Constant.LOADING_DIALOG_FRAGMENT);
	}

	@Override
	public void removeLoadingDialog() {
		dismissCustomDialog(Constant.LOADING_DIALOG_FRAGMENT);
	}

	@Override
	public void showUpdateingDialog() {
		showCustomDialog(CustomDialogFragment.TYPE_UPLOADING, null, Constant.UPDATING_DIALOG_FRAGMENT);
	}

	@Override
	public void removeUpdateDialog() {
		dismissCustomDialog(Constant.UPDATING_DIALOG_FRAGMENT);
	}

	@Override
	public void onReserveTableDateChooseConfirmClick(Fragment fragment, String date) {
		// Any fragment that is not a ReserveInfoFragment2 is cast to ReserveInfoEditFragment, so
		// only these two types may open the reserve-table date dialog. The same rule holds for the
		// time dialog below.
		if (fragment instanceof ReserveInfoFragment2) {
			((ReserveInfoFragment2) fragment).setReserveTableDate(date);
		} else {
			((ReserveInfoEditFragment) fragment).setReserveTableDate(date);
		}
	}

	@Override
	public void onReserveTableTimeChooseConfirmClick(Fragment fragment, String time) {
		if (fragment instanceof ReserveInfoFragment2) {
			((ReserveInfoFragment2) fragment).setReserveTableTime(time);
		} else {
			((ReserveInfoEditFragment) fragment).setReserveTableTime(time);
		}
	}

	@Override
	public void onFoodOrderChooseConfirmClick(FoodOrderFragment fragment, int foodOrderId) {
		fragment.selectMoreMenu(foodOrderId);
	}

	@Override
	public void onAfterFoodOrderChooseConfirmClick(AfterFoodOrderFragment fragment, int afterFoodOrderId) {
		fragment.selectMoreMenu(afterFoodOrderId);
	}

	@Override
	public void onSexChooseConfirmClick(UserInfoEditFragment fragment, String sex) {
		fragment.setSexLabel(sex);
	}

	@Override
	public void onCityChooseConfirmClick(UserInfoEditFragment fragment, String cityName) {
		fragment.setCityLabel(cityName);
	}

	@Override
	public void onUnjoinConfirm(GroupTopicsFragment fragment) {
		fragment.quitGroup();
	}

	@Override
	public void onMyEventChooseClick(EventListFragment fragment, int eventId) {
		fragment.doMyEventChosen(eventId);
	}

	@Override
	public void onImagePickerChooseConfirm(IPhotoUploader uploader, int code) {
		uploader.confirmImagePicker(code);
	}

	public void showShareDialog(String title, String url, String cover) {
		// The item order is the order shown in the share dialog.
		String[] items = { getString(R.string.share_to_weibo), getString(R.string.share_to_wechat_circle),
				getString(R.string.share_to_wechat_friend), getString(R.string.share_to_yescity) };
		ListDialogFragment.getInstance(getString(R.string.share_to), items, title, url, cover, this)
				.show(getSupportFragmentManager(), "share_dialog_fragment");
	}

	// ---- the right menu's counts and the location ----

	/** Reloads the follow, fan and unread counts of the right menu. */
	public void refresh() {
		// Token and user id come from the application instance; the answer arrives in MeCallback.
		YesicityApplication app = YesicityApplication.getInstance();
		YCQuery.getInstance().getUserService().getMeAsync(app.getAccessToken(), app.getUserId(),
				new MeCallback(this));
	}

	public double getLon() {
		Location location = lastLocation();
		// Returns 0 when no location is known, so callers receive (0, 0) for an unknown place.
		return location == null ? 0 : location.getLongitude();
	}

	public double getLat() {
		Location location = lastLocation();
		return location == null ? 0 : location.getLatitude();
	}

	private Location lastLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only cached fixes are read, and no new fix is requested. A GPS fix is preferred, and the
		// network provider's fix is used when GPS has none.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	static class MeCallback extends BaseCallback<Account> {
		/**
		 * A weak reference, so a pending request does not keep the activity alive.
		 */
		private final WeakReference<MainActivity> mActivity;

		MeCallback(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void success(Account account) {
			// Writes the four counters from the Account into the right menu's labels.
			View menu = mActivity.get().rightMenu;
			((TextView) menu.findViewById(R.id.follow_num)).setText(String.valueOf(account.getFollowingCount()));
			((TextView) menu.findViewById(R.id.fan_num)).setText(String.valueOf(account.getFollowersCount()));
			((TextView) menu.findViewById(R.id.msg_unread_num)).setText(String.valueOf(account.getUnreadMessagesCount()));
			((TextView) menu.findViewById(R.id.notification_unread_num)).setText(String.valueOf(account.getUnreadNotificationsCount()));
		}

		@Override
		public void failure(RestError error) {
			// A failed reload only shows the error text; the counters keep their old values.
			mActivity.get().showToast(error.getErrorDescription());
		}
	}
}
