/*
 * Hosts one of several accompany fragments chosen by the integer "from" extra: 0 auth info, 1
 * skill manager, 2 user-side live over, 4 live info with its own title bar, and 5 live over.
 * Static start helpers build the intent and can attach an "args" bundle. getLayoutId reads the
 * type, so it must run before initData, which picks the fragment. Any other type leaves the
 * container empty.
 */
package com.velviria.feelsowarm.accompany.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.fragment.AccompanyAuthInfoFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyLiveInfoFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyLiveOverFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyLiveUserOverFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanySkillManagerFragment;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;

@RouteNode(desc = "陪伴业务通用界面", path = "/normal")
public class NormalDisplayActivity extends BaseWarmFeelingActivity {

    private int displayType;
    private boolean showShareButton = false;

    public static void start(Context context, int from) {
        startWithArgs(context, from, null);
    }

    public static void startWithArgs(Context context, int from, Bundle args) {
        // A null context makes the start a silent no-op.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NormalDisplayActivity.class);
        if (args != null) {
            intent.putExtra("args", args);
        }
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void startWithUserId(Context context, String userId) {
        // 陪玩信息展示页
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        // Type 4 opens the info page for the given user; for example, startWithUserId(ctx, id)
        // produces from=4 and args containing user_id.
        startWithArgs(context, 4, args);
    }

    @Override
    protected int getLayoutId() {
        // Type 4 needs the look-info layout, which provides accompany_root, the title bar and the
        // back view used in initData; all other types use the plain container.
        displayType = getIntent().getIntExtra("from", 0);
        int layoutId = R.layout.base_container_layout;
        if (displayType == 4) {
            layoutId = R.layout.accompany_activity_look_info;
        }
        return layoutId;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        switch (displayType) {
            case 0:
                // Case 0 expects the caller's args bundle and adds fromType=false to it before
                // handing it to AccompanyAuthInfoFragment.
                suppressEnter = true;
                Bundle bundle = getIntent().getBundleExtra("args");
                bundle.putBoolean("fromType", false);
                AccompanyAuthInfoFragment fragment = new AccompanyAuthInfoFragment();
                fragment.setArguments(bundle);
                replaceFragment(getContainerId(), fragment);
                break;
            case 1:
                AccompanySkillManagerFragment managerFragment = new AccompanySkillManagerFragment();
                replaceFragment(getContainerId(), managerFragment);
                break;
            case 2:
                AccompanyLiveUserOverFragment overFragment = new AccompanyLiveUserOverFragment();
                replaceFragment(getContainerId(), overFragment);
                break;
            case 4:
                // Fragment.instantiate creates the info fragment with the caller's args bundle as
                // its arguments, so user_id reaches the fragment.
                AccompanyLiveInfoFragment infoFragment = (AccompanyLiveInfoFragment) Fragment.instantiate(this, AccompanyLiveInfoFragment.class.getName(), getIntent().getBundleExtra("args"));
                replaceFragment(R.id.accompany_root, infoFragment);
                StatusBarUtil.setImmersive(getActivity());
                StatusBarUtil.setTopPadding(getActivity(), findViewById(R.id.accompany_title_bar));
                // The back arrow only finishes this activity.
                findViewById(R.id.accompany_back).setOnClickListener(this::onBackClicked);
                if (showShareButton) {
                    View share = findViewById(R.id.accompany_live_info_share);
                    share.setVisibility(View.VISIBLE);
                    infoFragment.setShareClickListener(share);
                }
                break;
            case 5:
                AccompanyLiveOverFragment liveOverFragment = new AccompanyLiveOverFragment();
                replaceFragment(getContainerId(), liveOverFragment);
                break;
            default:
                break;

        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
