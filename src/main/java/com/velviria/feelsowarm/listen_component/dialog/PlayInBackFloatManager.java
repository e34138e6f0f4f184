/*
 * Singleton that keeps the background-playback mini float window in step with event-bus messages
 * and takes the user back into a room when the float is tapped. attachActivity stores the host
 * activity and registers for events. Code 10031 stores a PlayInBackModel, shows the float with its
 * avatar and type, and makes this object the click listener; other codes update the time text,
 * hide the float, pause or restore it, or clear all state. A click uses the stored model to choose
 * between a friends room and the live fragment, then hides the float.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velviria.feelsowarm.base.bean.AccompanyFinishCallModel;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen_component.bean.PlayInBackModel;
import com.velviria.feelsowarm.listen_component.util.FragmentHelper;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 后台播放显示器管理
 */
public class PlayInBackFloatManager implements View.OnClickListener, PublicConstants {
    /**
     * Held weakly so the singleton does not keep the activity alive; jumpToRoom reads it, so
     * attachActivity has to run before a click.
     */
    private WeakReference<FragmentActivity> activityRef;
    private static PlayInBackFloatManager instance = null;
    private PlayInBackModel model;
    private boolean micPaused = false;
    private boolean pendingCall;
    private boolean pendingState;

    /**
     * Lazily creates the one instance, checking again inside the class lock so two threads racing
     * on the first call do not both construct it.
     */
    public static PlayInBackFloatManager getInstance() {
        if (null == instance) {
            synchronized (PlayInBackFloatManager.class) {
                if (null == instance) {
                    instance = new PlayInBackFloatManager();
                }
            }
        }
        return instance;
    }

    private PlayInBackFloatManager() {
    }

    /**
     * Each call replaces the stored activity and registers this object with the event bus again.
     */
    public void attachActivity(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        EventBusUtils.register(this);
    }

    /**
     * Returns this for chaining; the model lives until resetState or dismissAndClear sets it back
     * to null.
     */
    private PlayInBackFloatManager setModel(PlayInBackModel model) {
        this.model = model;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlayer(EventMessage eventMessage) {
        // Codes not listed here are ignored.
        switch (eventMessage.getCode()) {
            case 10031:
                // The cast assumes this code always carries a PlayInBackModel; null data would
                // fail at getAvatar below.
                PlayInBackModel model = (PlayInBackModel) eventMessage.getData();
                this.setModel(model);// prepare data for click events
                MiniFloatManager.getInstance().showMiniFloat(model.getAvatar(),model.getType());
                MiniFloatManager.getInstance().setOnClickListener(this);
                break;
            case 45002:
                String timeText = (String) eventMessage.getExtra();
                MiniFloatManager.getInstance().updateTimeText(timeText);
                break;
            case 10008:
                dismissView();
                break;
            case 10028:
                resetState();
                break;
            case 35002:
                dismissView();
                break;
            case 100001:
                // micPaused is set only when a shown float was removed, so the restore code brings
                // back only a float that this handler took down.
                if (MiniFloatManager.getInstance().isFloatShown()) {
                    MiniFloatManager.getInstance().removeFloat(false);
                    micPaused = true;
                }
                break;
            case 100002:
                // If the float was hidden when the pause code arrived, this restore is skipped.
                if (micPaused) {
                    MiniFloatManager.getInstance().restore();
                    micPaused = false;
                }
                break;
        }
    }

    /**
     * 伴有挂断操作
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlayer(AccompanyFinishCallModel model) {
        // A hang-up hides the float and clears the pending flags only while isEllipsisShowing is
        // true; otherwise the event changes nothing.
        if (MiniFloatManager.getInstance().isEllipsisShowing()) {
            dismissView();
            pendingCall = false;
            pendingState = false;
        }
    }

    /**
     * 隐藏悬浮窗口
     */
    private void dismissView() {
       MiniFloatManager.getInstance().hide();
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        // Order: track the click, navigate, then hide the float and report it as not visible.
        AutoDataTracker.trackViewOnClick(v);
        jumpToRoom();
        dismissView();
        MiniFloatManager.getInstance().notifyVisibility(false);
    }

    private void jumpToRoom() {

        // The main activity is opened before the null check, so a click with no model still lands
        // there.
        ServiceRouter.getService(MainService.class).openMainActivity(activityRef.get());
        if (null == model) {
            // 主要是防止崩溃
            return;
        }
        // Only type "friend" opens the friends room; any other type, null included, goes to the
        // live fragment. Code 10008 is posted first, and this manager also handles 10008 by hiding
        // the float.
        if ("friend".equals(model.getType())) {
            ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(model.getId());
        } else {
            EventBusUtils.postCodeEvent(10008);
            FragmentHelper.showLiveFragment(activityRef.get(), model.getId()
                    , model.isTypeLive(),false);
        }
        // Code 30008 is posted after either branch.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(30008);
        EventBusUtils.post(eventMessage);
    }

    /**
     * Unlike dismissAndClear, this also posts 10007 and clears micPaused, so afterwards both
     * has*Model checks return false.
     */
    private void resetState() {
        dismissView();
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(10007);
        EventBusUtils.post(eventMessage);

        model = null;
        pendingCall = false;
        pendingState = false;
        micPaused = false;
    }

    /**
     * False when no model is stored; when a model is stored, exactly one of this and
     * hasFriendModel is true.
     */
    public boolean hasNonFriendModel() {
        return null != model && !"friend".equals(model.getType());
    }

    public boolean hasFriendModel() {
        return null != model && "friend".equals(model.getType());
    }

    /**
     * Posts nothing and leaves micPaused as it is; clearMicPaused resets that flag on its own.
     */
    public void dismissAndClear() {
        dismissView();
        model = null;
        pendingCall = false;
        pendingState = false;
    }

    public void clearMicPaused() {
        micPaused = false;
    }
}
