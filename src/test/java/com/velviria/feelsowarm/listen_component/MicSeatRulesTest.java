package com.velviria.feelsowarm.listen_component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;
import com.velviria.feelsowarm.listen_component.dialog.paimai_manager.CompositeManagePaiMaiDialog;
import com.velviria.feelsowarm.listen_component.util.ListenMicController;
import com.velviria.feelsowarm.listen_component.util.MicInviteManager;
import com.velviria.feelsowarm.listen_component.util.PropTimerHelperV2;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mic seat and queue rules of the rooms: the listener's mic states, the invite-to-mic limit, and
 * the queue dialog (who sees which tabs, the queue in server order with its numbers, the own entry
 * leaving the queue on going up). The queue list is answered in process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class MicSeatRulesTest {

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void setUp() {
        UserInfo self = new UserInfo();
        self.setWf_id(7002);
        self.setId("2");
        Router.getInstance().addService(UserService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserService.class}, (proxy, method, args) -> method.getReturnType() == UserInfo.class ? self
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    @After
    public void tearDown() {
        ApiAnswers.reset();
        Router.getInstance().removeService(UserService.class.getSimpleName());
    }

    @Test
    public void listenerMicMovesBetweenQueueOpenMuteAndIdleAndReportsEachRealChange() {
        ListenMicController mic = new ListenMicController();
        assertTrue(mic.isQueued());
        List<String> changes = new ArrayList<>();
        mic.registerOnStatusChangeListener((old, now) -> changes.add(old.getEvent() + ">" + now.getEvent() + " onMic=" + mic.isOnMic()));

        mic.switchToOpenMic();
        mic.switchToMute();
        mic.switchToMute();
        mic.switchToIdle();
        mic.resumeOpenMic();

        assertEquals(Arrays.asList(
                "倾听-直播间-排麦>倾听-直播间-开麦 onMic=true",
                "倾听-直播间-开麦>倾听-直播间-闭麦 onMic=true",
                "倾听-直播间-闭麦>null onMic=false",
                "null>倾听-直播间-开麦 onMic=true"), changes);
        assertTrue(mic.isOpenMic());
        assertFalse(mic.isMuted());
    }

    @Test
    public void anAccountIsInvitedToTheMicOnceIn30SecondsUnlessItRefused() {
        MicInviteManager invites = new MicInviteManager();
        assertFalse(invites.tryInvite("7001"));
        assertEquals("已邀请抱麦", ShadowToast.getTextOfLatestToast());
        assertTrue(invites.tryInvite("7001"));
        assertEquals("操作太频繁啦，请稍后再试~", ShadowToast.getTextOfLatestToast());
        assertFalse(invites.tryInvite("7003"));

        invites.rejectInvite("7001");
        assertEquals("对方不同意上麦", ShadowToast.getTextOfLatestToast());
        assertFalse(invites.tryInvite("7001"));
    }

    private static CompositeManagePaiMaiDialog showQueue(FragmentActivity host, FriendsRoleEnum role, boolean upMic) {
        Bundle args = new Bundle();
        args.putSerializable("role", role);
        args.putBoolean("isUpMic", upMic);
        args.putString("lobby_id", "55");
        args.putString("fromType", "friend");
        CompositeManagePaiMaiDialog dialog = new CompositeManagePaiMaiDialog();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "queue");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static List<String> tabs(CompositeManagePaiMaiDialog dialog) {
        TabLayout tabLayout = dialog.getView().findViewById(R.id.composite_pai_mai_manager_tab_title);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        return titles;
    }

    /** The row at position as the list binds it (whether or not it is on screen). */
    private static View rowView(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void queueShowsTheServerOrderNumberedFromOneAndTheOwnEntryLeavesItOnGoingUp() {
        ApiAnswers.on("/live/lobby/mic/list/55", "{\"code\":200,\"count\":3,\"in_list\":\"yes\",\"list\":["
                + "{\"user_id\":\"1\",\"user_name\":\"甲\",\"wf_id\":\"7001\",\"status\":0,\"reward_coin\":120},"
                + "{\"user_id\":\"2\",\"user_name\":\"乙\",\"wf_id\":\"7002\",\"status\":0},"
                + "{\"user_id\":\"3\",\"user_name\":\"丙\",\"wf_id\":\"7003\",\"status\":1}]}");
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();

        // a listener off the mic sees the queue only, and may leave it
        CompositeManagePaiMaiDialog dialog = showQueue(host, FriendsRoleEnum.NORMAL, false);
        ApiAnswers.waitFor(() -> tabs(dialog).equals(Arrays.asList("排麦(3)")));
        View page = dialog.getView();
        RecyclerView list = page.findViewById(R.id.friends_dialog_row_wheat_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", row(list, 0, R.id.friends_item_row_wheat_no));
        assertEquals("甲", row(list, 0, R.id.friends_item_row_wheat_name));
        assertEquals("120N币", row(list, 0, R.id.friends_item_row_wheat_coin));
        assertEquals("3", row(list, 2, R.id.friends_item_row_wheat_no));
        assertEquals("丙", row(list, 2, R.id.friends_item_row_wheat_name));
        assertEquals(View.INVISIBLE, rowView(list, 0).findViewById(R.id.friends_item_row_wheat_up_wheat).getVisibility());
        TextView request = page.findViewById(R.id.friends_dialog_row_wheat_req);
        assertEquals("取消排麦", request.getText().toString());

        // going up takes the own entry (wf_id 7002) out and hides the queue button
        dialog.setOnlineEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("排麦(2)"), tabs(dialog));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("丙", row(list, 1, R.id.friends_item_row_wheat_name));
        assertEquals("2", row(list, 1, R.id.friends_item_row_wheat_no));
        assertEquals(View.GONE, request.getVisibility());
        dialog.dismiss();

        // the compere on the mic also controls the mic and sees who is online; he may bring up
        // those waiting (status 0) only
        CompositeManagePaiMaiDialog compere = showQueue(host, FriendsRoleEnum.CURRENT_COMPERE, true);
        assertEquals(Arrays.asList("麦控制", "排麦", "在线"), tabs(compere));
        assertEquals("离开主持位", ((TextView) compere.getView().findViewById(R.id.tv_leave)).getText().toString());
        ((android.support.v4.view.ViewPager) compere.getView().findViewById(R.id.composite_pai_mai_manager_vp)).setCurrentItem(1, false);
        ApiAnswers.waitFor(() -> tabs(compere).get(1).equals("排麦(3)"));
        RecyclerView managed = compere.getView().findViewById(R.id.friends_dialog_row_wheat_list);
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = rowView(managed, 0).findViewById(R.id.friends_item_row_wheat_up_wheat);
        View done = rowView(managed, 2).findViewById(R.id.friends_item_row_wheat_up_wheat);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        assertFalse(waiting.isSelected());
        assertTrue(done.isSelected());
        assertEquals(View.GONE, compere.getView().findViewById(R.id.friends_dialog_row_wheat_req).getVisibility());
    }

    @Test
    public void aManagerOffTheMicIsStoppedByTheInviteCheckSetBeforeTheQueueOpens() {
        ApiAnswers.on("/live/lobby/mic/list/55", "{\"code\":200,\"count\":1,\"in_list\":\"no\",\"list\":["
                + "{\"user_id\":\"1\",\"user_name\":\"甲\",\"wf_id\":\"7001\",\"status\":0}]}");
        FragmentActivity host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable("role", FriendsRoleEnum.ROOM_MANAGER);
        args.putString("lobby_id", "55");
        args.putString("fromType", "friend");
        CompositeManagePaiMaiDialog dialog = new CompositeManagePaiMaiDialog();
        dialog.setArguments(args);
        int[] asked = {0};
        dialog.setCheckCallBack(() -> ++asked[0] > 0);
        dialog.show(host.getSupportFragmentManager(), "queue");
        shadowOf(Looper.getMainLooper()).idle();
        ApiAnswers.waitFor(() -> tabs(dialog).get(0).equals("排麦(1)"));
        RecyclerView list = dialog.getView().findViewById(R.id.friends_dialog_row_wheat_list);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.friends_item_row_wheat_up_wheat).performClick();
        assertEquals(1, asked[0]);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aPropIconIsHiddenAtItsEndAlsoAfterAnIconWhoseEndHadPassed() {
        PropTimerHelperV2 timer = PropTimerHelperV2.Companion.getInstance();
        timer.reset();
        ImageView expired = new ImageView(RuntimeEnvironment.getApplication());
        ImageView seat = new ImageView(RuntimeEnvironment.getApplication());
        timer.showUntil(expired, SystemClock.elapsedRealtime() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        timer.showUntil(seat, SystemClock.elapsedRealtime() + 2000);
        assertEquals(View.VISIBLE, seat.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, seat.getVisibility());
    }
}
