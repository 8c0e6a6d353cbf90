/*
 * Orders User by login and ShopSearch, Shop and Group by name. A null object, or a null name or
 * login, sorts before a present one. Otherwise, names whose first letter passes isLetterInAlphabet
 * come before those that do not. Names in the same group are ordered by comparing their
 * HanziToPinyin strings.
 */
package com.android.yesicity.interfaces;

import com.android.yesicity.model.Group;
import com.android.yesicity.model.Shop;
import com.android.yesicity.model.ShopSearch;
import com.android.yesicity.model.User;
import com.android.yesicity.util.HanziToPinyin;
import com.android.yesicity.util.PinyinHelper;

import java.util.Comparator;

/**
 * 拼音对象排序类
 */
public class PinyinComparator<T> implements Comparator<T> {

	@Override
	public int compare(T lhs, T rhs) {
		int result = 0;
		if (lhs != null && rhs != null) {
			String lName = "";
			String rName = "";
			// The type is taken from lhs by exact class, not subclass, and rhs is cast to that
			// same type, so both sides must be of one class.
			if(lhs.getClass() == User.class){
				User lUser = (User) lhs;
				User rUser = (User) rhs;
				// If either login is null the pinyin step is skipped: lhs with a login against rhs
				// without one gives 1, and every other null case gives -1.
				if (lUser.getLogin() != null
						&& rUser.getLogin() != null) {
					lName = lUser.getLogin();
					rName = rUser.getLogin();
				} else {
					if (lUser.getLogin() != null) {
						result = 1;
					} else {
						result = -1;
					}
					return result;
				}
			}else if(lhs.getClass() == ShopSearch.class){
				ShopSearch lShop = (ShopSearch) lhs;
				ShopSearch rShop = (ShopSearch) rhs;
				if (lShop.getName() != null
						&& rShop.getName() != null) {
					lName = lShop.getName();
					rName = rShop.getName();
				} else {
					if (lShop.getName() != null) {
						result = 1;
					} else {
						result = -1;
					}
					return result;
				}
			}
			else if(lhs.getClass() == Shop.class){
				Shop lShop = (Shop) lhs;
				Shop rShop = (Shop) rhs;
				if (lShop.getName() != null
						&& rShop.getName() != null) {
					lName = lShop.getName();
					rName = rShop.getName();
				} else {
					if (lShop.getName() != null) {
						result = 1;
					} else {
						result = -1;
					}
					return result;
				}
			} else if(lhs.getClass() == Group.class){
				Group lGroup = (Group) lhs;
				Group rGroup = (Group) rhs;
				if (lGroup.getName() != null
						&& rGroup.getName() != null) {
					lName = lGroup.getName();
					rName = rGroup.getName();
				} else {
					if (lGroup.getName() != null) {
						result = 1;
					} else {
						result = -1;
					}
					return result;
				}
			}
			
			char lFirstletter = PinyinHelper.getFirstLetter(lName);
			char rFirstletter = PinyinHelper.getFirstLetter(rName);
			if (PinyinHelper.isLetterInAlphabet(lFirstletter)
					&& PinyinHelper.isLetterInAlphabet(rFirstletter)) {
				String lPinyin = HanziToPinyin.getInstance().getPinyin(lName);
				String rPinyin = HanziToPinyin.getInstance().getPinyin(rName);
				result = lPinyin.compareTo(rPinyin);
			} else if (PinyinHelper.isLetterInAlphabet(lFirstletter)) {
				result = -1;
			} else if (PinyinHelper.isLetterInAlphabet(rFirstletter)) {
				result = 1;
			} else {
				String lPinyin = HanziToPinyin.getInstance().getPinyin(lName);
				String rPinyin = HanziToPinyin.getInstance().getPinyin(rName);
				result = lPinyin.compareTo(rPinyin);
			}

		} else {
			// Null objects: a non-null lhs against a null rhs gives 1, otherwise -1, including
			// when both are null.
			if (lhs != null) {
				result = 1;
			} else {
				result = -1;
			}
		}
		return result;
	}
}
