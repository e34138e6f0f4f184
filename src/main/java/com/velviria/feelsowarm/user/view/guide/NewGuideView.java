/*
 * Draws a dimmed full-screen overlay with a cut-out around an anchor view, a short marker line and
 * a text tip, all set per numbered guide type. setGuideConfig picks the shape, tip placement rule,
 * line length and text. positionTip then waits for a layout pass of the anchor to measure its
 * rectangle and place the tip against it. dispatchDraw paints the dim layer, punches the highlight
 * out of it and draws the marker before the children, so the tip sits on top. Type 4 has no
 * cut-out; it centres the tip and animates two scroll arrows, which are cancelled on detach.
 */
package com.velviria.feelsowarm.user.view.guide;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.utils.notchlib.NotchUtils;
import com.velviria.feelsowarm.base.util.DeviceUtils;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoTrackHelper;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

public class NewGuideView extends RelativeLayout implements View.OnClickListener {

    private View target;
    private ClickCallback callback;

    private Paint paint;
    private int type;
    /**
     * dispatchDraw draws 1 as a circle and any other value as a rounded rectangle.
     */
    private int shape;
    /**
     * Read by positionTip. Type 4 does not set it, so it keeps its previous value.
     */
    private int anchorRule;
    private int tipMargin;
    /**
     * 1 draws the marker up from the anchor's top edge; any other value draws it down from the
     * bottom edge.
     */
    private int arrowSide;
    private int arrowLength;
    /**
     * Anchor bounds measured by positionTip. While empty, the layout listener keeps trying to
     * measure.
     */
    private Rect highlightRect;
    private View tipView;
    private TextView titleView;
    private TextView detailView;
    private ImageView scrollTopView;
    private ImageView scrollBottomView;

    /**
     * Holds the infinite scroll-arrow animators so they can be cancelled when the view detaches.
     */
    private List<ObjectAnimator> animators;

    public NewGuideView(Context context) {
        this(context, null);
    }

    public NewGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Draws this view in software so that the DST_OUT cut-out in dispatchDraw works on this
        // view's own pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        animators = new ArrayList<>();
        highlightRect = new Rect();
        paint = new Paint();
        // Semi-transparent black dim colour. dispatchDraw changes this paint's colour and restores
        // this value at its end.
        paint.setColor(Color.parseColor("#7D000000"));
        paint.setAntiAlias(true);
        shape = 2;
        arrowSide = 1;
        arrowLength = DensityUtils.dipToPx(getContext(), 24);

