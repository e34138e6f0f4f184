/*
 * Top bar LinearLayout that inflates a default layout into itself and hands out its buttons, title
 * and side layouts by looking up fixed ids on each call. setLayout replaces that content, after
 * which the getters and setEnablePopupWindows work only if the new layout reuses those ids. The
 * right button can open a drop-down PopupWindow, which ensurePopupWindow builds on first use and
 * showPopup and getPopupWindow reuse.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import oms.mmc.sdk.core.R;

/**
 * 顶部导航条
 */
public class MMCTopBarView extends LinearLayout {
    private boolean popupEnabled = false;
    private ViewGroup popupContent;
    private PopupWindow popupWindow;

    public MMCTopBarView(Context context) {
        super(context);
        init(context);
    }

    public MMCTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.oms_mmc_top_view, this);
    }

    /**
     * 设置自定义布局
     */
    public void setLayout(int layoutRes) {
        // Old children are removed first so the bar holds only the new layout; inflating with this
        // as root attaches the result.
        removeAllViews();
        inflate(getContext(), layoutRes, this);
    }

    /**
     * 设置自定义布局
     */
    public void setLayout(View view) {
        removeAllViews();
        addView(view);
    }

    public void setEnablePopupWindows(boolean enable) {
        this.popupEnabled = enable;
        // The current layout must contain oms_mmc_top_right_btn, otherwise findViewById returns
        // null and setting the listener throws.
        View iconContainer = findViewById(R.id.oms_mmc_top_right_btn);
        if (popupEnabled) {
            iconContainer.setOnClickListener(new OnClickListener() {
                @AutoDataInstrumented
                @Override
                public void onClick(View v) {
                    AutoDataTracker.trackViewOnClick(v);
                    showPopup();
                }
            });
        } else {
            // Clearing the listener stops the popup from opening but leaves an already created
            // window in place.
            iconContainer.setOnClickListener(null);
        }
    }

    /**
     * 返回右侧按钮
     *
     * @return 右侧按钮
     */
    public Button getRightButton() {
        // Each getter searches the current children, so it returns null once setLayout has
        // installed a layout without that id.
        return findViewById(R.id.oms_mmc_top_right_btn);
    }

    /**
     * 返回左侧按钮
     *
     * @return 左侧按钮
     */
    public Button getLeftButton() {
        return findViewById(R.id.oms_mmc_top_left_btn);
    }

    /**
     * 返回标题
     *
     * @return 标题textview
     */
    public TextView getTopTextView() {
        return findViewById(R.id.oms_mmc_top_title_text);
    }

    /**
     * 返回右侧布局
     *
     * @return 右侧布局
     */
    public LinearLayout getRightLayout() {
        return findViewById(R.id.oms_mmc_top_right_layout);
    }

    /**
     * 返回左侧布局
     *
     * @return 左侧布局
     */
    public LinearLayout getLeftLayout() {
        return findViewById(R.id.oms_mmc_top_left_layout);
    }

    /**
     * 返回标题布局
     *
     * @return 标题布局
     */
    public LinearLayout getTopTitleLayout() {
        return findViewById(R.id.oms_mmc_top_title_layout);
    }

    private void ensurePopupWindow() {
        // Both fields are created together on the first call and reused after that, so content
        // added to the window persists between shows.
        if (popupContent == null || popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            popupContent = (ViewGroup) inflater.inflate(R.layout.oms_mmc_top_popup_layout, null);
            // The window is wrap-content and focusable; the transparent background gives it a
            // drawable without painting anything behind the inflated content.
            popupWindow = new PopupWindow(popupContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showPopup() {
        ensurePopupWindow();
        popupWindow.showAsDropDown(findViewById(R.id.oms_mmc_top_right_btn));
    }

    /**
     * Creates the window if needed, so callers can fill or configure it before the first
     * showPopup.
     */
    public PopupWindow getPopupWindow() {
        ensurePopupWindow();
        return popupWindow;
    }
}
