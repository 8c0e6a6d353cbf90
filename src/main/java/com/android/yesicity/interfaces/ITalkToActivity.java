/*
 * Calls a fragment makes on its host activity. They cover back navigation, moving between
 * fragments, asking for a fragment to be refreshed, and opening choosers for dates, times, food
 * orders, sex, city and photos. The confirm methods pass the requesting fragment along with the
 * chosen value, and the dialog methods show or remove loading and updating indicators.
 */
package com.android.yesicity.interfaces;

import android.support.v4.app.Fragment;

import com.android.yesicity.fragment.AfterFoodOrderFragment;
import com.android.yesicity.fragment.EventListFragment;
import com.android.yesicity.fragment.FoodOrderFragment;
import com.android.yesicity.fragment.GroupTopicsFragment;
import com.android.yesicity.fragment.ReserveInfoEditFragment;
import com.android.yesicity.fragment.UserInfoEditFragment;

public interface ITalkToActivity {
	public void onNavBackClick();

	public void onRightNavBackClick();

	public void directToFragment(Fragment from, Fragment to);

	/**
	 * The tag form takes a string, the same kind of value backToState accepts.
	 */
	public void directToFragment(Fragment from, Fragment to,
			String tag);

	public void onRefreshShopDetail(Fragment fragment);

	public void onRefreshReplyDoing(Fragment fragment);

	public void onRefreshGroupTopicDetail(Fragment fragment);

	public void onRefreshTopics(Fragment fragment);

	public void onRefreshEventDetail(Fragment fragment);

	public void onRefreshMsgList(Fragment fragment);

	public void onRefreshAddressList(Fragment fragment);

	public void onRefreshTimeline(Fragment fragment);

	public void onClickReserveTableDateLabel(Fragment fragment);

	public void onClickReserveTableTimeLabel(Fragment fragment);

	public void onClickFoodOrderLabel(Fragment fragment);

	public void onClickAfterFoodOrderLabel(Fragment fragment);

	public void onClickSexLabel(Fragment fragment);

	public void onClickCityLabel(Fragment fragment);

	public void onReserveTableDateChooseConfirmClick(
			Fragment fragment, String date);

	public void onReserveTableTimeChooseConfirmClick(
			Fragment fragment, String time);

	/**
	 * Food order choices arrive as int ids with the concrete fragment type, unlike date and time,
	 * which arrive as strings with a plain Fragment.
	 */
	public void onFoodOrderChooseConfirmClick(FoodOrderFragment fragment,
			int foodOrderId);

	public void onAfterFoodOrderChooseConfirmClick(
			AfterFoodOrderFragment fragment, int afterFoodOrderId);

	public void openMenu();

	public void showLoadingDialog();

	public void removeLoadingDialog();

	public void showUpdateingDialog();

	public void removeUpdateDialog();

	public void onSexChooseConfirmClick(UserInfoEditFragment fragment,
			String sex);

	public void onCityChooseConfirmClick(UserInfoEditFragment fragment,
			String cityName);

	public void onUnjoinConfirm(GroupTopicsFragment fragment);

	public void onMyEventChooseClick(EventListFragment fragment, int eventId);
	
	/**
	 * hasPhoto adds a delete entry to the picker dialog.
	 */
	public void showImagePickerDialog(Fragment fragment,boolean hasPhoto);
	
	/**
	 * Takes an IPhotoUploader rather than a Fragment, plus an int code of the kind
	 * confirmImagePicker receives.
	 */
	public void onImagePickerChooseConfirm(IPhotoUploader uploader,int code);
	
	public void backToState(String tag);
}
