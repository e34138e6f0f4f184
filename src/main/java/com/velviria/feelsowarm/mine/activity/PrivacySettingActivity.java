/*
 * Hosts PrivacySettingFragment in the shared container layout with no action bar, and passes one
 * activity result on as an event. initData creates the fragment and places it in base_container,
 * tagged with its simple class name. When a result with request code 1001 comes back OK, its
 * "data" string is posted on the event bus as an EventMessage with code 15013 and this activity as
 * sender.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.fragment.PrivacySettingFragment;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends BaseWarmFeelingActivity {

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initViews() {}

    @Override
    protected void initData() {
        Fragment fragment = Fragment.instantiate(getActivity(), PrivacySettingFragment.class.getName());
        replaceFragmentWithTag(R.id.base_container, fragment,PrivacySettingFragment.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the result code and the request code must match; any other result is only passed to
        // super.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            String count = data.getStringExtra("data");
            EventMessage eventMessage = new EventMessage();
            eventMessage.setSender(this);
            eventMessage.setCode(15013);
            eventMessage.setData(count);
            EventBusUtils.post(eventMessage);
        }
    }
}
