// Stand-in for Baidu's MKDrivingRouteResult: a driving route result (never produced here).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
