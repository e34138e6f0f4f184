package com.velviria.feelsowarm.user.privacy;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.user.R;

/**
 * <p>隐私</p>
 */

public class PrivacyFragment extends BaseWarmFeelingFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.user_privacy_frag;
    }

    @Override
    protected void initData() {
        setTitleText("暖流用户协议");
        StatusBarUtil.transparentStatusBar(getActivity());
        // Runs in this order: the status bar is made transparent, the title bar is padded below
        // it, then light status bar icons are set.
        StatusBarUtil.setStatusBarPadding(getActivity(), getTitleBar());
        StatusBarUtil.setLightStatusBar(getActivity(), true);
    }

    @Override
    protected void initViews(View view) {
        TextView textView = (TextView) findView(R.id.login_privacy_tv);
        textView.setText(R.string.user_privacy_txt);
    }

    /**
     * The title shown in the page's tool bar (the one of the base layout).
     */
    private void setTitleText(String title) {
        View titleBar = getTitleBar();
        if (titleBar instanceof Toolbar) {
            ((Toolbar) titleBar).setTitle(title);
        }
    }

    /**
     * The tool bar of the base layout; the status bar padding goes above it.
     */
    private View getTitleBar() {
        return findView(R.id.base_toolbar);
    }
}
