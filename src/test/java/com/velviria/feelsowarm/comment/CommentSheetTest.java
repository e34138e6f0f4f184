package com.velviria.feelsowarm.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.comment.core.CommentReplyDialog;
import com.velviria.feelsowarm.discover.fragment.ArticleFragment;
import com.velviria.feelsowarm.friends.LeftBehind;
import com.velviria.feelsowarm.main.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/**
 * The comment sheet on an article, opened by its 查看更多 as a user does (the article from
 * its push), through the stand-in: it lists the article's comments with their replies, a comment posted from it shows first and is kept,
 * a reply shows under the comment it answers and is kept there, a praise counts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentSheetTest {

    private AppRun run;
    private Store.Work article;
    private Store.ItemComment first;
    private Activity viewer;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        Store store = run.store;
        Store.User author = store.createUser("13900000001", "晚风", 2);
        Store.User nanzhi = store.createUser("13900000002", "南栀", 2);
        article = store.publishWork(1, author.id, "如何走出失恋", "第一步：好好睡一觉。");
        first = store.addItemComment(1, String.valueOf(article.id), nanzhi.id, "好温柔", 0, null);
        store.addItemComment(1, String.valueOf(article.id), author.id, "谢谢你", first.id, nanzhi.id);
        run.signIn("13800138000", "小明");
        // the article's push: the main screen routes it to the article once it has the focus
        Activity main = run.show(new Intent(run.app, MainActivity.class)
                .putExtra("data", "system_push").putExtra("data1", "article").putExtra("data2", String.valueOf(article.id)));
        main.onWindowFocusChanged(true);
        viewer = run.next(main);
        AppRun.settle();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        LeftBehind.cleanUp();
    }

    /** The article's 查看更多 under its comments: the sheet. */
    private DialogFragment openSheet() {
        for (Fragment page : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            if (page instanceof ArticleFragment && page.getUserVisibleHint()) {        // the page on screen
                View more = page.getView().findViewById(R.id.discover_artical_more_comment);
                assertEquals(View.VISIBLE, more.getVisibility());
                run.tap(viewer, more);
            }
        }
        AppRun.settle();
        for (Fragment fragment : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommentReplyDialog) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no comment sheet");
    }

    private static void write(Dialog sheet, String words) {
        EditText input = sheet.findViewById(R.id.comment_input);
        input.setText(words);
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));   // the keyboard's send
        AppRun.settle();
    }

    private static View row(Dialog sheet, int index) {
        return ((ViewGroup) sheet.findViewById(R.id.base_list_rv)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theSheetListsTheCommentsAndAPostedCommentAndReplyShowAndAreKept() {
        Dialog sheet = openSheet().getDialog();
        assertEquals("好温柔", text(row(sheet, 0), R.id.comment_item_content));
        assertEquals("谢谢你", text(row(sheet, 0), R.id.comment_item_child_content));
        assertEquals("南栀", text(row(sheet, 0), R.id.comment_item_child_to_username));

        sheet.findViewById(R.id.comment_place_holder).performClick();
        write(sheet, "晚安呀");

        assertEquals("评论成功", AppRun.lastToast());
        List<Store.ItemComment> kept = run.store.itemComments(1, String.valueOf(article.id));
        assertEquals("晚安呀", kept.get(0).content);
        assertEquals(run.store.userByPhone("13800138000").id, kept.get(0).userId);
        assertEquals("晚安呀", text(row(sheet, 0), R.id.comment_item_content));

        row(sheet, 1).findViewById(R.id.comment_item_answer).performClick();   // answer 南栀's comment
        write(sheet, "我也觉得");

        List<Store.ItemComment> replies = run.store.replies(first.id);
        assertEquals(2, replies.size());
        assertEquals("我也觉得", replies.get(1).content);
        ViewGroup children = row(sheet, 1).findViewById(R.id.comment_item_child_layout);
        assertEquals(2, children.getChildCount());
    }

    @Test
    public void theSheetCountsItsCommentsAndAPostedOne() {
        Dialog sheet = openSheet().getDialog();
        assertEquals("共1条", ((TextView) sheet.findViewById(R.id.comment_number)).getText().toString());
        sheet.findViewById(R.id.comment_place_holder).performClick();
        write(sheet, "晚安呀");
        assertEquals("共2条", ((TextView) sheet.findViewById(R.id.comment_number)).getText().toString());
    }

    @Test
    public void aPraisedCommentCounts() {
        Dialog sheet = openSheet().getDialog();
        View comment = row(sheet, 0);
        comment.findViewById(R.id.comment_item_zan).performClick();
        AppRun.settle();

        assertEquals("1", text(comment, R.id.comment_item_number));
        assertEquals(1, run.store.praiseCountOf(0, String.valueOf(first.id)));
    }
}
