package com.velviria.feelsowarm.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel;
import com.velviria.feelsowarm.base.titlebar.CommonTitleBar;
import com.velviria.feelsowarm.discover.activity.DynamicDetailActivity;
import com.velviria.feelsowarm.discover.activity.DynamicDetailImageActivity;
import com.velviria.feelsowarm.discover.activity.DynamicPhotosActivity;
import com.velviria.feelsowarm.friends.LeftBehind;
import com.velviria.feelsowarm.mine.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.Store;

/**
 * From the start, against the API stand-in: posting a dynamic from the square's post
 * button (text with a topic tag and two pictures from the picker; a recorded voice clip), which the
 * square then shows; a post's detail (text with its comments and a new comment, and the img_text
 * picture variant); a user's album, from her home (a post's avatar).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DynamicJobsTest {

    private AppRun run;
    private Store.User other;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        other = run.store.createUser("13900000001", "南栀", 2);
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        LeftBehind.cleanUp();
    }

    private String picture(String color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.parseColor(color));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return run.server.url() + "/files/" + run.store.saveUpload("p.png", "image/png", png.toByteArray());
    }

    /** The main screen on its default tab, the square, laid out at the phone's size. */
    private RecyclerView square() {
        main = run.open("NL://main/main");
        RecyclerView list = main.findViewById(R.id.mDynamicRecycler);
        AppRun.settle();
        return list;
    }

    /** The adapter position of the post (its row laid out on screen), or -1. */
    private static int rowOf(RecyclerView list, int postId) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DynamicSquareModel.ListBean && String.valueOf(postId).equals(((DynamicSquareModel.ListBean) item).getDynamic_id())) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return i;
            }
        }
        return -1;
    }

    private static void tapRightText(Activity screen, int titleBar) throws Exception {
        CommonTitleBar bar = screen.findViewById(titleBar);
        java.lang.reflect.Field right = CommonTitleBar.class.getDeclaredField("rightText");
        right.setAccessible(true);
        assertTrue(((View) right.get(bar)).performClick());
        AppRun.settle();
    }

    @Test
    public void aPostWithATopicAndTwoPicturesGoesUpAndTheSquareShowsIt() throws Exception {
        run.store.addDynamicTag("失眠");
        run.store.addDynamicTag("树洞");
        run.store.addPost(other.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
        Store.User me = run.signIn("13800000000", "小暖");
        RecyclerView list = square();
        Activity release = run.tap(main, R.id.mDynamicRelease);

        ((EditText) release.findViewById(R.id.vContentTextEd)).setText("今晚睡不着 ");
        TagFlowLayout tags = release.findViewById(R.id.vTagView);
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertEquals("今晚睡不着 #失眠# ", ((EditText) release.findViewById(R.id.vContentTextEd)).getText().toString());

        // the picker: the user picks two pictures of the phone
        RecyclerView grid = release.findViewById(R.id.vPhotoGrid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(release).getNextStartedActivity();
        ArrayList<BaseMedia> picked = new ArrayList<>();
        for (String color : new String[]{"#FF0000", "#00FF00"}) {
            File file = new File(release.getCacheDir(), color.substring(1) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.parseColor(color));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(new ImageMedia(color, file.getPath()));
        }
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, picked));
        AppRun.settle();

        tapRightText(release, R.id.vDynamicTitleBar);
        assertEquals("发布成功", AppRun.lastToast());
        Store.Post post = run.store.posts().get(0);
        assertEquals(me.id, post.userId);
        assertEquals("img_text", post.type);
        assertEquals("今晚睡不着 #失眠#", post.content);
        assertEquals(2, post.images.size());
        // the app compresses each picture before it goes up
        assertEquals("image/jpeg", run.store.upload(post.images.get(1).substring(post.images.get(1).lastIndexOf('/') + 1)).contentType);
        assertEquals("失眠", run.store.postTags(post).get(0).name);
        // the page closes on the user's home
        assertTrue(release.isFinishing());
        assertEquals(UserInfoActivity.class.getName(), shadowOf(release).getNextStartedActivity().getComponent().getClassName());

        // the square, pulled down, shows the new post first
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        ((SmartRefreshLayout) main.findViewById(R.id.mDynamicRefreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
        int row = rowOf(list, post.id);
        assertTrue(row >= 0);
        View card = list.findViewHolderForAdapterPosition(row).itemView;
        assertEquals("小暖", ((TextView) card.findViewById(R.id.mDynamicSquareUserName)).getText().toString());
    }

    @Test
    public void aRecordedVoiceClipGoesUpAsAnAudioPost() throws Exception {
        Store.User me = run.signIn("13800000000", "小暖");
        square();
        Activity release = run.tap(main, R.id.mDynamicRelease);
        RecyclerView grid = release.findViewById(R.id.vPhotoGrid);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.settle();
        DialogFragment recorder = null;
        for (Fragment f : ((FragmentActivity) release).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                recorder = (DialogFragment) f;
            }
        }
        assertNotNull("no record dialog", recorder);

        // the microphone delivers sound at the rate a phone's does (16-bit mono 44.1 kHz)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size * 1000L / 88200));
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        // the user holds the record button for seven seconds
        View button = recorder.getDialog().findViewById(com.velviria.feelsowarm.mine.R.id.vDynamicSquareRecord);
        long down = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < 70; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.waitFor(() -> "录音保存成功".equals(AppRun.lastToast()));
        AppRun.settle();
        assertEquals(View.VISIBLE, release.findViewById(R.id.vRecordResultLayout).getVisibility());

        tapRightText(release, R.id.vDynamicTitleBar);
        assertEquals("发布成功", AppRun.lastToast());
        Store.Post post = run.store.posts().get(0);
        assertEquals(me.id, post.userId);
        assertEquals("audio", post.type);
        int seconds = run.store.postAudioSeconds(post);
        assertTrue("clip of " + seconds + " s", seconds >= 6 && seconds <= 8);
        Store.Stored clip = run.store.upload(post.audioUrl.substring(post.audioUrl.lastIndexOf('/') + 1));
        assertTrue("a clip of " + clip.bytes.length + " bytes", clip.bytes.length > 6 * 88200);
    }

    @Test
    public void aTextPostOpensWithItsCommentsAndTakesANewOneAndAPicturePostOpensItsPictures() throws Exception {
        Store.Post text = run.store.addPost(other.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
        run.store.addComment(text.id, other.id, "自己先顶一下");
        Store.Post pictures = run.store.addPost(other.id, "img_text", "周末去看了海", Arrays.asList(picture("#8FD3E8"), picture("#F6E3A1")), null);
        Store.User me = run.signIn("13800000000", "小暖");
        RecyclerView list = square();

        Activity detail = run.tap(main, list.findViewHolderForAdapterPosition(rowOf(list, text.id)).itemView);
        assertTrue(detail instanceof DynamicDetailActivity);
        assertEquals("今晚的月亮好圆", AppRun.text(detail, R.id.vImageDynamicDetailContent));
        assertEquals("南栀", AppRun.text(detail, R.id.vImageDynamicDetailName));

        detail.findViewById(R.id.vImageDynamicDetailCommentBtn).performClick();
        AppRun.settle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(com.velviria.feelsowarm.comment.R.id.comment_editor_input)).setText("我也还没睡");
        editor.findViewById(com.velviria.feelsowarm.comment.R.id.comment_editor_send).performClick();
        AppRun.settle();
        assertEquals("评论成功", AppRun.lastToast());
        assertEquals(2, run.store.comments(text).size());
        assertEquals(me.id, run.store.comments(text).get(1).userId);
        assertEquals("我也还没睡", run.store.comments(text).get(1).content);

        Activity images = run.tap(main, list.findViewHolderForAdapterPosition(rowOf(list, pictures.id)).itemView);
        assertTrue(images instanceof DynamicDetailImageActivity);
        AppRun.settle();
        ArrayList<View> content = new ArrayList<>();
        images.findViewById(R.id.vImageDynamicDetailBottomContainer).findViewsWithText(content, "周末去看了海", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, content.size());
        assertEquals("动态详情(1/2)", AppRun.text(images, R.id.vImageDynamicDetailTitle));
    }

    @Test
    public void theAlbumShowsThePicturesOfTheUsersPosts() {
        Store.Post sea = run.store.addPost(other.id, "img_text", "周末去看了海", Arrays.asList(picture("#8FD3E8"), picture("#F6E3A1"),
                picture("#A1F6B4"), picture("#F6A1E0"), picture("#C8A1F6"), picture("#F6C8A1")), null);
        run.store.addPost(other.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
        run.store.addPost(other.id, "img", "", Arrays.asList(picture("#FFB6C8"), picture("#B6FFC8"), picture("#B6C8FF"), picture("#FFF0B6")), null);
        run.store.addPost(run.store.createUser("13900000002", "晚风", 2).id, "img", "", Collections.singletonList(picture("#000000")), null);
        run.signIn("13800000000", "小暖");
        RecyclerView list = square();

        // her post's avatar opens her home; its album shows eight pictures, the eighth opens them all
        View avatar = list.findViewHolderForAdapterPosition(rowOf(list, sea.id)).itemView.findViewById(R.id.mDynamicSquareUserIv);
        Activity home = run.tap(main, avatar);
        assertTrue(home instanceof UserInfoActivity);
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) home.findViewById(R.id.mine_homepage_user_photo_view)).getChildAt(0);
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 8);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        View more = grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.more_photo_view);
        assertEquals(View.VISIBLE, more.getVisibility());
        Activity album = run.tap(home, more);
        assertTrue(album instanceof DynamicPhotosActivity);
        RecyclerView photos = album.findViewById(R.id.vDynamicPhotosLsv);
        AppRun.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 10);
        assertEquals("the ten pictures of her two picture posts", 10, ((BaseQuickAdapter<?, ?>) photos.getAdapter()).getData().size());
    }
}
