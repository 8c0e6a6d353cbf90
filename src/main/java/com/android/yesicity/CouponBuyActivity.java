/*
 * Reads the coupon and the count from the intent extras and asks the coupon service to create an
 * order for the signed-in user. The screen is filled only when that answer arrives. Only then does
 * the buy button get its listener, carrying the order's payment trade number. A tap hands that
 * number to the UnionPay plugin and closes the screen. A failed order request shows the error in a
 * toast and leaves the screen unfilled.
 */
package com.android.yesicity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Coupon;
import com.android.yesicity.model.ItemTnOder;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * Orders the chosen number of a coupon, shows the order and pays it through UnionPay.
 */
public class CouponBuyActivity extends Activity {
	/**
	 * Filled only by CouponOrderCallback.success, never in onCreate.
	 */
	private TextView name, per_price, num, total_price, order_id;
	private Button buy;
	private Coupon coupon;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application's shared preferences supply the access_token and user_id sent with the
		// order request.
		sharedPreferences = ((YesicityApplication) getApplication()).sharedPreferences;
		setContentView(R.layout.coupon_buy);
		// Both extras are required: "coupon_buy_info" must be a Coupon and "coupon_num" must unbox
		// to an int.
		coupon = (Coupon) getIntent().getExtras().get("coupon_buy_info");
		int count = (Integer) getIntent().getExtras().get("coupon_num");

		name = (TextView) findViewById(R.id.product_name);
		per_price = (TextView) findViewById(R.id.per_price);
		order_id = (TextView) findViewById(R.id.order_num);
		num = (TextView) findViewById(R.id.num);
		total_price = (TextView) findViewById(R.id.total_price);
		buy = (Button) findViewById(R.id.buy);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// When no one is signed in, an empty token and user id 0 are sent. The count is passed on
		// unchanged.
		YCQuery.getInstance().getCouponService().getCouponOrders(sharedPreferences.getString("access_token", ""),
				sharedPreferences.getInt("user_id", 0), coupon.getID(), count, new CouponOrderCallback());
	}

	/**
	 * An inner, non-static class, so it can reach this activity's views and the coupon field.
	 */
	public class CouponOrderCallback extends BaseCallback<ItemTnOder> {
		@Override
		public void success(final ItemTnOder result) {
			// Trade number, count and total come from the server's order. The unit price on the
			// next lines comes from the local Coupon.
			order_id.setText(getString(R.string.order_num, result.getItem_order().getTrade_no()));
			name.setText(coupon.getFullName());
			num.setText(String.valueOf(result.getItem_order().getCount()));
			per_price.setText("¥ " + coupon.getPrice());
			// The total shown is the order's total fee, not a product computed on the device.
			total_price.setText(getString(R.string.total_price, String.valueOf(result.getItem_order().getTotalFee())));
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order's tn is handed to the payment plugin. finish() right after removes
					// this screen from the back stack, so returning from payment does not land
					// here.
					UPPayAssistEx.startPayByJAR(CouponBuyActivity.this, PayActivity.class, null, null, result.getTn(), "00");
					finish();
				}
			});
		}

		@Override
		public void failure(RestError error) {
			// Nothing else changes: the labels stay empty and buy has no listener from this code.
			Toast.makeText(CouponBuyActivity.this, error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
