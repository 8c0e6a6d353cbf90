// Stand-in for Baidu's MKWalkingRouteResult: a walking route result (never produced here).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
