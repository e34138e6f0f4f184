/*
 * Hosts the search results screen: a three-page ViewPager whose pages are linked to a custom
 * TabLayout. initData copies the "data" argument into the search box, builds the pages, the pager
 * and the tabs in that order, and then runs doSearch on every SearchResultBaseFragment page.
 * Pressing Enter searches all pages directly, stores the keyword in the KeyWordDao and posts a
 * refresh event, so each page searches again the next time it is shown. A TextWatcher shows or
 * hides the clear icon as the box moves between empty and non-empty.
 */
package com.velviria.feelsowarm.search.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.view.SlidingViewPager;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.result.ResultLiveFragment;
import com.velviria.feelsowarm.search.result.ResultUserFragment;
import com.velviria.feelsowarm.search.result.ResultWarmwordFragment;

import java.util.List;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

public class SearchResultFragment extends BaseWarmFeelingFragment {
    private TabLayout tabLayout;
    private SlidingViewPager viewPager;

    private EditText searchEdit;
    private View cancelButton;
    private ImageView cleanImage;
    private KeyWordDao keyWordDao;
    private BaseFragmentAdapter pagerAdapter;

    /**
     * The index order must match the page order in addResultPages and the tab order in
     * setupTabLayout. setTabTitle overwrites entries.
     */
    private String[] tabTitles = {"房间", "暖言", "用户"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved here for saveKeyWord, which runs on each Enter search.
        keyWordDao = DaoProvider.getInstance().getKeyWordDao(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_result_fragment;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightMode(getActivity(), true);
        // Needs getView to be non-null, so this must run after the layout is inflated.
        StatusBarUtil.fitStatusBar(getActivity(), getView());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With the empty default, a missing key leaves the search box untouched.
            String searchTex = bundle.getString("data", "");
            if (!TextUtils.isEmpty(searchTex)) {
                searchEdit.setText(searchTex);
            }
        }

        // Uses the child fragment manager, so the result pages belong to this fragment.
        this.pagerAdapter = new BaseFragmentAdapter(getChildFragmentManager(), getActivity());
        // This order matters. Pages must exist before the adapter is attached, and the pager must
        // have its adapter before setupTabLayout selects tab 0, which moves the pager.
        addResultPages();
        setUpViewPager();
        setupTabLayout();

        // 初始化数据
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getFragmentAt(i);
            if (fragment instanceof SearchResultBaseFragment) {
                ((SearchResultBaseFragment) fragment).doSearch(searchEdit.getText().toString());
            }
        }
    }

    private void addResultPages() {
        // Each tag combines the tab layout id with the page index, and index i pairs with
        // tabTitles[i].
        String roomFragmentTag = BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 0);
        pagerAdapter.addPage(roomFragmentTag, ResultLiveFragment.class, getArguments(), tabTitles[0]);
        String warmFragmentTag = BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 1);
        pagerAdapter.addPage(warmFragmentTag, ResultWarmwordFragment.class, getArguments(), tabTitles[1]);
        String userFragmentTag = BaseFragmentAdapter.makeSwitcherTag(tabLayout.getId(), 2);
        pagerAdapter.addPage(userFragmentTag, ResultUserFragment.class, getArguments(), tabTitles[2]);
    }

    private void setUpViewPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The limit equals the tab count (3), so with three pages all of them stay alive once
        // created.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab, and the tab listener then sets the pager to
                // the same page without animation.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupTabLayout() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(i)));
        }

        tabLayout.setNeedSwitchAnimation(true);
        // The indicator width is 20dp converted to pixels for this screen's density.
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dipToPx(Objects.requireNonNull(getActivity()), 20));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    ((TextView) tabView).setTextColor(Color.parseColor("#444444"));
                    ((LinearLayout.LayoutParams) tabView.getLayoutParams()).gravity = Gravity.CENTER;
                }

                // The false argument turns off smooth scrolling, so a tab tap jumps straight to
                // its page.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    ((TextView) tabView).setTypeface(Typeface.DEFAULT);
                    ((TextView) tabView).setTextColor(Color.parseColor("#666666"));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Called after the listener is added, so that listener can respond to this first
        // selection.
        tabLayout.getTabAt(0).select();
    }

    private View createTabView(int position) {
        TextView tabView = new TextView(getActivity());

        tabView.setText(tabTitles[position]);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        tabView.setTypeface(Typeface.DEFAULT);

        return tabView;
    }

    /**
     * 动态修改Tab标题
     */
    public void setTabTitle(int position, String title) {
        // The array is written first, so it changes even if no tab exists at that position. A
        // position outside 0..2 throws ArrayIndexOutOfBoundsException.
        tabTitles[position] = title;
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        // The cast relies on createTabView having made a TextView.
        TextView tabView = (TextView) tab.getCustomView();

        if (tabView == null) {
            return;
        }
        tabView.setText(tabTitles[position]);
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Only the Enter key-down is handled here. Enter key-up and all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String keyword = searchEdit.getText().toString().trim();
            // A blank or whitespace-only keyword is not searched and falls back to default key
            // handling.
            if (TextUtils.isEmpty(keyword)) {
                return super.onFragmentKeyDown(keyCode, event);
            }

            // 搜索内容
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getFragmentAt(i);
                if (fragment instanceof SearchResultBaseFragment) {
                    ((SearchResultBaseFragment) fragment).doSearch(keyword);
                }
            }

            // 存储搜索内容
            saveKeyWord(keyword);

            // 发射事件
            EventMessage eventMsg = new EventMessage();
            // The source must be this fragment, because SearchResultBaseFragment ignores refresh
            // events from any other source.
            eventMsg.setSource(this);
            eventMsg.setKey("search_need_refresh");
            eventMsg.setData(keyword);
            EventBusUtils.post(eventMsg);
            // Returning true marks the Enter press as consumed.
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    @Override
    protected void initViews(View view) {
        tabLayout = (TabLayout) findView(R.id.search_result_tablayout);
        viewPager = (SlidingViewPager) findView(R.id.search_result_viewpager);

        cancelButton = findView(R.id.search_result_cancle);
        cancelButton.setOnClickListener(this);
        cleanImage = (ImageView) findView(R.id.search_result_clean);
        cleanImage.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.search_result_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text length from just before each edit, for use in afterTextChanged.
            int lastLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing into an empty box (0 to 1 characters) shows the icon. Going from "ab" to
                // "abc" (lastLength 2) changes nothing. Deleting down to 0 characters hides it.
                if (s.length() > 0 && lastLength > 0) {
                    return;
                } else if (s.length() > 0 && lastLength <= 0) {
                    cleanImage.setVisibility(View.VISIBLE);
                } else {
                    cleanImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            getActivity().finish();
        } else if (view == cleanImage) {
            // Clearing the text triggers the watcher, which hides this icon again.
            searchEdit.setText("");
        }
    }

    private void saveKeyWord(String keyword) {
        // Existing rows with the same keyword are deleted first, so the keyword is stored only
        // once.
        List<KeyWord> keyWords = keyWordDao.queryByKeyword(keyword);
        if (keyWords != null && keyWords.size() > 0) {
            for (KeyWord word : keyWords) {
                keyWordDao.delete(word);
            }
        }
        // The new id is one more than the id of the last row queryAll returns. If that last id is
        // 7, the new row gets 8, and an empty table gives 0.
        List<KeyWord> keywordAll = keyWordDao.queryAll();
        long id = 0;
        if (keywordAll != null && keywordAll.size() > 0) {
            id = keywordAll.get(keywordAll.size() - 1).getId() + 1;
        }
        KeyWord keyWord = new KeyWord(id, keyword, false);
        keyWordDao.insert(keyWord);
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
