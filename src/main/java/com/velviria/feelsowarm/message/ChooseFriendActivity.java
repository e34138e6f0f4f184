/*
 * Hosts a friend picker in a single fragment container, without an action bar. On first creation
 * it adds ChooseFriendXzFragment when the launching intent's string extra data equals xz_yq, and
 * otherwise adds the nested ChooseFriendFragmentEx. That fragment opens an inner-letter chat for
 * the chosen friend through the message-center service, then closes this activity.
 */
package com.velviria.feelsowarm.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseFriendFragment;
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseFriendXzFragment;
import com.velviria.feelsowarm.message.model.FriendListModel;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;

/**
 * 好友选择
 *
 */
public class ChooseFriendActivity extends BaseWarmFeelingActivity {

    /**
     * Starts the picker with no extras, so initData falls back to ChooseFriendFragmentEx.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_friend;
    }

    @Override
    protected int getContainerId() {
        return R.id.fl_container;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // A fragment already in the container means the fragment manager restored it after
        // recreation, so adding another would stack a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra("data"), "xz_yq")) {
                fragment = new ChooseFriendXzFragment();
            }
            if (fragment == null) {
                fragment = new ChooseFriendFragmentEx();
            }

            // commitAllowingStateLoss lets the add go through even after the state was saved, but
            // the add is then lost if the activity is restored.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @SuppressLint("ValidFragment")
    public static class ChooseFriendFragmentEx extends ChooseFriendFragment {
        @Override
        public void backToMsgCenter() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        protected void openChatRoom(FriendListModel.ListBean listBean) {
            MsgCenterService service = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
            service.goInnerLetterActivity(getActivity(),listBean.getUser_name(),String.valueOf(listBean.getWf_id()),listBean.getAvatar());
            backToMsgCenter();
        }
    }
}
