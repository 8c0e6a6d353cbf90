/*
 * Answers whether one user follows, or is followed by, another through paged asynchronous lookups,
 * and orders, sections and filters User lists by the pinyin of their login names. isFollowing and
 * isFollowed record the asked relation on the handler and call getRelationType, whose
 * FollowCallback keeps requesting the next page with itself as callback until it finds the guest,
 * gets an empty page or fails, and then reports once through FollowHandler. The list helpers sort
 * a copy with PinyinComparator and record where each first letter begins. search and
 * filterTimeline are static filters over lists they are given.
 */
package com.android.yesicity.controller;

import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.UserService;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.enums.FollowType;
import com.android.yesicity.interfaces.BoolFollowHandler;
import com.android.yesicity.interfaces.PinyinComparator;
import com.android.yesicity.model.Timeline;
import com.android.yesicity.model.User;
import com.android.yesicity.model.UserPage;
import com.android.yesicity.util.HanziToPinyin;
import com.android.yesicity.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UserController {
	
	private static UserController singleton = null;
	
	private UserController(){
		
	}
	
	public static UserController getInstance(){
		if(singleton == null){
			singleton = new UserController();
		}
		return singleton;
	}
	
	/**
	 * Sets the type on the handler before the request starts, so it is in place when the answer
	 * arrives.
	 */
	public void isFollowing(int acctId, int guestId, BoolFollowHandler res){
		res.setFollowType(FollowType.FOLLOWING);
		getRelationType(acctId, guestId, FollowType.FOLLOWING, res);
	}
	
	public void isFollowed(int acctId, int guestId, BoolFollowHandler res){
		res.setFollowType(FollowType.FOLLOWED);
		getRelationType(acctId, guestId, FollowType.FOLLOWED, res);
	}
	
	/**
	 * Starts at page 1 with 1000 users per page; for a type other than FOLLOWED or FOLLOWING no
	 * request is made and res is never called.
	 */
	public void getRelationType(int acctId, int guestId, FollowType type, FollowHandler res){
		UserService userService = YCQuery.getInstance().getUserService();
		FollowCallback cb = new FollowCallback(acctId, guestId, type, res);
		if(type == FollowType.FOLLOWED){
			userService.getFollowersAsync(acctId, 1, 1000, cb);
		}else if (type == FollowType.FOLLOWING) {
			userService.getFollowingAsync(acctId, 1, 1000, cb);
		}
	}
	
	// Pages through the follower/following list until the guest is found or the list runs out
	class FollowCallback extends BaseCallback<UserPage>{

		/**
		 * acctId is the user whose list is paged, guestId the one searched for; type picks which
		 * list, followers or following users.
		 */
		int acctId, guestId;
		FollowType type;
		FollowHandler res;
		
		public FollowCallback(int acctId, int guestId, FollowType type, FollowHandler res) {
			this.acctId = acctId;
			this.guestId = guestId;
			this.type = type;
			this.res =  res;
		}

		@Override
		public void success(UserPage userPage) {
			// A null page ends the lookup as NOT_FOLLOW with an error message.
			if (userPage == null) {
				res.result(FollowType.NOT_FOLLOW, "返回结果不正确");
				return;
			}
			
			boolean bingo = false;
			if(type == FollowType.FOLLOWED){
				// An empty or missing list means the pages have run out, so the guest is not among
				// the followers.
				if ((userPage.getFollowers() == null) || (userPage.getFollowers().isEmpty())){
					res.result(FollowType.NOT_FOLLOW, null);
					return;
				}

				for(User user: userPage.getFollowers()){
					if(guestId == user.getId()){
						bingo = true;
						break;
					}
				}
				
				if (bingo) {
					res.result(type, null);	
				}else {
					// Requests the next page with the server's page size and this same callback,
					// so the loop resumes here: page 1 of 1000 without the guest leads to page 2
					// of 1000.
					YCQuery.getInstance().getUserService()
							.getFollowersAsync(acctId, userPage.getPage()+1, userPage.getPageSize(),
									this);
				}				
			} else if (type == FollowType.FOLLOWING) {
				// An empty or missing list ends the search with NOT_FOLLOW.
				if ((userPage.getFollowingUsers() == null) || (userPage.getFollowingUsers().isEmpty())){
					res.result(FollowType.NOT_FOLLOW, null);
					return;
				} 
				
				for (User user : userPage.getFollowingUsers()) {
					if (guestId == user.getId()) {
						bingo = true;
						break;
					}
				}
				if (bingo) {
					res.result(type, null);					
				}else {
					// Same paging step as for followers: page + 1 with the returned page size and
					// this callback.
					YCQuery.getInstance().getUserService()
							.getFollowingAsync(acctId, userPage.getPage()+1, userPage.getPageSize(),
									this);
				}

			} else {
				res.result(FollowType.NOT_FOLLOW, null);
			}
		}

		@Override
		public void failure(RestError error) {
			// Any failed page ends the whole lookup with NOT_FOLLOW and the error's description.
			res.result(FollowType.NOT_FOLLOW, error.getErrorDescription());
		}
		
	}
	
	/**
	 * strError is null for every outcome except a null page or a failed request.
	 */
	public interface FollowHandler {
		void result(FollowType r, String strError);
	}
	
	public void sortUsers(List<User> users){
		Collections.sort(users, new PinyinComparator());
	}
	
	public SortedUsers getSortedUsers(List<User> users){
		SortedUsers result = new SortedUsers(users);
		return result;
	}
	
	/**
	 * Works on the login rather than a display name: returns the first character of its pinyin, or
	 * an empty string when the user, login or pinyin is null or the pinyin is empty.
	 */
	public String getFirstLetter(User u){
		String firstLetter = "";
		
		if( u == null ) return firstLetter;
		if( u.getLogin() == null ) return firstLetter;
		
		String pinyin = HanziToPinyin.getInstance().getPinyin(u.getLogin());
		
		if  ((pinyin != null) && pinyin.length() > 0){
			firstLetter = pinyin.substring(0, 1);
		}
		
		return firstLetter;
	}
	
	public class SortedUsers {

		private List<User> sorted;
		private int[] sectionIndices;

		public SortedUsers(List<User> unsortedUsers) {
			// A null input becomes an empty list instead of failing, and the copy leaves the
			// caller's order intact.
			sorted = unsortedUsers == null ? new ArrayList<User>() : new ArrayList<User>(unsortedUsers);
			sortUsers(sorted);
			sectionIndices = getSectionIndices(sorted);
		}

		// Positions where the first pinyin letter changes, i.e. the start of each section
		private int[] getSectionIndices(List<User> sortedUsers) {
			// An empty list leaves the indices null, which sectionSize reports as 0.
			if ((sortedUsers == null) || (sortedUsers.isEmpty()))
				return null;
			List<Integer> sectionIndices = new ArrayList<Integer>();
			char lastFirstLetter = '#';
			for (int i = 0; i < sortedUsers.size(); i++) {
				User u = sortedUsers.get(i);
				char firstPinyin = PinyinHelper.getFirstLetter(u.getLogin());
				// A section starts whenever the login's letter differs from the previous user's;
				// letters A, A, B, C, C give [0, 2, 3].
				if (lastFirstLetter != firstPinyin) {
					lastFirstLetter = firstPinyin;
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sections.length; i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		/**
		 * Uses the sectionIndices field, so it only works after the constructor has filled it;
		 * each header is the letter of the user at that section's start.
		 */
		private String[] getSectionHeaders(List<User> sortedUsers) {
			String[] sectionHeaders = new String[sectionIndices.length];
			for (int i = 0; i < sectionHeaders.length; i++) {
				User u = sortedUsers.get(sectionIndices[i]);
				String pinyin = getFirstLetter(u);
				sectionHeaders[i] = pinyin;
			}
			return sectionHeaders;
		}

		public int[] getSectionIndices() {
			return sectionIndices;
		}

		public int sectionSize() {
			return (sectionIndices == null) ? 0 : sectionIndices.length;
		}

		public int size() {
			return ((sorted == null) ? 0 : sorted.size());
		}

		public User getItem(int position) {
			return sorted.get(position);
		}

		public List<User> getUsers() {
			return sorted;
		}
	}
	
	/**
	 * Case-insensitive substring match on logins, lowered with the Chinese locale, so "li" matches
	 * "LiMing". Returns null for a null or empty list or query, otherwise a possibly empty list;
	 * users without a login are skipped.
	 */
	static public List<User> search(List<User> us, String str){
		if( (us == null) || us.isEmpty()) return null;
		
		if ((str == null) || (str.length() == 0)) return null;
		
		List<User> result = new ArrayList<User>();
		
		for(User u: us ){
			if (u.getLogin() == null) {
				continue;
			}
			
			String st1 = u.getLogin().toLowerCase(Locale.CHINA);
			String st2 = str.toLowerCase(Locale.CHINA);
			
			if(st1.contains(st2)){
				result.add(u);
			}
		}
		
		return result;
	}
	
	/**
	 * Keeps, in their order, the timelines whose actor id equals modelId; entries without an actor
	 * are dropped and the result is a new list that may be empty.
	 */
	static public List<Timeline> filterTimeline(List<Timeline> us, int modelId){
		List<Timeline> result = new ArrayList<Timeline>();
		
		for(Timeline t: us ){
			if (t.getActor() == null) continue;
			
			if (modelId == t.getActor().getId()) {
				result.add(t);
			}
		}
		return result;
	}
}
