/*
 * Builds one of several dialogs, picked by the int type held in the arguments, and hands each
 * choice to the hosting activity. onCreateDialog reads the type and the target fragment, inflates
 * or builds the dialog for that type, and wires a click listener. The listener casts the activity
 * to ITalkToActivity and passes it the chosen value or item index together with the target
 * fragment. Wheel and picker widgets are kept in fields so that the listeners, which run later,
 * can read their current selection. For the dial type, setTel must store the number after
 * newInstance and before the call button is tapped.
 */
package com.android.yesicity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.yesicity.R;
import com.android.yesicity.interfaces.IPhotoUploader;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.wheel.ArrayWheelAdapter;
import com.android.yesicity.wheel.OnWheelChangedListener;
import com.android.yesicity.wheel.WheelView;

public class CustomDialogFragment extends DialogFragment {

	/**
	 * Two init methods fill this wheel, one for the sex choice and one with the after-order
	 * labels, and the sex confirm handler reads its current item from it.
	 */
	private WheelView sex;
	private WheelView city;
	private WheelView reserveTableTime;
	private DatePicker date_picker;
	private TimePicker time_picker;

	public static final int TYPE_CITY_CHOOSE = 0;
	public static final int TYPE_SEX_CHOOSE = 1;
	public static final int TYPE_LOADING = 2;
	public static final int TYPE_UPLOADING = 3;
	public static final int TYPE_CHOOSE_IMAGE_PICKER = 4;
	public static final int TYPE_CHOOSE_IMAGE_PICKER_DELETED = 5;
	public static final int TYPE_CONFIRM_DIAL = 6;
	public static final int TYPE_RESERVE_TABLE_TIME_CHOOSE = 7;
	public static final int TYPE_AFTER_FOOD_ORDER_CHOOSE = 8;
	public static final int TYPE_RESERVE_TABLE_DATE_CHOOSE = 9;
	public static final int TYPE_FOOD_ORDER_CHOOSE = 10;
	public static final int TYPE_UNJOIN_GROUP = 11;
	public static final int TYPE_MY_EVENT = 12;

	/**
	 * Stays null until onCreateDialog copies the target fragment into it. It is then read only
	 * inside click listeners.
	 */
	private Fragment relevantFragment = null;

	/**
	 * getArguments is null unless the fragment came from newInstance, so this must be called after
	 * newInstance. The dial button reads the value back under the same "tel" key.
	 */
	public void setTel(String tel) {
		getArguments().putString("tel", tel);
	}

	/**
	 * The type goes into the arguments bundle, and relevantFragment is kept as the target fragment,
	 * so both survive recreation. Each confirm handler casts it to the fragment class that its type
	 * expects, so a mismatched pair fails with ClassCastException at click time, not here.
	 */
	public static CustomDialogFragment newInstance(int type, Fragment relevantFragment) {
		CustomDialogFragment frag = new CustomDialogFragment();
		frag.setTargetFragment(relevantFragment, 0);
		Bundle args = new Bundle();
		args.putInt("type", type);
		frag.setArguments(args);
		return frag;

	}

