/*
 * Shows a 48dp action bar for one content item with collect, like, share, more, comment and back
 * controls. bind stores the activity, item and listener, reads the current user, shows the counts
 * and asks the server for like and collect status, whose callbacks switch the icons and write the
 * flags back into the item. Back and share work without login; the other controls first pass
 * LoginChecker and need a bound item. Collect, like and more go through ItemMoreDialog, which gets
 * this view as its listener so its type 5 callbacks reach the bound listener.
 */
package com.velviria.feelsowarm.discover.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.api.DiscoverApi;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.helper.LoginChecker;
import com.velviria.feelsowarm.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.util.DensityUtils;

public class OperatingBarView extends LinearLayout implements View.OnClickListener, PublicItemClickListener {

    private PublicItemBaseModel item;

    private View doCommentView, backToLastView;
    private ImageView collectIcon, shareIcon, likeIcon, moreIcon;
    private TextView collectNum, shareNum, likeNum;

    /**
     * Looked up through the component Router in initViews, so it is ready before bind reads the
     * user.
     */
    UserService userService;
    /**
     * Read once in bind; a login after bind is not seen here until bind runs again.
     */
    private UserInfo userInfo;
    private Activity activity;
    private PublicItemClickListener clickListener;
    /**
     * Set only from the server status callbacks; nothing here resets them to false.
     */
    private boolean isPraised = false;
    private boolean isCollected = false;
    private static final String TAG = "OperatingBarView";

    public OperatingBarView(Context context) {
        super(context);
        initViews();
    }

    public OperatingBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OperatingBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OperatingBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflated without attaching so it can be added with a fixed height of 48dp, converted to
        // pixels for the screen density.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.discover_common_comment_reply, this, false);
        addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 48.0F)));
        doCommentView = v.findViewById(R.id.discover_do_comment);

        collectIcon = v.findViewById(R.id.discover_common_comment_shoucang_icon);
        collectNum = v.findViewById(R.id.discover_common_comment_shoucang_num);
        shareIcon = v.findViewById(R.id.discover_common_comment_share_icon);
        shareNum = v.findViewById(R.id.discover_common_comment_share_num);
        likeIcon = v.findViewById(R.id.discover_common_comment_zan_icon);
        likeNum = v.findViewById(R.id.discover_common_comment_zan_num);
        moreIcon = v.findViewById(R.id.discover_common_comment_more_icon);
        backToLastView = v.findViewById(R.id.discover_comment_back_to_last);

        collectIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        doCommentView.setOnClickListener(this);
        backToLastView.setOnClickListener(this);

        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
    }

    /**
     * Must run before the login-gated controls are tapped, since they read item and activity;
     * returns this so calls can be chained.
     */
    public OperatingBarView bind(Activity activity, PublicItemBaseModel item, PublicItemClickListener clickListener) {
        this.item = item;
        this.activity = activity;
        this.clickListener = clickListener;
        this.userInfo = userService.getUserInfo(getContext());
        loadStateData();
        return this;
    }

    /**
     * 显示收藏数、赞数、分享数，并获取收藏状态、点赞状态
     */
    private void loadStateData() {
        collectNum.setText(String.valueOf(item.getCollectNum()));
        likeNum.setText(String.valueOf(item.getPraiseNum()));
        shareNum.setText(String.valueOf(item.getShareNum()));
        //从服务器请求点赞状态和收藏状态
        DiscoverApi.loadPraiseStatus(getContext(), TAG, item.getObjType(), item.getId(),
                this::updatePraiseState);

        HttpApi.loadCollectStatus(getContext(), TAG, item.getObjType(), item.getId(),
                item.getUserId(), this::updateCollectState);

    }


    /**
     * Called asynchronously with the server's praise status; a null or inactive result leaves the
     * flag and icon as they were, and the flag is copied into item so later like actions see the
     * loaded state.
     */
    private void updatePraiseState(StateResult res) {
        if (null != res && res.isStateActive()) isPraised = true;

        if (isPraised) {
            // Only the active drawable is set here; the inactive look comes from the layout.
            likeIcon.setImageResource(R.drawable.base_ic_like_pre);
        }
        item.setPraise(isPraised);

    }

    /**
     * Same flow as updatePraiseState, for the collect icon and item.setCollect.
     */
    private void updateCollectState(StateResult res) {
        if (null != res && res.isStateActive()) isCollected = true;

        if (isCollected) {
            collectIcon.setImageResource(R.drawable.base_ic_collect_pre);
        }
        item.setCollect(isCollected);
    }

    @Override
    public void onClick(PublicItemBaseModel item, int type, Object... params) {
        if (type == 5) {
            clickListener.onClick(item, 5);
        }
    }

    @Override
    public void onClick(View v) {
        //返回按钮，不需要登录
        if (v == backToLastView) {
            // The view's context may be a wrapper, so the hosting activity is looked up; if none
            // is found the tap does nothing and no event is logged.
            Activity activity = AppUtils.findActivity(v.getContext());
            if (activity == null) {
                return;
            }
            activity.finish();
            MobclickAgent.onEvent(getContext(), "V084_Find_content_Returnsthearrow_click");
            return;
        } else if (v == shareIcon) {
            MobclickAgent.onEvent(getContext(), "V084_Find_content_share_click");
            // Share is reported to the bound listener as type 12 and needs neither login nor a
            // loaded item.
            if (null != clickListener) clickListener.onClick(item, 12);
            return;
        }
        // Every control below needs a logged-in user; LoginChecker handles the prompt when there
        // is none.
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }

        if (item == null) {
            ToastUtils.getInstance().show(R.string.get_data_ing);
            return;
        }

        if (v == collectIcon) {
            // Stays disabled until the toggle's completion callback re-enables it, so repeated
            // taps cannot start overlapping toggles.
            collectIcon.setClickable(false);
            MobclickAgent.onEvent(getContext(), "V084_Find_content_collection_click");
            ItemMoreDialog.toggleCollect(activity, item, () -> collectIcon.setClickable(true),
                    collectIcon, collectNum);
        }
        if (v == likeIcon) {
            MobclickAgent.onEvent(getContext(), "V084_Find_content_givealike_click");
            ItemMoreDialog.praiseIfAllowed(activity, item, this, likeIcon, likeNum);
        }
        if (v == moreIcon) {
            // The owner check below needs the user read in bind, so without it the dialog is not
            // opened.
            if (userInfo == null) {
                ToastUtils.getInstance().show(R.string.get_data_ing);
                return;
            }

            // The third argument is true when the bound user's id equals the item's author id.
            ItemMoreDialog.showMoreDialog(activity, item, userInfo.getId().equals(item.getUserId()), this);

        }

        if (v == doCommentView) {
            if (null != clickListener) {
                // Comment taps are reported as type 3.
                clickListener.onClick(item, 3);
            }
        }

    }

}
