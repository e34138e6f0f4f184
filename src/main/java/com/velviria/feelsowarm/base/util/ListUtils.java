package com.velviria.feelsowarm.base.util;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Positions in mixed lists, by item type.
 */
public class ListUtils {

    /**
     * Index of the first item whose type is one of types, or -1.
     */
    public static int findTypePosition(List<? extends MultiItemEntity> items, List<Integer> types) {
        if (items == null || types == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            MultiItemEntity item = items.get(i);
            if (item != null && types.contains(item.getItemType())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Where to insert items of the given types: after the last item of one of those types, or at
     * the start when there is none.
     */
    public static int getInsertPosition(List<? extends MultiItemEntity> items, List<Integer> types) {
        if (items == null || types == null) {
            return 0;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            MultiItemEntity item = items.get(i);
            if (item != null && types.contains(item.getItemType())) {
                return i + 1;
            }
        }
        return 0;
    }
}
