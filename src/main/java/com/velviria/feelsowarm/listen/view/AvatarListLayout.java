package com.velviria.feelsowarm.listen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.listen.bean.WeekRankModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

/**
 * A row of round avatars, the top of a rank, each slightly overlapping the one before it.
 */
public class AvatarListLayout extends LinearLayout {

    /**
     * At most this many avatars are shown.
     */
    private static final int MAX_AVATARS = 3;

    public AvatarListLayout(Context context) {
        this(context, null);
    }

    public AvatarListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the shown avatars with the first ones of the list; a null or empty list clears the
     * row.
     */
    public void setAvatars(List<WeekRankModel> ranks) {
        removeAllViews();
        if (ranks == null) {
            return;
        }
        int size = DensityUtil.dp2px(20);
        int count = Math.min(MAX_AVATARS, ranks.size());
        for (int i = 0; i < count; i++) {
            ImageView avatar = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = -size / 4;
            }
            avatar.setLayoutParams(params);
            ImageLoadUtils.loadUserCircle(avatar, ranks.get(i).getAvatar());
            addView(avatar);
        }
    }
}
