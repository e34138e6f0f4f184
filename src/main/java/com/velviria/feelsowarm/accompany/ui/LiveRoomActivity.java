/*
 * Runs the live accompany room: a two-page pager with the chat fragment first and the conversation
 * info fragment second. It uses an immersive status bar and keeps the screen on. Callers enter
 * through startLiveRoom, which passes the owner flag and conversation id through the
 * AccompanyLiveData singleton rather than through intent extras. Back presses, the close button
 * and activity results are all forwarded to the chat fragment, which decides whether the room may
 * close.
 */
package com.velviria.feelsowarm.accompany.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.fragment.AccompanyLiveChatV2Fragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyLiveInfoFragment;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.base.adpter.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.view.indicator.CircleIndicator;
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.ArrayList;
import java.util.List;

@RouteNode(path = "/liveRoom", desc = "陪伴房间主界面")
public class LiveRoomActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    /**
     * Kept so back handling and activity results can reach the chat page; it is assigned in
     * initData, so those callbacks need initData to have run.
     */
    private AccompanyLiveChatV2Fragment chatFragment;
    /**
     * Gates the share view on the info page; it is false as initialized and never changed here, so
     * the share view is left as the layout defines it.
     */
    private boolean showShareButton = false;

    /**
     * Posts event code 10007 before anything else; a null context falls back to the application's
     * current activity.
     */
    public static void startLiveRoom(Context context, boolean self, int model, String action, AccompanyOrderModel.ConversationBean conversation) {
        EventBusUtils.postCodeEvent(10007);
        if (context == null) {
            context = BaseApplication.getApplication().getCurrentActivity();
        }
        // The owner flag and conversation id go into the shared AccompanyLiveData instance because
        // the intent carries no extras, so they must be set before startActivity.
        AccompanyLiveData.Companion.getInstance().setOwner(self);
        Intent intent = new Intent(context, LiveRoomActivity.class);
        // Without a conversation, the action string itself is stored as the conversation id.
        if (conversation != null) {
            AccompanyLiveData.Companion.getInstance().setConversationId(conversation.getConversation_id());
        } else {
            AccompanyLiveData.Companion.getInstance().setConversationId(action);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_live_main;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        View exitButton = findViewById(R.id.accompany_live_close);
        StatusBarUtil.setImmersive(getActivity());
        StatusBarUtil.setTopPadding(this, findViewById(R.id.accompany_live_top_container));
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewPager viewPager = findViewById(R.id.accompany_live_vp);
        CircleIndicator indicator = findViewById(R.id.accompany_live_indicator);
        exitButton.setOnClickListener(this);
        // Page order matters: index 0 is chat and index 1 is info, and onPageSelected relies on
        // that order.
        List<Fragment> fragmentList = new ArrayList<>();
            chatFragment = new AccompanyLiveChatV2Fragment();
            fragmentList.add(chatFragment);
            AccompanyLiveInfoFragment liveInfoFragment = new AccompanyLiveInfoFragment();
            fragmentList.add(liveInfoFragment);
            View infoNext = findViewById(R.id.accompany_live_share);
            if (showShareButton) {
            liveInfoFragment.setShareClickListener(infoNext);
            }

            viewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(), fragmentList));
            indicator.setViewPager(viewPager,null);
            // 页面切换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (showShareButton) {
                        // The share view is visible only while the info page, index 1, is
                        // selected.
                        infoNext.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the overlay-permission check for this request code to the chat fragment, which
        // decides how to exit.
        chatFragment.handleExit(MiniFloatManager.checkOverlayPermission(getActivity(), requestCode));
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        // Tracking runs for every click, before any handling.
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.accompany_live_close) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The chat fragment is asked first; only when it returns false does the default back
        // handling finish the room.
        if (!chatFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return false; // 没有actionBar
    }
}
