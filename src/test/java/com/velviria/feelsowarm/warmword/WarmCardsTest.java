package com.velviria.feelsowarm.warmword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.bean.InnerLetterModel;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;
import com.velviria.feelsowarm.warmword.manager.WarmWordCustomCallback;
import com.velviria.feelsowarm.warmword.share.SharePreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/**
 * The warm-word cards as a user reaches them: 动态 › the warm-word card opens the cards, the top one
 * shows its words, counts and comments, a read is reported, a comment posted from the card shows
 * on it and is kept, the author is followed; the card's share makes a poster of its
 * words with the app's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class WarmCardsTest {

    private AppRun run;
    private Store.User author;
    private Store.WarmCard card;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        Store store = run.store;
        author = store.createUser("13900000001", "晚风", 2);
        Store.User nanzhi = store.createUser("13900000002", "南栀", 2);
        store.addPost(author.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
        Store.WarmCard talent = store.addWarmCard(author.id, "talent", "");
        talent.text = "唱首歌给你听";
        talent.style = "left";
        card = store.addWarmCard(author.id, "warmword", "");
        card.text = "晚安，愿你今夜好梦";
        store.addItemComment(4, String.valueOf(card.id), nanzhi.id, "好温柔", 0, null);
        SpUtils.putBoolean("new_guide_warm_word", true);     // not the first visit: no guide flips the cards
        run.signIn("13800138000", "小明");
    }

    @After
    public void tearDown() throws Exception {
        SpUtils.remove("new_guide_warm_word");
        run.close();
    }

    /** The warm-word cards from the 动态 tab, and the card on top of the stack. */
    private View openCards(Activity[] screen) {
        Activity main = run.open("NL://main/main");
        screen[0] = run.tap(main, R.id.vDynamicSquareWarm);
        ViewGroup stack = screen[0].findViewById(R.id.base_list_rv);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    @Test
    public void theTopCardShowsItsWordsAndACommentPostedOnItShowsAndIsKept() {
        Activity[] screen = new Activity[1];
        View top = openCards(screen);
        Store.User me = run.store.userByPhone("13800138000");

        assertEquals("晚安，愿你今夜好梦", ((TextView) top.findViewById(R.id.warmword_list_item_text)).getText().toString());
        assertEquals("晚风", ((TextView) top.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals("1", ((TextView) top.findViewById(R.id.warmword_collection_count)).getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.warm_word_comment_layout).getVisibility());
        assertEquals(1, run.store.warmReadCount(card.id));

        run.tap(screen[0], top.findViewById(R.id.warmword_comment));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.comment_editor_input)).setText("谢谢你的晚安");
        editor.findViewById(R.id.comment_editor_send).performClick();
        AppRun.settle();

        assertEquals("评论成功", AppRun.lastToast());
        List<Store.ItemComment> comments = run.store.itemComments(4, String.valueOf(card.id));
        assertEquals(2, comments.size());
        assertEquals("谢谢你的晚安", comments.get(0).content);
        assertEquals(me.id, comments.get(0).userId);

        run.tap(screen[0], top.findViewById(R.id.base_warmword_item_follow));
        assertTrue(run.store.isFollowing(me.id, author.id));
        assertEquals(View.GONE, top.findViewById(R.id.base_warmword_item_follow).getVisibility());
    }

    @Test
    public void aTalentCardsPictureOpensALetterToTheTalent() {
        Activity[] screen = new Activity[1];
        ViewGroup stack = (ViewGroup) openCards(screen).getParent();
        View picture = null;
        for (int i = 0; i < stack.getChildCount(); i++) {
            View image = stack.getChildAt(i).findViewById(R.id.talent_image);
            if (image.getVisibility() == View.VISIBLE) {
                picture = image;
            }
        }
        Activity letter = run.tap(screen[0], picture);
        assertEquals("晚风", ((InnerLetterModel) letter.getIntent().getSerializableExtra("data")).getUserName());
    }

    @Test
    public void theCardsShareMakesAPosterOfItsWordsWithTheQrCode() {
        Activity[] screen = new Activity[1];
        View top = openCards(screen);

        Activity poster = run.tap(screen[0], top.findViewById(R.id.warmword_share));
        assertTrue(poster instanceof SharePreviewActivity);
        AppRun.waitFor(() -> ((ImageView) poster.findViewById(R.id.warm_word_ecode)).getDrawable() instanceof BitmapDrawable);

        assertEquals("晚安，愿你今夜好梦", AppRun.text(poster, R.id.warmword_list_item_text));
        assertEquals("晚风", AppRun.text(poster, R.id.user_nickname));
        for (int reason : new int[]{R.id.top_reason_tv, R.id.left_reason_tv, R.id.right_reason_tv}) {
            assertEquals(View.GONE, poster.findViewById(reason).getVisibility());   // a plain card sets no reason style
        }
        assertNotNull(((BitmapDrawable) ((ImageView) poster.findViewById(R.id.warm_word_ecode)).getDrawable()).getBitmap());
    }

    @Test
    public void theSquaresWarmWordItemShowsTheCards() {
        Activity main = run.open("NL://main/main");
        ViewGroup banner = main.findViewById(R.id.vDynamicSquareWarmBanner);
        AppRun.waitFor(() -> banner.getChildCount() > 0);
    }

    @Test
    public void aCardSwipedUpLeavesTheStackAndComesBackWhenPulledDown() {
        List<WarmWordListBean.WarmRvListBean> words = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            words.add(new WarmWordListBean.WarmRvListBean());
        }
        WarmWordListBean.WarmRvListBean top = words.get(0);
        RecyclerView stack = new RecyclerView(run.app);
        RecyclerView.Adapter<RecyclerView.ViewHolder> cards = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return words.size();
            }
        };
        List<Integer> told = new ArrayList<>();
        WarmWordCustomCallback swipe = new WarmWordCustomCallback(stack, cards, words, (view, type, data, extra) -> told.add(type)) {};
        RecyclerView.ViewHolder holder = cards.createViewHolder(stack, 0);
        cards.bindViewHolder(holder, 0);

        swipe.onSwiped(holder, ItemTouchHelper.UP);
        assertEquals(4, words.size());
        assertEquals(Arrays.asList(2), told);     // four cards left: no more asked for yet

        swipe.onSwiped(holder, ItemTouchHelper.DOWN);
        assertEquals(5, words.size());
        assertSame(top, words.get(0));
    }
}
