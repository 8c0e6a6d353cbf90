/*
 * Shows one shop item's detail screen and lets the user pick options and a count, then buy, share,
 * comment or browse photos. The "item" argument may hold a full item or a search result, and a
 * bare "item_id" is used when it holds neither. The fragment shows what the arguments carry at
 * once, then fetches the full detail by id; when it arrives, the fields and option pickers are
 * rebuilt. Each option tap stores an index, and refreshSku restyles the rows and picks the
 * matching Sku, which sets the price and is what buy sends to the address screen. Every click goes
 * through the ITalkToActivity host, and sharing needs a MainActivity host.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.ImageGallery;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.BuyInfo;
import com.android.yesicity.model.Sku;
import com.android.yesicity.model.StringListMode;
import com.android.yesicity.model.YCItem;
import com.android.yesicity.model.YCItemDetail;
import com.android.yesicity.model.YCItemSearch;
import com.android.yesicity.model.YCPhoto;
import com.android.yesicity.util.InputUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A single switch on view id in onClick handles every view registered with this listener; the
 * option buttons have their own anonymous listeners instead.
 */
public class ItemDetailFragment extends BaseFragment implements
		OnClickListener {

	private TextView buyTextView;
	private View shareView;
	private TextView shareTextView;
	private TextView commentTextView;

	private TextView descriptionTitle;
	// 商品封面
	private LinearLayout ycPhotosLinearLayout;

	// 商品销售数量
	private TextView totalSaleTextView;
	private TextView shippingFeeTextView;
	// 商品名称
	private TextView nameTextView;
	private TextView originPriceTextView;

	private ImageView backImageView;

	// 商品的价格 和 规格价格
	private TextView priceTextView;
	// 减号
	private TextView minusTextView;
	// 加号
	private TextView plusTextView;
	// 数目
	private EditText countEditText;

	private LinearLayout choiceLayout;

	/**
	 * Index of the selected value in each option row. -1 means the row does not exist, and initSku
	 * sets 0 for each row it builds, so the first value starts selected.
	 */
	private int choices1Index = -1;
	private int choices2Index = -1;
	private int choices3Index = -1;
	/**
	 * Option values split from the item's option strings on CRLF; null when the item has no values
	 * for that option.
	 */
	private String[] choices1;
	private String[] choices2;
	private String[] choices3;

	/**
	 * Buttons parallel to the choices arrays. Each button's id is 100, 200 or 300 plus its index,
	 * and the click listeners subtract that base to recover the index.
	 */
	private TextView[] choices1TextViews;
	private TextView[] choices2TextViews;
	private TextView[] choices3TextViews;

	/**
	 * Built once in onCreate, because dip2px needs the activity, and shared by every choice button
	 * and row.
	 */
	private LinearLayout.LayoutParams choiceTextLayoutParams;
	private LinearLayout.LayoutParams choiceLineLayoutParams;

	/**
	 * The Sku matching the current choices, or null when none matches; the buy click does nothing
	 * while this is null.
	 */
	private Sku selectSku;

	// 商品ID
	private long item_id;
	// YCItem
	private YCItem item;
	// YCItemSearch
	private YCItemSearch itemSearch;

	// 库存
	private TextView leftCountTextView;
	private View commentLayout;
	private View comment_textview;

	private Activity mcontext;
	/**
	 * Root view kept across onCreateView calls, so the built screen and its state survive when the
	 * fragment's view is recreated.
	 */
	private View view;

	// 发送评论
	private View sendCommentLayout;
	private View sendBtn;
	private EditText editReply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A full YCItem takes precedence; only when the argument is neither type is "item_id"
		// read, and its -1 default makes getItem send no request.
		if (getArguments().getSerializable("item") instanceof YCItem) {
			item = (YCItem) getArguments().getSerializable("item");
		} else if (getArguments().getSerializable("item") instanceof YCItemSearch) {
			itemSearch = (YCItemSearch) getArguments().getSerializable("item");
		} else {
			item_id = getArguments().getLong("item_id", -1);
		}

		// Choice buttons are 28dp high with a 54dp right margin; each row gets 16dp side margins
		// and a 20dp bottom margin.
		choiceTextLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.dip2px(getActivity(), 28));
		choiceTextLayoutParams.setMargins(0, 0,
				Utils.dip2px(getActivity(), 54), 0);
		choiceLineLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		choiceLineLayoutParams.setMargins(Utils.dip2px(getActivity(), 16), 0,
				Utils.dip2px(getActivity(), 16),
				Utils.dip2px(getActivity(), 20));
		mcontext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are found and listeners attached only on the first call. Later calls detach the
		// cached view from its old parent so it can be returned again, since Android refuses to
		// add a view that already has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.item_detail, container, false);

			buyTextView = (TextView) view.findViewById(R.id.buy_textview);
			buyTextView.setOnClickListener(this);
			shareView = view.findViewById(R.id.share);
			shareView.setOnClickListener(this);
			shareTextView = (TextView) view.findViewById(R.id.share_textview);
			shareTextView.setOnClickListener(this);

			descriptionTitle = (TextView) view
					.findViewById(R.id.description_title);
			descriptionTitle.setOnClickListener(this);

			commentLayout = view.findViewById(R.id.comment);
			commentLayout.setOnClickListener(this);

			comment_textview = view.findViewById(R.id.comment_textview);
			comment_textview.setOnClickListener(this);
			nameTextView = (TextView) view.findViewById(R.id.name);
			backImageView = (ImageView) view.findViewById(R.id.nav_back);
			backImageView.setOnClickListener(this);

			ycPhotosLinearLayout = (LinearLayout) view
					.findViewById(R.id.cover_layout);

			totalSaleTextView = (TextView) view
					.findViewById(R.id.total_sale_num);
			shippingFeeTextView = (TextView) view
					.findViewById(R.id.shipping_fee);

			priceTextView = (TextView) view.findViewById(R.id.price);

			originPriceTextView = (TextView) view
					.findViewById(R.id.origin_price);
			leftCountTextView = (TextView) view.findViewById(R.id.left_count);

			plusTextView = (TextView) view.findViewById(R.id.plus);
			plusTextView.setOnClickListener(this);

			minusTextView = (TextView) view.findViewById(R.id.minus);
			minusTextView.setOnClickListener(this);
			countEditText = (EditText) view.findViewById(R.id.count);

			choiceLayout = (LinearLayout) view.findViewById(R.id.choice_layout);

			// The same view as comment_textview above, kept as a TextView.
			commentTextView = (TextView) view.findViewById(R.id.comment_textview);
			commentTextView.setOnClickListener(this);
			sendCommentLayout = view.findViewById(R.id.layout_send_comment);
			sendBtn = view.findViewById(R.id.btn_send);
			sendBtn.setOnClickListener(this);
			editReply = (EditText) view.findViewById(R.id.edit_reply);
			// 内容view
			View contentView = view.findViewById(R.id.content_view);
			// Tapping the content area closes the comment bar; see the content_view case in
			// onClick.
			contentView.setOnClickListener(this);

			// The fetch starts first, and refreshView then shows whatever the arguments already
			// carried, so the screen is filled while the request is pending.
			getItem();
			refreshView();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * Uses the id of a passed item or search result over the argument id; a non-positive id, such
	 * as the -1 default, sends no request.
	 */
	public void getItem() {
		if (item != null) {
			item_id = item.getId();
		} else if (itemSearch != null) {
			item_id = itemSearch.getId();
		}

		if (item_id > 0) {
			YCQuery.getInstance().getItemService()
					.getItem(item_id, new GetItemCallback(ItemDetailFragment.this));
		}
	}

	/**
	 * Static, holding the fragment weakly, so a pending request does not keep a destroyed fragment
	 * alive; replies that arrive after it is collected or detached are dropped.
	 */
	static class GetItemCallback extends BaseCallback<YCItemDetail> {
		private final WeakReference<ItemDetailFragment> mFragment;

		public GetItemCallback(ItemDetailFragment fragment) {
			mFragment = new WeakReference<ItemDetailFragment>(fragment);
		}

		@Override
		public void success(YCItemDetail ycItem) {
			ItemDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// The fetched item replaces any argument item. initSku runs after refreshView, so when
			// a Sku matches, its price replaces the item price that refreshView set.
			fragment.item = ycItem.getItem();
			fragment.refreshView();
			fragment.initSku();
		}

		@Override
		public void failure(RestError error) {
			ItemDetailFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// Shows the server's description only when there is one; otherwise the failure passes
			// without a message.
			if (error != null && !TextUtils.isEmpty(error.getErrorDescription())) {
				Toast.makeText(fragment.getActivity(), error.getErrorDescription(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A full item fills every field. A search result supplies only name and price, so the other
	 * views keep their layout text.
	 */
	private void refreshView() {
		if (item != null) {
			nameTextView.setText(item.getName());
			refreshPhotos();
			totalSaleTextView.setText(String.valueOf(item.getSoldCount()));
			shippingFeeTextView.setText(String.valueOf(item.getExpress2Fee()));
			priceTextView.setText(item.getPrice() + "");
			leftCountTextView.setText("库存" + item.getAmountCount());
			// The description entry appears only when the item has a body to show in
			// ItemDescriptionFragment.
			if (!TextUtils.isEmpty(item.getBody())) {
				getActivity().getResources().getDrawable(R.drawable.blank);

				descriptionTitle.setVisibility(View.VISIBLE);
			} else {
				descriptionTitle.setVisibility(View.GONE);
			}
		} else if (itemSearch != null) {
			nameTextView.setText(itemSearch.getName());
			priceTextView.setText(itemSearch.getPrice());
		}
	}

	/**
	 * Rebuilds the option pickers from scratch, so a repeat call does not stack rows. Only a full
	 * item has options; for a search result nothing is built.
	 */
	private void initSku() {
		if (item != null) {
			choiceLayout.removeAllViews();

			choices1Index = -1;
			choices2Index = -1;
			choices3Index = -1;

			choices1 = null;
			choices2 = null;
			choices3 = null;

			choices1TextViews = null;
			choices2TextViews = null;
			choices3TextViews = null;

			// Values are separated by CRLF. For example, "Red\r\nBlue" gives two buttons with ids
			// 100 and 101, and Red starts selected.
			if (!TextUtils.isEmpty(item.getOption1Values())) {
				choices1Index = 0;
				choices1 = item.getOption1Values().split("\r\n");
				choices1TextViews = new TextView[choices1.length];
				LinearLayout line1 = new LinearLayout(getActivity());
				line1.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < choices1.length; i++) {
					choices1TextViews[i] = new TextView(getActivity());
					choices1TextViews[i].setGravity(Gravity.CENTER);
					choices1TextViews[i].setLayoutParams(choiceTextLayoutParams);
					choices1TextViews[i].setPadding(
							Utils.dip2px(getActivity(), 12), 0,
							Utils.dip2px(getActivity(), 12), 0);
					// Encodes the index in the id for the listener below; a tap on id 102 sets
					// choices1Index to 2.
					choices1TextViews[i].setId(100 + i);
					choices1TextViews[i].setText(choices1[i]);
					choices1TextViews[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							choices1Index = v.getId() - 100;
							refreshSku();
						}
					});

					line1.addView(choices1TextViews[i]);
				}
				choiceLayout.addView(line1, choiceLineLayoutParams);
			}

			// Second row, built like the first but with ids starting at 200.
			if (!TextUtils.isEmpty(item.getOption2Values())) {
				choices2Index = 0;
				choices2 = item.getOption2Values().split("\r\n");
				choices2TextViews = new TextView[choices2.length];
				LinearLayout line2 = new LinearLayout(getActivity());
				line2.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < choices2.length; i++) {
					choices2TextViews[i] = new TextView(getActivity());
					choices2TextViews[i].setGravity(Gravity.CENTER);
					choices2TextViews[i].setLayoutParams(choiceTextLayoutParams);
					choices2TextViews[i].setPadding(
							Utils.dip2px(getActivity(), 12), 0,
							Utils.dip2px(getActivity(), 12), 0);
					choices2TextViews[i].setId(200 + i);
					choices2TextViews[i].setText(choices2[i]);
					choices2TextViews[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							choices2Index = v.getId() - 200;
							refreshSku();
						}
					});

					line2.addView(choices2TextViews[i]);
				}
				choiceLayout.addView(line2, choiceLineLayoutParams);
			}

			// Third row, built the same way with ids starting at 300.
			if (!TextUtils.isEmpty(item.getOption3Values())) {
				choices3Index = 0;
				choices3 = item.getOption3Values().split("\r\n");
				choices3TextViews = new TextView[choices3.length];
				LinearLayout line3 = new LinearLayout(getActivity());
				line3.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < choices3.length; i++) {
					choices3TextViews[i] = new TextView(getActivity());
					choices3TextViews[i].setGravity(Gravity.CENTER);
					choices3TextViews[i].setLayoutParams(choiceTextLayoutParams);
					choices3TextViews[i].setPadding(
							Utils.dip2px(getActivity(), 12), 0,
							Utils.dip2px(getActivity(), 12), 0);
					choices3TextViews[i].setId(300 + i);
					choices3TextViews[i].setText(choices3[i]);
					choices3TextViews[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							choices3Index = v.getId() - 300;
							refreshSku();
						}
					});

					line3.addView(choices3TextViews[i]);
				}
				choiceLayout.addView(line3, choiceLineLayoutParams);
			}
			// Applies the initial selection (index 0 in each row) and picks the matching Sku.
			refreshSku();
		}
	}

	/**
	 * First styles each button as chosen or not chosen. Then it scans the item's Skus in list
	 * order and keeps the first whose option values fit the current choices.
	 */
	private void refreshSku() {
		if (choices1 != null) {
			for (int i = 0; i < choices1.length; i++) {
				choices1TextViews[i].setTextAppearance(getActivity(),
						i == choices1Index ? R.style.choose
								: R.style.not_choose);
				choices1TextViews[i]
						.setBackgroundResource(i == choices1Index ? R.drawable.btn_type_choice_yellow
								: android.R.color.white);
			}
		}
		if (choices2 != null) {
			for (int i = 0; i < choices2.length; i++) {
				choices2TextViews[i].setTextAppearance(getActivity(),
						i == choices2Index ? R.style.choose
								: R.style.not_choose);
				choices2TextViews[i]
						.setBackgroundResource(i == choices2Index ? R.drawable.btn_type_choice_yellow
								: android.R.color.white);
			}
		}
		if (choices3 != null) {
			for (int i = 0; i < choices3.length; i++) {
				choices3TextViews[i].setTextAppearance(getActivity(),
						i == choices3Index ? R.style.choose
								: R.style.not_choose);
				choices3TextViews[i]
						.setBackgroundResource(i == choices3Index ? R.drawable.btn_type_choice_yellow
								: android.R.color.white);
			}
		}

		// Cleared first, so a combination with no matching Sku leaves buying disabled. In that
		// case the price text keeps its previous value.
		selectSku = null;
		for (int i = 0; i < item.getSkus().size(); i++) {
			Sku sku = item.getSkus().get(i);
			boolean one;
			boolean two;
			boolean three;
			// An empty option value on a Sku matches any choice. For example, with choices Red and
			// L, a Sku with option1 Red and empty option2 and option3 matches, while one with
			// option1 Blue does not.
			if (TextUtils.isEmpty(sku.getOption1Value())) {
				one = true;
			} else if (sku.getOption1Value().equals(choices1[choices1Index])) {
				one = true;
			} else {
				one = false;
			}

			if (TextUtils.isEmpty(sku.getOption2Value())) {
				two = true;
			} else if (sku.getOption2Value().equals(choices2[choices2Index])) {
				two = true;
			} else {
				two = false;
			}

			if (TextUtils.isEmpty(sku.getOption3Value())) {
				three = true;
			} else if (sku.getOption3Value().equals(choices3[choices3Index])) {
				three = true;
			} else {
				three = false;
			}

			// Only the first match is used; later Skus with equal values are never reached.
			if (one && two && three) {
				selectSku = sku;
				priceTextView.setText("￥" + selectSku.getPrice());
				break;
			}
		}
	}

	/**
	 * 更新商品封面
	 */
	private void refreshPhotos() {
		// Cleared first because refreshView runs again when the detail arrives; otherwise the
		// photos would be appended a second time.
		ycPhotosLinearLayout.removeAllViews();
		List<YCPhoto> ycPhotoList = item.getItemPhotos();
		if (ycPhotoList == null || ycPhotoList.size() == 0) {
			ycPhotosLinearLayout.setVisibility(View.GONE);
		} else {
			ycPhotosLinearLayout.setVisibility(View.VISIBLE);
			// The whole strip opens the gallery. The single images get no listener of their own.
			ycPhotosLinearLayout.setOnClickListener(this);
			for (YCPhoto ycPhoto : ycPhotoList) {
				ycPhotosLinearLayout.setVisibility(View.VISIBLE);
				ImageView imageView = new ImageView(getActivity());
				// Each photo is a 120dp square, center-cropped and loaded asynchronously with the
				// application's shop display options.
				int width = Utils.dip2px(getActivity(), 120);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						width, width);
				imageView.setLayoutParams(para);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ycPhotosLinearLayout.addView(imageView);

				ImageLoader.getInstance().displayImage(ycPhoto.getUrl(),
						imageView, YesicityApplication.shopOptions);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			((ITalkToActivity) getActivity()).onNavBackClick();
			break;
		case R.id.buy_textview:
			// Buying does nothing until a Sku matches the chosen options.
			if (selectSku != null) {
				BuyInfo buyInfo = new BuyInfo();

				long itemId = 0;
				String sku_name = "";
				String sku_type = "";
				float sku_fee = 0;
				if (item != null) {
					itemId = item.getId();
					sku_name = item.getName();
					sku_fee = item.getExpress2Fee();
					// The type text joins each option's name with the full value string stored on
					// the item.
					sku_type += item.getOption1Name() + "：" + item.getOption1Values();
					sku_type += item.getOption2Name() + "：" + item.getOption2Values();
					sku_type += item.getOption3Name() + "：" + item.getOption3Values();
				} else if (itemSearch != null) {
					itemId = itemSearch.getId();
					sku_name = itemSearch.getName();
				}

				// Non-numeric or empty text counts as 1, as the minus and plus buttons treat it.
				int count = 1;
				try {
					count = Integer.valueOf(countEditText.getText().toString().trim());
				} catch (NumberFormatException e) {
					countEditText.setText("1");
				}
				buyInfo.setName(sku_name);
				buyInfo.setItemId(itemId);
				buyInfo.setCount(count);
				buyInfo.setType(sku_type);
				buyInfo.setFee(sku_fee);
				buyInfo.setPer_price(selectSku.getPrice());
				buyInfo.setSkuId(selectSku.getId());

				// The BuyInfo travels in the arguments under "buyInfo", along with a chooseMode
				// flag set to true.
				MailingAddressFragment mailingAddressFragment = new MailingAddressFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("buyInfo", buyInfo);
				bundle.putBoolean("chooseMode", true);
				mailingAddressFragment.setArguments(bundle);
				((ITalkToActivity) getActivity()).directToFragment(this,
						mailingAddressFragment);

			}
			break;
		case R.id.minus:
			try {
				String num = countEditText.getText().toString().trim();
				// Decrements but never below 1: 3 becomes 2 and 1 stays 1. Text that cannot be
				// parsed resets to 1.
				int n = Integer.valueOf(num);
				countEditText.setText(String.valueOf(n - 1 < 1 ? 1 : n - 1));
			} catch (Exception e) {
				countEditText.setText("1");
			}
			break;
		case R.id.plus:
			try {
				String num = countEditText.getText().toString().trim();
				int n = Integer.valueOf(num);
				// For a full item the count is capped at stock: with 5 in stock, 4 becomes 5 and 5
				// stays 5. A search result has no stock figure, so the count is only incremented.
				if (item != null) {
					countEditText.setText(String.valueOf(n + 1 < item
							.getAmountCount() ? n + 1 : item.getAmountCount()));
				} else if (itemSearch != null) {
					countEditText.setText(String.valueOf(n + 1));
				}
			} catch (Exception e) {
				countEditText.setText("1");
			}
			break;
		case R.id.share:
			// The share row forwards to the share text, so both run the same share code.
			shareTextView.performClick();
			break;
		case R.id.comment_textview:
			// Opens the comment bar, focuses its input and raises the keyboard; a tap on
			// content_view closes it again.
			sendCommentLayout.setVisibility(View.VISIBLE);
			editReply.requestFocus();
			InputUtil.showKeyboard(getActivity());
			break;
		case R.id.share_textview: {
			// Needs the full item and a MainActivity host; a null name is passed as an empty
			// string.
			if (item != null) {
				((MainActivity) getActivity()).showShareDialog(item.getName() == null ? "" : item.getName(),
						"http://www.shop.example//items/" + item.getId(), item.getCover());
			}
			break;
		}
		case R.id.btn_send:
			// Blank or whitespace-only text shows a toast and stops before the progress dialog
			// opens.
			if (TextUtils.isEmpty(editReply.getText().toString().trim())) {
				Toast.makeText(getActivity(), R.string.need_comment_content, Toast.LENGTH_SHORT).show();
				break;
			}
			((ITalkToActivity) getActivity()).showUpdateingDialog();
			// The dialog opened just above is removed inside sendReply.
			sendReply();
			break;
		case R.id.content_view:
			// Acts only while the comment bar is showing, hiding the keyboard before hiding the
			// bar.
			if (editReply != null && getActivity() != null && sendCommentLayout.getVisibility() == View.VISIBLE) {
				InputUtil.hiddenKeybord(getActivity(), editReply);
				sendCommentLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.cover_layout:
			// This listener is attached only when refreshPhotos found photos, so item and its
			// photo list are present here. The gallery receives the URLs in display order, wrapped
			// in StringListMode under "images_list".
			Intent intent = new Intent(getActivity(), ImageGallery.class);
			List<String> lists = pickUpUrls(item.getItemPhotos());
			StringListMode slm = new StringListMode();
			slm.setLists(lists);
			intent.putExtra("images_list", slm);
			getActivity().startActivity(intent);
			break;
		case R.id.description_title:
			if (item != null) {
				// The description and comment screens both receive the whole item under "item".
				ItemDescriptionFragment itemDesFragment = new ItemDescriptionFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				itemDesFragment.setArguments(bundle);
				((ITalkToActivity) getActivity()).directToFragment(this, itemDesFragment);
			}
			break;
		case R.id.comment:
			if (item != null) {
				ItemCommentListFragment commentListFragment = new ItemCommentListFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				commentListFragment.setArguments(bundle);
				((ITalkToActivity) getActivity()).directToFragment(this, commentListFragment);
			}
			break;
		}
	}

	/**
	 * Runs any queued fragment transactions, then dismisses the progress dialog opened by the send
	 * button.
	 */
	private void sendReply() {;
		getFragmentManager().executePendingTransactions();
		((ITalkToActivity) getActivity()).removeUpdateDialog();
	}

	/**
	 * Copies each photo's URL in list order; an empty list gives an empty result.
	 */
	private List<String> pickUpUrls(List<YCPhoto> lists) {
		List<String> reList = new ArrayList<String>();
		for (YCPhoto photo : lists) {
			reList.add(photo.getUrl());
		}
		return reList;
	}
}
