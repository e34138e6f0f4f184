/*
 * Builds a full-screen, dimmed confirmation dialog with a title, an optional content line and two
 * buttons, and routes button taps to callbacks the caller supplies. The constructor sizes the
 * window and then calls initViews, which finds the views and wires the listeners, so the setters
 * and showTips work on the object right after construction. Callers fill the texts either through
 * showTips with a preset type or through setTexts and setContent, attach callbacks, and then call
 * show or showDialog. onClick tracks the tap, dismisses the dialog and then calls the matching
 * callback.
 */
package com.velviria.feelsowarm.base.alert;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.plat.base.R;

public class AccompanyCloseTipsDialog extends BaseCustomDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView okButton;
    private BaseCallBack<Boolean> okCallback;
    private BaseCallBack<Boolean> cancelCallback;
    /**
     * initViews reads this flag to decide whether to attach the dismiss-on-tap listeners. It is
     * assigned before initViews runs in the constructor.
     */
    private boolean touchOutsideCancelable;

    public AccompanyCloseTipsDialog(@NonNull Context context) {
        this(context, true, true);
    }

    public AccompanyCloseTipsDialog(@NonNull Context context, boolean cancelable, boolean touchOutsideCancelable) {
        super(context);
        setCanceledOnTouchOutside(touchOutsideCancelable);
        this.touchOutsideCancelable = touchOutsideCancelable;
        setCancelable(cancelable);
        // The window is stretched to MATCH_PARENT in both directions with a semi-transparent black
        // background. The dialog root therefore covers the whole screen and acts as the dim
        // backdrop.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.getColor(R.color.base_transparent_80_black));
        window.setBackgroundDrawable(colorDrawable);
        window.setAttributes(attributes);
        View decorView = window.getDecorView();
        // Views are bound here, inside the constructor, so a subclass override of initViews runs
        // before that subclass's own field initializers.
        initViews(decorView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_dialog_two_btn_tips_new;
    }

    protected void initViews(View decorView) {
        if (touchOutsideCancelable) {
            // Clicks on the content are consumed so they don't reach the root
            decorView.findViewById(R.id.accompany_dialog_content).setOnClickListener(new View.OnClickListener() {
                @Override
                @AutoDataInstrumented
                public void onClick(View v) {
                    AutoDataTracker.trackViewOnClick(v);
                }
            });
            // The root fills the screen, so a tap anywhere outside the content view lands here and
            // dismisses the dialog.
            decorView.findViewById(R.id.accompany_dialog_root).setOnClickListener(new View.OnClickListener() {
                @Override
                @AutoDataInstrumented
                public void onClick(View v) {
                    AutoDataTracker.trackViewOnClick(v);
                    dismiss();
                }
            });
        }
        titleView = decorView.findViewById(R.id.accompany_dialog_user_close_tips_title);
        contentView = decorView.findViewById(R.id.accompany_dialog_user_close_tips_content);
        cancelButton = decorView.findViewById(R.id.accompany_dialog_user_close_tips_cancel);
        okButton = decorView.findViewById(R.id.accompany_dialog_user_close_tips_ok);
        // Both buttons share this dialog's onClick, which tells them apart by view id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showDialog() {
        show();
    }

    /**
     * Sets preset texts for type values 1 to 4 and 6 to 9, then shows the dialog. Any other type,
     * such as 5, leaves the current texts unchanged but still shows it. Type 4 hides the cancel
     * button, and nothing in this class makes it visible again.
     */
    public void showTips(int type, BaseCallBack okCallback) {
        this.okCallback = okCallback;
        if (type == 1) {
            titleView.setText("现在开启陪伴聊天室吗？");
            okButton.setText("立即开启");
            cancelButton.setText("再想想");
        } else if (type == 2) {
            titleView.setText("是否提前结束陪伴？");
            okButton.setText("提前结束");
            cancelButton.setText("取消");
        } else if (type == 3) {
            titleView.setText("你在XXX的陪伴聊天室中意外断开，是否回到该聊天室？");
            okButton.setText("回到聊天室");
            cancelButton.setText("不去了");
        } else if (type == 4) {
            titleView.setText("你在陪伴聊天室中意外断开了，用户在等着你噢~");
            okButton.setText("回到聊天室");
            cancelButton.setVisibility(View.GONE);
        } else if (type == 6) {
            titleView.setText("要关闭陪伴聊天室吗？");
            okButton.setText("确认关闭");
            cancelButton.setText("再想想");
        } else if (type == 7) {
            titleView.setText("确认要离开吗？");
            okButton.setText("确认离开");
            cancelButton.setText("取消");
        } else if (type == 8) {
            titleView.setText("确定要退出编辑吗？你的内容将不会被保存");
            okButton.setText("继续编辑");
            cancelButton.setText("退出");
        } else if (type == 9) {
            titleView.setText("是否确认支付10N币解除封印？");
            okButton.setText("确认解除");
            cancelButton.setText("取消");
        }
        show();
    }

    /**
     * Overwrites all three labels at once; an empty string leaves that view in place but blank.
     */
    public AccompanyCloseTipsDialog setTexts(CharSequence title, String cancel, String ok){
        titleView.setText(title);
        cancelButton.setText(cancel);
        okButton.setText(ok);
        return this;
    }

    /**
     * Null or empty content is skipped without hiding the view, so its visibility stays as the
     * layout or an earlier call left it.
     */
    public AccompanyCloseTipsDialog setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Passes the names to LogPickHelper.setViewName instead of calling setText, so the visible
     * labels still come from setTexts or showTips.
     */
    public AccompanyCloseTipsDialog setButtonTexts(String cancel, String ok){
        LogPickHelper.setViewName(cancelButton, cancel);
        LogPickHelper.setViewName(okButton, ok);
        return this;
    }

    public AccompanyCloseTipsDialog hideCancelButton(){
        this.cancelButton.setVisibility(View.GONE);
        return this;
    }

    public AccompanyCloseTipsDialog setOkCallback(BaseCallBack<Boolean> okCallback){
        this.okCallback = okCallback;
        return this;
    }

    public AccompanyCloseTipsDialog setCancelCallback(BaseCallBack<Boolean> cancelCallback){
        this.cancelCallback = cancelCallback;
        return this;
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // The dialog is dismissed before either callback runs, and both callbacks receive true. An
        // exception from the ok callback is caught and printed, while one from the cancel callback
        // reaches whoever invoked onClick.
        if (v.getId() == R.id.accompany_dialog_user_close_tips_cancel) {
            dismiss();
            if (cancelCallback != null) {
                cancelCallback.call(true);
            }
        } else if (v.getId() == R.id.accompany_dialog_user_close_tips_ok) {
            dismiss();
            if (okCallback != null) {
                try {
                    okCallback.call(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
