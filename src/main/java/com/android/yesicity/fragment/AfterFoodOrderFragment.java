/*
 * Shows a placed seat order: the shop name, each chosen dish and their summed price, with actions
 * to go back, share, view the venue map, pay, or fetch an AID for the order and open BankActivity
 * with it. Payment runs in two stages. payMoney, on a worker thread, posts the order to the server
 * and reads a tn from the JSON reply; mHandler then receives the tn and starts the payment
 * activity, whose outcome returns through onActivityResult as a dialog. The arguments must hold
 * "shop", "ycorder" and "food_list" before onCreate, because initView builds the list from them.
 */
package com.android.yesicity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.BankActivity;
import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.VenueMapActivity;
import com.android.yesicity.adapter.AfterOrderFoodAdapter;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.model.AID;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.YCMenu;
import com.android.yesicity.model.YCOrder;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AfterFoodOrderFragment extends BaseFragment{
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	private TextView doneTextView;
	private TextView payShopTextView;
	private TextView moreTextView;
	private ListView foodsListView;
	private View headerView;
	private View footerView;
	private View root;
	private AfterOrderFoodAdapter afterOrderFoodAdapter;
	private YCOrder order;
	private Shop shop;
	private TextView shopNameTxt;
	private TextView totalPriceTextView;
	private HashMap<Long, YCMenu> menuMap;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The caller must set the arguments; initView reads all three values without null checks.
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		shop = (Shop) bundle.getSerializable("shop");
		order = (YCOrder) bundle.getSerializable("ycorder");
		menuMap = (HashMap<Long, YCMenu>) bundle.getSerializable("food_list");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is cached in root so that returning to this fragment reuses it. On
		// reuse it is first detached from its old parent, because a view that still has a parent
		// cannot be added to another container.
		if (root == null) {
			root = inflater.inflate(R.layout.after_food_order, container, false);
			doneTextView = (TextView) root.findViewById(R.id.back);
			doneTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).onNavBackClick();
				}
			});
			payShopTextView = (TextView) root.findViewById(R.id.write_sdcard);
			payShopTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The token and user id fall back to "" and 0 when not stored;
					// GetOrderAIDCallback opens BankActivity on success or shows the error as a
					// toast.
					YCQuery
							.getInstance()
							.getShopService()
							.getSeatOrderAID(
									order.getId(),
									sharedPreferences.getString("access_token", ""),
									sharedPreferences.getInt("user_id", 0),
									new GetOrderAIDCallback(
											AfterFoodOrderFragment.this));
				}
			});
			moreTextView = (TextView) root.findViewById(R.id.more);
			moreTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// payMoney does blocking network I/O, which the platform forbids on the main
					// thread, so each click runs it on a fresh thread.
					new Thread() {
					    public void run() {
					    	payMoney();
					  }
					}.start();
				}
			});
			foodsListView = (ListView) root.findViewById(R.id.food_list);
			foodsListView.setDivider(null);
			headerView = inflater.inflate(R.layout.after_food_order_h, null);
			footerView = inflater.inflate(R.layout.after_food_order_f, null);
			shopNameTxt = (TextView) headerView.findViewById(R.id.shop_name);
			totalPriceTextView = (TextView) footerView.findViewById(R.id.total_price);
			afterOrderFoodAdapter = new AfterOrderFoodAdapter(this.getActivity());
			foodsListView.addHeaderView(headerView);
			foodsListView.addFooterView(footerView);
			foodsListView.setAdapter(afterOrderFoodAdapter);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}
		return root;
	}
	
	/**
	 * Position 0 opens the venue map for the shop, 1 starts payment like the more button, and 2
	 * shares the order with its shop name, a null name becoming empty; any other position does
	 * nothing.
	 */
	public void selectMoreMenu(int position) {
		switch (position) {
		case 0:
			Intent intent = new Intent(getActivity(), VenueMapActivity.class);
			intent.putExtra("shop", shop);
			getActivity().startActivity(intent);
			break;

		case 1:
			new Thread() {
			    public void run() {
			    	payMoney();
			  }
			}.start();
			break;
		case 2:
			((MainActivity) getActivity()).showShareDialog(
					order.getShop().getName() == null ? "" : order.getShop().getName(),
					"http://www.shop-portal.example//seat_orders/" + order.getId(),
					null);
			break;
		}
	}
	
	/**
	 * 向商户后台请求tn交易流水号，再通过Handler发起银联支付
	 */
	protected void payMoney() {
		HttpPost httppost =  new HttpPost(YCQuery.host("https://www.shop-portal.example/api/pay/upmp_tn.json"));
		HttpParams httpParameters= new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The four form fields identify the order and the user; the token and user id defaults
		// match those used for the AID request.
		BasicNameValuePair orderTypePair = new BasicNameValuePair("order_type", "seat_order");
		BasicNameValuePair orderIdPair = new BasicNameValuePair("order_id", String.valueOf(order.getId()));
		BasicNameValuePair accessTokenPair = new BasicNameValuePair("access_token", sharedPreferences.getString("access_token", ""));
		BasicNameValuePair userIdPair = new BasicNameValuePair("user_id", ""+sharedPreferences.getInt("user_id", 0));
		params.add(orderTypePair);
		params.add(orderIdPair);
		params.add(accessTokenPair);
		params.add(userIdPair);
		try {
			UrlEncodedFormEntity urlEncodedFormEntity  = new UrlEncodedFormEntity(params);
			httppost.setEntity(urlEncodedFormEntity);

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httppost);
			int res = httpResponse.getStatusLine().getStatusCode();
			// 解析返回内容，tn为交易流水号
			if (res >= 200 && res < 300) {
				// 解析tn--交易流水号
				InputStream is = httpResponse.getEntity().getContent();
				if (is != null) {
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buf = new byte[1024];
					StringBuilder builder = new StringBuilder();
					try {
						// The body is read in 1024-byte chunks and appended until read returns -1
						// at the end of the stream.
						for (int len = -1; (len = bis.read(buf)) != -1;) {
							builder.append(new String(buf, 0, len));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					JSONObject jsobj = new JSONObject(builder.toString());
					// optString yields an empty string when the reply has no tn, and that empty
					// value is still sent on.
					String tn = jsobj.optString("tn");
					// The message carries the tn to mHandler, which moves the payment launch back
					// to the looper thread that owns it.
					Message msg = mHandler.obtainMessage();
					//从返回的TN中取得交易流水号
					msg.obj = tn;
					mHandler.sendMessage(msg);

				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the adapter with every dish in the map and shows the plain sum of their prices. For
	 * example, dishes at 12.5 and 20 make the footer read ￥32.5, and an empty map shows ￥0.0.
	 */
	private void initView(){
	  shopNameTxt.setText(shop.getName());
	  float totalPrice = 0;
	  List<YCMenu> ycMenus = new ArrayList<YCMenu>();
	  Iterator<Map.Entry<Long, YCMenu>> iter = menuMap.entrySet().iterator();
	  while (iter.hasNext()) {
		Map.Entry<Long, YCMenu> entry = iter.next();
		YCMenu ycMenu = entry.getValue();
		ycMenus.add(ycMenu);
		totalPrice = totalPrice+ycMenu.getPrice();
	  }
	  afterOrderFoodAdapter.addAll(ycMenus);
	  totalPriceTextView.setText("￥"+totalPrice);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,  Intent data) {

	    // A return without data shows no dialog.
	    if (data == null) {
	        return;
	    }
	   
		    String msg = "";
	        /*
	         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
	         */
	        String str = data.getExtras().getString("pay_result");
	        // An empty result shows nothing; a value other than the three known ones still shows
	        // the dialog, with an empty message.
	        if (!TextUtils.isEmpty(str)) {
	        	if (str.equalsIgnoreCase("success")) {
		            msg = "支付成功！";

	        	} else if (str.equalsIgnoreCase("fail")) {
	        		msg = "支付失败！";
	        	} else if (str.equalsIgnoreCase("cancel")) {
	        		msg = "用户取消了支付";
	        	}
	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        	builder.setTitle("支付结果通知");
	        	builder.setMessage(msg);
	        	builder.setInverseBackgroundForced(true);
	        	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog, int which) {
	        			dialog.dismiss();
	        		}
	        	});
	        	builder.create().show();
	        }
	    }
	
	/**
	 * Called from GetOrderAIDCallback; it hands BankActivity the AID and passes the order id as
	 * the string extra "record".
	 */
	public void writeAID(String aidStr) {
	    Intent intent = new Intent(getActivity(), BankActivity.class);
	    intent.putExtra("aid", aidStr);
	    intent.putExtra("record", String.valueOf(order.getId()));
	    getActivity().startActivity(intent);
	}
	
	/**
	 * Holds the fragment weakly so a pending request does not keep it alive; both outcomes are
	 * dropped once the fragment is collected or detached from its activity.
	 */
	static class GetOrderAIDCallback extends BaseCallback<AID> {

		private final WeakReference<AfterFoodOrderFragment> mFragment;

		public GetOrderAIDCallback(AfterFoodOrderFragment fragment) {
			mFragment = new WeakReference<AfterFoodOrderFragment>(fragment);
		}

		@Override
		public void success(AID aid) {
			AfterFoodOrderFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			fragment.writeAID(aid.id);
		}

		@Override
		public void failure(RestError error) {
			AfterFoodOrderFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			Toast.makeText(fragment.getActivity(),
					error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Built when the fragment is constructed, so it runs on that thread's looper. Returning false
	 * lets the Handler's own handleMessage run as well, which is not overridden here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
			public boolean handleMessage(Message msg) {
			// 用tn交易流水号启动银联支付
			// A fragment detached while the tn was fetched has no activity to start it from.
			if (getActivity() != null) {
				UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class,null, null, (String) msg.obj, "00");
			}
			return false;
		}
  });
}