	/**
	 * Links two wheels. Moving the region wheel swaps the whole adapter of the city wheel, so the
	 * city wheel gets its adapter from this method only through that listener.
	 */
	private void initCityChooseView(View dialogView) {
		WheelView country = (WheelView) dialogView.findViewById(R.id.country);

		String countries[] = new String[] { "华东华北", "华东地区", "中部西部", "华南地区", "港澳台" };

		country.setVisibleItems(5);
		country.setAdapter(new ArrayWheelAdapter<String>(countries));

		// Row i holds the cities for region i. The region wheel's new index selects a row
		// directly, so this array and the region array must keep the same length of 5 and the same
		// order.
		final String cities[][] = new String[][] { { "北京", "天津", "沈阳", "大连", "长春", "哈尔滨", "石家庄", "太原", "呼和浩特" },
				{ "华东地区", "上海", "杭州", "南京", "苏州", "无锡", "济南", "厦门", "宁波", "福州", "青岛", "合肥", "常州" }, { "中部西部", "武汉", "郑州", "长沙", "南昌", "贵阳", "南宁",
						"成都", "重庆", "西安", "昆明", "兰州", "乌鲁木齐" }, { "广州", "深圳", "佛山", "珠海", "东莞", "厦门", "海口", "南宁" }, { "香港", "台湾", "澳门" } };

		city = (WheelView) dialogView.findViewById(R.id.city);
		city.setVisibleItems(5);

		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				city.setAdapter(new ArrayWheelAdapter<String>(cities[newValue]));
				// Centres the selection in the new row. Row 0 has 9 entries, so 9 / 2 selects
				// index 4. The last row has 3 entries, so index 1 is selected.
				city.setCurrentItem(cities[newValue].length / 2);
			}
		});
		country.setCurrentItem(0);
	}

	private void initSexChooseView(View dialogView) {

		sex = (WheelView) dialogView.findViewById(R.id.sex);

		String sex_arr[] = new String[] { "保密", "男", "女" };

		sex.setVisibleItems(3);
		sex.setAdapter(new ArrayWheelAdapter<String>(sex_arr));
		sex.setCurrentItem(0);
	}

	/**
	 * Reuses the sex wheel id and the sex field, filling them with three other labels. Whichever
	 * of the two init methods ran last decides what the sex field's adapter holds.
	 */
	private void initAfterFoodOrderChooseView(View dialogView) {

		sex = (WheelView) dialogView.findViewById(R.id.sex);

		String sex_arr[] = new String[] { "地图", "付款", "分享" };

		sex.setVisibleItems(3);
		sex.setAdapter(new ArrayWheelAdapter<String>(sex_arr));
		sex.setCurrentItem(0);
	}

	/**
	 * Uses the wheel from the sex layout but keeps it in its own field. Four labels are shown
	 * through a three-row window.
	 */
	private void initReserveTableTimeChooseView(View dialogView) {

		reserveTableTime = (WheelView) dialogView.findViewById(R.id.sex);

		String sex_arr[] = new String[] { "其他时段", "中午", "晚上", "全天" };

		reserveTableTime.setVisibleItems(3);
		reserveTableTime.setAdapter(new ArrayWheelAdapter<String>(sex_arr));
		reserveTableTime.setCurrentItem(0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read here rather than kept from newInstance, because setTargetFragment survives
		// recreation while a plain field would not.
		relevantFragment = getTargetFragment();
		int type = getArguments().getInt("type");
		// Every case returns, so no case falls through. An unknown type gets the base class's
		// plain dialog.
		switch (type) {
		case TYPE_CITY_CHOOSE: {
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.city_choose_dialog, null);
			initCityChooseView(dialogView);
			return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.please_choose, getString(R.string.at_city))).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				// Sends the city label at the wheel's current index, not the index itself. The
				// target is cast to UserInfoEditFragment.
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((ITalkToActivity) getActivity()).onCityChooseConfirmClick((UserInfoEditFragment) relevantFragment, city.getAdapter().getItem(city.getCurrentItem()));
				}
			}).setView(dialogView).create();
		}
		case TYPE_SEX_CHOOSE: {
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.sex_choose_dialog, null);
			initSexChooseView(dialogView);
			return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.please_choose, getString(R.string.sex))).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((ITalkToActivity) getActivity()).onSexChooseConfirmClick((UserInfoEditFragment) relevantFragment, sex.getAdapter().getItem(sex.getCurrentItem()));
				}
			}).setView(dialogView).create();
		}
		// Shares everything with the uploading case except the message. Being cancelable, it can
		// be dismissed with the back key.
		case TYPE_LOADING: {
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;
		}
		case TYPE_UPLOADING: {
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.uploading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;
		}
		// The tapped index, 0 or 1, goes to the activity unchanged, and the receiving method
		// decides what each index means.
		case TYPE_CHOOSE_IMAGE_PICKER: {
			CharSequence[] items = { "拍照(新增)", "从手机相册选择(新增)" };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					((ITalkToActivity) getActivity()).onImagePickerChooseConfirm((IPhotoUploader) relevantFragment, item);
				}
			});
			return builder.create();
		}
		// Same as the previous list plus a third entry at index 2.
		case TYPE_CHOOSE_IMAGE_PICKER_DELETED: {
			CharSequence[] items = { "拍照(新增)", "从手机相册选择(新增)", "删除" };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Any relevant fragment that is not a DoingFragment is cast to
					// its IPhotoUploader.
					if (relevantFragment instanceof DoingFragment)
						((ITalkToActivity) getActivity()).onImagePickerChooseConfirm((DoingFragment) relevantFragment, item);
					else
						((ITalkToActivity) getActivity()).onImagePickerChooseConfirm((IPhotoUploader) relevantFragment, item);
				}
			});
			return builder.create();
		}
		// This case has no braces, so its builder is scoped to the whole switch body. That is why
		// later cases name their builders differently.
		case TYPE_UNJOIN_GROUP:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("确定退出小组吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					((ITalkToActivity) getActivity()).onUnjoinConfirm((GroupTopicsFragment) relevantFragment);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The negative button only closes the dialog and tells the activity nothing.
					dialog.dismiss();
				}
			});
			
			return builder.create();
		case TYPE_CONFIRM_DIAL: {
			AlertDialog.Builder dialBuilder = new AlertDialog.Builder(getActivity());
			dialBuilder.setMessage("要拨打电话吗").setPositiveButton("拨打", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// ACTION_CALL places the call without the dialer confirming it, and it needs
					// the CALL_PHONE permission. setTel must have been called before the user taps
					// this button; it keeps the number in the arguments.
					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + getArguments().getString("tel")));
					// The call is started from the host activity, so a later call needs
					// getActivity to still be non-null when the tap arrives.
					getActivity().startActivity(phoneIntent);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			return dialBuilder.create();
		}
		// Reuses the sex layout. The target fragment is passed uncast as a plain Fragment.
		case TYPE_RESERVE_TABLE_TIME_CHOOSE: {
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.sex_choose_dialog, null);
			initReserveTableTimeChooseView(dialogView);
			return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.please_choose, getString(R.string.order_period))).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((ITalkToActivity) getActivity()).onReserveTableTimeChooseConfirmClick(relevantFragment, reserveTableTime.getAdapter().getItem(
							reserveTableTime.getCurrentItem()));
				}
			}).setView(dialogView).create();
		}
		case TYPE_AFTER_FOOD_ORDER_CHOOSE: {
			CharSequence[] items = { "地图", "付款", "分享" };
			final android.app.AlertDialog.Builder builderAfterFoodOrder = new AlertDialog.Builder(getActivity());
			builderAfterFoodOrder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					((ITalkToActivity) getActivity()).onAfterFoodOrderChooseConfirmClick((AfterFoodOrderFragment) relevantFragment, item);
				}
			});
			return builderAfterFoodOrder.create();
		}
		case TYPE_RESERVE_TABLE_DATE_CHOOSE: {
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.date_choose_dialog, null);
			date_picker = (DatePicker) dialogView.findViewById(R.id.date_picker);
			time_picker = (TimePicker) dialogView.findViewById(R.id.time_picker);
			// The picker shows hours 0 to 23, which matches the raw hour that the confirm handler
			// puts into the result string.
			time_picker.setIs24HourView(true);

			// The confirm handler builds "year-month-day hour:minute" with month plus 1, because
			// DatePicker months start at 0, and with no zero padding. For example, month index 2,
			// day 5 and a time of 9:07 become "Y-3-5 9:7".
			return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.please_choose, getString(R.string.order_date))).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((ITalkToActivity) getActivity()).onReserveTableDateChooseConfirmClick(relevantFragment, date_picker.getYear() + "-" + (date_picker.getMonth() + 1) + "-"
							+ date_picker.getDayOfMonth() + " " + time_picker.getCurrentHour() + ":" + time_picker.getCurrentMinute());
				}
			}).setView(dialogView).create();
		}
		case TYPE_FOOD_ORDER_CHOOSE: {
			// Four entries, so the activity receives an index from 0 to 3.
			CharSequence[] items = { "立即下单", "到店支付", "保存菜单", "再看看菜" };
			final android.app.AlertDialog.Builder builderFoodOrder = new AlertDialog.Builder(getActivity());
			builderFoodOrder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					((ITalkToActivity) getActivity()).onFoodOrderChooseConfirmClick((FoodOrderFragment) relevantFragment, item);
				}
			});
			return builderFoodOrder.create();
		}
		case TYPE_MY_EVENT: {
			// Labels come from string resources, unlike the hard-coded lists in other cases.
			CharSequence[] items = { getString(R.string.my_joined_event), getString(R.string.my_created_event), getString(R.string.my_watched_event) };
			final android.app.AlertDialog.Builder builderMyEvent = new AlertDialog.Builder(getActivity());
			builderMyEvent.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					((ITalkToActivity) getActivity()).onMyEventChooseClick((EventListFragment) relevantFragment, item);
				}
			});
			return builderMyEvent.create();
		}
		default: {
			return super.onCreateDialog(savedInstanceState);
		}
		}
	}
}
