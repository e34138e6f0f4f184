/*
 * Shows the wealth-level rules in a bottom sheet whose drag gesture is limited to a band of the
 * screen. Once the base class hands over the content view, initContent finds the container and
 * requests the rule list with no parameters. Each string returned becomes one
 * WealthLevelExplainView, added to the container in the order of the response. setupWindow sizes
 * the window and sets up the inherited gestureLayout, which it uses directly, so that layout must
 * already exist when setupWindow runs.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.annimon.stream.Optional;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.WealthLevelRuleModel;
import com.velviria.feelsowarm.mine.ui.WealthLevelExplainView;

import java.util.List;

import oms.mmc.util.DensityUtils;

/**
 * 富豪等级的说明
 */
public class WealthLevelExplainDialog extends BaseGestureFragmentDialog {

    /**
     * Holds one explain view per rule string; the shown code only ever adds views to it.
     */
    private LinearLayout container;

    @Override
    protected void initContent(View v) {
        // 初始化一些控件
        container = v.findViewById(R.id.mine_wealth_level_explain_container);
        loadRuleInfo();
    }

    /**
     * 拉取规则信息
     */
    private void loadRuleInfo() {
        String tag = getClass().getSimpleName();
        HttpRequests.request(tag, "/user/hierarchy/wealth/rule", WealthLevelRuleModel.class,
                null, result -> onRuleResult(result));
    }

    private void onRuleResult(final Optional<WealthLevelRuleModel> result) {
        // Turning an empty Optional into null lets one check cover both a missing model and a
        // missing info list.
        WealthLevelRuleModel model = result.orElseGet(() -> null);
        if (model == null || model.getInfo() == null) {
            ToastUtils.getInstance().show(R.string.get_data_fail);
            return;
        }
        List<String> info = model.getInfo();
        if (info.isEmpty()) {
            ToastUtils.getInstance().show(R.string.empty_data);
            return;
        }
        //最后一条为最底部  这里保持请求下来的信息不变
        for (int i = 0; i < info.size(); i++) {
            // The activity is checked on every pass. If the dialog is detached partway through,
            // the remaining strings are skipped and the views already added stay.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            WealthLevelExplainView wealthLevelExplainView = new WealthLevelExplainView(activity);
            wealthLevelExplainView.setTextViewData(info.get(i));
            container.addView(wealthLevelExplainView);
        }
    }

    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            double selectDialogMaxY = 0.75;
            double height = ScreenUtils.getScreenHeight(ApplicationHolder.getContext());
            // The gesture band runs from 35% to 75% of the screen height. On a screen 2000 pixels
            // tall, valueTop is 700 and the band spans y 700 to 1500. If getScreenHeight() also
            // returns 2000, the maximum move is (2000 - 700) / 2 = 650 pixels.
            int valueTop = (int) (ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * 0.35);
            int releaseVideoHeight = getScreenHeight() - valueTop;
            gestureLayout.setMaxMoveHeight(releaseVideoHeight / 2);
            RectF inRange = new RectF();
            inRange.set(0, valueTop, getResources().getDisplayMetrics().widthPixels, (int) (selectDialogMaxY * height));
            gestureLayout.setInRange(inRange);
            if (getContext() != null) {
                // The height is a fixed 346 dp when a context is available; otherwise the height
                // already in the window attributes is kept.
                attributes.height = DensityUtils.dipToPx(getContext(), 346);
            }
            //窗口的透明度（注意：系统默认的透明度是1.0f，如果要见上面的暗度，就把它设置小一些）
            attributes.dimAmount = 0.5f;
            window.setAttributes(attributes);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_wealth_level_explain_dialog;
    }
}
