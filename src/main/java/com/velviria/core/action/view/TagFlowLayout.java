package com.velviria.core.action.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of selectable tags from a TagAdapter. A tap selects or unselects a tag (tag views
 * show it through the checked state); with a maximum of one, a tap moves the selection, with a
 * larger maximum further taps are ignored once it is reached. -1 (the default) means no limit.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setMaxSelectCount(int count) {
        if (count >= 0 && selected.size() > count) {
            selected.clear();
            refreshChecked();
        }
        this.maxSelectCount = count;
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setOnDataChangedListener(null);
        }
        this.adapter = adapter;
        selected.clear();
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        onChanged();
    }

    @Override
    public void onChanged() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Set<Integer> preselected = adapter.takePreselected();
        if (preselected != null) {
            selected.clear();
            selected.addAll(preselected);
        }
        int count = adapter.getCount();
        for (Iterator<Integer> it = selected.iterator(); it.hasNext(); ) {
            int p = it.next();
            if (p < 0 || p >= count) {
                it.remove();
            }
        }
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final TagView holder = new TagView(getContext());
            tagView.setDuplicateParentStateEnabled(true);
            LayoutParams lp = tagView.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams mlp = (MarginLayoutParams) lp;
                MarginLayoutParams holderLp = new MarginLayoutParams(mlp.width, mlp.height);
                holderLp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                holder.setLayoutParams(holderLp);
                tagView.setLayoutParams(new FrameLayout.LayoutParams(mlp.width, mlp.height));
            } else {
                holder.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            holder.addView(tagView);
            holder.setChecked(selected.contains(i));
            final int position = i;
            holder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(holder, position);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(holder, position, TagFlowLayout.this);
                    }
                }
            });
            addView(holder);
        }
    }

    private void toggle(TagView view, int position) {
        if (view.isChecked()) {
            selected.remove(position);
            view.setChecked(false);
            return;
        }
        if (maxSelectCount == 1 && selected.size() == 1) {
            selected.clear();
            refreshChecked();
        } else if (maxSelectCount >= 0 && selected.size() >= maxSelectCount) {
            return;
        }
        selected.add(position);
        view.setChecked(true);
    }

    private void refreshChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                ((TagView) child).setChecked(selected.contains(i));
            }
        }
    }

    public interface OnTagClickListener {
        /**
         * @return true when the click was handled
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    /**
     * Holds one tag view and carries the checked state down to it.
     */
    static class TagView extends FrameLayout implements Checkable {

        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED_STATE);
            }
            return state;
        }
    }
}
