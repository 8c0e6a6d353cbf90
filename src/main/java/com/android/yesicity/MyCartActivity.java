/*
 * Places an order for one item and shows its confirmation before handing off to UnionPay for
 * payment. onCreate reads the chosen mailing address and purchase details from the launching
 * intent, sends a buy request with the stored access token and user id, and binds the views.
 * GetMyitemOrderCallback then fills those views from the server's order and the local address.
 * Only after that does it wire the buy button to start payment with the returned transaction
 * number. On failure the page stays blank and shows the server's error text.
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
import com.android.yesicity.model.BuyInfo;
import com.android.yesicity.model.ItemTnOder;
import com.android.yesicity.model.MailingAddress;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class MyCartActivity extends Activity {
	private TextView name, type, wuliu, addr, addr_name, addr_phone, num,
			per_price, total_price, order_id;
	private float total_prices = 0;
	private Button buy;
	private BuyInfo buyInfo;
	private SharedPreferences sharedPreferences;

	private MailingAddress addr_str;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sharedPreferences = ((YesicityApplication) getApplication()).sharedPreferences;
		setContentView(R.layout.my_cart_item);
		// Both the "addr" and "buy_info" extras must be present. The address id goes into the
		// request, and the address text is shown later by the callback.
		addr_str = (MailingAddress) getIntent().getExtras().get("addr");
		buyInfo = (BuyInfo) getIntent().getExtras().get("buy_info");

		// When no value is stored, the token falls back to an empty string and the user id to 0.
		// The callback writes into the view fields looked up below, so it depends on the response
		// arriving after onCreate has finished binding them.
		YCQuery.getInstance().getUserService()
				.buyItems(sharedPreferences.getString("access_token", ""),sharedPreferences.getInt("user_id", 0), buyInfo.getItemId(), buyInfo.getSkuId(), addr_str.getId(),buyInfo.getCount(),
						new GetMyitemOrderCallback());

		name = (TextView) findViewById(R.id.product_name);
		type = (TextView) findViewById(R.id.type);
		wuliu = (TextView) findViewById(R.id.wuliu);
		addr = (TextView) findViewById(R.id.addr);
		addr_name = (TextView) findViewById(R.id.addr_name);
		addr_phone = (TextView) findViewById(R.id.addr_phone);
		per_price = (TextView) findViewById(R.id.per_price);
		order_id = (TextView) findViewById(R.id.order_num);
		num = (TextView) findViewById(R.id.num);
		total_price = (TextView) findViewById(R.id.total_price);

		buy = (Button) findViewById(R.id.buy);

		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
	}

	public class GetMyitemOrderCallback extends BaseCallback<ItemTnOder> {
		@Override
		public void success(final ItemTnOder result) {
			order_id.setText(getString(R.string.order_num, result.getItem_order().getTrade_no()));
			name.setText(result.getItem_order().getTitle());
			num.setText(String.valueOf(result.getItem_order().getCount()));
			type.setText(result.getItem_order().getSkuInfo());
			// The unit price comes from the locally passed BuyInfo, while the count, title, SKU
			// text and total come from the server's order.
			per_price.setText("¥ "+buyInfo.getPer_price());
			addr.setText(getString(R.string.order_addr, addr_str.getAddress()));
			addr_name.setText(getString(R.string.order_name, addr_str.getName()));
			addr_phone.setText(getString(R.string.order_phone, addr_str.getMobile()));
			total_price.setText(getString(R.string.total_price, String.valueOf(result.getItem_order().getTotalFee())));

			buy = (Button) findViewById(R.id.buy);
			// Until the order succeeds the button has no listener, so tapping it earlier does
			// nothing. After starting payment the page finishes itself.
			buy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println(result.getTn()+"++++++++++++++++");
					UPPayAssistEx.startPayByJAR(MyCartActivity.this,
							PayActivity.class, null, null,
							result.getTn(), "00");
					finish();
				}
			});

		}

		@Override
		public void failure(RestError error) {
			Toast.makeText(MyCartActivity.this, error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

}
