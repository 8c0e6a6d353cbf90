/*
 * Prepares lists of Group objects for a sectioned index by the pinyin of their names and filters
 * them by a text query. getSortedGroups copies and sorts the input with PinyinComparator, then
 * SortedGroups scans the sorted copy once to record where each new first letter begins and serves
 * items and those positions by index. getFirstLetter and the static search stand apart from the
 * sorted view and share no state with it.
 */
package com.android.yesicity.controller;

import com.android.yesicity.interfaces.PinyinComparator;
import com.android.yesicity.model.Group;
import com.android.yesicity.util.HanziToPinyin;
import com.android.yesicity.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GroupController {

	/**
	 * Created on the first getInstance call and handed back on every later one.
	 */
	private static GroupController singleton = null;
	
	private GroupController(){
		
	}
	
	public static GroupController getInstance(){
		if(singleton == null){
			singleton = new GroupController();
		}
		return singleton;
	}
	
	public void sortGroupList(List<Group> g){
		Collections.sort(g, new PinyinComparator());
	}
	
	public SortedGroups getSortedGroups(List<Group> g){
		SortedGroups result = new SortedGroups(g);
		return result;
	}
	
	/**
	 * Returns the first character of the name's pinyin, or an empty string when the group, its
	 * name or its pinyin is null or the pinyin is empty.
	 */
	public String getFirstLetter(Group g){
		String firstLetter = "";
		
		if( g == null ) return firstLetter;
		if( g.getName() == null ) return firstLetter;
		
		String pinyin = HanziToPinyin.getInstance().getPinyin(g.getName());
		
		if  ((pinyin != null) && pinyin.length() > 0){
			firstLetter = pinyin.substring(0, 1);
		}
		
		return firstLetter;
	}
	
	public class SortedGroups{
		
		private List<Group> sorted;
		private int[] sectionIndices;
		
		public SortedGroups(List<Group> unsortedGroups){
			// Sorting works on a copy, so the caller's list keeps its order; the copy must be
			// sorted before section starts are computed, because they compare each item with the
			// one before it.
			sorted = new ArrayList<Group>(unsortedGroups);
			sortGroupList(sorted);
			sectionIndices = getSectionIndices(sorted);
		}
		
		// Positions where the first pinyin letter changes, i.e. the start of each section
		private int[] getSectionIndices(List<Group> sortedGroups){
			// For an empty list the indices stay null, which sectionSize reports as 0 sections.
			if ((sortedGroups == null) || (sortedGroups.isEmpty())) return null;
			List<Integer> sectionIndices = new ArrayList<Integer>();
			char lastFirstLetter = '#';
			for (int i = 0; i < sortedGroups.size(); i++){
				Group g = sortedGroups.get(i);
				char firstPinyin = PinyinHelper.getFirstLetter(g.getName());
				// A new section starts whenever the letter differs from the previous item's; for
				// letters A, A, B, C, C the result is [0, 2, 3].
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
		
		public Group getItem(int position){
			return sorted.get(position);
		}
		
		public List<Group> getGroups(){
			return sorted;
		}
		
	}
	
	/**
	 * Case-insensitive substring match on names, lowered with the Chinese locale, so query "ab"
	 * matches "CaBin". Returns null for a null or empty list or query, otherwise a list that may
	 * be empty; groups with no name are skipped.
	 */
	public static List<Group> search(List<Group> gs, String str){
		if( (gs == null) || gs.isEmpty()) return null;
		
		if ((str == null) || (str.length() == 0)) return null;
		
		List<Group> result = new ArrayList<Group>();
		
		for(Group g: gs){
			if (g.getName() == null) {
				continue;
			}
			
			String st1 = g.getName().toLowerCase(Locale.CHINA);
			String st2 = str.toLowerCase(Locale.CHINA);
			
			if(st1.contains(st2)){
				result.add(g);
			}
		}
		
		return result;
	}
}
