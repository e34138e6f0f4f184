/*
 * Implements the FriendsService entry points that other modules reach through ServiceRouter:
 * opening rooms, dialogs and the test screen, plus checks run before another live session starts.
 * Room state lives in SpUtils under flagInFriendsRoom and flagInFriendsNewLive, where -1 means no
 * room, and under the is_compere_up_mic boolean. clearFlag resets all three, and openNewRoom uses
 * up the pending new room id.
 */
package com.velviria.feelsowarm.friends.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.TextColorManager;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.friends.FriendsMainV2Fragment;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.activity.TestActivity;
import com.velviria.feelsowarm.friends.dialog.DispatchRoomDialog;
import com.velviria.feelsowarm.listen_component.dialog.PlayInBackFloatManager;
import com.velviria.feelsowarm.listen_component.dialog.SmashingGoldenEggsDialog;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.main.MainService;

public class FriendsServiceImpl implements FriendsService {

    @Override
    public Class<?> getLiveFragment() {
        return FriendsMainV2Fragment.class;
    }

    @Override
    public void openFriendsRoomActivity(int roomId) {
        RoomEntryManager.enterFriendRoom(roomId);
    }

    @Override
    public void gotoTestActivity(Activity context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void closeIfFriendRoomExist() {
        // 如果此时直播间已开启
        boolean isFriendRoomExist = SpUtils.getInt("flagInFriendsRoom") != -1;
        if (isFriendRoomExist) {
            EventBusUtils.postCodeEvent(10028);
        }
    }

    @Override
    public void clearFlag() {
        SpUtils.putInt("flagInFriendsRoom", -1);
        SpUtils.putInt("flagInFriendsNewLive", -1);
        SpUtils.putBoolean("is_compere_up_mic", false);
    }

    @Override
    public void openNewRoom() {
        MainService service = ServiceRouter.getService(MainService.class);
        // The main activity's loading indicator is dismissed first, even when no room is pending.
        LoadingUtils.dismissLoading(service.getMainActivity());

        // 开启新的直播间
        int newLiveRoomId = SpUtils.getInt("flagInFriendsNewLive");
        // The pending id is reset to -1 before opening, so a stored 305 opens room 305 once and a
        // second call does nothing.
        if (newLiveRoomId != -1) {
            SpUtils.putInt("flagInFriendsNewLive", -1);
            openFriendsRoomActivity(newLiveRoomId);
        }
    }

    @Override
    public boolean isUserFriendMini(String tagCode) {
        // Returns true after a toast when the floating player holds a friend room or another live
        // room. Only when neither exists does it post event 10028 and return false.
        if (PlayInBackFloatManager.getInstance().hasFriendModel()) {
            ToastUtils.getInstance().show(R.string.exit_friend_room_to_start_live);
            return true;
        }

        if (PlayInBackFloatManager.getInstance().hasNonFriendModel()) {
            ToastUtils.getInstance().show(R.string.exit_live_room_to_start_live);
            return true;
        }

        EventBusUtils.postCodeEvent(10028);
        return false;
    }

    @Override
    public boolean isUserFriendInCompere() {
        // 如果占用了主持位置
        if (SpUtils.getBoolean("is_compere_up_mic")) {
            ToastUtils.getInstance().show(R.string.no_accompany_when_master);
            return true;
        }
        return false;
    }

    @Override
    public void showDispatchDialog(FragmentActivity fragmentActivity) {
        BaseGestureFragmentDialog.showWithTitle(fragmentActivity, new DispatchRoomDialog(),
                "陪伴派单厅");
    }

    @Override
    public void setPublicChatKey(int suffix) {
        // The suffix is set before restoreColor, so the restore runs under the new key suffix.
        TextColorManager.getInstance().setKeySuffix(suffix);
        TextColorManager.getInstance().restoreColor();
    }

    @Override
    public void showSmashingGoldenEggsDialog(FragmentManager manager) {
        SmashingGoldenEggsDialog.Companion.show(manager);
    }
}
