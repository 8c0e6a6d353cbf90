// Stand-in for Baidu's MKSuggestionResult: a suggestion result (never produced here).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
