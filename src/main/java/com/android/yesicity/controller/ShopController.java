/*
 * Prepares lists of Shop objects for a sectioned index by the pinyin of their names and filters
 * them by a text query. getSortedShops copies and sorts the input with PinyinComparator, then
 * SortedShops scans the sorted copy once to record the position where each new first letter begins
 * and serves items and those positions by index. getSectionHeaders maps each recorded position to
 * that shop's letter from getFirstLetter. The static search shares no state with the sorted view.
 */
package com.android.yesicity.controller;

import com.android.yesicity.interfaces.PinyinComparator;
import com.android.yesicity.model.Shop;
import com.android.yesicity.util.HanziToPinyin;
import com.android.yesicity.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ShopController {
	
	private static ShopController singleton = null;
	
	private ShopController(){
		
	}
	
	public static ShopController getInstance(){
		if(singleton == null){
			singleton = new ShopController();
		}
		return singleton;
	}
	
	public void sortShopsList(List<Shop> s){
		Collections.sort(s, new PinyinComparator());
	}
	
	public SortedShops getSortedShops(List<Shop> s){
		SortedShops result = new SortedShops(s);
		return result;
	}
	
	/**
	 * Returns the first character of the name's pinyin, or an empty string when the shop, its name
	 * or its pinyin is null or the pinyin is empty.
	 */
	public String getFirstLetter(Shop s){
		String firstLetter = "";
		
		if( s == null ) return firstLetter;
		if( s.getName() == null ) return firstLetter;
		
		String pinyin = HanziToPinyin.getInstance().getPinyin(s.getName());
		
		if  ((pinyin != null) && pinyin.length() > 0){
			firstLetter = pinyin.substring(0, 1);
		}
		
		return firstLetter;
	}
	
	public class SortedShops{
		
		private List<Shop> sorted;
		private int[] sectionIndices;
		
		public SortedShops(List<Shop> unsortedShops){
			// Sorting works on a copy, leaving the caller's list in its order; it must finish
			// before section starts are computed, since they compare neighbouring items.
			sorted = new ArrayList<Shop>(unsortedShops);
			sortShopsList(sorted);
			sectionIndices = getSectionIndices(sorted);
		}
		
		// Positions where the first pinyin letter changes, i.e. the start of each section
		private int[] getSectionIndices(List<Shop> sortedShops){
			// An empty list leaves the indices null, which sectionSize turns into 0.
			if ((sortedShops == null) || (sortedShops.isEmpty())) return null;
			List<Integer> sectionIndices = new ArrayList<Integer>();
			char lastFirstLetter = '#';
			for (int i = 0; i < sortedShops.size(); i++){
				Shop u = sortedShops.get(i);
				char firstPinyin = PinyinHelper.getFirstLetter(u.getName());
				// A section starts wherever the letter changes from the previous item's; letters
				// A, A, B, C, C give [0, 2, 3].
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
		 * Reads the sectionIndices field rather than a parameter, so it can only run after the
		 * constructor has set it; each header is the letter of the shop at that section's start.
		 */
		private String[] getSectionHeaders(List<Shop> sortedShops){
			String[] sectionHeaders = new String[sectionIndices.length];
			for (int i = 0; i < sectionHeaders.length; i++){
				Shop s = sortedShops.get(sectionIndices[i]);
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
		
		public Shop getItem(int position){
			return sorted.get(position);
		}
		
		public List<Shop> getShops(){
			return sorted;
		}
		
	}
	
	/**
	 * Case-insensitive substring match on names using the Chinese locale. Returns null for a null
	 * or empty list or query, otherwise a possibly empty list; shops without a name are skipped.
	 */
	static public List<Shop> search(List<Shop> us, String str){
		if( (us == null) || us.isEmpty()) return null;
		
		if ((str == null) || (str.length() == 0)) return null;
		
		List<Shop> result = new ArrayList<Shop>();
		
		for(Shop s: us){
			if (s.getName() == null) {
				continue;
			}
			
			String st1 = s.getName().toLowerCase(Locale.CHINA);
			String st2 = str.toLowerCase(Locale.CHINA);
			
			if(st1.contains(st2)){
				result.add(s);
			}
		}
		
		return result;
	}
}
