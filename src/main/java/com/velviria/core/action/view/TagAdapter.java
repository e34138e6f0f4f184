package com.velviria.core.action.view;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tag views of a TagFlowLayout, one per item, and the positions that start out
 * selected.
 */
public abstract class TagAdapter<T> {

    private List<T> data;
    private Set<Integer> preselected;
    private OnDataChangedListener listener;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Redraws the tags after the list changed; the current selection is kept for positions that
     * still exist.
     */
    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        if (positions != null) {
            for (int p : positions) {
                set.add(p);
            }
        }
        setSelectedList(set);
    }

    /**
     * The selection as positions; an element that is not an Integer is taken as an item and
     * selects that item's position.
     */
    public void setSelectedList(Set<?> selected) {
        preselected = new HashSet<>();
        if (selected != null) {
            for (Object o : selected) {
                if (o instanceof Integer) {
                    preselected.add((Integer) o);
                } else if (data != null) {
                    int index = data.indexOf(o);
                    if (index >= 0) {
                        preselected.add(index);
                    }
                }
            }
        }
        notifyDataChanged();
    }

    /**
     * Hands the selection set through setSelectedList to the layout once (null when none is
     * pending); later redraws keep what the user selected.
     */
    Set<Integer> takePreselected() {
        Set<Integer> result = preselected;
        preselected = null;
        return result;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    interface OnDataChangedListener {
        void onChanged();
    }
}
