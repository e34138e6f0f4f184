/*
 * Shows a confirmation dialog for blacklisting a user. Cancel only dismisses it. Confirm reads the
 * "data" argument, resolves it to a user id through MessageApi.getUserId, then calls
 * HttpApi.addToBlacklist with that id. An active result shows the success toast and passes true to
 * the optional callback. Missing data or an empty id dismiss silently, while a null or inactive
 * result shows the failure toast. The window is a fixed box of 280 by 176 dp centred on screen.
 */
package com.velviria.feelsowarm.message.innerletter.imsetting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.http.MessageApi;

public class BlackDialog extends DialogFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_setting_black, container, false);
    }

    /**
     * Both buttons are kept so onClick can tell them apart by identity.
     */
    private View confirmButton;
    private View cancelButton;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        cancelButton = view.findViewById(R.id.message_setting_black_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.message_setting_black_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        } else if (v == confirmButton) {
            // Missing arguments or an empty "data" value close the dialog without sending any
            // request.
            if (getArguments() == null) {
                dismiss();
                return;
            }
            final String data = getArguments().getString("data");
            if (TextUtils.isEmpty(data)) {
                dismiss();
                return;
            }
            // The two requests are chained because addToBlacklist needs the id that getUserId
            // resolves; an empty id ends the flow without a toast.
            MessageApi.getUserId(getActivity(), data, BlackDialog.class.getSimpleName(), result -> {
                if (TextUtils.isEmpty(result)) {
                    dismiss();
                } else {
                    HttpApi.addToBlacklist(getActivity(), BlackDialog.class.getSimpleName(), result, blackResult -> {
                        // Only an active state counts as success, and a null result is treated
                        // like a failure.
                        if (blackResult != null && blackResult.isStateActive()) {
                            ToastUtils.getInstance().show(getActivity(), R.string.join_black_success);
                            // The callback is optional; ImSettingDialog passes its own callback
                            // through here, so its caller learns that the block succeeded.
                            if (callback != null)
                                callback.call(true);
                            dismiss();
                        } else {
                            ToastUtils.getInstance().show(getActivity(), R.string.join_black_fail);
                            dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Sizes and centres the window each time the dialog starts; the dp values become pixels for
     * the current screen density, so 280 dp is 560 px at density 2.0.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.CENTER;

        params.width = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(280.0F);
        params.height = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(176.0F);

        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Receives true after a successful block; this class never passes false.
     */
    private BaseCallBack<Boolean> callback;

    public void setCallback(BaseCallBack<Boolean> callback) {
        this.callback = callback;
    }
}
