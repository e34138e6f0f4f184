package com.velviria.feelsowarm.base.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The "nothing here" row of a mixed list: a picture and a text.
 */
public class MultiEmptyModel implements MultiItemEntity {

    /** The empty row's type in the lists that show it (ListenAdapter gives type 14 its layout). */
    public static final int ITEM_TYPE = 14;

    private final int resId;
    private final String text;

    public MultiEmptyModel(int resId, String text) {
        this.resId = resId;
        this.text = text;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }
}
