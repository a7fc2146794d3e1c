/*
 * Orders elements so that ids 1 to 4 come first, sorted by id. All other ids follow, sorted by
 * their localized names with a Collator for the context's locale.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;

public class NameComparator implements Comparator {
	private Collator collator;
	private Context context;

	public NameComparator(Context context) {
		this.context = context;
		collator = Collator.getInstance(context.getResources().getConfiguration().locale);

	}

	/**
	 * For example, ids 2 and 30 give -1, and ids 30 and 3 give 1. Ids 10 and 11 are compared by
	 * the names from LocaleNames.
	 */
	public int compareElements(Element e1, Element e2) {

		// the first four elements come first, ordered by id
		if (e2.getId() <= 4 && e1.getId() <= 4) {
			if (e1.getId() < e2.getId()) {
				return -1;
			} else if (e1.getId() > e2.getId()) {
				return 1;
			} else {
				return 0;
			}
		}

		if (e2.getId() > 4 && e1.getId() <= 4) {
			return -1;
		} else if (e2.getId() <= 4 && e1.getId() > 4) {
			return 1;
		}

		String s1 = LocaleNames.getItemName(e1.getId(), context);
		String s2 = LocaleNames.getItemName(e2.getId(), context);

		return collator.compare(s1, s2);
	}

	@Override
	public int compare(Object e1, Object e2) {

		// The raw Comparator receives Objects, so passing anything but an Element throws
		// ClassCastException.
		return compareElements((Element) e1, (Element) e2);
	}

}
