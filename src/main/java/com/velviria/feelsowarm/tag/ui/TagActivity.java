/*
 * Hosts the tag module's pages in one container. It starts on the main fragment, built from the
 * intent extras, and swaps between that and a search fragment when a fragment reports a button
 * click. currentFragment3 tracks the fragment on screen. onButtonClick hides it, then shows the
 * search fragment for message what 1 (adding it only once) or the main fragment for what 2. Back
 * while the search page is showing takes the same what-2 path instead of leaving.
 */
package com.velviria.feelsowarm.tag.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.tag.MainFragment;
import com.velviria.feelsowarm.tag.R;

import java.util.List;

@RouteNode(path = "/main", desc = "标签模块主页面")
public class TagActivity extends BaseWarmFeelingActivity implements BaseWarmFeelingFragment.IOnFragmentInteractionListener {

    private Fragment currentFragment3;

    /**
     * Stays null when there is no intent, in which case the main fragment gets no arguments.
     */
    private Bundle arguments;

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initHook() {
        super.initHook();
        if (getIntent() != null) {
            arguments = getIntent().getExtras();
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setLightStatusBar(getActivity(), true);
    }

    @Override
    protected void initData() {
        currentFragment3 = Fragment.instantiate(getActivity(), MainFragment.class.getName(), arguments);
        replaceFragmentWithTag(R.id.base_container, currentFragment3, MainFragment.class.getName());
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public void onButtonClick(View view, Message message) {
        FragmentManager fm = getSupportFragmentManager();
        // The current fragment is hidden first so only the one chosen below is visible; for a code
        // other than 1 or 2 nothing is shown again.
        fm.beginTransaction().hide(currentFragment3).commitNowAllowingStateLoss();
        // 1: show the search page, 2: back to the main page
        if (message.what == 1) {
            List<Fragment> fragments = fm.getFragments();
            // The search fragment is added only while the manager holds just the main fragment.
            // Later what-1 messages reuse the existing one, so the data from the first message
            // stays its arguments.
            if (fragments != null && fragments.size() == 1) {
                currentFragment3 = Fragment.instantiate(getActivity(), TagSearchFragment.class.getName(), message.getData());
                fm.beginTransaction().add(R.id.base_container, currentFragment3,
                        TagSearchFragment.class.getName()).commitNowAllowingStateLoss();
            }
            // The look-up by tag finds the search fragment whether it was just added or added
            // earlier.
            currentFragment3 = fm.findFragmentByTag(TagSearchFragment.class.getName());
            if (currentFragment3 != null) {
                fm.beginTransaction().show(currentFragment3).commitNowAllowingStateLoss();
            }
        } else if (message.what == 2) {
            currentFragment3 = fm.findFragmentByTag(MainFragment.class.getName());
            if (currentFragment3 != null) {
                fm.beginTransaction().show(currentFragment3).commitNowAllowingStateLoss();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back from the search page returns to the main page and carries the search fragment's
        // arguments.
        if (currentFragment3 instanceof TagSearchFragment) {
            Message message = new Message();
            message.what = 2;
            message.setData(currentFragment3.getArguments());
            onButtonClick(null, message);
        } else {
            super.onBackPressed();
        }
    }
}
