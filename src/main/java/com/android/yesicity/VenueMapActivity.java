/*
 * Shows a shop's location on a Baidu map with a single pin. onCreate takes the serialized shop
 * from the intent and uses its coordinates directly. When both coordinates are zero, it geocodes
 * the shop's address through MKSearch, and the listener later calls putPoint with the result.
 * putPoint clears the map's overlays before adding its own, so each call leaves one pin. The
 * application's shared BMapManager is started and stopped with this activity's resume and pause.
 */
package com.android.yesicity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.Shop;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;

public class VenueMapActivity extends Activity {

	private BMapManager mBMapMan = null;
	private MapView mMapView = null;
	private MapController mMapController;
	private MKSearch mMKSearch = null;
	private Shop shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is owned by the application object; this activity only starts and stops it.
		mBMapMan = YesicityApplication.getInstance().mBMapManager;
		shop = (Shop) getIntent().getSerializableExtra("shop");
		setContentView(R.layout.venue_map);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// A shop with no coordinates and no address is still pinned, at putPoint's default point.
		if (shop.getLat() == 0 && shop.getLng() == 0) {
			if (!TextUtils.isEmpty(shop.getAddress())) {
				mMKSearch = new MKSearch();
				mMKSearch.init(mBMapMan, new MySearchListener());
				// The second argument restricts the search to a fixed city. The answer arrives
				// later in MySearchListener.onGetAddrResult.
				mMKSearch.geocode(shop.getAddress(), "宁波");
			}else{
				putPoint(0, 0);	
			}
		} else{
			putPoint(shop.getLat(), shop.getLng());	
		}
	}

	private void putPoint(double lat, double lon) {
		GeoPoint point ;
		// fall back to a fixed default point when either coordinate is missing
		if(lat==0||lon==0){
			point = new GeoPoint(29885071, 121579006);
		}else{
			// Degrees are converted to integer microdegrees, as GeoPoint takes them; for example,
			// latitude 29.5 becomes 29500000. The cast drops any fraction below one microdegree.
			point = new GeoPoint((int)(lat* 1E6), (int)(lon* 1E6));
		}
		mMapController.setCenter(point);
		mMapController.setZoom(15);
		Drawable marker = getResources().getDrawable(R.drawable.venue_pin);
		// 用OverlayItem准备Overlay数据
		OverlayItem item1 = new OverlayItem(point, "item1", "item1");
		// 创建IteminizedOverlay
		ItemizedOverlay<OverlayItem> itemOverlay = new ItemizedOverlay<OverlayItem>(
				marker, mMapView);
		// Clearing first means repeated calls, such as the one after a geocode result, do not
		// stack pins.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(itemOverlay);
		// 将item1添加到overlay中
		itemOverlay.addItem(item1);
		// 刷新地图，标注才能显示出来
		mMapView.refresh();
	}

	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 地址解析结果处理方法
			if (error != 0) {
				// A nonzero error code is shown to the user, and no pin is placed.
				String str = String.format("错误号：%d", error);
				Toast.makeText(VenueMapActivity.this, str, Toast.LENGTH_LONG)
						.show();
				return;
			}
			// The map pans to the result before the type check, so it moves even when the result
			// is not a geocode.
			mMapView.getController().animateTo(res.geoPt);
			if (res.type == 0) {
				// 地理编码：通过地址检索坐标点
				String strInfo = String.format("纬度：%f 经度：%f",
						res.geoPt.getLatitudeE6() / 1e6,
						res.geoPt.getLongitudeE6() / 1e6);
				Toast.makeText(VenueMapActivity.this, strInfo, Toast.LENGTH_LONG)
						.show();
				// The result is converted to degrees here because putPoint takes degrees and
				// scales them back to microdegrees.
				putPoint(res.geoPt.getLatitudeE6() / 1e6,
						res.geoPt.getLongitudeE6() / 1e6);
			}
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult res, int type, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult res, int error) {
		}
	}

	@Override
	protected void onDestroy() {
		// The map view and search object are released before super.onDestroy. mMKSearch exists
		// only when a geocode was started.
		mMapView.destroy();
		if (mMKSearch != null) {
			mMKSearch.destory();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pausing also stops the shared manager, and onResume restarts it.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
