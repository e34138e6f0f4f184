package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.listen.introduction.NewRoomIntroductionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import server.Store;

/**
 * The room's title, notice and cover, from the start through the stand-ins: the host of
 * a live just started edits them in the room intro sheet, the cover uploaded; the live keeps them,
 * the listeners' apps are told, the welcome notice kept for the next live follows. A listener's
 * sheet only shows them; an empty title is not saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveIntroTest {

    private ListenerRun run;
    private OtherApp other;

    @After
    public void tearDown() throws Exception {
        HostSide.close(run, other);
    }

    private Dialog openIntro() {
        run.main.findViewById(R.id.vLiveRoomTopRoomIntro).performClick();
        AppRun.settle();
        NewRoomIntroductionDialog sheet = run.sheet(NewRoomIntroductionDialog.class);
        assertNotNull(sheet);
        return sheet.getDialog();
    }

    /** The host signs in and enters their live 深夜电台, whose notice is 欢迎来听. */
    private Store.Room hostInTheirLive() throws Exception {
        run = ListenerRun.start();
        run.signInAsHost();
        Store.Room room = run.openLive("深夜电台");
        run.store.live(room.id).announcement = "欢迎来听";
        run.enter(room);
        return room;
    }

    /** What the picker hands back for a picture the host chose. */
    private static Intent picked() throws Exception {
        File picture = File.createTempFile("cover", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        ArrayList<BaseMedia> media = new ArrayList<>(Collections.singletonList(new ImageMedia("cover", picture.getPath())));
        return new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, media);
    }

    @Test
    public void theHostChangesTitleNoticeAndCoverWhichTheLiveKeepsAndTheListenersHear() throws Exception {
        run = ListenerRun.start();
        HostSide.giveAvatar(run);
        run.store.addLiveChannel("情感");
        Store.User nanzhi = run.other("13900000011", "南栀");
        run.signInAsHost();
        HostSide.startLive(run, "深夜电台", "欢迎来听", "情感");
        Store.Room room = run.store.liveOf(run.host.id);
        Store.Live live = run.store.live(room.id);
        other = new OtherApp(run.run.app, nanzhi).join(live.channelName);

        Dialog intro = openIntro();
        assertEquals("深夜电台", ((EditText) intro.findViewById(R.id.listen_live_new_intro_title)).getText().toString());
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        ((EditText) intro.findViewById(R.id.listen_live_new_intro_title)).setText("深夜电台·失眠夜");
        ((EditText) intro.findViewById(R.id.listen_live_new_intro_notice)).setText("今晚聊聊失眠\n欢迎连麦");
        intro.findViewById(R.id.listen_live_new_intro_view_edit).performClick();
        run.sheet(NewRoomIntroductionDialog.class).onActivityResult(188, Activity.RESULT_OK, picked());
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        AppRun.settle();

        assertEquals("深夜电台·失眠夜", room.theme);
        assertEquals("今晚聊聊失眠\n欢迎连麦", live.announcement);
        assertTrue(room.imageUrl, room.imageUrl.startsWith(run.run.server.url() + "/files/"));
        assertTrue(run.store.upload(room.imageUrl.substring(room.imageUrl.lastIndexOf('/') + 1)).bytes.length > 0);
        assertEquals("编辑", ListenerRun.text(intro, R.id.listen_live_new_intro_save));
        // the room's detail and the listeners' apps have them
        assertEquals("深夜电台·失眠夜", ListenerRun.presenter(run.liveRoom()).getCurrentLiveModel().getTheme());
        BaseMessageModel told = GsonHolder.fromJson(other.heard.get(other.heard.size() - 1), BaseMessageModel.class);
        assertEquals(20, told.getType());
        assertEquals("深夜电台·失眠夜", told.getTheme());
        assertEquals("今晚聊聊失眠\n欢迎连麦", told.getAnnouncement());
        assertEquals(room.imageUrl, told.getCoverURL());
        // the welcome notice kept for the next live
        assertEquals("今晚聊聊失眠\n欢迎连麦", DaoProvider.getInstance().getLiveNoticeDao(null).queryLiveNotice().get(0).getNotice());
    }

    @Test
    public void anEmptyTitleIsNotSavedAndAListenersSheetOnlyShowsTheIntro() throws Exception {
        Store.Room room = hostInTheirLive();
        Dialog intro = openIntro();
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        ((EditText) intro.findViewById(R.id.listen_live_new_intro_title)).setText("");
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        AppRun.settle();
        assertEquals("标题不能为空", AppRun.lastToast());
        assertEquals("深夜电台", room.theme);
        run.close();

        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.store.live(live.id).announcement = "欢迎来听";
        run.signIn("小白", 0);
        run.enter(live);
        intro = openIntro();
        assertEquals(View.GONE, intro.findViewById(R.id.listen_live_new_intro_save).getVisibility());
        assertEquals("欢迎来听", ((EditText) intro.findViewById(R.id.listen_live_new_intro_notice)).getText().toString());
        assertFalse(intro.findViewById(R.id.listen_live_new_intro_title).isFocusable());
    }

    @Test
    public void aTitleSavedAfterANewCoverIsKept() throws Exception {
        Store.Room room = hostInTheirLive();
        Dialog intro = openIntro();
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        run.sheet(NewRoomIntroductionDialog.class).onActivityResult(188, Activity.RESULT_OK, picked());
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        AppRun.settle();
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        ((EditText) intro.findViewById(R.id.listen_live_new_intro_title)).setText("深夜电台·第二期");
        intro.findViewById(R.id.listen_live_new_intro_save).performClick();
        AppRun.settle();
        assertEquals("深夜电台·第二期", room.theme);
    }
}
