/*
 * A bottom sheet that offers publishing choices to the current user, building its item grid from
 * one of two icon-and-name lists depending on whether the user is a talent. Each item's click
 * handler is looked up by its icon resource id and forwards to the listener set by the host. Live
 * info is prefetched quietly in onCreate. A tap on the live item either reuses that cached model
 * or fetches it again with errors shown, then checks permission. A pending trailer opens a
 * reminder dialog whose buttons come back through onClick; otherwise a server auth call decides
 * whether to forward the tap or show a notice.
 */
package com.velviria.feelsowarm.mine.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsAltDialog;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.listener.IReleaseAllClickListener;
import com.velviria.feelsowarm.mine.ui.dialog.OpenLiveRemindDialog;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

public class ReleaseBottomSheetDialogFragment extends BaseGestureFragmentDialog implements View.OnClickListener {

    /**
     * Receives the user's choices; set by the host through setReleaseAllClickListener.
     */
    private IReleaseAllClickListener releaseClickListener;
    private ImageView closeView;

    /**
     * Cached live info; null until a fetch returns a non-null model, and its presence decides
     * whether a live tap fetches first or checks permission directly.
     */
    private LiveModel liveModel;

    /**
     * Items for non-talent users, index-aligned with defaultNames; the last three icons are mapped
     * to the shared unavailable handler, so only the first item does real work.
     */
    private final int[] defaultIconIds = {
            R.drawable.mine_ic_warm,
            R.drawable.mine_ic_live_unavailable,
            R.drawable.mine_ic_pictography_unavailable
            , R.drawable.ic_video_unavailable
    };

    private final String[] defaultNames = {"暖言", "直播", "图文", "视频"};

    /**
     * Items for talent users, index-aligned with talentNames.
     */
    private final int[] talentIconIds = {
            R.drawable.mine_ic_dynamic,
            R.drawable.mine_ic_live,
            R.drawable.mine_ic_warm
    };
    private final String[] talentNames = {"动态", "直播", "暖言"};

    /**
     * Maps an icon drawable id to its click handler, so an icon that appears in both lists, such
     * as mine_ic_warm, always gets the same action.
     */
    private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>(talentIconIds.length);

    /**
     * Fills the handler map before any view exists, so buildReleaseItems can attach listeners by
     * icon id.
     */
    public ReleaseBottomSheetDialogFragment() {
        clickListeners.put(R.drawable.mine_ic_dynamic, this::onDynamicClick);
        clickListeners.put(R.drawable.mine_ic_warm, this::onWarmClick);
        clickListeners.put(R.drawable.mine_ic_live, this::onLiveClick);
        clickListeners.put(R.drawable.mine_ic_pictography, this::onPictextClick);

        // One shared handler instance serves all three unavailable icons.
        final View.OnClickListener onUnavailableClick = this::onUnavailableClick;
        clickListeners.put(R.drawable.mine_ic_live_unavailable, onUnavailableClick);
        clickListeners.put(R.drawable.mine_ic_pictography_unavailable, onUnavailableClick);
        clickListeners.put(R.drawable.ic_video_unavailable, onUnavailableClick);
    }

    private void onDynamicClick(View v) {
        if (releaseClickListener != null) {
            releaseClickListener.clickDynamic();
        }
    }

    private void onWarmClick(View v) {
        if (releaseClickListener != null) {
            releaseClickListener.clickWarmword();
        }
    }

    /**
     * If the silent prefetch has not yet produced a model, fetch with errors shown; that result
     * path runs checkLivePermission itself on success.
     */
    private void onLiveClick(View v) {

        LogUtil.debug("test", "mine_ic_live" + liveModel + " ");
        if (liveModel == null) {
            requestLiveInfo(true);
        } else {
            checkLivePermission();
        }

    }

    private void onPictextClick(View v) {
        releaseClickListener.clickPictext();
    }

