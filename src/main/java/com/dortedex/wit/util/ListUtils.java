/*
 * Returns the item after currentItem in a list. A null currentItem gives the first item, while the
 * last item, an item not in the list, or a null or empty list gives null.
 */
package com.dortedex.wit.util;

import java.util.List;

public class ListUtils<T> {
    public T getNextListItem(List<T> list, T currentItem) {
        T item = null;

        if (list != null && !list.isEmpty()) {
            if (currentItem == null) {
                item = list.get(0);
            } else if (list.contains(currentItem)) {
                // indexOf finds the first match, so for [a, b, a] and a the result is b.
                int currentIndex = list.indexOf(currentItem);
                currentIndex++;

                if (currentIndex < list.size()) {
                    item = list.get(currentIndex);
                }
            }
        }

        return item;
    }
}
