/*
 * Handles the app's own reminder and push broadcasts by action. The update action is throttled,
 * and the push-message action opens the page named in its extras. The live-room action brings
 * MainActivity forward, then opens either a friend room or a listen live or replay page.
 */
package com.velviria.feelsowarm.main.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.main.push.ImMessageReceiver;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;

public class RemindReceiver extends BroadcastReceiver {
    /**
     * Static so the 30 second window holds across receiver instances; since it starts at 0, the
     * first broadcast always passes. Example: broadcasts at 0s and 20s keep only the first, while
     * one at 31s passes and restarts the window.
     */
    private static long lastUpdateTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.velviria.action.ACTION_UPDATE_IN_TIMES".equals(intent.getAction())) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastUpdateTime < 30*1000) {
                // 防重复
                return;
            }
            lastUpdateTime = curTime;
        } else if ("com.velviria.feelsowarm.ACTION_PUSH_MESSAGE".equals(intent.getAction())) {
            String systemType = intent.getStringExtra("data1");
            String skipUrl = intent.getStringExtra("data2");
            String id = intent.getStringExtra("data3");
            ImMessageReceiver.getInstance().openPage(systemType, skipUrl, id);
        } else if ("com.velviria.action.ACTION_PLAYING_LIVE".equals(intent.getAction())) {
            // -1 marks a missing live id, so the broadcast is dropped before any screen opens.
            int liveId = intent.getIntExtra("data1", -1);
            if (liveId == -1) {
                return;
            }
            Intent bringIntent = new Intent(context, MainActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it needs the
            // new-task flag.
            bringIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bringIntent.putExtra("notifyOpen", true);
            context.startActivity(bringIntent);
            // 跳到直播间
            String roomType = intent.getStringExtra("data3");
            if (TextUtils.equals(roomType, "friend")) {
                // 跳转到暖流房直播间
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(liveId);
            } else {
                // Any room type other than friend, including none, goes to ListenService, with
                // replay defaulting to false.
                boolean isReplay = intent.getBooleanExtra("data2", false);
                ListenService ls = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
                ls.displayLiveOrReplayPage(liveId, isReplay);
            }
        }
    }
}
