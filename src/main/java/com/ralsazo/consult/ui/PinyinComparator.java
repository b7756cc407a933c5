/*
 * Orders SortModel entries for an index list: entries whose sort letter is "@" come first, entries
 * with "#" come last, all others go by sort letter, and entries with equal letters fall back to
 * name order.
 */
package com.ralsazo.consult.ui;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return o1.getName().compareTo(o2.getName());
		} else if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return o1.getName().compareTo(o2.getName());
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}

}
