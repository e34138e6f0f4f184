package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.core.share.adapter.ShareMoreDecorateAdapter;
import com.velviria.core.share.adapter.SharePlatformChooseAdapter;
import com.velviria.core.share.model.SharePlatformItem;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.pictureselector.PicturePreviewV2Activity;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.mine.activity.MineSharePreviewActivity;
import com.velviria.feelsowarm.mine.activity.UserInfoActivity;
import com.velviria.feelsowarm.mine.activity.ViewImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * A user's home reached from a list of the Me page (Me › 粉丝 › a fan) against the API stand-in:
 * the profile and counts, the reward rank and who is on it, following from the home; the
 * share card, saving it and handing it to the share sheet; the avatar full screen with its
 * download button.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** A talent fan of the signed-in user, whom another user rewarded; the home opened from Me › 粉丝. */
    private UserInfoActivity talentHome(Store.User talent) {
        Store.User giver = run.store.createUser("13900000602", "阿光", 1);
        run.store.addRecharge(giver.id, 200, LocalDate.now());
        run.store.addReward(giver.id, talent.id, 88, 0, null, "打赏小暖");
        Store.User me = run.store.createUser("13800000601", "南栀", 0);
        run.store.follow(talent.id, me.id);
        run.store.follow(giver.id, talent.id);
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        Activity fans = run.tap(main, R.id.mine_fensi_container);
        RecyclerView list = fans.findViewById(R.id.mine_fans_list);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle();
        UserInfoActivity home = run.tap(fans, list.getLayoutManager().findViewByPosition(0));
        AppRun.waitFor(() -> home.findViewById(R.id.mine_homepage_dashangbang_rank).getVisibility() == View.VISIBLE);
        return home;
    }

    private Store.User talent() {
        Store.User talent = run.store.createUser("13900000601", "小暖", 0);
        talent.type = 2;
        talent.signature = "唱歌给你听";
        return talent;
    }

    @Test
    public void aTalentsHomeShowsTheProfileAndRewardRankAndIsFollowedFromThere() {
        Store.User talent = talent();
        UserInfoActivity home = talentHome(talent);
        assertEquals("暖流号：" + talent.wfId, AppRun.text(home, R.id.mine_personal_home_title));
        assertEquals("小暖", AppRun.text(home, R.id.mine_infor_username));
        assertEquals("唱歌给你听", AppRun.text(home, R.id.mine_infor_introduction));
        assertEquals("1", AppRun.text(home, R.id.mine_homepage_fans_num));
        assertEquals("1", AppRun.text(home, R.id.mine_homepage_guanzhu_num));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_homepage_dashang_icon1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_homepage_msg_btn).getVisibility());

        run.tap(home, R.id.mine_homepage_dashangbang_rank);
        DialogFragment rank = DecorationsTest.dialog(home);
        assertNotNull(rank);
        RecyclerView givers = rank.getDialog().findViewById(R.id.mine_ranklist);
        AppRun.waitFor(() -> givers.getAdapter() != null && givers.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("阿光", MinePageTest.row(givers, 0, R.id.mine_ranklist_username));
        assertEquals("88", MinePageTest.row(givers, 0, R.id.mine_ranklist_n_number));
        assertEquals("未上榜", ((android.widget.TextView) rank.getDialog().findViewById(R.id.mine_ranklist_mine_info).findViewById(R.id.mine_ranklist_ranking)).getText().toString());
        rank.dismiss();
        AppRun.settle();

        Store.User me = run.store.userByPhone("13800000601");
        run.tap(home, R.id.mine_homepage_focus_btn);
        AppRun.waitFor(() -> run.store.isFollowing(me.id, talent.id));
        AppRun.waitFor(() -> home.findViewById(R.id.mine_homepage_focus_btn).getVisibility() == View.GONE);
    }

    @Test
    public void theTagRowNamesAWealthGradeAndShowsNoneForTheFirst() {
        Store.User talent = talent();
        talent.wealthGrade = "3_2";
        Store.User me = run.store.createUser("13800000601", "南栀", 0);
        run.store.follow(talent.id, me.id);
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        assertEquals("[]", tags(main));                      // 1_0: no wealth

        Activity fans = run.tap(main, R.id.mine_fensi_container);
        RecyclerView list = fans.findViewById(R.id.mine_fans_list);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle();
        UserInfoActivity home = run.tap(fans, list.getLayoutManager().findViewByPosition(0));
        AppRun.waitFor(() -> tags(home).contains("财富"));
        assertEquals("[达人LV1, 财富黄金2]", tags(home));
    }

    /** The texts of the tag row under a user's name. */
    private static String tags(Activity screen) {
        android.view.ViewGroup row = screen.findViewById(R.id.mine_infor_tag_view);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(((android.widget.TextView) row.getChildAt(i)).getText().toString());
        }
        return texts.toString();
    }

    @Test
    public void theShareCardShowsTheUserAndIsSaved() {
        Store.User talent = talent();
        talent.description = "每晚十点见";
        UserInfoActivity home = talentHome(talent);
        MineSharePreviewActivity card = run.tap(home, R.id.mine_personal_home_share);
        assertEquals("小暖", AppRun.text(card, R.id.mine_activity_mine_share_preview_user_name));
        assertEquals("暖流号：" + talent.wfId, AppRun.text(card, R.id.mine_activity_mine_share_preview_warm_number));
        assertEquals("每晚十点见", AppRun.text(card, R.id.mine_activity_mine_share_preview_user_des));
        View face = card.findViewById(R.id.mine_activity_mine_share_preview);
        face.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        face.layout(0, 0, face.getMeasuredWidth(), face.getMeasuredHeight());

        run.tap(card, R.id.mine_activity_mine_share_preview_save_pic);
        AppRun.waitFor(() -> "图片已保存到相册".equals(AppRun.lastToast()));

        // 分享: the card, drawn to a picture, goes to the share sheet; a platform takes it from there
        run.tap(card, R.id.mine_activity_mine_share_preview_share);
        AppRun.waitFor(() -> card.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        AppRun.settle();
        DialogFragment sheet = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("shareDialog");
        Bitmap shared = android.graphics.BitmapFactory.decodeFile(sheet.getArguments().getString("ext_imagePath"));
        assertEquals(face.getWidth(), shared.getWidth());
        assertEquals(face.getHeight(), shared.getHeight());
        sheet.getDialog().findViewById(R.id.share_wechat).performClick();
        AppRun.settle();
        assertTrue(sheet.isRemoving() || !sheet.isAdded());
    }

    @Test
    public void theAvatarOpensFullScreenWithItsDownloadButton() throws Exception {
        Store.User talent = talent();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        talent.avatar = run.server.url() + "/files/" + run.store.saveUpload("a.png", "image/png", png.toByteArray());
        UserInfoActivity home = talentHome(talent);

        ViewImageActivity image = run.tap(home, R.id.mine_infor_usericon);
        assertNotNull(image);
        assertEquals(talent.avatar, image.getIntent().getStringExtra("ima_uri"));
        assertEquals(View.VISIBLE, image.findViewById(R.id.mine_detail_img_download).getVisibility());
        assertTrue(image.findViewById(R.id.mine_detail_img_download).isClickable());
    }

    @Test
    public void anAlbumPictureSavedAfterSwipingIsTheOneShown() {
        Store.User talent = talent();
        List<String> pictures = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            pictures.add(run.server.url() + "/files/" + run.store.saveUpload("p.png", "image/png", png.toByteArray()));
        }
        run.store.addPost(talent.id, "img", "", pictures, null);
        UserInfoActivity home = talentHome(talent);
        RecyclerView grid = (RecyclerView) ((ViewGroup) home.findViewById(R.id.mine_homepage_user_photo_view)).getChildAt(0);
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() >= 2);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());

        // the first picture opens the preview; swiped to the second (blue), its save button saves the blue one
        PicturePreviewV2Activity preview = run.tap(home, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_iv));
        ViewPager pager = (ViewPager) ((ViewGroup) preview.findViewById(R.id.vPicturePreview)).getChildAt(0);
        AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1, false);
        run.tap(preview, R.id.accompany_preview_pic_save);
        AppRun.waitFor(() -> "图片已保存到相册".equals(AppRun.lastToast()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Bitmap saved = BitmapFactory.decodeFile(sent.get(sent.size() - 1).getData().getPath());
        int pixel = saved.getPixel(4, 4);
        assertTrue("saved " + Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void anImageOpenedWithoutDownloadShowsNoDownloadButton() {
        run.signIn("13800000603", "小雨");
        Activity main = MinePageTest.openMe(run);
        ServiceRouter.getService(MineService.class).openViewImageActivity(main, run.server.url() + "/files/1", false);
        ViewImageActivity image = run.next(main);
        assertEquals(View.GONE, image.findViewById(R.id.mine_detail_img_download).getVisibility());
    }

    @Test
    public void aTalentsWorksListTheirPublishedRecordingsAndWhenTheyCame() {
        Store.User talent = talent();
        Store.Playback published = run.store.addPlayback(talent.id, "周五夜谈", "", 125);
        published.state = "checked";
        run.store.addListener(published, "10");
        run.store.addPlayback(talent.id, "没发布的", "", 60);
        UserInfoActivity home = talentHome(talent);

        Activity works = run.tap(home, R.id.old_dynamic_entrance);
        RecyclerView list = works.findViewById(R.id.mine_dynamic_list_rv);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        AppRun.settle();
        assertEquals("周五夜谈", MinePageTest.row(list, 0, R.id.mine_dynamic_item_live_title));
        assertEquals("1人听过", MinePageTest.row(list, 0, R.id.mine_dynamic_item_live_listener));
        assertEquals("02:05", MinePageTest.row(list, 0, R.id.mine_dynamic_item_live_status));
        assertEquals(talent.registeredAt.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                MinePageTest.row(list, 1, R.id.mine_born_time));
    }

    @Test
    public void theShareSheetsMoreRowFollowsItsPlatformRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<SharePlatformItem> platforms = new ArrayList<>();
        platforms.add(new SharePlatformItem("微信", android.R.drawable.ic_menu_send));
        ArrayList<SharePlatformItem> more = new ArrayList<>();
        more.add(new SharePlatformItem("更多", android.R.drawable.ic_menu_share));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ShareMoreDecorateAdapter(new SharePlatformChooseAdapter(platforms), more));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("微信", ((TextView) list.getChildAt(0).findViewById(com.velviria.core.share.R.id.platform_name_tv)).getText().toString());
        assertEquals("更多", ((TextView) list.getChildAt(1).findViewById(com.velviria.core.share.R.id.platform_name_tv)).getText().toString());
    }
}
