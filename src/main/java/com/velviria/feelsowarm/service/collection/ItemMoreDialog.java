/*
 * Static helpers behind the item action menus and item navigation: they show bottom-sheet dialogs
 * for detail pages, list items, warm words and profiles, send vote, praise, collect and delete
 * requests through HttpApi, and open screens through services looked up in the router. Dialog
 * buttons hand results back to the caller as the model plus an integer code on a
 * PublicItemClickListener, and most handlers cancel their dialog after acting. The vote, praise
 * and collect helpers update the passed ImageView and TextView and then mirror the new state into
 * the model, so the caller must pass the same model instance the list displays. openItemByType
 * stores a pending comment id, uid and key in static fields. showCommentIfMatched later compares
 * against that key, and takeCommentId or clearCommentState reset the fields.
 */
package com.velviria.feelsowarm.service.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ViewAnimUtil;
import com.velviria.feelsowarm.service.R;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.helper.LiveNavigator;
import com.velviria.feelsowarm.service.helper.LoginChecker;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.pingli.PingLiService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.warmword.WarmWordService;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import oms.mmc.util.LogUtil;

/**
 * Every member is static; the only shared state is the pending-comment fields near the end of the
 * class.
 */
@SuppressWarnings("ALL")
public class ItemMoreDialog {


    /**
     * Entry point for the vote buttons. It stops silently unless the user is logged in
     * (LoginChecker may prompt), data is a ViewPointModel, and objects holds exactly an ImageView
     * followed by a TextView, in that order. Only then does it call voteViewPoint with those
     * views. objType is passed through unchanged.
     */
    public static void supportOrOppose(Activity activity, int objType, PublicItemBaseModel data,
                                       Object extra, Object... objects) {
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        if (!(data instanceof ViewPointModel)) {
            return;
        }
        if (objects.length != 2) {
            return;
        }
        if (!(objects[0] instanceof ImageView) || !(objects[1] instanceof TextView)) {
            return;
        }
        voteViewPoint(activity, objType, (ViewPointModel) data, extra,
                (ImageView) objects[0], (TextView) objects[1]);
    }

    public static void voteViewPoint(Context context, int objType, ViewPointModel data,
                                     Object extra, ImageView iv, TextView tv) {
        // A model whose supportStatus is non-zero has already been voted on. The check shows a
        // toast and the request is skipped, so a repeat tap never reaches the server.
        if (checkAlreadyVoted(context, data)) {
            return;
        }

        // extra must be non-null, since only its simple class name is sent as the request tag.
        // objType 1 selects the support call; every other value, including 0, selects oppose.
        if (objType == 1) {
            HttpApi.supportViewPoint(context, extra.getClass().getSimpleName(), data.getId(),
                    result -> onSupportResult(tv, data, iv, result));
        } else {
            HttpApi.opposeViewPoint(context, extra.getClass().getSimpleName(), data.getId(),
                    result -> onOpposeResult(tv, data, iv, result));
        }
    }

    /**
     * Runs when the support request answers. A null result, or one whose state is not active,
     * leaves both views and the model untouched. The text shows the model's support count plus
     * one, so 7 is displayed as 8, but the model's count itself is not changed here. Setting
     * status 1 is what makes checkAlreadyVoted block later taps.
     */
    private static void onSupportResult(TextView tv, ViewPointModel data,
                                        ImageView iv, StateResult stateResult) {
        if (stateResult == null || !stateResult.isStateActive()) {
            return;
        }

        // iv is only touched inside this tv check, so with a null tv the icon keeps its current
        // image while the status is still recorded below.
        if (tv != null) {
            int supportCount = data.getSupportNum() + 1;
            tv.setText(String.valueOf(supportCount));
            iv.setImageResource(R.drawable.base_ic_u_pre);
        }
        data.setSupportStatus(1);
    }

    /**
     * Handles the oppose response the same way as onSupportResult. It shows the oppose count plus
     * one, switches to the pressed oppose icon and records status -1, which checkAlreadyVoted maps
     * to the already-opposed toast.
     */
    private static void onOpposeResult(TextView tv, ViewPointModel data,
                                       ImageView iv, StateResult stateResult) {
        if (stateResult == null || !stateResult.isStateActive()) {
            return;
        }

        if (tv != null) {
            int supportCount = data.getOpposeNum() + 1;
            tv.setText(String.valueOf(supportCount));
            iv.setImageResource(R.drawable.base_ic_d_pre);
        }
        data.setSupportStatus(-1);
    }

    /**
     * Returns false only for status 0. For status 1 the toast uses the already-supported string;
     * any other non-zero status, such as -1, uses the already-opposed string.
     */
    private static boolean checkAlreadyVoted(Context context, ViewPointModel data) {
        int supportStatus = data.getSupportStatus();
        if (supportStatus == 0) {
            return false;
        }

        ToastUtils.getInstance().show(context, data.getSupportStatus() == 1
                ? R.string.pingli_has_support : R.string.pingli_has_oppose);
        return true;
    }

    /**
     * Guards the like button. It requires a logged-in user, a non-null model that is not yet
     * praised, and exactly an ImageView followed by a TextView in objects. Because an already
     * praised model returns here, this path never sends a second praise for the same model.
     */
    public static void praiseIfAllowed(Activity activity, PublicItemBaseModel publicItemBaseModel,
                                       Object extra, Object... objects) {
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }

        if (publicItemBaseModel == null) {
            return;
        }

        if (publicItemBaseModel.isPraise()) {
            return;
        }

        if (objects.length != 2) {
            return;
        }

        if (!(objects[0] instanceof ImageView) || !(objects[1] instanceof TextView)) {
            return;
        }

