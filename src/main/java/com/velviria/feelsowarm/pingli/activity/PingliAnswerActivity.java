/*
 * Shows one or more answer pages for the item whose id arrives as judge_id, in a vertical pager
 * with one PingliAnswerFragment per page, under a toolbar with share and more actions. start puts
 * the id in the intent and initParams reads it back. initData finds the toolbar and pager, then
 * initViews builds the adapter with the first page and attaches it. A page-change listener keeps
 * currentPage in step. The title, share and more actions all read the view point of the fragment
 * at that page, so they depend on that fragment having loaded its data.
 */
package com.velviria.feelsowarm.pingli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.util.ShareUrlBuilder;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.fragment.PingliAnswerFragment;
import com.velviria.feelsowarm.service.action.ItemActionHelper;
import com.velviria.feelsowarm.service.user.LoginChecker;
import com.velviria.feelsowarm.service.share.ShareService;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.lang.reflect.Method;

public class PingliAnswerActivity extends BaseWarmFeelingActivity implements PublicItemClickListener {

    private Toolbar toolbar;
    private VerticalViewPager viewPager;
    /**
     * Id read from the judge_id extra; it stays -1 when the extra is missing, and that value is
     * then also the id given to the first page.
     */
    private int judgeId;
    /**
     * Index of the selected pager page, written only by the page-change listener; it is 0 until
     * the user pages.
     */
    private int currentPage;
    /**
     * Set by updateTitle from the first page's model and reused as the share title, so it is null
     * until updateTitle has run.
     */
    private String title;
    private BaseFragmentAdapter adapter;
    private String answerTag = "answer";

    /**
     * Opens this screen with itemId stored under judge_id, the key initParams reads back.
     */
    public static void start(Activity act, int itemId) {
        Intent intent = new Intent(act, PingliAnswerActivity.class);
        intent.putExtra("judge_id", itemId);
        act.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pingli_answer_activity;
    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        if (intent != null) {
            judgeId = intent.getIntExtra("judge_id", -1);
        }
    }

    @Override
    protected void initViews() {
        adapter = new BaseFragmentAdapter(getSupportFragmentManager(), getApplicationContext());
        addAnswerFragment(adapter);
        setupViewPager(adapter);
    }

    /**
     * Builds the first page: the fragment gets the id under answer_item_id, and the page tag is
     * answer plus the id, for example answer42 for id 42.
     */
    private void addAnswerFragment(BaseFragmentAdapter adapter) {
        Bundle bundle = new Bundle();
        bundle.putInt("answer_item_id", judgeId);
        adapter.addPage(
                answerTag + judgeId, PingliAnswerFragment.class, bundle, answerTag+judgeId
        );
    }

    private void setupViewPager(BaseFragmentAdapter adapter) {
        viewPager.computeScroll();
        viewPager.setAdapter(adapter);
        int count = adapter.getCount();
        // Keeps alive off-screen every page the adapter holds at this point; with only the first
        // page added, the count is 1.
        viewPager.setOffscreenPageLimit(count);
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recording the index here is what lets scrollToNextPage, updateTitle and
                // getCurrentModel reach the visible fragment.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Appends another answer page for answerItemId; ids below 1 are ignored, and the tag built
     * here is answer1 whatever the id.
     */
    public void addAnswerPage(int answerItemId) {
        if(answerItemId >= 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("answer_item_id", answerItemId);

            adapter.addPage(
                    answerTag + 1, PingliAnswerFragment.class, bundle, answerTag+"1"
            );
        }
    }

    /**
     * Moves one page down with animation unless the current page is the last; with two pages it
     * goes from 0 to 1, and does nothing on page 1.
     */
    public void scrollToNextPage() {
        boolean hasNext = currentPage != adapter.getCount() - 1;
        if (hasNext) {
            viewPager.setCurrentItem(currentPage + 1, true);
        }
    }

    @Override
    // The base runs initData before initViews, so the views are looked up here and bound in initViews.
    protected void initData() {
        toolbar = findViewById(R.id.pingli_answer_toolbar);
        viewPager = findViewById(R.id.pingli_answer_vertical_viewpager);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Acts only on the first page and takes the title and participant count from that page's view
     * point, so the fragment must already hold its model.
     */
    public void updateTitle() {
        if(currentPage == 0) {
            ViewPointModel model = getCurrentModel();
            title = model.getTitle();
            toolbar.setTitle(title);
            toolbar.setSubtitle(model.getJoin_num()+"人参与");
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pingli_toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first, then share and more are tested separately; every item is
        // reported as handled.
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        if (itemId == R.id.toolbar_action_share) {
            shareAnswer();
        }
        if (itemId == R.id.toolbar_action_more) {
            showMoreMenu();
        }
        return true;
    }

    private void showMoreMenu() {
        // The more dialog is shown only after LoginChecker.checkLogin passes for this activity.
        if(LoginChecker.checkLogin(this)) {
            ViewPointModel model = getCurrentModel();
            ItemActionHelper.showMoreDialog(getActivity(), model, false, getClass().getSimpleName(), this);
        }
    }

    private void shareAnswer() {
        // The share service is looked up through the component Router by its simple class name;
        // the link points to /judgeComment with the current view point's id.
        ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
        ViewPointModel model = getCurrentModel();
        shareService.share(
                getActivity(),
                title, model.getContent(),
                ShareUrlBuilder.build("/judgeComment?id=" + model.getId()),
                R.mipmap.warm_launcher
        );
    }

    private ViewPointModel getCurrentModel() {
        // Casts the adapter's fragment at currentPage, so every page must be a
        // PingliAnswerFragment.
        PingliAnswerFragment fragment = (PingliAnswerFragment) adapter.getFragmentAt(currentPage);
        return fragment.getViewPoint();
    }

    // Makes the icons of overflow menu items visible.
    @SuppressLint("RestrictedApi")
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // The reflective call runs only when the menu's class is exactly MenuBuilder; any
            // reflection failure is printed and the base still prepares the panel.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public void onClick(PublicItemBaseModel statusBaseModel, int type, Object... objects) {

    }

}
