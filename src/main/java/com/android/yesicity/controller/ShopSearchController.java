/*
 * Prepares lists of ShopSearch results for a sectioned index by the pinyin of their names.
 * getSortedShops copies and sorts the input with PinyinComparator, then SortedShopsSearch scans
 * the sorted copy once to record where each new first letter begins and serves items and those
 * positions by index. getSectionHeaders turns each recorded position into the letter that
 * getFirstLetter gives for that item.
 */
package com.android.yesicity.controller;

import com.android.yesicity.interfaces.PinyinComparator;
import com.android.yesicity.model.ShopSearch;
import com.android.yesicity.util.HanziToPinyin;
import com.android.yesicity.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopSearchController {
	private static ShopSearchController singleton = null;
	
	private ShopSearchController(){
		
	}
	
	public static ShopSearchController getInstance(){
		if(singleton == null){
			singleton = new ShopSearchController();
		}
		return singleton;
	}
	
	public void sortShopsList(List<ShopSearch> s){
		Collections.sort(s, new PinyinComparator());
	}
	
	public SortedShopsSearch getSortedShops(List<ShopSearch> s){
		SortedShopsSearch result = new SortedShopsSearch(s);
		return result;
	}
	
	/**
	 * Returns the first character of the name's pinyin, or an empty string when the item, its name
	 * or its pinyin is null or the pinyin is empty.
	 */
	public String getFirstLetter(ShopSearch s){
		String firstLetter = "";
		
		if( s == null ) return firstLetter;
		if( s.getName() == null ) return firstLetter;
		
		String pinyin = HanziToPinyin.getInstance().getPinyin(s.getName());
		
		if  ((pinyin != null) && pinyin.length() > 0){
			firstLetter = pinyin.substring(0, 1);
		}
		
		return firstLetter;
	}
	
	public class SortedShopsSearch{
		
		private List<ShopSearch> sorted;
		private int[] sectionIndices;
		
		public SortedShopsSearch(List<ShopSearch> unsortedShops){
			// The copy keeps the caller's list unchanged and must be sorted before the section
			// scan, which compares each item with the one before it.
			sorted = new ArrayList<ShopSearch>(unsortedShops);
			sortShopsList(sorted);
			sectionIndices = getSectionIndices(sorted);
		}
		
		// Positions where the first pinyin letter changes, i.e. the start of each section
		private int[] getSectionIndices(List<ShopSearch> sortedShops){
			// No items means null indices, reported by sectionSize as 0.
			if ((sortedShops == null) || (sortedShops.isEmpty())) return null;
			List<Integer> sectionIndices = new ArrayList<Integer>();
			char lastFirstLetter = '#';
			for (int i = 0; i < sortedShops.size(); i++){
				ShopSearch u = sortedShops.get(i);
				char firstPinyin = PinyinHelper.getFirstLetter(u.getName());
				// Records a start wherever the letter changes: letters A, A, B, C, C give [0, 2,
				// 3].
				if (lastFirstLetter != firstPinyin){
					lastFirstLetter = firstPinyin;
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sections.length; i++){
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}
		
		/**
		 * Depends on the sectionIndices field set in the constructor; each header is the letter of
		 * the item at that section's start.
		 */
		private String[] getSectionHeaders(List<ShopSearch> sortedShops){
			String[] sectionHeaders = new String[sectionIndices.length];
			for (int i = 0; i < sectionHeaders.length; i++){
				ShopSearch s = sortedShops.get(sectionIndices[i]);
				String pinyin = getFirstLetter(s);
				sectionHeaders[i] = pinyin;
			}
			return sectionHeaders;
		}
		
		public int[] getSectionIndices(){
			return sectionIndices;
		}
		
		public int sectionSize(){
			return (sectionIndices == null) ? 0 :
					sectionIndices.length;
		}
		
		public int size(){
			return ((sorted == null) ? 0 : sorted.size());
		}
		
		public ShopSearch getItem(int position){
			return sorted.get(position);
		}
		
		public List<ShopSearch> getShops(){
			return sorted;
		}
		
	}
}
