/*
 * Shows short chat-room text messages as speech bubbles over the sender's avatar. A single shared
 * instance holds the target container, the bubble text and the id of the child that bubbles are
 * inserted after. showFromMessage filters the messages and asks a callback for the avatar view of
 * the sender's user number. showBubble then adds an invisible TextView and positions it on its
 * first layout pass. A main-thread Handler reveals the bubble 500 ms later and removes it 2800 ms
 * after that.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.listen_component.R;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.Map;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

public class NewsShowHelper {

    /**
     * One instance per process, built on the application context and not on the context passed to
     * obtain.
     */
    private static NewsShowHelper instance;
    private String text;
    private ViewGroup container;
    private Handler handler;
    private int containerId;

    public interface Callback<T, R> {
        R call(T message);
    }

    public static NewsShowHelper obtain(Context context, int temp) {
        if (instance == null) {
            synchronized (NewsShowHelper.class) {
                if (instance == null) {
                    instance = new NewsShowHelper(BaseApplication.getApplication());
                }
            }
        }
        // Every obtain overwrites containerId on the shared instance, so the most recent caller
        // decides where later bubbles are inserted.
        instance.containerId = temp;

        return instance;
    }


    private Context context;

    private int topOffset;

    private NewsShowHelper(Context context) {
        if (context == null) return;
        this.context = context;
        // Message 1 removes a bubble from the current container, and message 2 reveals one and
        // queues its removal. Both run on the main looper, where view changes must happen.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (container != null && msg.obj != null) {
                        container.removeView((View) msg.obj);
                    }
                } else if (msg.what == 2) {
                    View view = (View) msg.obj;
                    if (view != null) {
                        animateIn(view);
                        handler.sendMessageDelayed(handler.obtainMessage(1, view), 2800);
                    }
                }
            }
        };

        // 状态栏的高度 + 5dp
        topOffset = ScreenUtils.getStatusBarHeight(this.context) + DensityUtils.dipToPx(ApplicationHolder.getContext(), 5);
    }

    public static NewsShowHelper getInstance() {
        if (instance == null) {
            synchronized (NewsShowHelper.class) {
                if (instance == null) {
                    instance = new NewsShowHelper(BaseApplication.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * A per-call location array is filled here and read later in the layout callback.
     */
    private void showBubble(View anchor, final boolean anchorGravity) {
        // The anchor's screen position is read now, while the bubble's size is only known in the
        // layout callback below.
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        final View bubble = createBubbleView(anchor.getContext(), text);
        final ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;


        /**
         *   1.anchorGravity 是true  气泡显示在头像的下方
         *   2.anchorGravity 是false 气泡显示在头像的上方
         */
        boolean anchorPos = anchorGravity; // 头像没有设置位置时使用传入的默认值
        // A Boolean tag on the avatar overrides the gravity passed in.
        if (anchor.getTag(R.id.friends_avatar_pos) != null) {
            anchorPos = (boolean) anchor.getTag(R.id.friends_avatar_pos);
        }
        final boolean finalAnchorGravity = anchorPos;
        bubble.setBackgroundResource(finalAnchorGravity ? R.drawable.ic_qipao_small : R.drawable.ic_qipao2_down);

        bubble.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the bubble is positioned only once, not on every later layout.
                bubble.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Centres the bubble horizontally on the anchor; for example, anchor x = 100,
                // width = 60 and bubble width = 40 give a margin of 100 + 30 - 20 = 110.
                params.leftMargin = location[0] + anchor.getWidth() / 2 - bubble.getWidth() / 2;
                if (finalAnchorGravity) {
                    params.topMargin = location[1] + DensityUtils.dipToPx(ApplicationHolder.getContext(), 50);
                } else {
                    // When placed above, the bubble's bottom ends topOffset above the anchor's top
                    // edge.
                    params.topMargin = location[1] - bubble.getHeight() - topOffset;
                }
                bubble.setLayoutParams(params);
                if (handler == null) return;
                // The bubble stays invisible until message 2 arrives 500 ms later.
                handler.sendMessageDelayed(handler.obtainMessage(2, bubble), 500);
            }
        });

        int iconIndex = findInsertIndex();

        // An index beyond the child count is pulled back to the last slot; for example, with 4
        // children and no match, 5 becomes 3, and with 0 children the index becomes -1, which
        // addView treats as appending.
        if (container.getChildCount() < iconIndex) {
            iconIndex = container.getChildCount() - 1;
        }
        container.addView(bubble, iconIndex, params);
    }

    public static void show(final View anchor, final ChatRoomMessage message, final Callback<String, View> callback) {
        if (getInstance() == null) {
            LogUtil.log("helper has releaseCompanyChatPresenter!");
            return;
        }

        getInstance().showFromMessage(anchor, message, callback);

    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    private boolean disabled;

    public void showFromMessage(final View view, final ChatRoomMessage message, final Callback<String, View> callback) {
        if (disabled) return;
        // Only text messages qualify, and only if they carry a non-empty wf_id in the remote
        // extension and an actionType that is missing or equal to normal.
        if (message.getMsgType() != MsgTypeEnum.text) return;
        String text = message.getContent();

        Map<String, Object> extension = message.getRemoteExtension();
        if (extension == null || !extension.containsKey("wf_id")) {
            return;
        }

        Object wfId = extension.get("wf_id");
        String userNo = wfId == null ? null : wfId.toString();

        if (TextUtils.isEmpty(userNo)) {
            return;
        }

        Object object = extension.get("actionType");
        if (object != null && !TextUtils.equals(object.toString(), "normal")) {
            return;
        }

        // The callback maps the sender's user number to an avatar view, and a null result shows no
        // bubble.
        View me = callback.call(userNo);

        if (me != null) {
            // Always asks for placement below the avatar, unless the avatar's tag says otherwise.
            getInstance().setContainer(view).setText(text).showBubble(me, true);
        }
    }

    public NewsShowHelper setText(String text) {
        this.text = text;
        return this;
    }

    public NewsShowHelper setContainer(View container) {
        this.container = (ViewGroup) container;
        return this;
    }

    private View createBubbleView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setMaxEms(15);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#504659"));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxWidth(DensityUtils.dipToPx(ApplicationHolder.getContext(), 70));
        // Starts invisible, so it can be measured and positioned before it is seen.
        textView.setVisibility(View.INVISIBLE);
        return textView;
    }

    // 返回 containerId 对应子 View 的下一个位置；找不到时返回子 View 数量 + 1
    private int findInsertIndex() {
        int targetPos = container.getChildCount();
        // Finds the first child whose id matches containerId.
        for (int i = 0; i < targetPos; i++) {
            if (container.getChildAt(i).getId() == containerId) {
                targetPos = i;
                break;
            }
        }
        targetPos++;
        return targetPos;
    }

    private void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        // Scales the bubble up from nothing on both axes together over 200 ms, at a linear rate.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 0.0F, 1.0F);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 0.0F, 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(animX, animY);
        set.start();
    }

    public static void destroy() {
        if (getInstance() != null) {
            getInstance().detach();
        }
    }

    public void detach() {
        // Clears every pending reveal and removal message, then drops the container, so queued
        // removals of bubbles already shown do not run.
        handler.removeCallbacksAndMessages(null);
        container = null;
    }
}
