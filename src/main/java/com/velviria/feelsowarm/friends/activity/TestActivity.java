/*
 * Shows a FriendsMainV2Fragment with empty arguments in the friends_activity_test layout, with the
 * action bar turned off; FriendsServiceImpl.gotoTestActivity starts it.
 */
package com.velviria.feelsowarm.friends.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.friends.FriendsMainV2Fragment;
import com.velviria.feelsowarm.friends.R;

public class TestActivity extends BaseWarmFeelingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.friends_activity_test;
    }

    @Override
    protected void initViews() {
        // The empty Bundle gives the fragment no arguments, whereas FriendsRoomActivity passes on
        // its intent extras.
        Fragment mainFragment = Fragment.instantiate(getActivity(), FriendsMainV2Fragment.class.getName(), new Bundle());
        replaceFragment(R.id.base_container, mainFragment);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
