/*
 * Shows one discovery item, chosen by the type and id in the launching intent, as a page of a
 * vertical pager, and handles moving on to later pages. initHook reads the extras and initData
 * finds the pager and the next button. initViews then builds the fragment adapter, adds the item's
 * page through showItem and loadFragment, and attaches the adapter to the pager. setupViewPager
 * uses the pager found in initData, so initData has to run before initViews. Page changes log
 * analytics events and show a toast the first time a later page is reached, the next button or a
 * move request from the pager advances one page, and key-up events are offered to the page
 * fragments first.
 */
package com.velviria.feelsowarm.discover.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.MoveListenerVerticalViewPager;
import com.velviria.feelsowarm.base.view.NextButton;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.fragment.ArticleFragment;
import com.velviria.feelsowarm.discover.fragment.AudioFragment;
import com.velviria.feelsowarm.discover.fragment.VideoFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import oms.mmc.app.fragment.BaseFragment;

public class DiscoveryBrowsingActivity extends BaseWarmFeelingActivity {
    private final static String TAG = "DiscoveryBrowsingActivity";

    /**
     * Raw id extra from the intent. It is null when there is no intent or no such extra, and it is
     * turned into a number only in initViews.
     */
    private String itemId;
    /**
     * Content type from the intent: 1 is article, 2 audio and 3 video, as mapped in loadFragment.
     * It is -1 when the extra is absent, and then no page is added.
     */
    private int itemType;
    private MoveListenerVerticalViewPager viewPager;
    private int currentPage = 0;
    private BaseFragmentAdapter adapter;
    private NextButton nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.discover_activity_base_rv_scroll;
    }

    @Override
    protected void initHook() {
        Intent intent = getIntent();
        if (intent != null) {
            itemId = intent.getStringExtra("key_item_id");
            itemType = intent.getIntExtra("key_item_type", -1);
        }
    }

    @Override
    protected void initViews() {
        adapter = new BaseFragmentAdapter(getSupportFragmentManager(), getApplicationContext());
        // Only ids of one to nine digits are parsed, which keeps parseInt within int range. Null,
        // non-numeric or longer ids become 0, which showItem ignores. For example "42" adds page
        // 42, while "abc" or "1234567890" adds nothing.
        showItem(itemType, itemId != null && itemId.matches("\\d{1,9}") ? Integer.parseInt(itemId) : 0);
        setupViewPager(adapter);
    }

    @Override
    protected void initData() {
        viewPager = findViewById(R.id.discover_base_view_pager);
        nextButton = findViewById(R.id.discoverr_next_answer);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViewPager(BaseFragmentAdapter adapter) {
        viewPager.computeScroll();
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage holds the furthest page ever selected and never goes back. The toast
                // shows only the first time a page is reached.
                if (position > currentPage) {
                    ToastUtils.getInstance().show(getActivity(), R.string.discover_next_page_toast);
                    currentPage = position;
                }
                // Logged on every selection, including moves back to earlier pages.
                trackPageTurn();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A move gesture reported by the pager goes to onPageRequest, which triggers the next
        // button rather than moving the pager directly.
        viewPager.setMoveListener(this::onPageRequest);
    }

    private void onNextClicked(View view) {
        goToNextPage();
    }

    /**
     * Forwards the pager's move request to the next button unless the button already reports being
     * clicked.
     */
    private void onPageRequest(Void aVoid) {
        if (nextButton.isClicked()) {
            return;
        }
        nextButton.onClicked();
    }

    /**
     * Logs the generic page-turn event, then a second event whose id depends on itemType. For
     * types other than 1, 2 and 3 the id stays empty.
     */
    private void trackPageTurn() {
        MobclickAgent.onEvent(this, "V084_Find_content_Turnthepage_click");
        String id = "";
        switch (itemType) {
            case 1:
                id = "V084_Find_articlecontent_Turnthepage_click";
                break;
            case 2:
                id = "V084_Find_Audiocontent_Turnthepage_click";
                break;
            case 3:
                id = "V084_Find_videocontent_Turnthepage_click";
                break;
        }
        MobclickAgent.onEvent(getActivity(), id);
    }

    public void showNextButton() {
        if (null != nextButton) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideNextButton() {
        if (null != nextButton) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    public void goToNextPage() {
        // With 3 pages (0 to 2), page 2 on screen means there is no next page and the "no more data"
        // toast shows instead.
        int visiblePage = viewPager.getCurrentItem();
        boolean hasNextPage = visiblePage != adapter.getCount() - 1;
        if (hasNextPage) {
            viewPager.setCurrentItem(visiblePage + 1, true);
            String eventId = "";
            switch (itemType) {
                case 1:
                    eventId = "V089_Articledetails_nextbutton_click";
                    break;
                case 2:
                    eventId = "V089_Audiodetails_nextbutton_click";
                    break;
                case 3:
                    eventId = "V089_videodetails_nextbutton_click";
                    break;
            }
            // Only types 1 to 3 have a next-button event; any other type skips logging.
            if (!TextUtils.isEmpty(eventId)) {
                MobclickAgent.onEvent(getActivity(), eventId);
            }
        } else {
            ToastUtils.getInstance().show(this, R.string.no_more_data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean onKeyUp = false;
        // Every fragment gets the key event, even after one has handled it, and the result is true
        // if any of them returned true. Each page has to be a BaseFragment or the cast fails.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            boolean eventResult = ((BaseFragment) adapter.getFragmentAt(i)).onFragmentKeyUp(keyCode, event);
            if (eventResult) {
                onKeyUp = true;
            }
        }
        if (onKeyUp) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the OkGo requests tagged with TAG once the activity is destroyed.
        OkGo.getInstance().cancelTag(TAG);
    }

    /**
     * Maps newsType 1, 2 and 3 to the article, audio and video fragment, and adds nothing for any
     * other value. The page gets the id in its arguments under key_item_id. Its name, for example
     * "ArticleFragment-42" for type 1 and id 42, is passed as both the first and the last addPage
     * argument.
     */
    public void loadFragment(int newsType, String itemId) {
        Class hktFragmentClass = null;
        switch (newsType) {
            case 1:
                hktFragmentClass = ArticleFragment.class;
                break;

            case 2:
                hktFragmentClass = AudioFragment.class;
                break;

            case 3:
                hktFragmentClass = VideoFragment.class;
                break;
        }

        if (hktFragmentClass == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("key_item_id", itemId);
        String pageName = String.format(Locale.CHINA, "%s-%s", hktFragmentClass.getSimpleName(), itemId);
        adapter.addPage(pageName, hktFragmentClass, bundle, pageName);
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加对应类型和编号的内容页
     */
    public void showItem(int itemType, int itemId) {
        // Ids below 1, including the 0 that initViews uses for an unparsable id, add no page.
        if (itemId < 1) {
            return;
        }
        loadFragment(itemType, String.valueOf(itemId));
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
