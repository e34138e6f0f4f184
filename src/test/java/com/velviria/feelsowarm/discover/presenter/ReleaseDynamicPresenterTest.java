package com.velviria.feelsowarm.discover.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.velviria.feelsowarm.discover.model.DynamicTagModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The checks of the post-a-dynamic screen that run before anything is sent: an empty post is
 * refused, the text counter, and the photo grid (nine photos at most, photos and a voice clip never
 * together).
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseDynamicPresenterTest {

    private static final String SELECT = "ITEM_SELECT_PHOTO";
    private static final String RECORD = "ITEM_RECORD";

    private Activity activity;
    private FakeView view;
    private ReleaseDynamicPresenter presenter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FakeView(activity);
        presenter = new ReleaseDynamicPresenter(view);
    }

    private Intent picked(String... paths) {
        ArrayList<BaseMedia> medias = new ArrayList<>();
        for (String path : paths) {
            medias.add(new ImageMedia(path, path));
        }
        return new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, medias);
    }

    @Test
    public void aPostWithoutTextPhotosOrVoiceIsRefused() {
        presenter.releaseDynamic();

        assertEquals(Arrays.asList("请输入动态内容哦～"), view.toasts);
        assertFalse(view.loadingShown);
    }

    @Test
    public void theTextCounterCountsAgainst140() {
        presenter.checkNumText("今天天气很好");
        assertEquals("(6/140)", view.numText);
    }

    @Test
    public void pickingPhotosTakesTheVoiceTileAwayAndKeepsThePickTileLast() {
        assertEquals(Arrays.asList(SELECT, RECORD), presenter.getPresenterData());

        presenter.parseChooseResult(activity, picked("/p1.jpg", "/p2.jpg", "/p3.jpg"));

        assertEquals(Arrays.asList("/p1.jpg", "/p2.jpg", "/p3.jpg", SELECT), presenter.getPresenterData());
    }

    @Test
    public void theNinthPhotoTakesThePlaceOfThePickTileAndMoreAreDropped() {
        presenter.parseChooseResult(activity, picked("/1", "/2", "/3", "/4", "/5"));
        presenter.parseChooseResult(activity, picked("/6", "/7", "/8", "/9", "/10"));

        List<String> grid = presenter.getPresenterData();
        assertEquals(9, grid.size());
        assertFalse(grid.contains(SELECT));
        assertFalse(grid.contains("/10"));
        assertEquals("/9", grid.get(8));
    }

    @Test
    public void deletingPhotosBringsBackThePickTileThenTheVoiceTile() {
        presenter.parseChooseResult(activity, picked("/1", "/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9"));

        presenter.deletePicItem(0);
        List<String> grid = presenter.getPresenterData();
        assertEquals(9, grid.size());
        assertEquals(SELECT, grid.get(8));

        for (int i = 0; i < 8; i++) {
            presenter.deletePicItem(0);
        }
        assertEquals(Arrays.asList(SELECT, RECORD), presenter.getPresenterData());
    }

    /** Records what the presenter asks the screen to show. */
    private static class FakeView implements ReleaseDynamicProtocol.View {
        private final Context context;
        final List<String> toasts = new ArrayList<>();
        String numText;
        boolean loadingShown;

        FakeView(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void showLoading(String loadingMsg) {
            loadingShown = true;
        }

        @Override
        public void dismissLoading() {
            loadingShown = false;
        }

        @Override
        public void showToasts(String msg) {
            toasts.add(msg);
        }

        @Override
        public void notifyPhotoGrid(List<String> photoList) {
        }

        @Override
        public void showExitDialog() {
        }

        @Override
        public void showTagList(List<DynamicTagModel.DynamicTag> tags) {
        }

        @Override
        public void updateNumText(String content) {
            numText = content;
        }

        @Override
        public void showRecordResult(boolean isSuccess, String url) {
        }

        @Override
        public void deleteRecordResult() {
        }

        @Override
        public void releaseClosePage(String userId) {
        }

        @Override
        public void notifyAddItem(int position) {
        }

        @Override
        public void notifyDeleteItem(int position) {
        }
    }
}
