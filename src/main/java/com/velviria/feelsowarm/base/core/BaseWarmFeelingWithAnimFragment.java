/*
 * Plays an animation for every fragment transition, whatever its transit type: the enter animation
 * when the fragment enters and the exit animation otherwise. Subclasses swap the bottom-slide
 * defaults by overriding the two getters.
 */
package com.velviria.feelsowarm.base.core;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velviria.plat.base.R;

public abstract class BaseWarmFeelingWithAnimFragment extends BaseWarmFeelingFragment {
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return enter ? AnimationUtils.loadAnimation(getActivity(), getEnterAnimation()) : AnimationUtils.loadAnimation(getActivity(), getExitAnimation());
    }
     protected int getEnterAnimation(){
        return R.anim.base_slide_in_bottom;
    }
     protected int getExitAnimation(){
        return R.anim.base_slide_out_bottom;
    }
}
