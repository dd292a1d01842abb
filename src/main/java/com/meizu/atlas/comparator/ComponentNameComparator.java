/*
 * Casts both raw arguments to ComponentName and settles every null combination in nested branches
 * before any name comparison, so nulls never reach compareTo.
 */
package com.meizu.atlas.comparator;

import android.content.ComponentName;
import android.text.TextUtils;

import java.util.Comparator;

/**
 * 允许为null的ComponentName比较器：null排在前面，包名和短类名都相同时视为相等，
 * 否则按ComponentName.compareTo()比较。
 */

public final class ComponentNameComparator implements Comparator
{

	@Override
	public final int compare(Object lhs, Object rhs)
	{
		ComponentName left = (ComponentName)lhs;
		ComponentName right = (ComponentName)rhs;
		int result = 0;
		// This branch is reached only when at least one side is non-null; if both are null, result
		// stays 0.
		if(left != null || right != null)
			if(left == null || right != null)
				if(left != null || right == null)
				{
					// Only when package or short class name differ does ordering fall to
					// ComponentName.compareTo; otherwise result stays 0.
					if(!TextUtils.equals(left.getPackageName(), right.getPackageName()) || !TextUtils.equals(left.getShortClassName(), right.getShortClassName()))
						return result = left.compareTo(right);
				} else
				{
					// Left null with right non-null gives -1, and left non-null with right null
					// falls to the outer else and gives 1.
					result = -1;
				}
			else
				result = 1;
		return result;
	}
}
