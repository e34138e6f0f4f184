/*
 * Shows a bottom-sheet profile card for another user in a live room, where the viewer can follow,
 * message or report them, open their home page, preview their avatar or open their gift wall. The
 * Builder copies its settings into the dialog and shows it. applyBuilder also caches the signed-in
 * user, whose presence gates following and reporting. After initContent binds the views it
 * requests the target's live profile, and bindLiveInfo fills the card and stores liveUserInfo,
 * which every click handler needs. Following posts to the server, then updates the buttons and
 * broadcasts the new state on the event bus.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.helper.NewUserWindow;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.AsyncErrorCallback;
import com.velviria.feelsowarm.base.http.HttpToast;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.NumberFormatUtils;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.view.GuardianCorpsView;
import com.velviria.feelsowarm.base.view.PrettyAccountTagView;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo;
import com.velviria.feelsowarm.listen_component.util.PhotoPreviewHelper;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.ui.UserTagView;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.lang.ref.WeakReference;

import oms.mmc.util.DensityUtils;

public class InfoDialog extends BaseGestureFragmentDialog implements View.OnClickListener {

    /**
     * Fluent setters only store values; nothing is validated here, so objUid and activity can
     * still be null when build runs.
     */
    public static class Builder {
        private IOnItemClickListener itemClickListener;
        private int fromType;
        private String objUid;
        private FragmentActivity activity;

        public static Builder create() {
            return new Builder();
        }

        public Builder setActivity(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFromType(int fromType) {
            this.fromType = fromType;
            return this;
        }

        public Builder setObjUid(String objUid) {
            this.objUid = objUid;
            return this;
        }

        /**
         * applyBuilder runs before showWithMargins, so objUid, fromType and the cached signed-in
         * user are set before the dialog is shown.
         */
        public InfoDialog build() {
            InfoDialog dialog = new InfoDialog();
            dialog.applyBuilder(this);
            BaseGestureFragmentDialog.showWithMargins(activity, dialog, "", 0, 15);
            return dialog;
        }

    }

    private TextView homeButton;
    private TextView attentionButton;
    private TextView imButton;
    private TextView noAllowSpeakButton;
    private TextView reportButton;
    private UserAvatarView avatarView;
    private ImageView talentIcon;
    private TextView usernameView;
    private TextView descView;
    private TextView publishNumView;
    private TextView followNumView;
    private TextView fansNumView;
    /**
     * Held weakly so a pending network callback does not keep a finished activity alive; get() can
     * return null once the activity is gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Stays null until the profile request returns a body without a server error; onClick ignores
     * every tap while it is null.
     */
    private LiveUserInfo liveUserInfo;
    /**
     * The signed-in user, or null when nobody is logged in; checkLogin treats null as not logged
     * in.
     */
    private UserInfo userInfo;
    private IOnItemClickListener itemClickListener2;
    private String objUid;
    private GuardianCorpsView guardView;
    private PrettyAccountTagView prettyAccountView;
    private View rootView;
    /**
     * Parsed from the string passed to show and sent back as text when reporting.
     */
    private int fromType;
    private ImageView newUserTag;

    @Override
    protected int getLayoutId() {
        return R.layout.listen_info_dialog;
    }

    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00));
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Both bounds are fractions of the screen height: on a 2000 px screen maxY is 1500 and
            // minY is 700 after truncation to int.
            double maxRadio = 0.75;
            double maxY = ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * maxRadio;
            double minRadio = 0.35;
            int minY = (int) (ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * minRadio);

            // The drag limit is half of getScreenHeight() minus minY; if that also returns 2000
            // px, height is 1300 and the limit is 650.
            int height = getScreenHeight() - minY;
            gestureLayout.setMaxMoveHeight(height / 2);

            RectF rectF = new RectF();
            // A full-width band from minY down to maxY, given to the gesture layout as its range.
            rectF.set(0, minY, getResources().getDisplayMetrics().widthPixels, (int) maxY);
            gestureLayout.setInRange(rectF);

            // Converting 360 dp needs a context for density, so the application context is used
            // once the weakly held activity is gone.
            if (activityRef != null && activityRef.get() != null) {
                layoutParams.height = DensityUtils.dpToPx(activityRef.get(), 360);
            } else {
                layoutParams.height = DensityUtils.dpToPx(BaseApplication.getApplication(), 360);
            }
            // Dims what lies behind the sheet by half, while the window background itself is fully
            // transparent from 0x00.
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Hides any open keyboard before the parameters are checked, so the keyboard closes even when
     * no dialog follows.
     */
    public static void show(FragmentActivity activity, String fromType, String objUid, int position) {
        SoftInputUtils.hideSoftInputIfActive(activity.getWindow().getDecorView());
        // A "0" or empty fromType, or an objUid of "0", means there is no target, so no dialog is
        // built. A null objUid passes, because "0".equals(null) is false.
        if ("0".equals(fromType) || "0".equals(objUid) || TextUtils.isEmpty(fromType)) {
            // 未传递参数，不处理
            return;
        }
        // fromType must be numeric text, since Integer.parseInt throws NumberFormatException
        // otherwise; "3" becomes 3.
        InfoDialog.Builder.create().setFromType(Integer.parseInt(fromType)).setActivity(activity).setObjUid(objUid).build();
    }

    /**
     * The weak reference is created first because loadUserInfo reads the activity through it.
     */
    private void applyBuilder(Builder builder) {
        activityRef = new WeakReference<>(builder.activity);
        fromType = builder.fromType;
        itemClickListener2 = builder.itemClickListener;
        objUid = builder.objUid;
        loadUserInfo();
    }

    /**
     * Looks up UserService by its simple class name through the component router; userInfo stays
     * null when the user is not logged in.
     */
    private void loadUserInfo() {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (userService.isLogin(activityRef.get())) {
            userInfo = userService.getUserInfo(activityRef.get());
        }
    }

    /**
     * A GET tagged with the class name and keyed by obj_uid. Only a successful response is bound;
     * on failure the card stays unfilled and no message is shown.
     */
    private void loadLiveInfo(String objUid) {
        OkGo.<LiveUserInfo>get(HttpApi.getApiUrl("/user/live/info"))
                .tag(InfoDialog.class.getSimpleName())
                .params("obj_uid", objUid)
                .execute(new AsyncErrorCallback<LiveUserInfo>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<LiveUserInfo> response) {
                        // Skips binding once the dialog's context is no longer valid, so views of
                        // a closed dialog are not written.
                        if (DensityUtils.isContextInvalid(getContext())) {
                            return;
                        }
                        LiveUserInfo userInfo = response.body();
                        bindLiveInfo(userInfo);
                    }

                    @Override
                    public void handleError(com.lzy.okgo.model.Response<LiveUserInfo> response) {
                        if (DensityUtils.isContextInvalid(getContext())) {
                            return;
                        }
                    }
                });

    }

    private void bindLiveInfo(LiveUserInfo userInfo) {
        // A body carrying a server error shows its own message, or a generic retry text when that
        // is empty. liveUserInfo stays null, so clicks remain disabled.
        if (userInfo.isRequestError()) {
            String msg = userInfo.getMsg();
            if (TextUtils.isEmpty(msg)) {
                msg = "获取用户信息失败,请重试";
            }

            ToastUtils.getInstance().show(activityRef.get(), msg);
        } else {
            liveUserInfo = userInfo;

            // Only is_followed equal to 1 counts as followed; any other value shows the follow
            // button instead of the message button.
            updateFollowButtons(liveUserInfo.getIs_followed() == 1);

            usernameView.setText(userInfo.getUser_name());
            String signature = userInfo.getSignature();
            // The signature line is shown only if it has a non-whitespace character: "  " hides
            // it, though the raw text is still set.
            descView.setVisibility(!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(signature.trim()) ? View.VISIBLE : View.GONE);
            descView.setText(signature);
            publishNumView.setText(formatCount(userInfo.getPublish_num()));
            followNumView.setText(formatCount(userInfo.getFollow_num()));
            fansNumView.setText(formatCount(userInfo.getFans_num()));

            avatarView.setAvatarFull(userInfo.getAvatar(), liveUserInfo.getCrown_day(), liveUserInfo.getHeadWearUrl(), userInfo.getGender());

            Label label = liveUserInfo.getLabel();
            if (label != null && rootView != null) {
                // A type of 2 is passed to the tag view as the official-room flag, together with
                // the label.
                boolean isOfficeialRoom = liveUserInfo.getType() == 2;
                ((UserTagView) rootView.findViewById(R.id.user_infor_tag_view)).setLabel(label, 10, 6, 1,isOfficeialRoom);
            }

            // INVISIBLE rather than GONE keeps the icon's space in the layout when
            // isTalentOrAccompany is false.
            talentIcon.setVisibility(liveUserInfo.isTalentOrAccompany() ? View.VISIBLE : View.INVISIBLE);

            Guard guard = userInfo.getGuard();
            if (guard == null) {
                guardView.setVisibility(View.GONE);
            } else {
                // The guard badge needs a positive grade; a guard with grade 0 or less is hidden
                // like a missing one.
                if (guard.getGrade() > 0) {
                    guardView.setVisibility(View.VISIBLE);
                    guardView.setGuardWithLevel(guard.getGrade(), guard.getLevel(), guard.getGuardName());
                } else {
                    guardView.setVisibility(View.GONE);
                }
            }

            prettyAccountView.setAccount(liveUserInfo.getWf_id());

            //新用户标签
            if (NewUserWindow.instance.isWithinWindowOf(liveUserInfo.getCreated_at())) {
                newUserTag.setVisibility(View.VISIBLE);
            } else {
                newUserTag.setVisibility(View.GONE);
            }

        }
    }

    private String formatCount(int count) {
        return NumberFormatUtils.formatCount(count);
    }

    /**
     * Binds the views and click handlers, then requests the profile last, so bindLiveInfo never
     * runs before the views it writes to are assigned.
     */
    @Override
    public void initContent(View view) {
        rootView = view;
        homeButton = view.findViewById(R.id.listen_live_info_button_home);
        homeButton.setOnClickListener(this);

        attentionButton = view.findViewById(R.id.listen_live_info_button_attention);
        attentionButton.setOnClickListener(this);

        imButton = view.findViewById(R.id.listen_live_info_button_im);
        imButton.setOnClickListener(this);

        noAllowSpeakButton = view.findViewById(R.id.listen_live_info_no_allow_speak);
        noAllowSpeakButton.setOnClickListener(this);

        reportButton = view.findViewById(R.id.listen_live_info_jubao);
        reportButton.setOnClickListener(this);

        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // turned back on in the next line.
        reportButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reportButton.getPaint().setAntiAlias(true);//抗锯齿

        avatarView = view.findViewById(R.id.listen_live_info_head);
        avatarView.setOnClickListener(this);

        talentIcon = view.findViewById(R.id.listen_live_info_liwuqiang);
        talentIcon.setOnClickListener(this);

        usernameView = view.findViewById(R.id.listen_live_info_username);
        descView = view.findViewById(R.id.listen_live_info_desc);
        publishNumView = view.findViewById(R.id.listen_live_info_dongtai_number);
        followNumView = view.findViewById(R.id.listen_live_info_attention_number);
        fansNumView = view.findViewById(R.id.listen_live_info_fans_number);

        guardView = view.findViewById(R.id.user_infor_tag_guard);
        prettyAccountView = view.findViewById(R.id.user_info_tag_pretty_account);
        newUserTag = view.findViewById(R.id.user_infor_tag_NewUser);

        avatarView.setGenderScale(0.16f);
        loadLiveInfo(objUid);
    }

    /**
     * Each click is first reported to the tracker, then dispatched by comparing the clicked view
     * with the stored fields.
     */
    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (liveUserInfo == null) {
            return;
        }

        if (v == attentionButton) {
            if (checkLogin()) {
                return;
            }

            // Blocks self-follow by comparing the signed-in user's id with the shown user's id;
            // userInfo is non-null here because checkLogin returned false.
            if (userInfo.getId().equals(liveUserInfo.getId())) {
                ToastUtils.getInstance().show(activityRef.get(), R.string.base_follow_myself_error);
                return;
            }
            followUser();
        } else if (v == homeButton) {
            MineService serviceM = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
            serviceM.openUserInfoActivity(activityRef.get(), liveUserInfo.getId());
            dismiss();
        } else if (v == reportButton) {
            if (checkLogin()) {
                return;
            }

            if (userInfo.getId().equals(liveUserInfo.getId())) {
                ToastUtils.getInstance().show(activityRef.get(), R.string.no_report_to_self);
                return;
            }

            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            // The report carries the code 7, fromType as text and the shown user's id.
            userService.report(activityRef.get(), 7, String.valueOf(fromType), liveUserInfo.getId());
        } else if (v == avatarView) {
            if (TextUtils.isEmpty(liveUserInfo.getAvatar())) {
                ToastUtils.getInstance().show("此用户还没上传过头像哦");
                return;
            }

            // Disabled before the preview opens, so further taps on the avatar are ignored while
            // it stays disabled.
            avatarView.setEnabled(false);
            PhotoPreviewHelper.showUserPhotoPreview(getContext(), InfoDialog.this, avatarView.getUsericon(), liveUserInfo);
        } else if (v == imButton) {
            // Opens the private-letter screen only while the activity is alive, passing the user's
            // name, wf_id as text and avatar, then closes the card.
            if (activityRef.get() != null) {
                MsgCenterService serviceM = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
                serviceM.goInnerLetterActivity(activityRef.get(), liveUserInfo.getUser_name(), String.valueOf(liveUserInfo.getWf_id()), liveUserInfo.getAvatar());
                dismiss();
            }
        } else if (v.getId() == R.id.listen_live_info_liwuqiang) {
            PageLoadTracker.onEvent("V115_Live_Profilecard_Presentswall_click");
            ServiceRouter.getService(MineService.class).goWall(activityRef.get(), liveUserInfo.getId());
        }

    }

    /**
     * Returns true when the action must stop; with no signed-in user it first shows the
     * please-log-in toast.
     */
    private boolean checkLogin() {
        if (userInfo == null) {
            ToastUtils.getInstance().show(activityRef.get(), R.string.please_login_first);
            return true;
        }

        return false;
    }

    /**
     * 点击关注
     */
    private void followUser() {
        // Posts follow_uid with caching disabled, so each tap reaches the server.
        OkGo.<StateResult>post(HttpApi.getApiUrl("/interaction/follow"))
                .tag(InfoDialog.class.getSimpleName())
                .params("follow_uid", liveUserInfo.getId())
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new com.velviria.feelsowarm.base.http.JsonStreamCallback<StateResult>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<StateResult> response) {
                        // toastError is called before the context check, so it runs even when the
                        // card is no longer valid.
                        HttpToast.toastError(response);
                        if (DensityUtils.isContextInvalid(getContext())) {
                            return;
                        }

                        // The body is read only when response.isSuccessful() is true. A null body changes
                        // nothing.
                        if (response.isSuccessful()) {
                            StateResult stateResult = response.body();
                            if (stateResult != null) {
                                // The new state is taken from the server's StateResult, not
                                // flipped locally, and it drives both the button swap and the
                                // broadcast. isNotActive selects the unfollow toast.
                                updateFollowButtons(stateResult.isStateActive());
                                updateFollowState(stateResult.isStateActive(), liveUserInfo.getId());
                                if (stateResult.isNotActive()) {
                                    ToastUtils.getInstance().show(activityRef.get(), R.string.cancel_focus_success);
                                } else {
                                    ToastUtils.getInstance().show(activityRef.get(), R.string.focus_success);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 更新关注状态
     */
    private void updateFollowState(boolean isState, String id) {
        // Marks the follow button selected to match the state, then announces the change on the
        // event bus.
        attentionButton.setSelected(isState);

        EventMessage eventMessage = new EventMessage();
        eventMessage.setData(isState);
        eventMessage.setMessage(id);
        // Event type 10010 carries the follow state as data and the user id as message, so
        // receivers must read both fields that way.
        eventMessage.setType(10010);
        EventBusUtils.post(eventMessage);
    }

    /**
     * 更新关注/私信按钮
     */
    private void updateFollowButtons(boolean isFollow) {
        // Exactly one of the follow and message buttons is visible; a followed user gets the
        // message button.
        if (isFollow) {
            attentionButton.setVisibility(View.GONE);
            imButton.setVisibility(View.VISIBLE);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
            imButton.setVisibility(View.GONE);
        }
    }
}
