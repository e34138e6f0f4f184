/*
 * Bottom-sheet dialog that hosts one to three tabs (mic control, queue, online list) in a
 * ViewPager, chosen from the caller's role and whether the user is on mic. initContent builds the
 * fragment list from the role and isUpMic that readArguments stored, then creates and labels the
 * tabs and records the queue tab's index. Later calls from the owner mostly reach the queue
 * fragment: enabling it, refreshing it, setting the check callback and passing the up-mic flag.
 * setupWindow anchors the window at the bottom with a height equal to the screen height minus a
 * 35% inset.
 */
package com.velviria.feelsowarm.listen_component.dialog.paimai_manager;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.adpter.BaseFragmentAdapter;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ViewPagerHelper;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

public class CompositeManagePaiMaiDialog extends AbsManagePaiMaiDialog {
    /**
     * List order is tab order; initFragments fills it once.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CallBack callBack;
    private ViewPager viewPager;
    private FriendsRoleEnum role;
    private PaiMaiListFragment paiMaiFragment;
    private OnlineListFragment onlineFragment;
    private MicControlFragment micControlFragment;
    private TabLayout tabLayout;
    /**
     * 排麦 tab 的位置
     */
    private int paiMaiIndex = -1;
    private boolean isUpMic;
    /**
     * Kept so that a callback set before the fragments exist is applied when initFragments runs.
     */
    private PaiMaiListFragment.OnCheckCanInviUpMicCallBack checkCallBack;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_composite_pai_mai_manager;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // If "role" is missing this is null, and because null is not NORMAL, the dialog then
        // treats the user as an admin.
        this.role = (FriendsRoleEnum) arguments.getSerializable("role");
        this.isUpMic = arguments.getBoolean("isUpMic");//true上麦
    }

    @Override
    protected void initContent(View contentView) {
        tabLayout = contentView.findViewById(R.id.composite_pai_mai_manager_tab_title);
        viewPager = contentView.findViewById(R.id.composite_pai_mai_manager_vp);
        this.titleView.setVisibility(View.GONE);
        initFragments();
        setupTabs();
    }

    private void initFragments() {
        // Any role other than NORMAL counts as admin, null included.
        boolean isAdmin = this.role != FriendsRoleEnum.NORMAL;
        // All three fragments are created from the dialog's own arguments, even the ones not
        // added, so MicControlFragment reads role, isUpMic, isOpenMic and isLiveRoom from the same
        // bundle.
        paiMaiFragment = (PaiMaiListFragment) Fragment.instantiate(getContext(), PaiMaiListFragment.class.getName(), getArguments());
        micControlFragment = (MicControlFragment) Fragment.instantiate(getContext(), MicControlFragment.class.getName(), getArguments());
        // The four branches below cover every combination, so the queue tab is always present, mic
        // control appears only when on mic, and the online tab only for admins; for example, an
        // admin on mic gets mic control, queue and online, with the queue at index 1.
        onlineFragment = (OnlineListFragment) Fragment.instantiate(getContext(), OnlineListFragment.class.getName(), getArguments());
        //排麦tab（普通角色）
        if (!isAdmin && !isUpMic) {
            fragments.add(paiMaiFragment);
        } else if (!isAdmin && isUpMic) {
            //麦控tab+排麦tab（普通角色）
            fragments.add(micControlFragment);
            fragments.add(paiMaiFragment);
        } else if (isAdmin && !isUpMic) {
            //排麦tab+在线tab（管理角色）
            fragments.add(paiMaiFragment);
            fragments.add(onlineFragment);
        } else if (isAdmin && isUpMic) {
            //麦控tab+排麦tab+在线tab（管理角色）
            fragments.add(micControlFragment);
            fragments.add(paiMaiFragment);
            fragments.add(onlineFragment);
        }

        // Applies a callback that setCheckCallBack stored before the fragments existed.
        if (checkCallBack != null) {
            paiMaiFragment.setCanInviCallback(checkCallBack);
        }
    }

    private void setupTabs() {

        // setupWithViewPager creates the tabs from this adapter, so the getTabAt calls in the loop
        // work only after it.
        viewPager.setAdapter(new BaseFragmentAdapter(getChildFragmentManager(), fragments));
        ViewPagerHelper.configure(viewPager);
        tabLayout.setTabTextColors(ColorUtils.getColor(R.color.ysf_black_333333), ColorUtils.getColor(R.color.color_000000));
        tabLayout.setSelectedTabIndicatorColor(ColorUtils.getColor(R.color.base_text_color_f7));
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dp2px(Objects.requireNonNull(getActivity()), 20.0F));
        tabLayout.setupWithViewPager(viewPager);
        //tab title 赋值
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // The title stays empty for any fragment type not matched below.
            String title = "";
            if (fragment instanceof MicControlFragment) {
                title = "麦控制";
            } else if (fragment instanceof PaiMaiListFragment) {
                // For example, a normal user on mic has mic control at 0 and the queue here at 1.
                title = "排麦";
                //记录title index
                paiMaiIndex = i;
            } else if (fragment instanceof OnlineListFragment) {
                title = "在线";
            }
            tabLayout.getTabAt(i).setText(title);
        }
    }

    @Override
    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 启动页面后-『排麦』标题更新
     */
    @Override
    public void setPaiMaiTabTitle(String title) {
        // Skips calls made before setupTabs has recorded the index.
        if (paiMaiIndex == -1) {
            return;
        }
        //一个tab 角色对应的3个页面都有
        TabLayout.Tab tab = tabLayout.getTabAt(paiMaiIndex);
        if (tab == null) {
            return;
        }
        tab.setText(title);
    }

    /**
     * Does nothing until initFragments has created the queue fragment.
     */
    public void setPaiMaiEnabled(boolean enable) {
        if (paiMaiFragment != null) {
            paiMaiFragment.dispatchVisibilityToChildren(enable);
        }

    }

    public void refreshPaiMaiList() {
        if (paiMaiFragment != null) {
            paiMaiFragment.fetchMicList(true, false);
        }
    }

    /**
     * Applies the callback at once if the fragment exists and also stores it for initFragments.
     */
    public void setCheckCallBack(PaiMaiListFragment.OnCheckCanInviUpMicCallBack checkCallBack) {
        if (paiMaiFragment != null) {
            paiMaiFragment.setCanInviCallback(checkCallBack);
        }
        this.checkCallBack = checkCallBack;
    }

    /**
     * Passes the flag to the queue fragment's setUpMic.
     */
    public void setOnlineEnabled(boolean enable) {
        if (paiMaiFragment != null) {
            paiMaiFragment.setUpMic(enable);
        }
    }

    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            // Example: on a 2000 px screen the inset is 700 px, so the dialog is 1300 px tall, can
            // be dragged up to 650 px, and its drag range starts 700 px from the top.
            double dialogHeightPercent = 0.35D;
            int highInset = (int) (ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * dialogHeightPercent);
            // The inset comes from ScreenUtils but the height it is subtracted from comes from the
            // inherited getScreenHeight.
            int dialogHeight = this.getScreenHeight() - highInset;
            gestureLayout.setMaxMoveHeight(dialogHeight / 2);
            this.setInRangeFromTop(highInset);
            params.height = dialogHeight;
            // Dims the activity behind the dialog by half.
            params.dimAmount = 0.5F;
            window.setAttributes(params);
        }
    }
}
