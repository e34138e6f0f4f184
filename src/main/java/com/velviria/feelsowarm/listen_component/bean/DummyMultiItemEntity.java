/*
 * Placeholder list item for a multi-type adapter that reports a fixed item type and carries a
 * one-shot refresh flag.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DummyMultiItemEntity implements MultiItemEntity {
    private int mItemType = 0;
    private boolean isRefresh = false;

    public DummyMultiItemEntity(int itemType, boolean isRefrch) {
        mItemType = itemType;
        isRefresh = isRefrch;
    }

    /**
     * The short constructor starts with the refresh flag set.
     */
    public DummyMultiItemEntity(int itemType) {
        mItemType = itemType;
        isRefresh = true;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Clears the flag and returns this so the call can be chained. Nothing in the class sets the
     * flag again afterwards.
     */
    public DummyMultiItemEntity hasRefresh() {
        isRefresh = false;
        return this;
    }
}
