package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.mine.activity.PreviewWarmwordActivity;
import com.velviria.feelsowarm.mine.activity.ReleaseWarmWordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.Store;

/**
 * A talent writes a warm word from the Me page's release sheet: the picture and the words
 * chosen show on the form, the preview shows them with the author; without words nothing goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseWarmWordTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWarmWordWithAPictureIsPreviewedWithItsAuthor() throws Exception {
        Store.User me = run.store.createUser("13800001101", "小暖", 0);
        me.type = 2;
        run.signIn(me.phone, me.name);
        Activity main = run.open("NL://mine/main");

        run.tap(main, R.id.mine_floating_button);
        DialogFragment sheet = DecorationsTest.dialog(main);
        assertNotNull(sheet);
        View warmWord = find(sheet.getDialog().getWindow().getDecorView(), "暖言");
        ReleaseWarmWordActivity form = run.tap(main, (View) warmWord.getParent());

        run.tap(form, R.id.mine_warmword_save_and_release);
        assertEquals("请输入内容", AppRun.lastToast());

        // the gallery's picture, a file the form shows
        File picture = new File(form.getCacheDir(), "warm.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        form.findViewById(R.id.mine_release_warmword_image).performClick();
        ArrayList<BaseMedia> medias = new ArrayList<>();
        medias.add(new ImageMedia("1", picture.getAbsolutePath()));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, medias));
        assertEquals("更改暖言图片", AppRun.text(form, R.id.mine_release_warmword_text));
        assertNotNull(((ImageView) form.findViewById(R.id.mine_release_warmword_img)).getDrawable());

        Activity editor = run.tap(form, R.id.mine_release_warmword_container);
        ((EditText) editor.findViewById(R.id.mine_release_edit_content)).setText("晚安，愿你今夜好梦");
        editor.findViewById(R.id.mine_release_edit_confirm).performClick();
        AppRun.settle();
        shadowOf(form).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("晚安，愿你今夜好梦", AppRun.text(form, R.id.mine_release_warmword_fillin_title));

        Activity preview = run.tap(form, R.id.mine_warmword_save_and_release);
        assertTrue(String.valueOf(preview), preview instanceof PreviewWarmwordActivity);
        assertEquals("晚安，愿你今夜好梦", AppRun.text(preview, R.id.user_information));
        assertEquals("小暖", AppRun.text(preview, R.id.mine_preview_user_nickname));
    }
}
