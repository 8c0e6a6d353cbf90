/*
 * Shows one coupon's details and lets the user choose a quantity and start a purchase. onCreate
 * reads the coupon passed in the arguments. onCreateView inflates the layout once, fills it from
 * that coupon and then asks the coupon service for the full record by ID. GetCouponCallback later
 * refills the same views from the server's copy, replaces the held coupon and renders its HTML
 * body. The plus and minus buttons keep the quantity between 1 and the stock, and the buy button
 * hands the coupon and quantity to CouponBuyActivity.
 */
package com.android.yesicity.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.CouponBuyActivity;
import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Coupon;
import com.android.yesicity.texthtmlspan.HtmlImageGetter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class CouponDetailFragment extends BaseFragment {

	/**
	 * The inflated layout is kept across onCreateView calls, so its views, listeners and loaded
	 * data survive when the fragment's view is created again.
	 */
	private View view;
	private ImageView imageCover;
	private TextView fullName;// 名称
	private TextView origin, price;// 原价，现价
	private TextView discount; //折扣
	private TextView leftCountTextView;//剩余量
	private EditText countEditText;//数量
	private View plusTextView, minusTextView;
	private TextView time;// 时间
	private TextView body;// 介绍
	private TextView buyTextView; //购买

	private View back;// go back
	/**
	 * Starts as the list's copy from the arguments and is replaced by the server's copy once the
	 * detail request succeeds; the stepper and buy button read whichever copy is current.
	 */
	private Coupon coupon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Expects the "coupon" key that CouponListFragment sets before it shows this fragment.
		coupon = (Coupon) getArguments().getSerializable("coupon");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and filled only on the first call; later calls reuse it.
		if (view == null) {
			view = inflater.inflate(R.layout.coupon_detail, container, false);
			imageCover = (ImageView) view.findViewById(R.id.cover);
			fullName = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			origin = (TextView) view.findViewById(R.id.origin_price);
			price = (TextView) view.findViewById(R.id.price);
			discount = (TextView) view.findViewById(R.id.discount);
			body = (TextView) view.findViewById(R.id.body);
			leftCountTextView = (TextView) view.findViewById(R.id.left_count);
			
			ImageLoader.getInstance().displayImage(coupon.getCoverUrl(),
					imageCover, YesicityApplication.shopOptions);
			fullName.setText(coupon.getFullName());
			time.setText(coupon.getFrom() + "到" + coupon.getTo());
			origin.setText("￥" + coupon.getOriginPrice());
			// The strike-through marks the original price as replaced by the current price.
			origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			origin.getPaint().setAntiAlias(true);
			price.setText("￥" + coupon.getPrice());
			discount.setText(coupon.getDiscount() + "折");
			
			plusTextView = view.findViewById(R.id.plus);
			plusTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						String str = countEditText.getText().toString().trim();
						// Empty or non-numeric text throws here and falls to the catch, which
						// resets the field to 1.
						int n = Integer.valueOf(str);
						// Caps the quantity at the stock: with 4 entered and a stock of 5 the
						// field becomes 5, and with 5 entered it stays 5.
						if (coupon != null)
							countEditText.setText(String.valueOf(n + 1 < coupon.getCount()? n + 1 : coupon.getCount()));
					} catch (Exception e) {
						countEditText.setText("1");
					}
				}
			});
			minusTextView = view.findViewById(R.id.minus);
			minusTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String str = countEditText.getText().toString().trim();
						int n = Integer.valueOf(str);
						// The quantity never drops below 1: 3 becomes 2, and 1 stays 1.
						countEditText.setText(String.valueOf(n - 1 >= 1? n - 1 : 1));
						
					} catch (Exception e) {
						countEditText.setText("1");
					}
				}
			});
			// Assigned after the listeners are attached but before any click can run, so the
			// listeners find it set.
			countEditText = (EditText) view.findViewById(R.id.count);
			leftCountTextView.setText("库存" + coupon.getCount());
			
			buyTextView = (TextView) view.findViewById(R.id.buy_textview);
			buyTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), CouponBuyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("coupon_buy_info", coupon);
					// The quantity is passed as an Integer under "coupon_num", alongside the
					// coupon under "coupon_buy_info". Empty or non-numeric input resets the
					// quantity to 1 and buys nothing.
					try {
						i.putExtra("coupon_num", Integer.valueOf(countEditText.getText().toString()));
					} catch (NumberFormatException e) {
						countEditText.setText("1");
						return;
					}
					i.putExtras(bundle);
					startActivity(i);
				}
			});

			back = view.findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((ITalkToActivity) getActivity()).onNavBackClick();
				}
			});

			// The coupon from the list may lack the full body, so the complete record is fetched
			// and shown by GetCouponCallback.
			getCouponDetail();
		} else {
			// Detaches the cached view from its old parent, because Android will not add a view
			// that already has a parent.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		return view;
	}

	/**
	 * load the full coupon detail from the server
	 */
	private void getCouponDetail() {
		// The ID is sent as a string, so 42 becomes "42".
		YCQuery.getInstance()
				.getCouponService()
				.getCouponDetail(coupon.getID() + "",
						new GetCouponCallback(this));
	}
	
	/**
	 * Holds the fragment weakly so the pending request does not keep it alive; success returns
	 * early once the fragment has been collected.
	 */
	public class GetCouponCallback extends BaseCallback<Coupon> {
		private final WeakReference<CouponDetailFragment> mFragment;

		public GetCouponCallback(CouponDetailFragment fragment) {
			mFragment = new WeakReference<CouponDetailFragment>(fragment);
		}

		@Override
		public void success(Coupon info) {
			CouponDetailFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Replacing the held coupon makes later stepper and buy clicks use the server's stock
			// and data.
			coupon = info;
			ImageLoader.getInstance().displayImage(info.getCoverUrl(),
					imageCover, YesicityApplication.shopOptions);
			fullName.setText(info.getFullName());
			time.setText(info.getFrom() + "到" + info.getTo());
			origin.setText("￥" + info.getOriginPrice());
			origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			origin.getPaint().setAntiAlias(true);
			price.setText("￥" + info.getPrice());
			discount.setText(info.getDiscount() + "折");
			
			// An empty body leaves the current body text unchanged, and so does a detached
			// fragment, which has no activity for the placeholder image.
			if (!TextUtils.isEmpty(info.getBody()) && fragment.getActivity() != null) {
				Drawable defaultDrawable = fragment.getActivity()
						.getResources().getDrawable(R.drawable.blank);
				Spanned spanned = Html.fromHtml(info.getBody(),
						new HtmlImageGetter(body, "/yesicity", defaultDrawable,
								2), null);
				body.setText(spanned);
			}
		}

		/**
		 * Failures are ignored, so the view keeps the values filled in from the list's copy.
		 */
		@Override
		public void failure(RestError error) {
		}
	}
}
