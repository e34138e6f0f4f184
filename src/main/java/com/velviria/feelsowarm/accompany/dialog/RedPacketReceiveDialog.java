/*
 * A popup showing a sent or received red packet in one of two layouts. The unopened layout has an
 * open button and the sender's remark; the opened layout has the amount and a bottom note. Callers
 * first store the packet data with bindRedPacket, then call updateReceiveState to pick the layout.
 * A listener supplied from outside handles clicks on the open button. setAnimating spins the open
 * button with FlipAnimation, and switching to the opened layout stops that spin.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class RedPacketReceiveDialog extends BasePopupWindow implements View.OnClickListener {
    private View container;
    private View openButton;
    private ImageView avatarView;
    private TextView tipsView;
    private TextView nameView;
    private TextView amountView;

    /**
     * True when the current user sent the packet; such a packet always shows the opened layout.
     */
    private boolean self;
    private int amount;
    private String nickName;
    private TextView bottomTipView;
    private String remark;
    private TextView remarkView;
    /**
     * The current spin on the open button, or null after the opened layout has cleared it.
     */
    FlipAnimation flipAnimation;
    /**
     * Must be non-empty, or startFlipAnimation returns without spinning.
     */
    private String openTag;

    public RedPacketReceiveDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent(View view) {
        setAnimationStyle(R.style.BaseMidScale);

        container = view.findViewById(R.id.accompany_dialog_red_picket_container);
        openButton = view.findViewById(R.id.accompany_dialog_red_picket_open);
        avatarView = view.findViewById(R.id.accompany_dialog_red_picket_avatar);
        nameView = view.findViewById(R.id.accompany_dialog_red_picket_name);
        tipsView = view.findViewById(R.id.accompany_dialog_red_picket_tips);
        amountView = view.findViewById(R.id.accompany_dialog_red_picket_amount);
        bottomTipView = view.findViewById(R.id.accompany_dialog_red_picket_bottom_tip);
        remarkView = view.findViewById(R.id.accompany_dialog_red_picket_remark);

        view.findViewById(R.id.accompany_dialog_red_picket_close).setOnClickListener(this);

        // Default remark, used until bindRedPacket supplies one.
        remark = "恭喜发财，大吉大利";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_receive_red_picket;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onShowStateChanged(boolean showing) {
        // Passes the content view and the new show state to the base class scale helper.
        animateScale(getContentView(), showing);
    }

    /**
     * Only stores the values and loads the avatar; nothing else on screen changes until
     * updateReceiveState reads them.
     */
    public void bindRedPacket(ChatModel chatModel, String remark, int amount) {
        this.self = chatModel.isSelf();
        this.nickName = chatModel.getNickName();
        this.remark = remark;
        this.amount = amount;

        ImageLoadUtils.loadAvatar(avatarView, chatModel.getAvatar());
    }

    public void updateReceiveState(boolean received) {
        // The container is marked selected only when the packet has been received.
        container.setSelected(received);
        // The sender sees the amount in both cases and only the bottom note differs. The receiver
        // sees the amount only after receiving; before that, the layout shows the open button with
        // the name and the remark.
        if (self) {
            showReceivedState();
            if (received) {
                bottomTipView.setText("对方已领取");
            } else {
                bottomTipView.setText("等待对方领取 未领取的红包会在聊天室结束后返还到您的账户");
            }
        } else {
            if (received) {
                showReceivedState();
                bottomTipView.setText("已存入账户，仅用于打赏");

            } else {
                // Unopened receiver layout: the open button and the remark are shown, and the
                // amount and the bottom note are hidden.
                openButton.setVisibility(View.VISIBLE);
                remarkView.setVisibility(View.VISIBLE);
                bottomTipView.setVisibility(View.GONE);
                amountView.setVisibility(View.GONE);
                nameView.setText(this.nickName);
                tipsView.setText("发了一个红包");

                remarkView.setText(remark);
            }
        }
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View view) {
        AutoDataTracker.trackViewOnClick(view);
        int id = view.getId();
        if (id == R.id.accompany_dialog_red_picket_close) {
            dismiss();
        }
    }

    private void showReceivedState() {
        // With amount 50, the lines below show "50N币", and the unit is sized at 14.
        nameView.setText(String.format("%s的红包", nickName));
        SpannableStringBuilder amountSb = new SpanUtils()
                .append(String.valueOf(amount))
                .append("N币")
                .setFontSize(14, true)
                .create();
        amountView.setText(amountSb);

        // In this layout the remark goes on the tips line, because remarkView is hidden further
        // down.
        tipsView.setText(remark);


        // Stops any running spin and drops the reference, so a later setAnimating(false) finds
        // nothing to cancel.
        openButton.clearAnimation();
        flipAnimation = null;

        openButton.setVisibility(View.GONE);
        remarkView.setVisibility(View.GONE);
        bottomTipView.setVisibility(View.VISIBLE);
        amountView.setVisibility(View.VISIBLE);
    }

    public void setOpenClickListener(View.OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }

    /**
     * Rotates a view about the vertical axis through its centre: three full turns (1080 degrees)
     * in 2000 ms, speeding up towards the end.
     */
    public static class FlipAnimation extends Animation {
        private int centerX;
        private int centerY;
        private Camera camera;

        public FlipAnimation() {
            camera = new Camera();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The centre comes from the animated view's own size, e.g. a 120 by 80 view turns
            // around (60, 40).
            centerX = width / 2;
            centerY = height / 2;

            setDuration(2000);
            setInterpolator(new AccelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            final Matrix matrix = transformation.getMatrix();
            // 快速旋转（3圈）

            camera.save();
            // The camera is saved before the rotation and restored after it, so each frame sets
            // the absolute angle instead of adding to the last one; at interpolatedTime 0.5 the
            // angle is 540 degrees.
            camera.rotateY(1080 * interpolatedTime);
            camera.getMatrix(matrix);
            // Moving the centre to the origin before the rotation and back after it makes the view
            // turn around its centre instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            camera.restore();
        }
    }

    /**
     * true starts a new spin, but only if openTag is set; false cancels the current spin when
     * there is one.
     */
    public void setAnimating(boolean animating) {
        if (animating) {
            startFlipAnimation(openButton);
        } else if (flipAnimation != null) {
            flipAnimation.cancel();
        }
    }

    private void startFlipAnimation(final View target) {
        if (TextUtils.isEmpty(openTag)) {
            return;
        }
        flipAnimation = new FlipAnimation();
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button is disabled while it spins, so it cannot be pressed again.
                target.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the opened layout is showing by the end, the button is hidden; otherwise it
                // is enabled again so the user can retry.
                if (amountView.isShown()) {
                    openButton.setVisibility(View.GONE);
                } else {
                    target.setEnabled(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(flipAnimation);
    }

    public void setOpenTag(String openTag) {
        this.openTag = openTag;
    }
}
