/*
 * Orders Message objects by getCreatedAt ascending; when lhs is any other class, every pair
 * compares equal, so a stable sort keeps the existing order.
 */
package com.android.yesicity.interfaces;

import com.android.yesicity.model.Message;

import java.util.Comparator;

public class TimeComparator<T> implements Comparator<T> {
	@Override
	public int compare(T lhs, T rhs) {
		int result = 0;
		if(lhs.getClass()==Message.class){
			Message mLhs = (Message) lhs;
			Message mRhs = (Message) rhs;
			result = mLhs.getCreatedAt().compareTo(mRhs.getCreatedAt());
		}
		return result;
	}

}
