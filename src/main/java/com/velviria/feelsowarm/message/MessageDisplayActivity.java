/*
 * Message-center screen routed at /main that shows one fragment chosen by its openFrom value.
 * initHook runs the router's autowiring to fill openFrom. initViews closes the screen if it came
 * from a notification while the logged-in user is live, and otherwise maps openFrom to a system,
 * fans, chat, comment or default message-center fragment.
 */
package com.velviria.feelsowarm.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.service.AutowiredService;
import com.luojilab.router.facade.annotation.Autowired;
import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.comment.CommentFragment;
import com.velviria.feelsowarm.message.fans.FansFragment;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.innerletter.chatroom.ChatRoomFragment;
import com.velviria.feelsowarm.message.system.SystemMessageFragment;
import com.velviria.feelsowarm.message.unread.UnreadCountManager;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouteNode(path = "/main", desc = "消息中心的主页面")
public class MessageDisplayActivity extends BaseWarmFeelingActivity {
    /**
     * Filled from the openFrom intent extra by MessageDisplayActivity$$Router$$Autowired;
     * initViews turns null into an empty string before the switch.
     */
    @Autowired
    public String openFrom;

    private Fragment currentFragment2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        // Switched back on in onStop, so unread counting is off only from creation until the
        // screen is first stopped.
        UnreadCountManager.enabled = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnreadCountManager.enabled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        //从通知进入且用户正在直播时，不打开消息中心
        try {
            // The cast throws only if the extra is a Serializable other than an ArrayList; the
            // catch below then skips the live check, and the screen opens normally.
            ArrayList msgList = (ArrayList) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");

            if (msgList != null) {
                //拿到登陆用户信息
                UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                UserInfo userInfo = userService.getUserInfo(getApplicationContext());
                // The live flag is read from preferences under the user's wf_id followed by
                // _living, for example 1024_living for wf_id 1024.
                if (userInfo != null && SpUtils.getBoolean(userInfo.getWf_id() + "_living")) {
                    ToastUtils.getInstance().show(getApplicationContext(), R.string.in_living_status);
                    getActivity().finish();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A switch on a null String throws NullPointerException, so a missing extra becomes empty
        // and reaches the default branch.
        if (TextUtils.isEmpty(openFrom)) {
            openFrom = "";
        }

        Bundle bundle = new Bundle();
        bundle.putString("openFrom", openFrom);

        switch (openFrom) {
            case "system_msg":
                currentFragment2 = Fragment.instantiate(getActivity(), SystemMessageFragment.class.getName(), bundle);
                break;
            case "fans":
                currentFragment2 = Fragment.instantiate(getActivity(), FansFragment.class.getName(), bundle);
                break;
            case "other":
                // The chat room gets all the intent extras instead of the bundle, so it sees
                // everything the sender put in, openFrom included.
                currentFragment2 = Fragment.instantiate(getActivity(), ChatRoomFragment.class.getName(), getIntent().getExtras());
                break;
            case "comment":
                currentFragment2 = Fragment.instantiate(getActivity(), CommentFragment.class.getName(), bundle);
                break;
            default:
                currentFragment2 = Fragment.instantiate(getActivity(), MsgCenterFragment.class.getName(), bundle);
                break;
        }
        // Every branch uses the MsgCenterFragment tag, so a lookup by that tag finds whichever
        // fragment was chosen.
        replaceFragmentWithTag(R.id.base_container, currentFragment2, MsgCenterFragment.class.getSimpleName());
    }

    @Override
    protected void initHook() {
        AutowiredService.Factory.getInstance().create().autowire(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        // Event code 15006 closes this screen; other codes are ignored.
        if (eventMessage.getCode() == 15006) {
            finish();
        }
    }


    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
