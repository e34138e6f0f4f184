package com.velviria.feelsowarm.base.alert;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velviria.feelsowarm.base.callback.BaseCallBack;

/**
 * 确认弹框：标题、可选内容、取消与确定两个按钮；确定后回调 true。
 * <pre>
 * new ConfirmAlertDialog(context).setTitleAndButtons("标题", "取消", "确定")
 *         .setContent("内容").setCallBack(callback).showDialog();
 * </pre>
 * Cancel, Back or a touch outside only closes the dialog.
 */
public class ConfirmAlertDialog extends AccompanyCloseTipsDialog {

    public ConfirmAlertDialog(@NonNull Context context) {
        super(context, true, true);
    }

    public ConfirmAlertDialog setTitleAndButtons(String title, String cancel, String ok) {
        setTexts(title, cancel, ok);
        return this;
    }

    @Override
    public ConfirmAlertDialog setContent(String content) {
        super.setContent(content);
        return this;
    }

    /** Called with true after the confirm button closed the dialog. */
    public ConfirmAlertDialog setCallBack(BaseCallBack<Boolean> callBack) {
        setOkCallback(callBack);
        return this;
    }
}