        praise(activity, publicItemBaseModel, (ImageView) objects[0], (TextView) objects[1], extra);
    }

    /*
     *  详情页更多弹框
     */

    public static void showMoreDialog(Activity activity, PublicItemBaseModel publicItemBaseModel, boolean delete,
                                      PublicItemClickListener callBack) {
        // Detail-page menu with refresh, report-or-delete and cancel; unlike the list menus it
        // makes no login check. show() runs before the window is configured because AlertDialog
        // installs its own content while showing, and setting the content view afterwards replaces
        // it. Zeroed decor padding plus MATCH_PARENT width let the sheet span the bottom of the
        // screen.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.base_item_details_dialog_more_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // Only the label depends on delete; what the button actually does is decided in
        // onReportClick.
        Button btnMore = window.findViewById(R.id.discover_item_details_dialog_more_report);

        if (delete) {
            btnMore.setText(R.string.service_item_dialog_more_delect);
        } else {
            btnMore.setText(R.string.discover_item_dialog_more_report);
        }

        View btnRefresh = window.findViewById(R.id.discover_item_details_dialog_more_refresh);
        btnRefresh.setOnClickListener(v -> onRefreshClick(callBack, publicItemBaseModel, dialog, v));
        View btnReport = window.findViewById(R.id.discover_item_details_dialog_more_report);
        btnReport.setOnClickListener(v -> onReportClick(delete, activity, publicItemBaseModel, dialog, v));
        View btnCancel = window.findViewById(R.id.discover_item_details_dialog_more_cancel);
        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Reports code 5 with the model to the listener, if one was given, then cancels the dialog in
     * either case.
     */
    private static void onRefreshClick(PublicItemClickListener callBack, PublicItemBaseModel publicItemBaseModel, AlertDialog dialog, View v) {
        if (callBack != null) {
            callBack.onClick(publicItemBaseModel, 5, new Object[0]);
        }
        dialog.cancel();
    }

    private static void onReportClick(boolean delete, Activity activity, PublicItemBaseModel publicItemBaseModel, AlertDialog dialog, View v) {
        // With delete true, no request is made and the click only closes the dialog. With delete
        // false, the report flow starts through the UserService found in the router by its simple
        // class name.
        if (!delete) {
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            userService.report(activity, publicItemBaseModel.getObjType(), publicItemBaseModel.getId(), publicItemBaseModel.getUserId());
        }
        dialog.cancel();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    /*
     *  ItemMoreDialog 列表更多弹框 默认显示，分享，举报
     */

    /**
     * 删除操作
     */
    public static void deleteItem(Context activity, PublicItemBaseModel publicItemBaseModel, Object tag, PublicItemClickListener callBack) {
        // tag must be non-null, because its toString() is sent with the request. The listener
        // hears nothing until the server answers; see onDeleteResult.
        HttpApi.deleteContent(activity, publicItemBaseModel.getId(), publicItemBaseModel.getObjType(),
                publicItemBaseModel.getUserId(), tag.toString(),
                result -> onDeleteResult(callBack, publicItemBaseModel, result));
    }

    private static void onDeleteResult(PublicItemClickListener callBack, PublicItemBaseModel publicItemBaseModel, StateResult result) {
        // Only a non-null result with code 1 counts as deleted. In that case the listener gets
        // code 6 with the same model. Failures and null results are silent.
        if (result != null && result.getCode() == 1) {
            if (callBack != null) {
                callBack.onClick(publicItemBaseModel, 6, new Object[0]);
            }
        }
    }

    public static void showItemMoreDialog(Activity activity, PublicItemBaseModel publicItemBaseModel, boolean delete, Object tag,
                                          PublicItemClickListener callBack) {
        // Shortest overload: collect stays visible (hideCollect false), and the call passes down
        // the chain to the overload that also takes hideReport.
        showItemMoreDialog(activity, publicItemBaseModel, delete, false, tag, callBack);
    }


    /**
     * 通用 更多弹窗
     *
     * @param delete              是否有删除
     * @param hideCollect         是否隐藏收藏
     */
    public static void showItemMoreDialog(Activity activity, PublicItemBaseModel publicItemBaseModel, boolean delete, boolean hideCollect, Object tag,
                                          PublicItemClickListener callBack) {
        // Adds hideCollect, fixes hideReport to false and delegates.
        showItemMoreDialog(activity, publicItemBaseModel, delete, hideCollect, false, tag, callBack);
    }

    /**
     * 通用 更多弹窗
     *
     * @param delete              是否有删除
     * @param hideCollect         是否隐藏收藏
     * @param hideReport          是否不显示举报
     */
    public static void showItemMoreDialog(Activity activity, PublicItemBaseModel publicItemBaseModel, boolean delete, boolean hideCollect, boolean hideReport, Object tag,
                                          PublicItemClickListener callBack) {
        // List-item menu with share, report-or-delete, collect and cancel, reached by the shorter
        // overloads and by showDefaultMoreDialog. It checks login but not for a null model, so
        // publicItemBaseModel must be non-null whenever collect is shown or any button is tapped.
        // show() precedes the window setup for the same reason as in showMoreDialog.
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.base_item_dialog_more_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);

        Button btnMore = window.findViewById(R.id.discover_item_dialog_more_report);
        Button btnShare = window.findViewById(R.id.discover_item_dialog_more_share);
        // The share label is set in code rather than from resources, and this overload always
        // leaves share visible.
        btnShare.setText("分享");
        // Hiding report also hides its separator line, and the button then gets no click listener.
        // Otherwise the same button reads delete or report according to delete.
        if (hideReport) {
            btnMore.setVisibility(View.GONE);
            View reportLine = window.findViewById(R.id.discover_item_dialog_more_report_line);
            reportLine.setVisibility(View.GONE);
        } else {
            if (delete) {
                btnMore.setText(R.string.service_item_dialog_more_delect);
            } else {
                btnMore.setText(R.string.discover_item_dialog_more_report);
            }
            btnMore.setOnClickListener(v -> onMoreDeleteOrReport(delete, publicItemBaseModel, activity, tag, callBack, dialog, v));
        }

        Button btnCollect = window.findViewById(R.id.discover_item_dialog_more_collect);
        if (hideCollect) {
            btnCollect.setVisibility(View.GONE);
        } else {
            // The label reflects the current state: an item that is already collected offers
            // uncollect.
            btnCollect.setText(publicItemBaseModel.isCollect() ? R.string.service_item_dialog_more_uncollect : R.string.service_item_dialog_more_collect);
        }

        Button btnCancel = window.findViewById(R.id.discover_item_dialog_more_cancel);
        // The collect listener is attached even when the button is GONE; a hidden view receives no
        // taps, so the listener only matters when the button is shown.
        btnCollect.setOnClickListener(v -> onCollectClick(activity, publicItemBaseModel, tag, callBack, dialog, v));
        btnCancel.setOnClickListener(v -> closeDialog(dialog, v));
        btnShare.setOnClickListener(v -> onShareClick(callBack, publicItemBaseModel, dialog, v));
    }

    private static void onMoreDeleteOrReport(boolean delete, PublicItemBaseModel publicItemBaseModel, Activity activity, Object tag, PublicItemClickListener callBack, AlertDialog dialog, View v) {
        if (delete) {
            // objType is compared as text, so only 21 takes this branch. Type 21 is also the type
            // openByObjectType routes to dynamic details. That type first shows a confirm dialog
            // and deletes only from its OK callback; every other type deletes at once.
            if (TextUtils.equals(String.valueOf(publicItemBaseModel.getObjType()), "21")) {
                new AccompanyCloseTipsDialog(activity)
                        .setTexts("确定删除动态吗？", "取消", "确定")
                        .setOkCallback(new BaseCallBack() {
                            @Override
                            public void call(Object result) {
                                deleteItem(activity, publicItemBaseModel, tag, callBack);
                            }
                        })
                        .showDialog();
            } else {
                deleteItem(activity, publicItemBaseModel, tag, callBack);
            }
        } else {
            // Report in this overload goes straight to the report flow, without the own-item check
            // that the eight-argument overload makes.
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            userService.report(activity, publicItemBaseModel.getObjType(), publicItemBaseModel.getId(), publicItemBaseModel.getUserId());
        }
        // The menu closes at once in every branch. The confirm dialog, when shown, is a separate
        // window and stays open on its own.
        dialog.cancel();
    }

    private static void onCollectClick(Activity activity, PublicItemBaseModel publicItemBaseModel, Object tag, PublicItemClickListener callBack, AlertDialog dialog, View v) {
        // The fourth value is 1 when the item is already collected, so the request undoes the
        // collection, and 0 to add it. The menu closes without waiting for the response.
        HttpApi.collect(activity, publicItemBaseModel.getObjType(), publicItemBaseModel.getId(), publicItemBaseModel.getUserId(),
                publicItemBaseModel.isCollect() ? 1 : 0, tag, result -> onCollectResult(activity, publicItemBaseModel, callBack, result));
        dialog.cancel();
    }

    private static void closeDialog(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    private static void onShareClick(PublicItemClickListener callBack, PublicItemBaseModel publicItemBaseModel, AlertDialog dialog, View v) {
        // Sharing itself is left to the caller, which receives code 12 with the model.
        if (callBack != null) {
            callBack.onClick(publicItemBaseModel, 12, new Object[0]);
        }
        dialog.cancel();
    }

    /**
     * 通用 更多弹窗
     *
     * @param delete              是否有删除
     * @param hideCollect         是否隐藏收藏
     * @param hideShare           是否隐藏分享按钮
     * @param hideReport          是否不显示举报
     */
    public static void showItemMoreDialog(Activity activity,
                                          PublicItemBaseModel publicItemBaseModel,
                                          boolean delete,
                                          boolean hideCollect,
                                          boolean hideShare,
                                          boolean hideReport, Object tag,
                                          PublicItemClickListener callBack) {
        // Same menu as the overload above, plus hideShare, and it also returns early on a null
        // model. Its delete/report handler differs: delete never asks for confirmation, whatever
        // the type, and report refuses when the item belongs to the signed-in user.
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        if (publicItemBaseModel == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.base_item_dialog_more_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);
        Button btnMore = window.findViewById(R.id.discover_item_dialog_more_report);
        Button btnShare = window.findViewById(R.id.discover_item_dialog_more_share);
        btnShare.setText("分享");
        if (hideReport) {
            btnMore.setVisibility(View.GONE);
            View reportLine = window.findViewById(R.id.discover_item_dialog_more_report_line);
            reportLine.setVisibility(View.GONE);
        } else {
            if (delete) {
                btnMore.setText(R.string.service_item_dialog_more_delect);
            } else {
                btnMore.setText(R.string.discover_item_dialog_more_report);
            }
            btnMore.setOnClickListener(v -> onMoreDeleteClick(delete, activity, publicItemBaseModel, tag, callBack, dialog, v));
        }

        Button btnCollect = window.findViewById(R.id.discover_item_dialog_more_collect);
        if (hideCollect) {
            btnCollect.setVisibility(View.GONE);
        } else {
            btnCollect.setText(publicItemBaseModel.isCollect() ? R.string.service_item_dialog_more_uncollect : R.string.service_item_dialog_more_collect);
        }
        // Visibility is set both ways because the layout is shared with the other menus; this
        // overload decides whether share appears.
        if (hideShare) {
            btnShare.setVisibility(View.GONE);
        } else {
            btnShare.setVisibility(View.VISIBLE);
        }
        Button btnCancel = window.findViewById(R.id.discover_item_dialog_more_cancel);
        btnCollect.setOnClickListener(v -> onCollectClickWithDialog(activity, publicItemBaseModel, tag, callBack, dialog, v));
        btnCancel.setOnClickListener(v -> cancelDialog(dialog, v));
        btnShare.setOnClickListener(v -> onShareClickWithDialog(callBack, publicItemBaseModel, dialog, v));
    }

    private static void onMoreDeleteClick(boolean delete, Activity activity, PublicItemBaseModel publicItemBaseModel, Object tag, PublicItemClickListener callBack, AlertDialog dialog, View v) {
        if (delete) {
            deleteItem(activity, publicItemBaseModel, tag, callBack);
        } else {
            // Reporting one's own item is refused with a toast. The return skips dialog.cancel, so
            // the menu stays open in that case.
            boolean isSelf = ServiceRouter.getService(UserService.class)
                    .checkSelfByUserId(publicItemBaseModel.getUserId());
            if (isSelf) {
                ToastUtils.getInstance().show(R.string.no_report_to_self);
                return;
            }
            // Only objType 21 sends this tracking event before the report flow opens.
            if (publicItemBaseModel.getObjType() == 21) {
                PageLoadTracker.onEvent("V110_Dynamicsquare_More_reportbutton_click");
            }
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            userService.report(activity, publicItemBaseModel.getObjType(), publicItemBaseModel.getId(), publicItemBaseModel.getUserId());
        }
        dialog.cancel();
    }

    private static void onCollectClickWithDialog(Activity activity, PublicItemBaseModel publicItemBaseModel, Object tag, PublicItemClickListener callBack, AlertDialog dialog, View v) {
        // Sends the same request as onCollectClick and shares its result handling through
        // onCollectResult.
        HttpApi.collect(activity, publicItemBaseModel.getObjType(), publicItemBaseModel.getId(), publicItemBaseModel.getUserId(),
                publicItemBaseModel.isCollect() ? 1 : 0, tag, result -> onCollectResult(activity, publicItemBaseModel, callBack, result));
        dialog.cancel();
    }

    /**
     * stateResult is dereferenced directly, so the request callback must not deliver null. The
     * toast is chosen before the model flips: a model with isCollect true shows the
     * uncollect-success string and then becomes false. CollectionHelper receives the new state,
     * and the listener then gets code 15 with the already-flipped model. On failure the model
     * stays as it was, and the toast names the operation that failed.
     */
    private static void onCollectResult(Activity activity, PublicItemBaseModel publicItemBaseModel, PublicItemClickListener callBack, StateResult stateResult) {
        if (stateResult.isSuccess()) {
            CollectionHelper.setCollectionState(activity, !publicItemBaseModel.isCollect());
            ToastUtils.getInstance().show(activity, publicItemBaseModel.isCollect() ?
                    R.string.service_item_dialog_more_uncollect_success :
                    R.string.service_item_dialog_more_collect_success);
            publicItemBaseModel.setCollect(!publicItemBaseModel.isCollect());
            if (callBack != null) {
                callBack.onClick(publicItemBaseModel, 15, new Object[0]);
            }
        } else {
            ToastUtils.getInstance().show(activity, publicItemBaseModel.isCollect() ? R.string.service_item_dialog_more_uncollect_fail : R.string.service_item_dialog_more_collect_fail);
        }
    }

    private static void cancelDialog(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    private static void onShareClickWithDialog(PublicItemClickListener callBack, PublicItemBaseModel publicItemBaseModel, AlertDialog dialog, View v) {
        if (callBack != null) {
            callBack.onClick(publicItemBaseModel, 12, new Object[0]);
        }
        dialog.cancel();
    }


    /**
     * Variant driven by a MoreOptions object instead of positional flags, which also carries
     * analytics event names. It returns without showing anything when the user is not logged in or
     * when options or its model is null. Layout and visibility follow the eight-argument
     * showItemMoreDialog.
     */
    public static void showMoreOptionsDialog(Activity activity, MoreOptions options) {
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        if (options == null || options.getModel() == null) {
            return;
        }

        PublicItemBaseModel model = options.getModel();

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.base_item_dialog_more_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);
        Button btnMore = window.findViewById(R.id.discover_item_dialog_more_report);
        Button btnShare = window.findViewById(R.id.discover_item_dialog_more_share);
        btnShare.setText("分享");
        if (options.isHideReport()) {
            btnMore.setVisibility(View.GONE);
            View reportLine = window.findViewById(R.id.discover_item_dialog_more_report_line);
            reportLine.setVisibility(View.GONE);
        } else {
            if (options.isDelete()) {
                btnMore.setText(R.string.service_item_dialog_more_delect);
            } else {
                btnMore.setText(R.string.discover_item_dialog_more_report);
            }
            btnMore.setOnClickListener(v -> onOptionsReportClick(options, activity, dialog, v));
        }

        Button btnCollect = window.findViewById(R.id.discover_item_dialog_more_collect);
        if (options.isHideCollect()) {
            btnCollect.setVisibility(View.GONE);
        } else {
            btnCollect.setText(options.getModel().isCollect() ? R.string.service_item_dialog_more_uncollect : R.string.service_item_dialog_more_collect);
        }
        if (options.isHideShare()) {
            btnShare.setVisibility(View.GONE);
        } else {
            btnShare.setVisibility(View.VISIBLE);
        }

        Button btnCancel = window.findViewById(R.id.discover_item_dialog_more_cancel);
        // Collect and share work on the model captured when the dialog opened. The report/delete
        // handler reads options.getModel() again at click time.
        btnCollect.setOnClickListener(v -> onOptionsCollectClick(activity, model, options, dialog, v));
        btnCancel.setOnClickListener(v -> hideDialog(dialog, v));
        btnShare.setOnClickListener(v -> onOptionsShareClick(options, model, dialog, v));
    }

    private static void onOptionsReportClick(MoreOptions options, Activity activity, AlertDialog dialog, View v) {
        // Delete logs its event and reuses deleteItem with the extra as tag, so extra must be
        // non-null in delete mode. The own-item check and the report event apply only to
        // reporting.
        if (options.isDelete()) {
            PageLoadTracker.onEvent(options.deleteEvent);
            deleteItem(activity, options.getModel(), options.getExtra(), options.getListener());
        } else {
            boolean isSelf = ServiceRouter.getService(UserService.class).checkSelfByUserId(options.getModel().getUserId());
            // As in onMoreDeleteClick, a self-report returns before cancel, leaving the menu open.
            if (isSelf) {
                ToastUtils.getInstance().show(R.string.no_report_to_self);
                return;
            }
            PageLoadTracker.onEvent(options.reportEvent);
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            userService.report(activity, options.getModel().getObjType(), options.getModel().getId(), options.getModel().getUserId());
        }
        dialog.cancel();
    }

    private static void onOptionsCollectClick(Activity activity, PublicItemBaseModel publicItemBaseModel, MoreOptions options, AlertDialog dialog, View v) {
        // The extra doubles as the request tag here.
        HttpApi.collect(activity, publicItemBaseModel.getObjType(), publicItemBaseModel.getId(), publicItemBaseModel.getUserId(),
                publicItemBaseModel.isCollect() ? 1 : 0, options.getExtra(), result -> onOptionsCollectResult(activity, publicItemBaseModel, options, result));
        dialog.cancel();
    }

    /**
     * Follows the same steps as onCollectResult, but takes the listener from options at the moment
     * the response arrives.
     */
    private static void onOptionsCollectResult(Activity activity, PublicItemBaseModel publicItemBaseModel, MoreOptions options, StateResult stateResult) {
        if (stateResult.isSuccess()) {
            CollectionHelper.setCollectionState(activity, !publicItemBaseModel.isCollect());
            ToastUtils.getInstance().show(activity, publicItemBaseModel.isCollect() ?
                    R.string.service_item_dialog_more_uncollect_success :
                    R.string.service_item_dialog_more_collect_success);
            publicItemBaseModel.setCollect(!publicItemBaseModel.isCollect());
            if (options.getListener() != null) {
                options.getListener().onClick(publicItemBaseModel, 15, new Object[0]);
            }
        } else {
            ToastUtils.getInstance().show(activity, publicItemBaseModel.isCollect() ?
                    R.string.service_item_dialog_more_uncollect_fail :
                    R.string.service_item_dialog_more_collect_fail);
        }
    }

    private static void hideDialog(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    private static void onOptionsShareClick(MoreOptions options, PublicItemBaseModel model, AlertDialog dialog, View v) {
        if (options.getListener() != null) {
            options.getListener().onClick(model, 12, new Object[0]);
        }
        // The share event is logged after the listener runs, and also when there is no listener.
        PageLoadTracker.onEvent(options.shareEvent);
        dialog.cancel();
    }

    /**
     * Fluent holder for showMoreOptionsDialog. Every setter returns this so calls can be chained.
     * Unset flags default to false, which shows report, collect and share. The share and report
     * event names have setters but no getters; the dialog code reads the fields directly.
     */
    public static class MoreOptions {
        private PublicItemBaseModel model;
        private PublicItemClickListener listener;
        private boolean delete;
        private boolean hideCollect;
        private boolean hideShare;
        private boolean hideReport;
        /**
         * Sent as the request tag for collect and delete.
         */
        private Object extra;
        /**
         * Event names handed to PageLoadTracker.onEvent by the click handlers.
         */
        private String shareEvent;
        private String reportEvent;
        private String deleteEvent;

        public MoreOptions() {

        }

        public PublicItemBaseModel getModel() {
            return model;
        }

        public MoreOptions setModel(PublicItemBaseModel model) {
            this.model = model;
            return this;
        }

        public PublicItemClickListener getListener() {
            return listener;
        }

        public MoreOptions setListener(PublicItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public boolean isDelete() {
            return delete;
        }

        public MoreOptions setDelete(boolean delete) {
            this.delete = delete;
            return this;
        }

        public boolean isHideCollect() {
            return hideCollect;
        }

        public MoreOptions setHideCollect(boolean hideCollect) {
            this.hideCollect = hideCollect;
            return this;
        }

        public boolean isHideShare() {
            return hideShare;
        }

        public MoreOptions setHideShare(boolean hideShare) {
            this.hideShare = hideShare;
            return this;
        }

        public boolean isHideReport() {
            return hideReport;
        }

        public MoreOptions setHideReport(boolean hideReport) {
            this.hideReport = hideReport;
            return this;
        }

        public Object getExtra() {
            return extra;
        }

        public MoreOptions setExtra(Object extra) {
            this.extra = extra;
            return this;
        }

        public MoreOptions setShareEvent(String shareEvent) {
            this.shareEvent = shareEvent;
            return this;
        }

        public MoreOptions setReportEvent(String reportEvent) {
            this.reportEvent = reportEvent;
            return this;
        }
    }

    /**
     * Warm-word menu with only share, delete and cancel, on its own layout; it has no report or
     * collect. callBack must be non-null, because the share handler calls it without a check, and
     * tag must be non-null for the delete request.
     */
    public static void showWarmWordMoreDialog(Activity activity, PublicItemBaseModel publicItemBaseModel, Object tag, PublicItemClickListener callBack) {
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.base_item_dialog_warmword_more_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);
        View btnShare = window.findViewById(R.id.discover_item_dialog_more_share);
        View btnDelete = window.findViewById(R.id.discover_item_dialog_more_delete);
        View btnCancel = window.findViewById(R.id.discover_item_dialog_more_cancel);
        btnShare.setOnClickListener(v -> onWarmWordShareClick(callBack, publicItemBaseModel, dialog, v));
        btnDelete.setOnClickListener(v -> onWarmWordDeleteClick(activity, publicItemBaseModel, tag, callBack, dialog, v));
        btnCancel.setOnClickListener(v -> dismissOnCancel(dialog, v));
    }

    private static void onWarmWordShareClick(PublicItemClickListener callBack, PublicItemBaseModel publicItemBaseModel, AlertDialog dialog, View v) {
        callBack.onClick(publicItemBaseModel, 12, new Object[0]);
        dialog.cancel();
    }

    private static void onWarmWordDeleteClick(Activity activity, PublicItemBaseModel publicItemBaseModel, Object tag, PublicItemClickListener callBack, AlertDialog dialog, View v) {
        // The delete request is sent and the menu closes at once. The listener learns of success
        // only through code 6 from onDeleteResult.
        deleteItem(activity, publicItemBaseModel, tag, callBack);
        dialog.cancel();
    }

    private static void dismissOnCancel(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * 用户详情 更多弹框
     */
    public static void showProfileMoreDialog(Context context, boolean followState, boolean blackState, PublicItemClickListener callback) {
        // Profile menu that makes no requests itself. Each button reports a code to callback with
        // a null model (message 22, follow 7, black 9, more 11), and the caller acts on it.
        // followState and blackState only pick the labels, so the caller must pass current values
        // each time. No login check is made.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.base_item_dialog_profile_details_more_layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);

        Button btnFollow = window.findViewById(R.id.base_item_dialog_more_1);
        if (followState) {
            btnFollow.setText(R.string.service_cancel_follow);
        } else {
            btnFollow.setText(R.string.base_follow);
        }
        Button btnBlack = window.findViewById(R.id.base_item_dialog_more_2);
        if (blackState) {
            btnBlack.setText(R.string.service_cancel_black);
        } else {
            btnBlack.setText(R.string.service_black);
        }
        View btnMsg = window.findViewById(R.id.base_item_dialog_msg);
        btnMsg.setOnClickListener(v -> onProfileMessageClick(callback, dialog, v));
        btnFollow.setOnClickListener(v -> onProfileFollowClick(callback, dialog, v));
        btnBlack.setOnClickListener(v -> onProfileBlackClick(callback, dialog, v));
        View btnMore = window.findViewById(R.id.base_item_dialog_more_3);
        btnMore.setOnClickListener(v -> onProfileMoreClick(callback, dialog, v));
        View btnCancel = window.findViewById(R.id.base_item_dialog_more_cancel);
        btnCancel.setOnClickListener(v -> dismissProfileDialog(dialog, v));
    }

    private static void onProfileMessageClick(PublicItemClickListener callback, AlertDialog dialog, View v) {
        if (callback != null) {
            callback.onClick(null, 22, new Object[0]);
        }
        dialog.cancel();
    }

    private static void onProfileFollowClick(PublicItemClickListener callback, AlertDialog dialog, View v) {
        if (callback != null) {
            callback.onClick(null, 7, new Object[0]);
        }
        dialog.cancel();
    }

    private static void onProfileBlackClick(PublicItemClickListener callback, AlertDialog dialog, View v) {
        if (callback != null) {
            callback.onClick(null, 9, new Object[0]);
        }
        dialog.cancel();
    }

    private static void onProfileMoreClick(PublicItemClickListener callback, AlertDialog dialog, View v) {
        if (callback != null) {
            callback.onClick(null, 11, new Object[0]);
        }
        dialog.cancel();
    }

    private static void dismissProfileDialog(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    public static void showDefaultMoreDialog(Activity activity, PublicItemBaseModel publicItemBaseModel, Object tag) {
        // Report mode with no listener. Share then only closes the menu, while collect still sends
        // its request, flips the model and shows its toast.
        showItemMoreDialog(activity, publicItemBaseModel, false, tag, null);
    }

    public static void showCommentDialog(FragmentManager fragmentManager, PublicItemBaseModel publicItemBaseModel) {
        // The comment service may be missing from the router, in which case nothing is shown. The
        // model id must parse as an int, or Integer.parseInt throws NumberFormatException.
        CommentService commentService = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
        if (commentService == null) {
            return;
        }
        commentService.showCommentDialog(fragmentManager, publicItemBaseModel.getObjType(), Integer.parseInt(publicItemBaseModel.getId()), publicItemBaseModel.getUserId());
    }

    public static void showCommentDialog(FragmentManager fragmentManager, int objType, int id, String pUserId) {
        // Same lookup as the model overload, with the id already numeric; openByObjectType uses
        // this overload for type 4.
        CommentService commentService = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
        if (commentService == null) {
            return;
        }
        commentService.showCommentDialog(fragmentManager, objType, id, pUserId);
    }

    public static void openDiscoverDetail(Context context, PublicItemBaseModel model) {
        // A Context that is not an Activity, such as an application context, makes this a no-op.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            DiscoverService service = (DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName());
            service.openDiscoveryBrowsingActivity(activity, model.getObjType(), model.getId());
        }
    }

    public static void toggleCollect(Context activity, PublicItemBaseModel publicItemBaseModel, Runnable runnable, View... objects) {
        // Expects exactly an ImageView followed by a TextView; any other shape returns without a
        // request. runnable must be non-null, since onCollectStateResult runs it on every
        // response.
        if (objects.length != 2) {
            return;
        }
        if (!(objects[0] instanceof ImageView) || !(objects[1] instanceof TextView)) {
            return;
        }
        requestCollect(activity, publicItemBaseModel, (ImageView) objects[0], (TextView) objects[1], runnable);
    }

    private static void showCollectCount(int collectNum, ImageView ivIcon, TextView tvText) {
        // Negative counts display as 0: uncollecting at 0 gives -1, which shows 0. Only the
        // displayed text is clamped, and the collect animation then plays on the icon.
        int result = collectNum < 0 ? 0 : collectNum;
        tvText.setText(String.valueOf(result));
        ViewAnimUtil.playCollectAnim(ivIcon);
    }

    private static void showUncollectCount(int collectNum, ImageView ivIcon, TextView tvText) {
        // Clamps the count the same way, but restores the plain collect icon instead of animating.
        int result = collectNum < 0 ? 0 : collectNum;
        tvText.setText(String.valueOf(result));
        ivIcon.setImageResource(R.drawable.base_ic_collect);
    }

    private static void requestCollect(Context activity, PublicItemBaseModel model, ImageView ivCollect, TextView tvCollect, Runnable runnable) {
        if (model == null) {
            return;
        }
        // isCancel is 1 for an item that is already collected, making this an uncollect request,
        // and 0 otherwise. The same value is sent with the request and passed to the result
        // handler as a boolean. The request tag is the caller's context class name.
        int isCancel = model.isCollect() ? 1 : 0;
        HttpApi.collect(activity, model.getObjType(), String.valueOf(model.getId()), model.getUserId(), isCancel,
                activity.getClass().getSimpleName(), result ->
                        onCollectStateResult(runnable, model, ivCollect, tvCollect, isCancel != 0, activity, result));
    }

    private static void onCollectStateResult(Runnable runnable, PublicItemBaseModel model, ImageView ivCollect, TextView tvCollect, boolean isCancel, Context activity, StateResult stateResult) {
        // runnable runs first for every response, success or failure, before any view changes.
        runnable.run();
        if (stateResult.isSuccess()) {
            // The views are chosen from the model's state before the request, which still holds
            // here. A collected item with 10 collects shows 9 with the plain icon; an uncollected
            // one with 10 shows 11 and animates.
            if (model.isCollect()) {
                showUncollectCount(model.getCollectNum() - 1, ivCollect, tvCollect);
            } else {
                showCollectCount(model.getCollectNum() + 1, ivCollect, tvCollect);
            }
            // The model is then brought in line: collect becomes !isCancel and the count moves by
            // one in the same direction. In the example above the stored count becomes 9 or 11,
            // matching the text.
            model.setCollect(!isCancel);
            int count = model.getCollectNum();
            count += isCancel ? -1 : 1;
            model.setCollectNum(count);
            CollectionHelper.setCollectionState(activity, !isCancel);
        } else if (isCancel) {
            ToastUtils.getInstance().show(activity, R.string.base_uncollect_fail);
        } else {
            ToastUtils.getInstance().show(activity, R.string.base_collect_fail);
        }
    }

    private static void praise(Context activity, PublicItemBaseModel model, ImageView ivLike, TextView tvLike, Object tag) {
        // Optimistic update: the animation and the incremented count appear before the request is
        // sent, so 41 shows 42 immediately. The model changes only once the server confirms.
        ViewAnimUtil.playPraiseAnim(ivLike);
        int newLike = model.getPraiseNum() + 1;
        tvLike.setText(String.valueOf(newLike));
        HttpApi.praise(activity, model.getObjType(), model.getId(), model.getUserId(), tag,
                result -> onPraiseResult(model, ivLike, tvLike, activity, result));
    }

    private static void onPraiseResult(PublicItemBaseModel model, ImageView ivLike, TextView tvLike, Context activity,
                                       StateResult stateResult) {
        // On success the model catches up to the displayed value. On failure the plain like icon
        // and the model's unchanged count come back (41 again), with an error toast. stateResult
        // must be non-null.
        if (stateResult.isSuccess()) {
            model.setPraiseNum(model.getPraiseNum() + 1);
            model.setPraise(true);
        } else {
            ivLike.setImageResource(R.drawable.base_ic_like);
            tvLike.setText(String.valueOf(model.getPraiseNum()));
            ToastUtils.getInstance().show(activity, R.string.base_praise_fail);
        }
    }

    /*
     *  打开item详情
     */
    public static void openItemDetail(Activity activity, PublicItemBaseModel publicItemBaseModel) {
        // Deleted items only show a toast. Types 1, 2 and 3 all open the discover browsing screen
        // through openDiscoverDetail, 4 opens the warm-word detail and 6 the live or replay page.
        // Any other type does nothing.
        if (publicItemBaseModel.isDeleted()) {
            ToastUtils.getInstance().show(activity, R.string.mine_content_has_delete);
            return;
        }
        switch (publicItemBaseModel.getObjType()) {
            case 1:
                openDiscoverDetailPage(activity, publicItemBaseModel);
                break;
            case 2:
                openDiscoverBrowse(activity, publicItemBaseModel);
                break;
            case 3:
                openDiscoverListPage(activity, publicItemBaseModel);
                break;
            case 4:
                openWarmWordDetail(activity, publicItemBaseModel);
                break;
            case 6:
                openListenLive(activity, publicItemBaseModel);
                break;
            default:
                break;
        }
    }

    private static void openDiscoverBrowse(Activity activity, PublicItemBaseModel publicItemBaseModel) {
        openDiscoverDetail(activity, publicItemBaseModel);
    }

    private static void openListenLive(Activity activity, PublicItemBaseModel publicItemBaseModel) {
        // The id must parse as an int. The listen service is told which live or replay to display,
        // with false as the second argument. The activity class returned by
        // MainService.getMainClass is then started from this activity.
        ListenService service = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        service.displayLiveOrReplayPage(Integer.parseInt(publicItemBaseModel.getId()), false);
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        Intent intent = new Intent(activity, mainService.getMainClass());
        activity.startActivity(intent);
    }

    private static void openDiscoverDetailPage(Activity activity, PublicItemBaseModel publicItemBaseModel) {
        openDiscoverDetail(activity, publicItemBaseModel);
    }

    private static void openDiscoverListPage(Activity activity, PublicItemBaseModel publicItemBaseModel) {
        openDiscoverDetail(activity, publicItemBaseModel);
    }

    private static void openWarmWordDetail(Activity activity, PublicItemBaseModel publicItemBaseModel) {
        WarmWordService service = (WarmWordService) Router.getInstance().getService(WarmWordService.class.getSimpleName());
        // The string id is passed as is; unlike the live path, nothing is parsed.
        service.openWarmWordContentDetail(activity, publicItemBaseModel.getId());
    }


    // -------------------- 评论 -----------------------------

    public static void showCommentDialogForModel(FragmentManager fm, PublicItemBaseModel publicItemBaseModel) {
        // Passes the model's type, id and owner to showCommentIfMatched, so a comment dialog
        // appears only when this item is the pending notification target.
        showCommentIfMatched(fm, publicItemBaseModel.getObjType(), publicItemBaseModel.getId(), publicItemBaseModel.getUserId());
    }

    public static void showCommentIfMatched(FragmentManager fm, int type, String id, String pUserId) {
        // Opens comments only while commentId is not -1 and the stored key equals this item's key.
        // Both sides take the form type_<type>_id_<id>: openByObjectType with type 4 and obj_id
        // 123 stores type_4_id_123, and a call here with 4 and "123" builds the same text. The id
        // must parse as an int. Nothing is cleared here; takeCommentId or clearCommentState do
        // that.
        if (commentId != -1 && !TextUtils.isEmpty(commentKey) &&
                commentKey.equals(String.format(Locale.CHINA, "type_%d_id_%s", type, id))) {
            showCommentDialog(fm, type, Integer.parseInt(id), pUserId);
        }
    }
    // -------------------- 评论 end -----------------------------


    private static final List<Integer> discoverTypes = Arrays.asList(1, 2, 3);
    /**
     * Key of the last target opened by openByObjectType, in the form showCommentIfMatched
     * compares; null after clearCommentState.
     */
    private static String commentKey;
    /**
     * Comment id from the last notification. It starts at -1, which showCommentIfMatched treats as
     * nothing pending. clearCommentState sets it to 0 instead, and the null key then keeps the
     * match from succeeding.
     */
    private static int commentId = -1;
    /**
     * Comment author id handed to the comment dialog for type 4.
     */
    private static String commentUid;

    /**
     * 通知 打开界面
     *
     * @param type        界面类型
     * @param obj_id      对象id
     * @param comment_id  评论
     * @param comment_uid 评论
     */
    public static void openItemByType(FragmentActivity activity,
                                      int type,
                                      int obj_id,
                                      int content_type,
                                      int content_id,
                                      int comment_id,
                                      String comment_uid,
                                      ImageView imageView, String dynamicType) {
        // Records the comment target before opening anything, so the screen that opens can later
        // match or take it. A non-zero content_type wins: content_type and content_id are opened
        // instead of type and obj_id. For example, type 4 with content_type 21 opens a dynamic
        // detail for content_id.
        commentId = comment_id;
        commentUid = comment_uid;

        if (content_type != 0) {
            openByObjectType(activity, content_type, content_id, imageView, dynamicType);
            return;
        }

        openByObjectType(activity, type, obj_id, imageView, dynamicType);
    }

    /**
     * 同时设置好comment
     */
    private static void openByObjectType(FragmentActivity activity,
                                         int type,
                                         int obj_id,
                                         ImageView imageView, String dynamicType) {
        // A null activity returns before the key is rewritten, so an earlier key remains in place.
        if (activity == null) {
            return;
        }

        // The key is written before routing, so it is set whichever branch runs, including types
        // that open nothing.
        commentKey = String.format("type_%d_id_%d", type, obj_id);

        LogUtil.debug("test", "clickStr:" + commentKey + " type:" + type +
                " obj_id:" + obj_id + " sCommentId:" + commentId + " sUid:" + commentUid);
        // Dispatch by type: 8 and 5 open PingLiService's detail and answer screens, and 4 opens no
        // page, only comments when a positive comment id is pending. 1 to 3 open discover
        // browsing, 6 launches through LiveNavigator and 21 opens a dynamic detail. Other types
        // only update the key.
        if (type == 8) {
            PingLiService pingLiService =
                    (PingLiService) Router.getInstance().getService(PingLiService.class.getSimpleName());
            pingLiService.openPingliDetailActivity(activity, obj_id);
        } else if (type == 5) {
            PingLiService pingLiService =
                    (PingLiService) Router.getInstance().getService(PingLiService.class.getSimpleName());
            pingLiService.openPingliAnswerActivity(activity, obj_id);
        } else if (type == 4) {
            // Only positive ids open the dialog; both the initial -1 and the cleared 0 skip it.
            if (commentId > 0) {
                showCommentDialog(activity.getSupportFragmentManager(), type, obj_id, commentUid);
            }
        } else if (discoverTypes.contains(type)) {
            DiscoverService discoverService =
                    (DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName());
            discoverService.openDiscoveryBrowsingActivity(activity, type, String.valueOf(obj_id));
        } else if (type == 6) {
            LiveNavigator.launchLive(activity, obj_id, false);
        } else if (type == 21) {
            openDynamicDetail(activity, obj_id, imageView, dynamicType);
        }
    }

    private static void openDynamicDetail(FragmentActivity activity,
                                          int obj_id,
                                          ImageView imageView,
                                          String dynamicType) {
        // dynamicType selects the screen. img_text and img open the image detail with imageView
        // passed along; text and audio open the plain detail with the matching DynamicTypeEnum.
        // Any other value except live, including null, shows the already-deleted toast.
        if (TextUtils.equals(dynamicType, "img_text") || TextUtils.equals(dynamicType, "img")) {
            ServiceRouter.getService(DiscoverService.class).gotoDynamicDetailImage(activity, "" + obj_id, imageView);
        } else if (TextUtils.equals(dynamicType, "text")) {
            ServiceRouter.getService(DiscoverService.class).gotoDynamicDetail(activity, "" + obj_id, DynamicTypeEnum.TEXT);
        } else if (TextUtils.equals(dynamicType, "audio")) {
            ServiceRouter.getService(DiscoverService.class).gotoDynamicDetail(activity, "" + obj_id, DynamicTypeEnum.AUDIO);
        } else if (!TextUtils.equals(dynamicType, "live")) {  // live 类型不做处理
            ToastUtils.getInstance().show(R.string.dynamic_already_delete);
        }
    }

    /**
     * 清空评论相关属性
     */
    public static void clearCommentState() {
        // Resets all three fields; commentId becomes 0, not its initial -1.
        commentKey = null;
        commentId = 0;
        commentUid = null;
    }

    /**
     * 获取评论id，并清空评论相关属性
     */
    public static int takeCommentId() {
        // Reads the id and then clears the fields, so a second call returns 0; callers that need
        // the id must keep the first result.
        int id = commentId;
        clearCommentState();
        return id;
    }
}
