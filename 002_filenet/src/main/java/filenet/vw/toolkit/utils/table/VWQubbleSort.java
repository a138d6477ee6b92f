package filenet.vw.toolkit.utils.table;

import filenet.vw.toolkit.utils.VWStringUtils;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the items of an array in place by their names, ignoring case: an IVWSortItem by its
 * getName(), any other item by its toString(). Items of the same name keep their order; null
 * items go last.
 */
public class VWQubbleSort
{
	private static final Comparator<Object> BY_NAME = new Comparator<Object>()
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 == null || o2 == null)
				return (o1 == null ? 1 : 0) - (o2 == null ? 1 : 0);
			return VWStringUtils.compareIgnoreCase(nameOf(o1), nameOf(o2));
		}
	};

	public static void sort(Object[] items)
	{
		// Arrays.sort on objects is stable, so items of the same name keep their order. Null and
		// one-item arrays are left untouched.
		if (items != null && items.length > 1)
			Arrays.sort(items, BY_NAME);
	}

	static String nameOf(Object item)
	{
		if (item instanceof IVWSortItem)
			return ((IVWSortItem)item).getName();
		return item.toString();
	}
}
