/*
 * Shows a screen whose confirm button and toolbar navigation both run the same back handling. The
 * integer fromType, read from the fragment arguments at creation, decides whether that handling
 * switches the activity to AccompanySkillManagerFragment or finishes it.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class AccompanyAuthFinishFragment extends BaseWarmFeelingFragment {
    /**
     * -1 marks that no origin was given; any other value, including 0, sends the user to the skill
     * manager.
     */
    private int fromType = -1;
    private Toolbar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // A missing key also yields -1, so it behaves the same as having no arguments.
            fromType = getArguments().getInt("fromType", -1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_auth_finish;
    }

    @Override
    protected void initViews(View contentView) {
        titleBar = contentView.findViewById(R.id.message_talent_auth_titlebar);
        // The fragment itself is the listener, so this button and the toolbar navigation both
        // reach onClick.
        findView(R.id.accompany_auth_finish_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Relies on initViews having already assigned titleBar.
        titleBar.setNavigationOnClickListener(this);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View view) {
        AutoDataTracker.trackViewOnClick(view);
        // Every click, whichever view it came from, ends in the same back handling.
        handleBackPress();
    }

    // With a known origin, go on to the skill manager; otherwise just close the screen.
    @Override
    public boolean handleBackPress() {
        if(fromType!=-1){
            ((BaseWarmFeelingActivity)getActivity()).switchFragmentFrom(this, AccompanySkillManagerFragment.class, true, null);
        }else{
            getActivity().finish();
        }
        return true;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
