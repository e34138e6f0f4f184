package com.velviria.feelsowarm.service.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.listen.ListenService;

/**
 * The row of a user's tags: talent level, wealth grade, warm-heart value, companion, live now.
 * The companion tag opens the companion's home when accompany clicks are on; the live tag enters
 * the live room.
 */
public class UserTagView extends LinearLayout {

    private static final int COLOR_TALENT = Color.parseColor("#77B0F3");
    private static final int COLOR_WEALTH = Color.parseColor("#F7B500");
    private static final int COLOR_WARM = Color.parseColor("#F19F9F");
    private static final int COLOR_ACCOMPANY = Color.parseColor("#6BDCC3");
    private static final int COLOR_LIVE = Color.parseColor("#FE4278");

    private String userId;
    private boolean accompanyClick;

    public UserTagView(Context context) {
        this(context, null);
    }

    public UserTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccompanyClick(boolean accompanyClick) {
        this.accompanyClick = accompanyClick;
    }

    /**
     * The tags of the label, text size in sp, paddings in dp; talent adds the talent level.
     */
    public void setLabel(Label label, float textSizeSp, int horizontalPaddingDp, int verticalPaddingDp, boolean talent) {
        removeAllViews();
        if (label == null) {
            setVisibility(GONE);
            return;
        }
        if (talent) {
            addTag("达人LV" + label.getLevel(), COLOR_TALENT, textSizeSp, horizontalPaddingDp, verticalPaddingDp, null);
        }
        if (!TextUtils.isEmpty(label.getWealthGrade()) && !label.getWealthGrade().equals("1_0")) {
            addTag("财富" + WealthLevelUtils.getWealthLevelName(label.getWealthGrade()), COLOR_WEALTH, textSizeSp, horizontalPaddingDp, verticalPaddingDp, null);
        }
        if (label.getWarm() > 0) {
            addTag("暖心" + label.getWarm(), COLOR_WARM, textSizeSp, horizontalPaddingDp, verticalPaddingDp, null);
        }
        if (label.getIsAccompany() == 1) {
            addTag("陪伴师", COLOR_ACCOMPANY, textSizeSp, horizontalPaddingDp, verticalPaddingDp, v -> openAccompany());
        }
        if (label.isLive()) {
            final int liveId = label.getLiveId();
            addTag("直播中", COLOR_LIVE, textSizeSp, horizontalPaddingDp, verticalPaddingDp, v -> openLive(liveId));
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    /**
     * The same, for one's own page (self) or another's.
     */
    public void setLabel(boolean self, Label label, int textSizeSp, int horizontalPaddingDp, int verticalPaddingDp, boolean talent) {
        setLabel(label, textSizeSp, horizontalPaddingDp, verticalPaddingDp, talent);
    }

    /**
     * Like setLabel; on one's own page a user with no tags yet sees the starting talent level.
     */
    public void setLabelOrDefault(boolean self, Label label, float textSizeSp, int horizontalPaddingDp, int verticalPaddingDp, boolean talent) {
        if (label == null && self) {
            removeAllViews();
            addTag("达人LV0", COLOR_TALENT, textSizeSp, horizontalPaddingDp, verticalPaddingDp, null);
            setVisibility(VISIBLE);
            return;
        }
        setLabel(label, textSizeSp, horizontalPaddingDp, verticalPaddingDp, talent);
    }

    private void addTag(String text, int color, float textSizeSp, int horizontalPaddingDp, int verticalPaddingDp, OnClickListener click) {
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextColor(Color.WHITE);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tag.setPadding(dp(horizontalPaddingDp), dp(verticalPaddingDp), dp(horizontalPaddingDp), dp(verticalPaddingDp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(8));
        tag.setBackground(background);
        if (click != null) {
            tag.setOnClickListener(click);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (getChildCount() > 0) {
            params.leftMargin = dp(4);
        }
        addView(tag, params);
    }

    private void openAccompany() {
        if (!accompanyClick || TextUtils.isEmpty(userId) || !(getContext() instanceof Activity)) {
            return;
        }
        AccompanyService service = ServiceRouter.getService(AccompanyService.class);
        if (service != null) {
            service.openAccompanyHomeActivity((Activity) getContext(), userId);
        }
    }

    private void openLive(int liveId) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        ListenService service = ServiceRouter.getService(ListenService.class);
        if (service != null) {
            service.gotoLiveRoom(false, liveId, (Activity) getContext());
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
