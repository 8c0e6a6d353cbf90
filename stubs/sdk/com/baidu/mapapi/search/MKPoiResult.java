// Stand-in for Baidu's MKPoiResult: a POI search result (never produced here).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
