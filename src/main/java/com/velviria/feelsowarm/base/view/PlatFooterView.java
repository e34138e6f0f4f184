/*
 * Builds a footer container by inflating base_layout_footer_view into itself. It keeps references
 * to four child groups, one for each of the wait, loading, failed and end states. Every
 * constructor runs initView, so the references are set as soon as the view exists.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velviria.plat.base.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlatFooterView extends RelativeLayout {

    /**
     * Source-retained annotation with no members, so it leaves nothing in the compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FooterMaskState {
    }

    private ViewGroup waitView;
    private ViewGroup loadingView;
    private ViewGroup failView;
    private ViewGroup endView;

    public PlatFooterView(Context context) {
        super(context);
        initView();
    }

    public PlatFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlatFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_footer_view, this);
        // findViewById returns null for an id the inflated layout doesn't contain.
        waitView = findViewById(R.id.load_more_load_wait_view);
        loadingView = findViewById(R.id.load_more_loading_view);
        failView = findViewById(R.id.load_more_load_fail_view);
        endView = findViewById(R.id.load_more_load_end_view);
    }
}
