// Stand-in for Baidu's MKShareUrlResult: a share URL result (never produced here).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
