/*
 * Shows a bottom-anchored dialog with two contribution-ranking pages, one per tab, that switches
 * between them by hiding one child fragment and showing the other. showDialog checks its two
 * strings and puts them in the arguments. onCreateView calls initFragments, which reads those
 * arguments and either reuses tagged children restored by the child fragment manager or creates
 * two ContributionListFragment instances with rank type 0 and 1, then builds the tabs. The dialog
 * is registered on the event bus from onCreate to onDestroy and dismisses itself on two event
 * codes, while several lifecycle callbacks are also forwarded to AutoDataTracker.
 */
package com.velviria.feelsowarm.listen.contributionlist;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.listen.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.Objects;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContributionListDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Also used as the fragment-manager tag in showDialog.
     */
    private static final String logTag = "ContributionListDialog";

    /**
     * Both values come from the arguments in initFragments and are passed to each child as its
     * "data1" and "data2" strings.
     */
    private String dataValue;
    private String data1Value;

    private TabLayout tabLayout;

    /**
     * Child pages that switchTab hides and shows; both must be non-null before it runs.
     */
    private Fragment currentRankFragment;
    private Fragment totalRankFragment;

    /**
     * Index order matches switchTab: 0 is the current-session list, 1 the total list.
     */
    private static final String[] tabTitles = {"本场", "总榜"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events reach this dialog for its whole life
        // in between.
        EventBusUtils.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Dialog 宽度充满整个屏幕
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 70% of the screen, multiplied before dividing so integer math keeps precision:
        // a 2000 px screen gives 2000 * 7 / 10 = 1400.
        params.height = ScreenUtils.getScreenHeight(getContext()) * 7 / 10;
        window.setAttributes(params);
        // Clears the window's default background so only the inflated layout draws.
        window.setBackgroundDrawable(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_contribution_list_dialog, container);

        tabLayout = view.findViewById(R.id.listen_contribution_list_dialog_tablayout);
        // Requested before the view is returned, since window features must be set before the
        // dialog gets its content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initFragments();

        return view;
    }

    public static void showDialog(FragmentActivity activity, String data, String data1) {
        // Returns silently on a null activity or an empty string, so no dialog appears.
        if (activity == null || TextUtils.isEmpty(data) || TextUtils.isEmpty(data1)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("data1", data1);

        // Created through Fragment.instantiate with an arguments bundle, so the strings are still
        // there when the system recreates the dialog.
        ContributionListDialog fragment = (ContributionListDialog) Fragment.instantiate(activity, ContributionListDialog.class.getName(), args);
        fragment.show(activity.getSupportFragmentManager(), logTag);
    }

    @Override
    @AutoDataInstrumented
    public void onResume() {
        AutoDataTracker.onFragmentResume(this);
        super.onResume();
    }

    private void initFragments() {
        // Without arguments both fields stay null and the children receive null strings.
        Bundle args = getArguments();
        if (args != null) {
            dataValue = args.getString("data");
            data1Value = args.getString("data1");
        }

        // After recreation the child manager has already restored the tagged pages, so they are
        // reused instead of adding duplicates.
        currentRankFragment = getChildFragmentManager().findFragmentByTag("currentRank");
        totalRankFragment = getChildFragmentManager().findFragmentByTag("totalRank");
        if (currentRankFragment != null && totalRankFragment != null) {
            switchTab(0);
            initTabs();
            return;
        }

        Bundle roomRankArgs = new Bundle();
        // "data" is the rank type read by ContributionListFragment: 0 loads the live list, 1 the
        // total list.
        roomRankArgs.putInt("data", 0);
        roomRankArgs.putString("data1", dataValue);
        roomRankArgs.putString("data2", data1Value);
        currentRankFragment = Fragment.instantiate(getContext(), ContributionListFragment.class.getName(), roomRankArgs);

        Bundle allRankArgs = new Bundle();
        allRankArgs.putInt("data", 1);
        allRankArgs.putString("data1", dataValue);
        allRankArgs.putString("data2", data1Value);
        totalRankFragment = Fragment.instantiate(getContext(), ContributionListFragment.class.getName(), allRankArgs);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Both pages are added to the same container and the hidden one stays attached, so
        // switching tabs keeps its loaded state instead of requesting again.
        transaction.add(R.id.listen_contribution_list_dialog_viewpager, currentRankFragment, "currentRank");
        transaction.add(R.id.listen_contribution_list_dialog_viewpager, totalRankFragment, "totalRank");
        // Hidden at once so the current-session page is the one seen first.
        transaction.hide(totalRankFragment);
        transaction.commit();

        initTabs();
    }

    private void switchTab(int index) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Any index other than 0 shows the total page.
        if (index == 0) {
            transaction.hide(totalRankFragment).show(currentRankFragment);
        } else {
            transaction.hide(currentRankFragment).show(totalRankFragment);
        }
        transaction.commit();
    }

    private void initTabs() {
        // One custom TextView tab per title, in tabTitles order.
        for (int i = 0; i < tabTitles.length; i++) {
            TextView titleView = createTabTextView();
            titleView.setText(tabTitles[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(titleView));
        }

        tabLayout.setNeedSwitchAnimation(true);
        // requireNonNull throws if the dialog is no longer attached to an activity; the indicator
        // is 20 dp wide.
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dpToPx(Objects.requireNonNull(getActivity()), 20));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");
        // The tab position is passed straight to switchTab, which relies on tab order matching
        // tabTitles.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.getTabAt(0).select();
    }

    /**
     * Plain 14 sp text in the default typeface for each tab.
     */
    private TextView createTabTextView() {
        TextView title = new TextView(getActivity());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTypeface(Typeface.DEFAULT);
        return title;
    }

    /**
     * Runs on the main thread, so dismiss is called on the UI thread. Codes 10033 and 10036 both
     * close the dialog; 10033 is posted by ContributionListFragment when its present view is
     * tapped, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        switch (event.getCode()) {
            case 10033:
                dismiss();
                break;

            case 10036:
                dismiss();
                break;

        }
    }

    @Override
    @AutoDataInstrumented
    public void onDestroy() {
        AutoDataTracker.onFragmentDestroy(this);
        super.onDestroy();
        // Unregistered here to end the subscription started in onCreate.
        EventBusUtils.unregister(this);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View view) {
        AutoDataTracker.trackViewOnClick(view);
    }

    @Override
    @AutoDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AutoDataTracker.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    @AutoDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoDataTracker.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @AutoDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoDataTracker.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
