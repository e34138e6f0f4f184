/*
 * Bottom bar of a dynamic detail screen, holding a scrolling comment strip, comment text, time,
 * comment count, and reward, private-message and comment buttons. The layout is inflated into this
 * view in the constructor, but child references are taken in onFinishInflate, which Android calls
 * only when this view itself is inflated from XML. setData, setStyle, incrementCommentNum and
 * setHasComment all depend on those references. setData fills in the texts and then applies the
 * style for the content type.
 */
package com.velviria.feelsowarm.discover.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.discover.R;

public class DynamicDetailBottomView extends LinearLayout {
    private ScrollCommentLayout commentList;

    private TextView commentText;
    private TextView timeText;
    private TextView commentNumText;

    public DynamicDetailBottomView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicDetailBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DynamicDetailBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.discover_dynamic_detail_bottom_view, this, true);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commentList = findViewById(R.id.vImageDynamicDetailCommentList);
        commentText = findViewById(R.id.vImageDynamicDetailComment);
        timeText = findViewById(R.id.vImageDynamicDetailTime);
        commentNumText = findViewById(R.id.vImageDynamicDetailCommentNum);
        // Each time this view finishes inflation, its comment strip is attached to the shared
        // ScrollCommentQueue instance.
        ScrollCommentQueue.Companion.getInstance().attach(commentList);
    }


    /**
     * One listener serves all three buttons, so callers tell them apart by view id.
     */
    public void setOnChildClickListener(OnClickListener onClickListener) {
        findViewById(R.id.vImageDynamicDetailReward).setOnClickListener(onClickListener);
        findViewById(R.id.vImageDynamicDetailPrivateMsg).setOnClickListener(onClickListener);
        findViewById(R.id.vImageDynamicDetailCommentBtn).setOnClickListener(onClickListener);
    }

    public void setData(DynamicTypeEnum typeEnum, String comment, String time, String commentNum) {
        commentText.setText(comment);
        timeText.setText(time);
        commentNumText.setText(commentNum);

        setStyle(typeEnum);
    }

    public void setStyle(DynamicTypeEnum typeEnum) {
        View bottom = findViewById(R.id.vImageDynamicDetailBottomPanel);
        // TEXT content swaps in the private-message and comment icons, recolors the count and
        // hides the time and comment text. Every other type only sets a dark background on the
        // bottom panel.
        if (typeEnum == DynamicTypeEnum.TEXT) {
            ImageView msgImg = findViewById(R.id.vImageDynamicDetailPrivateMsg);
            msgImg.setImageResource(R.drawable.discover_ic_sixin);
            ImageView iv = findViewById(R.id.vImageDynamicDetailCommentBtn);
            iv.setImageResource(R.drawable.discover_ic_danmu);
            commentNumText.setTextColor(ColorUtils.getColor(R.color.base_important_text_color));
            timeText.setVisibility(GONE);
            commentText.setVisibility(GONE);
        } else {
            bottom.setBackgroundColor(ColorUtils.getColor(R.color.base_transparent_99_black));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Raises the shown count by one, working from the text itself. "99+" stays as it is, and an
     * empty text or "0" becomes "1". Anything else has "+" removed and is parsed, so "12" becomes
     * "13" and "5+" becomes "6". Text that still fails to parse is left unchanged, and the
     * exception is only printed.
     */
    public void incrementCommentNum() {
        // 正常是这里，只要 +1
        CharSequence textSequence = commentNumText.getText();
        String text = textSequence.toString();

        if (TextUtils.equals("99+", text)) {
            return;
        }

        if (TextUtils.isEmpty(text) || TextUtils.equals("0", text)) {
            commentNumText.setText(String.valueOf("1"));
        } else {
            try {
                Integer count = Integer.valueOf(text.replace("+", ""));
                count += 1;
                commentNumText.setText(String.valueOf(count));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public void setHasComment(boolean hasComment) {
        // Visibility is the inverse of the flag: true hides the comment strip and false shows it.
        commentList.setVisibility(hasComment ? GONE : VISIBLE);
    }

}
