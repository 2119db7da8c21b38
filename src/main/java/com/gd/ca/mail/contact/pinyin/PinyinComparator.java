package com.gd.ca.mail.contact.pinyin;

import java.util.Comparator;

/**
 * Orders contacts by sort letter, A to Z with "#" after them, then by the names' pinyin, then by name.
 */
public class PinyinComparator implements Comparator<SortModel> {
	private final HanyuParser parser = new HanyuParser();

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return 1;
			}
			if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		int byPinyin = parser.getStringPinYin(o1.getName()).compareTo(parser.getStringPinYin(o2.getName()));
		return byPinyin != 0 ? byPinyin : o1.getName().compareTo(o2.getName());
	}
}
