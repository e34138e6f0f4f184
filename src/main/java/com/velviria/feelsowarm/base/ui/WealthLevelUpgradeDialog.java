/*
 * Dialog fragment shown when the user's wealth level rises. It shows the level icon and name
 * derived from the data string, runs a slow scale animation, and plays an SVGA animation parsed by
 * name. Both the end of the scale animation and the end of SVGA playback call dismissDialog, which
 * removes the fragment found by its class-name tag, resets the up_wealth preference and stops
 * playback.
 */
package com.velviria.feelsowarm.base.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.plat.base.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * 用户财富等级提升时显示的弹框。
 * <pre>
 * WealthLevelUpgradeDialog dialog = WealthLevelUpgradeDialog.newInstance(data);
 * </pre>
 */
public class WealthLevelUpgradeDialog extends BaseDialogFragment {
    private String data;

    private SVGAImageView svgaImage;
    private SVGAParser svgaParser;
    private ConstraintLayout rootLayout;
    private TextView wealthText;

    private WealthLevelFrameLayout wealthLayout;

    public static WealthLevelUpgradeDialog newInstance(String data) {
        Bundle bundle = new Bundle();
        // The string travels in the arguments bundle, which onCreate reads back, so it is still
        // there when the fragment is recreated.
        bundle.putString("data", data);
        WealthLevelUpgradeDialog dialog = new WealthLevelUpgradeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            data = getArguments().getString("data");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_wealth_level_up_dialog_layout;
    }

    @Override
    protected void initViews(View rootView) {
        rootLayout = findViewById(R.id.base_wealt_level_wealth_cl);
        //财富等级弹框
        svgaParser = new SVGAParser(BaseApplication.getApplication());
        svgaImage = rootView.findViewById(R.id.base_wealth_level_SVGA);
        // Below, only the wealth icon is changed; the three -1 values leave the level image and
        // both sizes as they are.
        wealthLayout = rootView.findViewById(R.id.base_wealth_level_wealth_img);
        wealthText = rootView.findViewById(R.id.base_wealth_level_wealth_txt);

        //更新财富等级图片
        wealthLayout.updateIcons( WealthLevelUtils.getWealthLevelIcon(data,false) ,-1,-1,-1);
        //财富等级文本
        String content = "财富等级达到了<font color=\"#FFCA5D\">" + WealthLevelUtils.getWealthLevelName(data) + "</font>";
        wealthText.setText(Html.fromHtml(content));

        //开启动画
        startScaleAnimation(rootLayout);
        // Starts both animations together; the SVGA parse completes later through its callback, so
        // its drawable can appear after the scale animation has begun.
        loadSvga();
    }

    private void startScaleAnimation(ConstraintLayout rootLayout) {
        // Scales the root from half size to 70% over 10 seconds, linearly; its end closes the
        // dialog, so the dialog stays up for about that long unless the SVGA finishes sooner.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rootLayout, "scaleX", .5f, .7f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rootLayout, "scaleY", .5f, .7f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(10000);
        animatorSet.start();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //关闭这个弹框
                dismissDialog();
            }
        });
    }

    private void loadSvga() {
        svgaParser.parse("wealth_level_up.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                showSvga(drawable);
                // The callback is attached after playback starts; its onFinished closes the
                // dialog.
                svgaImage.setCallback(svgaCallback);
            }

            // On a parse failure nothing is shown, which leaves the end of the scale animation as
            // the only closing path here.
            @Override
            public void onError() {
            }
        });
    }


    private void showSvga(SVGADrawable drawable) {
        svgaImage.setVisibility(View.VISIBLE);
        svgaImage.setImageDrawable(drawable);
        svgaImage.startAnimation();
    }

    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onFinished() {
            dismissDialog();
        }

        @Override
        public void onRepeat() {
        }

        @Override
        public void onStep(int frame, double percentage) {
        }

        @Override
        public void onPause() {

        }
    };

    //关闭弹框并进行一些操作
    public void dismissDialog(){
        // Without an attached activity nothing is done, and that includes the preference reset.
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Only a fragment added under the class's simple name is found; if it was shown under
            // another tag it stays open, though the preference and playback are still reset.
            DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(WealthLevelUpgradeDialog.class.getSimpleName());
            if (fragment != null) {
                // dismissAllowingStateLoss lets this run even after the activity has saved its
                // state.
                fragment.dismissAllowingStateLoss();
            }
            //重新置为false
            SpUtils.putBoolean("up_wealth", false);
            if (svgaImage.isAnimating()) {
                svgaImage.stopAnimation();
            }
        }
    }
}
