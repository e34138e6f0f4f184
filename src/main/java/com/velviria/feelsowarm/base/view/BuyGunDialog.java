package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;

/**
 * N币余额不足弹框：提示充值，“去充值”后回调监听器。
 * <p>
 * The listener hears onItemClick(null, 0, this dialog, null) once the recharge button has closed
 * the dialog; the caller opens the recharge page. Cancel only closes the dialog.
 */
public class BuyGunDialog extends AccompanyCloseTipsDialog {

    private IOnItemClickListener listener;

    public BuyGunDialog(@NonNull Context context) {
        super(context, true, true);
        setTexts("N币余额不足", "取消", "去充值");
        setContent("当前N币余额不足，充值后即可继续使用");
        setOkCallback(ok -> {
            if (listener != null) {
                listener.onItemClick(null, 0, BuyGunDialog.this, null);
            }
        });
    }

    public IOnItemClickListener getListener() {
        return listener;
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
}
