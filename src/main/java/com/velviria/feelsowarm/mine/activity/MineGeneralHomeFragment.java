/*
 * Fragment for the general mine home screen that inflates mine_general_home_fragment and reports
 * false from usesBaseLayout. initViews looks up the top icons, profile views, counters and menu
 * rows and keeps each in a field. initData is empty, so this class itself sets no text, images or
 * click listeners on them.
 */
package com.velviria.feelsowarm.mine.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.mine.R;


public class MineGeneralHomeFragment extends BaseWarmFeelingFragment {


    /**
     * Each field is filled once in initViews by casting findView's result; a layout view whose
     * type differs from the cast throws a ClassCastException at that point.
     */
    private ImageView settingIcon;
    private ImageView messageIcon;
    private LinearLayout userInfoLayout;
    private TextView usernameText;
    private ImageView genderIcon;
    private TextView shareText;
    private TextView introductionText;
    private ImageView userIcon;
    private TextView signText;
    private LinearLayout likeContainer;
    private TextView likeNumText;
    private LinearLayout followContainer;
    private TextView followNumText;
    private LinearLayout fansContainer;
    private TextView fansNumText;
    private TextView favoriteNumText;
    private ImageView menuIcon;
    private ImageView menuSecondIcon;
    private ImageView menuArrow;
    private ImageView shareFriendIcon;
    private ImageView shareFriendArrow;
    private ImageView ideaIcon;
    private ImageView ideaArrow;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_general_home_fragment;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected void initViews(View rootView) {
        // 顶部两个图标 TOP ICON
        settingIcon = (ImageView) findView(R.id.mine_general_user_setting);
        messageIcon = (ImageView) findView(R.id.mine_general_user_message);

        // 个人信息部分
        userInfoLayout = (LinearLayout) findView(R.id.ming_general_usermation);
        usernameText = (TextView) findView(R.id.mine_general_user_username);
        genderIcon = (ImageView) findView(R.id.mine_general_user_user_gender);
        shareText = (TextView) findView(R.id.mine_general_user_share);
        introductionText = (TextView) findView(R.id.mine_general_user_introduction);

        // The avatar and sign text are looked up separately from the name row above.
        userIcon = (ImageView) findView(R.id.mine_general_user_usericon);
        signText = (TextView) findView(R.id.mine_general_user_sign);

        // Each counter is held as a container plus its number text; favoriteNumText is held as its
        // number view alone, with no container.
        likeContainer = (LinearLayout) findView(R.id.mine_huozan_container);
        likeNumText = (TextView) findView(R.id.mine_huozan_num);

        followContainer = (LinearLayout) findView(R.id.mine_guanzhu_container);
        followNumText = (TextView) findView(R.id.mine_guanzhu_num);

        fansContainer = (LinearLayout) findView(R.id.mine_fensi_container);
        fansNumText = (TextView) findView(R.id.mine_fensi_num);

        favoriteNumText = (TextView) findView(R.id.mine_shoucang_num);

        // The menu rows are held only as their icon and arrow image views, with no row containers.
        menuIcon = (ImageView) findView(R.id.mine_n_icon_icon);
        menuSecondIcon = (ImageView) findView(R.id.mine_n_icon_n);
        menuArrow = (ImageView) findView(R.id.mine_n_icon_right);
        shareFriendIcon = (ImageView) findView(R.id.mine_share_friend);
        shareFriendArrow = (ImageView) findView(R.id.mine_share_friend_right);
        ideaIcon = (ImageView) findView(R.id.mine_idea_icon);
        ideaArrow = (ImageView) findView(R.id.mine_idea_right);
    }

    @Override
    protected void initData() {

    }
}
