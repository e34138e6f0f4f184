/*
 * Hosts the talent authentication flow. It shows one of two fragments according to the static
 * SkillAuthUploader.isCompany flag and clears the uploader's state when the screen is destroyed.
 */
package com.velviria.feelsowarm.accompany.ui;

import android.content.Context;
import android.content.Intent;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.fragment.AccompanyAuthSkillFragment;
import com.velviria.feelsowarm.accompany.fragment.TalentAuthFragment;
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;

@RouteNode(desc = "陪伴申请认证界面", path = "/auth")
public class TalentAuthActivity extends BaseWarmFeelingActivity {

    // 开始申请达人
    public static void start(Context context, int step) {
        Intent intent = new Intent(context, TalentAuthActivity.class);
        intent.putExtra("step", step);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        if (SkillAuthUploader.isCompany) {
            // Each fragment is tagged with its simple class name so it can be found by tag later.
            replaceFragmentWithTag(R.id.base_container, new AccompanyAuthSkillFragment(), AccompanyAuthSkillFragment.class.getSimpleName());
        } else {
            replaceFragmentWithTag(R.id.base_container, new TalentAuthFragment(), TalentAuthFragment.class.getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting here keeps the uploader's static state from carrying over into the next launch
        // of this screen.
        SkillAuthUploader.reset();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
