// Stand-in for Baidu's MKTransitRouteResult: a transit route result (never produced here).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
