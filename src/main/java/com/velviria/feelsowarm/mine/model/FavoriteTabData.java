/*
 * Describes one tab: its title, index, count, the fragment class to show and the TextView that
 * displays it; setters return this for chaining.
 */
package com.velviria.feelsowarm.mine.model;

import android.widget.TextView;

import java.io.Serializable;

public class FavoriteTabData implements Serializable {
    public static final int NONE = -1;
    private String mTitle;
    private int index;
    /**
     * The count starts at -1, the same value as NONE, until setNum is called.
     */
    private int mNum = -1;
    private Class<?> mFragmentClass;
    private TextView mTextView;

    public Class<?> getFragmentClass() {
        return mFragmentClass;
    }

    public FavoriteTabData setFragmentClass(Class<?> fragmentClass) {
        mFragmentClass = fragmentClass;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public FavoriteTabData setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getNum() {
        return mNum;
    }

    public FavoriteTabData setNum(int num) {
        mNum = num;
        return this;
    }

    /**
     * Subtracts with no lower limit: from 0, decreaseNum(1) gives -1, which equals NONE.
     */
    public void decreaseNum(int i) {
        mNum -= i;
    }

    public String getTitle() {
        return mTitle;
    }

    public FavoriteTabData setTitle(String title) {
        mTitle = title;
        return this;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public FavoriteTabData setTextView(TextView textView) {
        mTextView = textView;
        return this;
    }
}