    private void onUnavailableClick(View v) {
        ToastUtils.getInstance().show(getActivity(), R.string.only_talent_can_use);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment with no activity is dismissed, but the prefetch below still runs.
        if (getActivity() == null) {
            dismiss();
        }
        // Silent prefetch: a failed result leaves the sheet open and liveModel unchanged.
        requestLiveInfo(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_release_bottom_dialog_layout;
    }

    @Override
    protected void initContent(View view) {
        closeView = view.findViewById(R.id.mine_release_close);
        closeView.setOnClickListener(this::onCloseClick);
        buildReleaseItems();
    }

    private void onCloseClick(View view) {
        if (releaseClickListener != null) {
            releaseClickListener.onCloseReleaseDialog();
        }
    }

    public void setReleaseAllClickListener(IReleaseAllClickListener listener) {
        this.releaseClickListener = listener;
    }

    /**
     * Reapplies the transparent background, slide animation, bottom gravity and full width every
     * time the dialog starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
    }

    /**
     * Fixes the sheet at 185dp high and limits gestures to it. For example, a 555px height allows
     * a drag of 277px, and the top range spans the full width from screenHeight - 555 down to the
     * screen bottom.
     */
    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            Context context = getContext();
            // Without an attached context, the application context is used for the dp conversion.
            if (context == null) {
                wl.height = DensityUtils.dpToPx(BaseApplication.getApplication(), 185f);
            } else {
                wl.height = DensityUtils.dpToPx(getContext(), 185f);
            }
            wl.dimAmount = 0.5f;

            ScreenUtils.getScreenHeight(ApplicationHolder.getContext());
            int height = wl.height;
            gestureLayout.setMaxMoveHeight(height / 2);
            RectF rectF = new RectF();
            rectF.set(0, getScreenHeight() - height, getResources().getDisplayMetrics().widthPixels, getScreenHeight());
            gestureLayout.setInTopRange(rectF);

            window.setAttributes(wl);
        }
    }

    /**
     * Picks the talent or default lists from the current user's info and fills the table; a null
     * user gets the default lists.
     */
    private void buildReleaseItems() {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        final UserInfo userInfo = userService.getUserInfo(getActivity());

        final int[] drawableIds;
        final String[] names;
        if (userInfo != null && userInfo.isTalent()) {
            drawableIds = talentIconIds;
            names = talentNames;
        } else {
            drawableIds = defaultIconIds;
            names = defaultNames;
        }

        TableLayout tableLayout = getView().findViewById(R.id.mine_release_bottom_dialog_layout_list);
        TableRow row = null;
        for (int i = 0; i < drawableIds.length; i++) {
            // Starts a new row every three items. Four default items give a row of three and a row
            // of one; three talent items fill a single row.
            if (row == null || row.getChildCount() == 3) {
                row = new TableRow(getContext());
                // Only rows after the first get an extra 16dp of top padding to space them apart.
                if (tableLayout.getChildCount() > 0) {
                    row.setPadding(row.getPaddingLeft(), row.getPaddingTop() + DensityUtils.dpToPx(getContext(), 16f), row.getPaddingRight(), row.getPaddingBottom());
                }
                tableLayout.addView(row);
            }
            // Inflated without attaching so the row's layout params are applied, then added
            // explicitly.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.mine_release_bottom_dialog_layout_item, row, false);
            row.addView(view);
            ImageView imageView = view.findViewById(R.id.mine_release_bottom_dialog_layout_item_icon);
            imageView.setImageResource(drawableIds[i]);
            TextView textView = view.findViewById(R.id.mine_release_bottom_dialog_layout_name);
            textView.setText(names[i]);
            reportItemEvent(view, names[i]);
            // An icon with no map entry leaves its item without a click listener.
            View.OnClickListener onClickListener = clickListeners.get(drawableIds[i]);
            if (onClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
        }

    }

    /**
     * Tags items for tracking by their visible name; a name that matches no branch, such as the
     * first talent name, gets no tag.
     */
    private void reportItemEvent(View view, String name) {
        if (TextUtils.equals("暖言", name)) {
            LogPickHelper.setViewName(view, "个人资料-发布-暖言");
        } else if (TextUtils.equals("直播", name)) {
            LogPickHelper.setViewName(view, "个人资料-发布-聊天室");
        } else if (TextUtils.equals("图文", name)) {
            LogPickHelper.setViewName(view, "个人资料-发布-图文");
        } else if (TextUtils.equals("视频", name)) {
            LogPickHelper.setViewName(view, "个人资料-发布-视频");
        }
    }


    /**
     * Does nothing when no user info is available; otherwise fetches the user's live info and
     * passes showError on to the result handler.
     */
    private void requestLiveInfo(boolean showError) {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        UserInfo info = userService.getUserInfo(getActivity());
        if (info == null) {
            return;
        }
        HttpApi.getUserLive(getContext(), getTag(), info.getId(), liveModel -> onLiveInfoResult(showError, liveModel));
    }

    private void onLiveInfoResult(boolean showError, LiveModel liveModel) {
        // With showError, a failed fetch shows a toast and closes the sheet. The close allows
        // state loss because the callback can arrive after the state has been saved.
        if (liveModel == null) {
            if (showError) {
                ToastUtils.getInstance().showModelMsgOr(getContext(), liveModel, R.string.internet_fail);
                dismissAllowingStateLoss();
            }
            return;
        }

        this.liveModel = liveModel;

        // Only a user-triggered fetch continues to the permission check; the prefetch just caches.
        if (showError) {
            checkLivePermission();
        }
    }

    /** 检查直播权限 */
    private void checkLivePermission() {
        // A trailer counts only when the activity exists, the type is "foreshow" and the id is
        // non-zero.
        boolean isTrail = getActivity() != null && liveModel != null
                && "foreshow".equals(liveModel.getType()) && liveModel.getId() != 0;
        LogUtil.debug("test", "mine_ic_live" + liveModel + " " + isTrail);
        if (isTrail) {
            // Passes this fragment as the dialog's click listener, so its buttons are handled in
            // onClick.
            OpenLiveRemindDialog dialog = new OpenLiveRemindDialog(getActivity(), this);
            dialog.show();
        } else {
            RemoteApi.instance.getLiveAuth()
                    .subscribe(
                            new ResultObserver<Void>() {
                                @Override
                                public void onNext(@Nullable Void aVoid) {
                                    // The answer is ignored while the fragment is hidden.
                                    if (isHidden()) {
                                        return;
                                    }
                                    releaseClickListener.clickLive();
                                }

                                @Override
                                public void onError(int code, int errorCode, String errorMsg) {
                                    if (isHidden() || getContext() == null) {
                                        return;
                                    }

                                    // A 403 closes the sheet and shows a notice whose content
                                    // comes from the stored "LiveAuthNotice" preference.
                                    if (code == 403) {
                                        ReleaseBottomSheetDialogFragment.this.dismiss();
                                        new AccompanyCloseTipsAltDialog(ReleaseBottomSheetDialogFragment.this.getContext())
                                                .setTexts("直播权限通知", "", "知道了")
                                                .setContent(SpUtils.getString("LiveAuthNotice"))
                                                .showDialog();
                                    } else {
                                        // Any other error is treated like success and forwards the
                                        // live tap.
                                        onNext(null);
                                    }
                                }
                            }
                    );
        }
    }

    /**
     * Handles the reminder dialog's buttons: one opens the trailer notice page and closes the
     * sheet, the other forwards the live tap.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.listen_open_live_remind_dialog_trail_notice) {
            openLiveNotice(liveModel);
            dismiss();
        } else if (viewId == R.id.listen_open_live_remind_dialog_open_live) {
            releaseClickListener.clickLive();
        }
    }

    /**
     * Opens the notice page with the live id as a string; a null model does nothing.
     */
    private void openLiveNotice(LiveModel liveModel) {
        if (liveModel != null) {
            MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
            mineService.openLiveBroadcastNoticeActivity(getActivity(), String.valueOf(liveModel.getId()));
        }
    }

}
