/*
 * Base class for ListView-style adapters over a list of items. Subclasses must supply
 * bindItemView. They can also override initItemView for one-time setup of a newly inflated row,
 * and applyPosition to style a row by where it sits. getView inflates a row only when no recycled
 * view is given, applies the position type, then hands off to bindItemView.
 */
package com.velviria.feelsowarm.base.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleAdapter<T> extends BaseAdapter {
	public Context context;
	protected List<T> mData;
	protected LayoutInflater inflater;
	protected final int mItemLayoutId;

	public SimpleAdapter(Context context, List<T> data, int itemLayoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.mData = data;
		this.mItemLayoutId = itemLayoutId;
		//解决mData为NULL
		if(mData == null) {
			mData = new ArrayList<T>();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}


	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids don't stay with an item when the data changes.
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
			// Inflated without a parent, so the layout params declared on the layout's root are
			// not applied.
			convertView = inflater.inflate(mItemLayoutId, null);
			// Runs only for newly inflated rows, so it sees the position of the first row that
			// used the view, not later ones.
			initItemView(convertView, position);
        }
        // A single-item list gives one; otherwise position 0 is index, the last is last and the
        // rest are normal. With 3 items, the types are index, normal, last.
        if (position == 0) {
			if (getCount() == 1) {
				applyPosition(convertView, PositionType.one);
			} else {
				applyPosition(convertView, PositionType.index);
			}
		} else if (position == getCount() - 1) {
            applyPosition(convertView, PositionType.last);
		} else {
            applyPosition(convertView, PositionType.normal);
        }
        return bindItemView(convertView, getItem(position), position);
    }

	protected void initItemView(View view, int position) {

	}

	/**
	 * Does nothing by default; it is called for every row on every getView, including recycled
	 * rows.
	 */
	public void applyPosition(View view, PositionType positionType) {

	}

	public abstract View bindItemView(View view, T data, int position);

	public enum PositionType {
		index, normal, last, one;
	}

}
