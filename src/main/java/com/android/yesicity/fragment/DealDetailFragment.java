/*
 * Shows one deal passed under the "deal" argument and routes taps on its screen. onCreate reads
 * the deal, and onCreateView inflates the layout only once and caches it in root_view. On that
 * first inflation, initUI fills the text, prices, cover and HTML body from the deal. On later
 * calls the cached view is detached from its old parent before it is returned. onClick sends back
 * taps to the activity and share taps to MainActivity, opens a web page for buying, and pushes a
 * shop fragment for the shop row.
 */
package com.android.yesicity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yesicity.MainActivity;
import com.android.yesicity.R;
import com.android.yesicity.WebPageActivity;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Deal;
import com.android.yesicity.texthtmlspan.HtmlImageGetter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;

/**
 * 
 * @Description: 优惠详情
 */
public class DealDetailFragment extends BaseFragment implements View.OnClickListener {

	private View root_view;
	private Deal item;

	private ImageView cover;
	private View back;
	private View back_txt;
	private View buy;
	private TextView deal_name;
	private TextView deal_expires_time;
	private TextView price;
	private TextView fake_sold_count;
	private TextView origin_price;
	private TextView body;
	private View shop_infoView;
	private View share;

	public static CookieManager cookieManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instanceof check leaves item null when the argument is absent or of another type.
		// initUI dereferences item, so the argument must hold a Deal.
		if (getArguments().getSerializable("deal") instanceof Deal) {
			item = (Deal) getArguments().getSerializable("deal");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is returned again when the fragment's view is recreated, so the lookups,
		// initUI and the listeners run only on the first call.
		if (root_view == null) {
			root_view = inflater.inflate(R.layout.deal_detail, container, false);
			share = root_view.findViewById(R.id.share);
			share.setOnClickListener(this);
			buy = root_view.findViewById(R.id.buy);
			shop_infoView = root_view.findViewById(R.id.shop_info_layout);
			back = root_view.findViewById(R.id.back);
			back_txt = root_view.findViewById(R.id.back_txt);
			cover = (ImageView) root_view.findViewById(R.id.cover);
			deal_name = (TextView) root_view.findViewById(R.id.deal_name);
			deal_expires_time = (TextView) root_view.findViewById(R.id.deal_expires_time);
			price = (TextView) root_view.findViewById(R.id.price);
			fake_sold_count = (TextView) root_view.findViewById(R.id.fake_sold_count);
			origin_price = (TextView) root_view.findViewById(R.id.origin_price);
			body = (TextView) root_view.findViewById(R.id.body);
			initUI();
			buy.setOnClickListener(this);
			back_txt.setOnClickListener(this);
			shop_infoView.setOnClickListener(this);
			back.setOnClickListener(this);
		} else {
			// The cached view may still belong to the previous container. Android refuses to add a
			// view that already has a parent, so it is removed first.
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null) {
				parent.removeView(root_view);
			}
		}
		return root_view;
	}

	private void initUI() {
		ImageLoader.getInstance().displayImage(item.getCover().getUrl(), cover, YesicityApplication.shopOptions);
		deal_name.setText(item.getTitle());
		String dateStr = Utils.getIntervalTime(item.getCreated_at());
		deal_expires_time.setText(dateStr);
		fake_sold_count.setText(item.getFake_sold_count()+" 已购买");
		origin_price.setText("原价￥" + item.getOrigin_price());
		// setFlags replaces every paint flag with strike-through alone, which drops anti-aliasing.
		// The next line turns anti-aliasing back on.
		origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		origin_price.getPaint().setAntiAlias(true);
		price.setText("￥" + item.getPrice());
		Drawable drawable = getActivity().getResources().getDrawable(R.drawable.blank);
		// The body is HTML. Its images come through HtmlImageGetter, with the blank drawable
		// passed in alongside the target TextView.
		Spanned spanned = Html.fromHtml(item.getBody(), new HtmlImageGetter(body, "/yesicity", drawable, 2), null);
		body.setText(spanned);
	}

	/**
	 * Loads each image synchronously from the source URL. Any exception while opening or decoding
	 * returns null. Otherwise the bounds are set to the image's intrinsic size, since Html uses
	 * those bounds to lay the image out.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网络图片
			} catch (Exception e) {
				return drawable;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		};
	};
	


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			((ITalkToActivity) getActivity()).onNavBackClick();
			break;
		case R.id.back_txt:
			((ITalkToActivity) getActivity()).onNavBackClick();
			break;
		case R.id.share:
			((MainActivity) getActivity()).showShareDialog(item.getTitle() == null ? "" : item.getTitle(), "http://www.deals-site.example//deals/" + item.getId(), item.getCover().getUrl());
			break;
		case R.id.buy:
			// The same deal URL is given to WebPageActivity under the "targeturl" extra.
			String buyUrlString = "http://www.deals-site.example//deals/" + item.getId();
			Intent intent = new Intent(getActivity(), WebPageActivity.class);
			intent.putExtra("targeturl", buyUrlString);
			startActivity(intent);
			break;
		case R.id.shop_info_layout:
		    ShopDetailFragment shopDetailFragment = new ShopDetailFragment();
		    Bundle bundle = new Bundle();
		    // The shop fragment receives the deal's shop id under the "shop" key.
		    bundle.putSerializable("shop", item.getShop_id());
		    shopDetailFragment.setArguments(bundle);
			((ITalkToActivity) getActivity()).directToFragment(this, shopDetailFragment);
			break;
		default:
			break;
		}
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}
	};

	final class WebClient extends WebViewClient {
		long startTime;
		long endTime = 0l;

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling aborts the load on any SSL error, so a page with a certificate problem is
			// never shown.
			handler.cancel();
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

		}
	}
}
