// Stand-in for Baidu's MapController: records the centre and zoom it is given.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	public GeoPoint center;
	public int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void setZoom(int level) {
		zoom = level;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