        // Inflated without a parent. It joins this view only when positionTip or the type 4 branch
        // adds it.
        tipView = LayoutInflater.from(getContext()).inflate(R.layout.base_layout_guide_text_tip, null, false);
        titleView = tipView.findViewById(R.id.guide_tip_title_tv);
        detailView = tipView.findViewById(R.id.guide_tip_detail_tv);
        scrollTopView = tipView.findViewById(R.id.scroll_top_iv);
        scrollBottomView = tipView.findViewById(R.id.scroll_bottom_iv);
        // The whole overlay is the click target, so a tap anywhere, including on the tip, reaches
        // onClick.
        setOnClickListener(this);
    }

    public void setGuideConfig(GuideConfig config) {
        // Clearing the rect makes the new layout listener measure the anchor again.
        highlightRect.setEmpty();
        target = config.getAnchorView();
        type = config.getType();
        // Reset before the switch because only type 7 draws the marker below the anchor.
        arrowSide = 1;
        switch (type) {
            case 1:
                shape = 2;
                anchorRule = 102;
                arrowLength = DensityUtils.dipToPx(getContext(), 24);
                // The tip sits one full line length from the anchor; at density 3, 24dp gives 72px
                // for both values.
                tipMargin = arrowLength;
                titleView.setText("新用户限时充值优惠！");
                detailView.setText("7日有效，错过就没有啦~");
                break;
            case 2:
                shape = 1;
                anchorRule = 102;
                arrowLength = DensityUtils.dipToPx(getContext(), 30);
                // The tip overlaps the last 10dp of the line. At density 3, arrowLength is 90px
                // and tipMargin is 60px.
                tipMargin = arrowLength - DensityUtils.dipToPx(getContext(), 10);
                titleView.setText("可以给喜欢的主播送礼物哦~");
                detailView.setText("礼物丰富，特效酷炫");
                break;
            case 3:
                shape = 1;
                anchorRule = 102;
                arrowLength = DensityUtils.dipToPx(getContext(), 30);
                tipMargin = arrowLength - DensityUtils.dipToPx(getContext(), 10);
                titleView.setText("上麦倾诉，分享所见所闻");
                detailView.setText("成为全场的焦点");
                break;
            case 4:
                setClipChildren(false);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // Type 4 centres the tip at once without waiting for the anchor. If an anchor was
                // given, positionTip's listener later replaces these params with anchor-based
                // ones.
                if (tipView.getParent() == null) {
                    this.addView(tipView, params);
                } else {
                    tipView.setLayoutParams(params);
                }
                scrollTopView.setVisibility(VISIBLE);
                scrollBottomView.setVisibility(VISIBLE);
                animateUp(scrollTopView);
                animateDown(scrollBottomView);
                titleView.setText("上下滑动 切换卡片");
                detailView.setText("遇见更多暖心内容");
                break;
            case 5:
                anchorRule = 102;
                shape = 1;
                arrowLength = DensityUtils.dipToPx(getContext(), 24);
                tipMargin = arrowLength;
                titleView.setText("开启聊天室、发布暖言");
                detailView.setText("点击这里，一键操作");
                break;
            case 6:
                anchorRule = 101;
                shape = 2;
                arrowLength = DensityUtils.dipToPx(getContext(), 30);
                tipMargin = arrowLength - DensityUtils.dipToPx(getContext(), 10);
                titleView.setText("邀请1位好友赚30N币");
                detailView.setText("TA得你也得");
                break;
            case 7:
                anchorRule = 102;
                shape = 2;
                arrowSide = 2;
                arrowLength = DensityUtils.dipToPx(getContext(), 30);
                tipMargin = arrowLength - DensityUtils.dipToPx(getContext(), 10);
                titleView.setText("脱单专区，你的恋爱指南");
                detailView.setText("寻找命中注定的另一半");
                break;
        }
        setVisibility(View.VISIBLE);
        positionTip();
    }

    // anchorRule 102 puts the tip at the end above the target, 101 at the start above it, otherwise at the end below it
    private void positionTip() {
        if (target == null) return;
        // The listener is never removed, and each call adds another. The empty-rect check limits
        // the work to passes that run before a non-empty rect is found.
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (highlightRect.isEmpty() && target != null && tipView != null) {
                    int[] location = new int[2];
                    // On notched devices, the raw screen position is shifted by the notch height
                    // minus the status-bar height. Elsewhere, getGlobalVisibleRect fills the rect
                    // directly, clipped to its visible part.
                    boolean hasNotch = DeviceUtils.hasNotch();
                    if (hasNotch) {
                        target.getLocationOnScreen(location);
                        highlightRect.left = location[0];
                        highlightRect.top = location[1] - ScreenUtils.getStatusBarHeight(getContext()) + NotchUtils.getNotchHeight();
                        highlightRect.bottom = highlightRect.top + target.getHeight();
                        highlightRect.right = highlightRect.left + target.getWidth();
                    } else {
                        target.getGlobalVisibleRect(highlightRect);
                    }

                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The bottom margin is the screen height minus the anchor's top plus
                    // tipMargin, so the tip's bottom edge lands tipMargin above the anchor. For
                    // example, a 2340px screen, anchor top 2000 and tipMargin 60 give a margin of
                    // 400, putting the tip's bottom at y 1940.
                    if (anchorRule == 102) {
                        params.addRule(ALIGN_PARENT_END, RelativeLayout.TRUE);
                        params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        if (hasNotch) {
                            params.setMargins(0, 0, DensityUtils.dipToPx(getContext(), 15), ScreenUtils.getScreenHeight(getContext()) - location[1] + tipMargin);
                        } else {
                            params.setMargins(0, 0, DensityUtils.dipToPx(getContext(), 15), ScreenUtils.getRealScreenHeight() - highlightRect.top + tipMargin);
                        }
                    } else if (anchorRule == 101) {
                        params.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
                        params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        if (hasNotch) {
                            params.setMargins(DensityUtils.dipToPx(getContext(), 15), 0, 0, ScreenUtils.getScreenHeight(getContext()) - location[1] + tipMargin);
                        } else {
                            params.setMargins(DensityUtils.dipToPx(getContext(), 15), 0, 0, ScreenUtils.getRealScreenHeight() - highlightRect.top + tipMargin);
                        }
                    } else {
                        params.addRule(ALIGN_PARENT_END, RelativeLayout.TRUE);
                        params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        // Below the anchor, the top margin is the anchor's bottom plus tipMargin,
                        // which leaves that gap under it.
                        params.setMargins(0, highlightRect.bottom + tipMargin, DensityUtils.dipToPx(getContext(), 15), 0);
                    }

                    if (tipView.getParent() == null) {
                        NewGuideView.this.addView(tipView, params);
                    } else {
                        tipView.setLayoutParams(params);
                    }
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Type 4 dims the whole view with no cut-out or marker.
        if (type == 4) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else {
            int layer = canvas.save();
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            // DST_OUT erases the dim layer wherever the shape is drawn; the white colour only
            // supplies full alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            if (shape == 1) {
                // The centre uses integer halves, and the radius is half the rect's height. A
                // 200×80 rect at left 100, top 500 gives centre (200, 540) and radius 40, so the
                // sides of wider anchors stay dimmed.
                canvas.drawCircle(highlightRect.left + highlightRect.width() / 2, highlightRect.top + highlightRect.height() / 2, highlightRect.height() / 2, paint);
            } else {
                float radius = DensityUtils.dipToPx(getContext(), 10);
                canvas.drawRoundRect(toRectF(highlightRect), radius, radius, paint);
            }
            // Clearing the xfermode first makes the marker paint normally instead of erasing.
            paint.setXfermode(null);
            canvas.restoreToCount(layer);

            paint.setColor(Color.parseColor("#FE4278"));
            paint.setStrokeWidth(2);
            if (arrowSide == 1) {
                // The marker is a 3dp dot at the anchor's top centre plus a line arrowLength long
                // running up toward the tip.
                canvas.drawCircle(highlightRect.left + highlightRect.width() / 2, highlightRect.top, DensityUtils.dipToPx(getContext(), 3), paint);
                canvas.drawLine(highlightRect.left + highlightRect.width() / 2, highlightRect.top, highlightRect.left + highlightRect.width() / 2, highlightRect.top - arrowLength, paint);
            } else {
                canvas.drawCircle(highlightRect.left + highlightRect.width() / 2, highlightRect.bottom, DensityUtils.dipToPx(getContext(), 3), paint);
                canvas.drawLine(highlightRect.left + highlightRect.width() / 2, highlightRect.bottom, highlightRect.left + highlightRect.width() / 2, highlightRect.bottom + arrowLength, paint);
            }
            // The paint is shared across frames, so the dim colour is restored for the next draw.
            paint.setColor(Color.parseColor("#7D000000"));
        }
        // Children, including the tip, are drawn after the overlay, so they appear above it.
        super.dispatchDraw(canvas);
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        AutoTrackHelper.trackViewOnClick(v);
        // Types 3 to 7 hide the overlay at once. Types 1 and 2 stay visible until the callback's
        // owner removes them.
        switch (type) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setVisibility(GONE);
                break;
        }
        if (callback != null) {
            callback.onClick(type);
        }
    }

    public void setClickCallback(ClickCallback callback) {
        this.callback = callback;
    }

    private RectF toRectF(Rect rect) {
        RectF rectF = new RectF();
        rectF.left = rect.left;
        rectF.top = rect.top;
        rectF.right = rect.right;
        rectF.bottom = rect.bottom;
        return rectF;
    }

    private void animateUp(View view) {
        // Moves from the current translation to -100px over one second and, in the default restart
        // mode, jumps back on each repeat without ever ending.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -100);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        // Each type 4 configuration adds two more animators to this list.
        animators.add(animator);
    }

    private void animateDown(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 100);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        animators.add(animator);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animators == null) {
            return;
        }
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Implemented by NewGuideDialogFragment, which receives the guide type on each tap.
     */
    public interface ClickCallback {
        void onClick(int type);
    }

    /**
     * A fluent holder read once by setGuideConfig; later changes to it do not reach the view.
     */
    public static class GuideConfig {
        private int type;
        private View anchorView;

        public GuideConfig setType(int type) {
            this.type = type;
            return this;
        }

        public GuideConfig setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public int getType() {
            return type;
        }

        public View getAnchorView() {
            return anchorView;
        }
    }
}
