/*
 * Shows a bottom sheet of chat settings for one user, with blacklist or unblacklist, report and
 * cancel. The "data" argument is an account that MessageApi.getUserId resolves to a user id, and
 * "data1" is sent with that id to ask the server whether the user is already blacklisted. The
 * query starts in onCreate, so its answer can arrive before or after the views exist, and both
 * paths update the button label. Blocking is handed to BlackDialog. Unblocking calls the server,
 * then removes the account from the NIM client's blacklist and passes false to the callback.
 */
package com.velviria.feelsowarm.message.innerletter.imsetting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.http.MessageApi;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

public class ImSettingDialog extends DialogFragment implements View.OnClickListener {

    private TextView blackButton;
    private View reportButton;
    private View cancelButton;
    /**
     * Set to true once the server reports the user as blacklisted; it decides whether the black
     * button opens BlackDialog or unblocks.
     */
    private boolean isBlacklisted;
    /**
     * The raw "data" argument, reused as the account removed from the NIM blacklist after a
     * successful unblock.
     */
    private String imAccount;
    /**
     * The user id resolved from imAccount, cached so later clicks skip the lookup; it stays empty
     * until a lookup returns a non-empty id.
     */
    private String targetUserId;
    private BaseCallBack<Boolean> callback;

    public void setCallback(BaseCallBack<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the blacklist query before the view is inflated; onViewCreated and onQueryResult
        // both set the label, so either arrival order works.
        resolveAndDispatch(ACTION_QUERY_BLACK);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_im_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        blackButton = view.findViewById(R.id.message_setting_black);
        blackButton.setOnClickListener(this);
        reportButton = view.findViewById(R.id.message_setting_jubao);
        reportButton.setOnClickListener(this);
        // Covers the case where the query answered before the view existed.
        if (isBlacklisted) {
            blackButton.setText("\u53d6\u6d88\u62c9\u9ed1");
        }
        cancelButton = view.findViewById(R.id.message_setting_cancel);
        cancelButton.setOnClickListener(this);
    }

    private static final int ACTION_QUERY_BLACK = 1;
    private static final int ACTION_REMOVE_BLACK = 2;
    private static final int ACTION_REPORT = 3;

    /**
     * resolve im user id & dispatch action
     *
     * @param action {@link #ACTION_QUERY_BLACK}
     *               {@link #ACTION_REMOVE_BLACK}
     *               {@link #ACTION_REPORT}
     */
    private void resolveAndDispatch(@IntRange(from = ACTION_QUERY_BLACK, to = ACTION_REPORT) final int action) {
        // No arguments or an empty "data" value end the call before any request, and imAccount
        // stays unchanged.
        final String data = ((getArguments() == null) ? null : getArguments().getString("data", ""));
        if (TextUtils.isEmpty(data)) return;
        imAccount = data;
        MessageApi.getUserId(getActivity(), data, ImSettingDialog.class.getSimpleName(), result -> {
            dispatchAction(action, result);
        });
    }

    /**
     * An empty id stops here, so no action runs and targetUserId is not set; otherwise the id is
     * cached before the action is routed.
     */
    private void dispatchAction(@IntRange(from = ACTION_QUERY_BLACK, to = ACTION_REPORT) final int action, final String result) {
        if (TextUtils.isEmpty(result)) return;
        targetUserId = result;
        if (action == ACTION_QUERY_BLACK) {
            queryBlackState(result);
        } else if (action == ACTION_REMOVE_BLACK) {
            unblockUser(result);
        } else if (action == ACTION_REPORT) {
            reportUser();
        }
    }

    private void queryBlackState(String result) {
        // "data1" is sent with the resolved id; when it is missing, no query is made and the
        // button keeps its default label.
        final String data1 = ((getArguments() == null) ? null : getArguments().getString("data1", ""));
        if (TextUtils.isEmpty(data1)) return;
        HttpApi.queryBlackState(getActivity(), ImSettingDialog.class.getSimpleName(), data1, result, qeuryResult -> {
            onQueryResult(qeuryResult);
        });

    }

    private void onQueryResult(StateResult queryResult) {
        // Only an active state marks the user as blacklisted; blackButton is null here if the
        // query answered before onViewCreated.
        if (queryResult != null && queryResult.isStateActive()) {
            if (blackButton != null) {
                blackButton.setText("\u53d6\u6d88\u62c9\u9ed1");
            }
            isBlacklisted = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == blackButton) {
            if (!isBlacklisted) {
                // Blocking goes through BlackDialog, which gets the same arguments and callback,
                // and this dialog dismisses itself right away.
                BlackDialog dialog = new BlackDialog();
                dialog.setArguments(getArguments());
                dialog.setCallback(callback);
                dialog.show(getFragmentManager(), BlackDialog.class.getSimpleName());
                dismiss();
            } else {
                // The flag is cleared as soon as unblocking starts; when no id is cached yet, it
                // is resolved first and the unblock runs from dispatchAction.
                isBlacklisted = false;
                if (TextUtils.isEmpty(targetUserId)) {
                    resolveAndDispatch(ACTION_REMOVE_BLACK);
                } else {
                    unblockUser(targetUserId);
                }
            }
        } else if (v == reportButton) {
            // Without a cached id, the report runs after the lookup and this dialog stays open;
            // with one, it reports and dismisses at once.
            if (TextUtils.isEmpty(targetUserId)) {
                resolveAndDispatch(ACTION_REPORT);
            } else {
                reportUser();
                dismiss();
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }

    /**
     * Hands reporting to the UserService found through the component Router, passing 7 and "0" as
     * given along with targetUserId.
     */
    private void reportUser() {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userService.report(getActivity(), 7, "0", targetUserId);
    }

    private void unblockUser(String result) {
        HttpApi.removeFromBlacklist(getActivity(), ImSettingDialog.class.getSimpleName(), result, unblockResult -> {
            onUnblockResult(unblockResult);
        });
    }

    /**
     * On success, the server-side unblock is repeated in the NIM SDK by removing imAccount from
     * its blacklist, then the callback receives false. A null or inactive result only shows the
     * failure toast, and both paths dismiss.
     */
    private void onUnblockResult(StateResult unblackStatus) {
        if (unblackStatus != null && unblackStatus.isStateActive()) {
            ToastUtils.getInstance().show(getActivity(), R.string.cancel_black_success);
            //remove im blacklist
            NIMClient.getService(FriendService.class).removeFromBlackList(imAccount);
            if (callback != null)
                callback.call(false);
            dismiss();
        } else {
            ToastUtils.getInstance().show(getActivity(), R.string.cancel_black_fail);
            dismiss();
        }
    }

    /**
     * Pins the window to the bottom at full width and content height, with a transparent
     * background, each time the dialog starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
