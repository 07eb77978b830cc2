package com.wellera.utils.SizeBar;

import java.util.Comparator;

/**
 * Orders items by their index letter; items without a letter go last.
 */
public class PinyinComparator implements Comparator<CityItem> {

    @Override
    public int compare(CityItem o1, CityItem o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (l1.equals("#") && !l2.equals("#")) {
            return 1;
        } else if (!l1.equals("#") && l2.equals("#")) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
