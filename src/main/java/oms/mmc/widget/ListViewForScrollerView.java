package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a ScrollView: it measures all its rows and takes their full height, leaving
 * the scrolling to the ScrollView.
 */
public class ListViewForScrollerView extends ListView {

    public ListViewForScrollerView(Context context) {
        super(context);
    }

    public ListViewForScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
