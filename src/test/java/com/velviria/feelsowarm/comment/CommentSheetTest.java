package com.velviria.feelsowarm.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.comment.CommentService;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/**
 * The comment sheet (CommentService.showCommentDialog, job 122) on a warm card, through the stand-in:
 * it lists the card's comments with their replies, a comment posted from it shows first and is kept,
 * a reply shows under the comment it answers and is kept there, a praise counts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentSheetTest {

    private AppRun run;
    private Store.User author;
    private Store.WarmCard card;
    private Store.ItemComment first;
    private Activity cards;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        Store store = run.store;
        author = store.createUser("13900000001", "晚风", 2);
        Store.User nanzhi = store.createUser("13900000002", "南栀", 2);
        store.addPost(author.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
        card = store.addWarmCard(author.id, "warmword", "");
        card.text = "晚安，愿你今夜好梦";
        first = store.addItemComment(4, String.valueOf(card.id), nanzhi.id, "好温柔", 0, null);
        store.addItemComment(4, String.valueOf(card.id), author.id, "谢谢你", first.id, nanzhi.id);
        SpUtils.putBoolean2("new_guide_warm_word", true);
        run.signIn("13800138000", "小明");
        cards = run.tap(run.open("NL://main/main"), R.id.vDynamicSquareWarm);
    }

    @After
    public void tearDown() throws Exception {
        SpUtils.remove2("new_guide_warm_word");
        run.close();
    }

    private DialogFragment openSheet() {
        ServiceRouter.getService2(CommentService.class).showCommentDialog(((FragmentActivity) cards).getSupportFragmentManager(),
                4, card.id, author.id);
        AppRun.settle();
        for (Fragment fragment : ((FragmentActivity) cards).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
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
        List<Store.ItemComment> kept = run.store.itemComments(4, String.valueOf(card.id));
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
    public void aPraisedCommentCounts() {
        Dialog sheet = openSheet().getDialog();
        View comment = row(sheet, 0);
        comment.findViewById(R.id.comment_item_zan).performClick();
        AppRun.settle();

        assertEquals("1", text(comment, R.id.comment_item_number));
        assertEquals(1, run.store.praiseCountOf(0, String.valueOf(first.id)));
    }
}
