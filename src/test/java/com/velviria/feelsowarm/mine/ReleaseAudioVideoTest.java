package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.mine.activity.PreviewAudioActivity;
import com.velviria.feelsowarm.mine.activity.PreviewVideoActivity;
import com.velviria.feelsowarm.mine.activity.RecordActivity;
import com.velviria.feelsowarm.mine.activity.ReleaseVideoActivity;
import com.velviria.feelsowarm.mine.fragment.DraftVideoFragment;
import com.velviria.feelsowarm.mine.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import server.Store;

/**
 * A talent publishes an audio recorded on the phone and a video kept as a draft first,
 * from the Me page's release entries (MainFragment's clickAudio and clickVideo: the release sheet of
 * this version lists neither): the preview shows what was filled in, the work is kept with its file,
 * length and tags, the draft is listed and published from the drafts page, the video shows among
 * the user's works.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseAudioVideoTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        run.close();
    }

    private Activity mePage(String phone, String name) {
        Store.User me = run.store.createUser(phone, name, 0);
        me.type = 2;
        run.signIn(me.phone, me.name);
        return run.open("NL://mine/main");
    }

    /** A row of the form opens the text editor; what is typed comes back to the form. */
    private void edit(Activity form, int row, String text) {
        Activity editor = run.tap(form, row);
        ((EditText) editor.findViewById(R.id.mine_release_edit_content)).setText(text);
        editor.findViewById(R.id.mine_release_edit_confirm).performClick();
        AppRun.settle();
        shadowOf(form).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private void pickTags(Activity form, int row, int count) {
        Activity picker = run.tap(form, row);
        for (int i = 0; i < count; i++) {
            ((ViewGroup) picker.findViewById(R.id.tag_main_hot_layout)).getChildAt(i).performClick();
        }
        picker.findViewById(R.id.tag_main_submit).performClick();
        AppRun.settle();
    }

    private void pick(Activity form, int button, BaseMedia media) {
        form.findViewById(button).performClick();
        ArrayList<BaseMedia> medias = new ArrayList<>();
        medias.add(media);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, medias));
        AppRun.settle();
    }

    @Test
    public void anAudioRecordedOnThePhoneIsPreviewedAndPublishedWithItsLengthAndTags() throws Exception {
        run.store.useTag("晚安");
        run.store.useTag("故事");
        Activity main = mePage("13800002001", "南栀");
        DecorationsTest.fragment(main, MainFragment.class).clickAudio();
        Activity form = run.next(main);

        run.tap(form, R.id.mine_release_audio_add);
        DialogFragment choose = DecorationsTest.dialog(form);
        choose.getDialog().findViewById(R.id.mine_article_edit_phone).performClick();
        RecordActivity recorder = run.next(form);
        // the microphone gives sound; the recorder saves only more than 6 seconds (its clock is the wall's)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean block) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                return Math.min(size, 320);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
        run.tap(recorder, R.id.mine_is_recording);
        for (int i = 0; i < 36; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        run.tap(recorder, R.id.mine_is_recording);
        run.tap(recorder, R.id.mine_record_ok);
        AppRun.waitFor(recorder::isFinishing);
        assertEquals("录音保存成功", AppRun.lastToast());
        shadowOf(form).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        AppRun.settle();

        edit(form, R.id.mine_release_audio_title_container, "睡前的小故事");
        edit(form, R.id.mine_release_audio_content_container, "从前有一只小狐狸，它每天晚上都会数星星。");
        pickTags(form, R.id.mine_release_audio_sign_container, 2);
        PreviewAudioActivity preview = run.tap(form, R.id.mine_release_audio_preview);
        assertEquals("睡前的小故事", AppRun.text(preview, R.id.discover_audio_title));
        assertEquals("南栀", AppRun.text(preview, R.id.discover_audio_user_nickname));
        assertEquals("晚安", AppRun.text(preview, R.id.discover_audio_tag1));
        assertEquals("00:07", AppRun.text(preview, R.id.discover_audio_player_time));

        run.tap(form, R.id.mine_audio_save_and_release);
        AppRun.waitFor(form::isFinishing);
        assertEquals("发布成功", AppRun.lastToast());
        Store.Work work = run.store.works(2).get(0);
        assertEquals("睡前的小故事", work.title);
        assertEquals("从前有一只小狐狸，它每天晚上都会数星星。", work.body);
        assertEquals(7, work.seconds);
        assertEquals(Arrays.asList("晚安", "故事"), work.tags);
        assertTrue(run.store.upload(work.mediaUrl.replace(run.server.url() + "/files/", "")).bytes.length > 0);
    }

    @Test
    public void aVideoKeptAsADraftIsPublishedFromTheDraftsAndShowsAmongTheWorks() throws Exception {
        run.store.useTag("海边");
        Activity main = mePage("13800002002", "阿树");
        DecorationsTest.fragment(main, MainFragment.class).clickVideo();
        ReleaseVideoActivity form = run.next(main);
        File clip = new File(form.getCacheDir(), "sea.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File cover = new File(form.getCacheDir(), "sea.png");
        pick(form, R.id.mine_release_video, new VideoMedia("1", clip.getAbsolutePath(), 5000));
        pick(form, R.id.mine_release_video_image, new ImageMedia("2", cover.getAbsolutePath()));
        edit(form, R.id.mine_release_video_title_container, "海边日落");
        edit(form, R.id.mine_release_video_content_container, "傍晚的海，风很温柔。");
        pickTags(form, R.id.mine_release_video_sign_container, 1);
        PreviewVideoActivity preview = run.tap(form, R.id.mine_release_video_preview);
        assertEquals("海边日落", AppRun.text(preview, R.id.discover_video_title));
        assertEquals("海边", AppRun.text(preview, R.id.discover_video_tag1));

        // the cover's file, read when it goes up (only then: the screens' thumbnails of it are not drawn here)
        try (FileOutputStream out = new FileOutputStream(cover)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(375, 200, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        run.tap(form, R.id.mine_release_video_savedraft);
        AppRun.waitFor(form::isFinishing);
        assertEquals("已保存到草稿箱", AppRun.lastToast());
        Store.User me = run.store.userByPhone("13800002002");
        assertEquals("海边日落", run.store.drafts(me.id, "video").get(0).title);

        FragmentActivity drafts = run.tap(main, R.id.mine_caogao_container);
        ((TabLayout) drafts.findViewById(R.id.mine_caogao_tablayout)).getTabAt(2).select();
        AppRun.settle();
        RecyclerView list = null;
        for (Fragment f : drafts.getSupportFragmentManager().getFragments()) {
            if (f instanceof DraftVideoFragment) {
                list = f.getView().findViewById(R.id.mine_caogao_container_rv);
            }
        }
        RecyclerView videos = list;
        AppRun.waitFor(() -> videos.getAdapter().getItemCount() == 1);
        AppRun.settle();
        Activity again = run.tap(drafts, videos.getLayoutManager().findViewByPosition(0));
        run.tap(again, R.id.mine_video_save_and_release);
        AppRun.waitFor(again::isFinishing);
        assertEquals("发布成功", AppRun.lastToast());
        assertEquals(0, run.store.drafts(me.id, "video").size());
        Store.Work work = run.store.works(3).get(0);
        assertEquals("傍晚的海，风很温柔。", work.body);
        assertEquals(Arrays.asList("海边"), work.tags);
        assertTrue(work.coverUrl.startsWith(run.server.url() + "/files/"));

        Activity home = run.tap(main, R.id.mine_info_home_page);
        Activity works = run.tap(home, R.id.old_dynamic_entrance);
        RecyclerView worksList = works.findViewById(R.id.mine_dynamic_list_rv);
        AppRun.waitFor(() -> worksList.getAdapter() != null && worksList.getAdapter().getItemCount() == 2);
        AppRun.settle();
        assertEquals("海边日落", MinePageTest.row(worksList, 0, R.id.mine_dynamic_item_video_title));
    }
}
