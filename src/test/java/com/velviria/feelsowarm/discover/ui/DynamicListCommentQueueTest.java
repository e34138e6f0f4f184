package com.velviria.feelsowarm.discover.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicCommentModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queue of comments a dynamic card scrolls through: where a new comment goes and when the queue
 * starts cycling.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicListCommentQueueTest {

    private static DynamicCommentModel comment(String text) {
        return new DynamicCommentModel(text, "", text);
    }

    private static List<String> texts(DynamicListCommentQueue queue) {
        List<String> texts = new ArrayList<>();
        // a comment reads "name:content"; the tests name each comment after its content
        for (DynamicCommentModel model : queue.getComments()) {
            texts.add(model.getComment().substring(model.getComment().indexOf(':') + 1));
        }
        return texts;
    }

    @Test
    public void theFirstCommentIsKeptAndTheSecondGoesAfterIt() {
        DynamicListCommentQueue queue = new DynamicListCommentQueue();
        queue.addComment(comment("a"));
        assertEquals(Arrays.asList("a"), texts(queue));

        queue.addComment(comment("b"));
        assertEquals(Arrays.asList("a", "b"), texts(queue));
    }

    @Test
    public void aNewCommentIsShownRightAfterTheOneOnScreen() {
        DynamicListCommentQueue queue = new DynamicListCommentQueue();
        queue.setComments(Arrays.asList(comment("a"), comment("b"), comment("c")));
        // the first tick shows "a"; "b" is next
        shadowOf(Looper.getMainLooper()).idle();

        queue.addComment(comment("new"));
        assertEquals(Arrays.asList("a", "b", "new", "c"), texts(queue));
    }

    @Test
    public void beforeAnyTickANewCommentFollowsTheFirst() {
        DynamicListCommentQueue queue = new DynamicListCommentQueue();
        queue.setComments(Arrays.asList(comment("a"), comment("b")));

        queue.addComment(comment("new"));
        assertEquals(Arrays.asList("a", "new", "b"), texts(queue));
    }

    @Test
    public void aPostWithoutCommentsLeavesTheQueueAsItIs() {
        DynamicListCommentQueue queue = new DynamicListCommentQueue();
        queue.addComment(comment("a"));

        queue.setComments(null);
        queue.setComments(new ArrayList<>());
        queue.addComment(null);

        assertEquals(Arrays.asList("a"), texts(queue));
    }

    @Test
    public void settingCommentsReplacesTheQueue() {
        DynamicListCommentQueue queue = new DynamicListCommentQueue();
        queue.addComment(comment("old"));

        queue.setComments(Arrays.asList(comment("x"), comment("y")));
        assertEquals(Arrays.asList("x", "y"), texts(queue));
        queue.release();
    }
}
