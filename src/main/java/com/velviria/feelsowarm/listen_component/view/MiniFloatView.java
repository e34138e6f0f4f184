/*
 * Floating mini-player view that inflates the listen_component_miniplay layout into itself. While
 * attached, it parses the miniplay.svga asset and plays the result in its SVGA view. On detach it
 * cancels the rotation animator if one is running and stops the SVGA animation. It also serves as
 * its own AnimatorUpdateListener, turning each animated value into a rotation of the whole view.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.listen_component.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.jetbrains.annotations.NotNull;

public class MiniFloatView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    private TextView timeTextView;
    private ImageView userImageView;
    private View contentView;
    /*** 旋转动画 */
    private ValueAnimator rotateAnimator;

    private SVGAImageView svgaImageView;
    private SVGAParser svgaParser;

    public MiniFloatView(@NonNull Context context) {
        this(context, null);
    }

    public MiniFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.listen_component_miniplay, this, true);
        svgaImageView = contentView.findViewById(R.id.listen_component_svg);

        svgaParser = new SVGAParser(getContext());
    }

    /**
     * Looks the view up again on every call and stores it in the field, so the field only holds it
     * after the first call.
     */
    public ImageView getUserImageView() {
        userImageView = contentView.findViewById(R.id.listen_component_user_img);
        return userImageView;
    }

    public TextView getTimeTextView() {
        timeTextView = contentView.findViewById(R.id.listen_component_tiem);
        return timeTextView;
    }

    public SVGAImageView getSVGAImageView() {
        return svgaImageView;
    }

    /**
     * Runs the teardown in order: cancel the rotation, then stop the SVGA player if it is
     * animating. rotateAnimator is then nulled, so a later rotation needs a new animator.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 取消旋转
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        // 释放动画
        if (svgaImageView != null) {
            if (svgaImageView.isAnimating()) {
                svgaImageView.stopAnimation();
            }
        }
        rotateAnimator = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach parses and starts the SVGA again, so a detach and attach cycle brings the
        // animation back.
        loadSvga();
    }

    /**
     * 加载 Svga 动画
     */
    public void loadSvga() {
        if (svgaParser == null || svgaImageView == null) {
            return;
        }

        // Parsing finishes through a callback, so the animation only starts once onComplete runs.
        svgaParser.parse("miniplay.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);

                showSvga(drawable);
            }

            @Override
            public void onError() {

            }
        });
    }

    private void showSvga(SVGADrawable drawable) {
        // Made visible before the drawable is set and started, in case the layout starts the view
        // hidden.
        svgaImageView.setVisibility(View.VISIBLE);
        svgaImageView.setImageDrawable(drawable);

        svgaImageView.startAnimation();
    }

    /***************************旋转动画*************************************/

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Each value is treated as degrees by setRotation, which turns the whole view around its
        // pivot.
        float degree = (float) animator.getAnimatedValue();

        setRotation(degree);
    }

}
