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

	/**
	 * Nulls sort first, and two components with equal package and short class names are equal.
	 * Example: (null, X) gives -1, (X, null) gives 1, (null, null) gives 0.
	 */
	@Override
	public final int compare(Object object, Object object1)
	{
		ComponentName componentName = (ComponentName)object;
		ComponentName componentName1 = (ComponentName)object1;
		int i = 0;
		if(componentName != null || componentName1 != null)
			if(componentName == null || componentName1 != null)
				if(componentName != null || componentName1 == null)
				{
					// Only when package or short class name differ does ordering fall to
					// ComponentName.compareTo; otherwise i stays 0.
					if(!TextUtils.equals(componentName.getPackageName(), componentName1.getPackageName()) || !TextUtils.equals(componentName.getShortClassName(), componentName1.getShortClassName()))
						return i = componentName.compareTo(componentName1);
				} else
				{
					i = -1;
				}
			else
				i = 1;
		return i;
	}
}
