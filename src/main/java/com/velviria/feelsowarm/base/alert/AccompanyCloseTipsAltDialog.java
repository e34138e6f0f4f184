/*
 * Shows a tips dialog with a single confirm button. It reuses all the behavior of
 * AccompanyCloseTipsDialog and changes only the layout resource id it supplies.
 */
package com.velviria.feelsowarm.base.alert;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.plat.base.R;

public class AccompanyCloseTipsAltDialog extends AccompanyCloseTipsDialog implements View.OnClickListener {

    public AccompanyCloseTipsAltDialog(@NonNull Context context) {
        this(context, true, true);
    }

    public AccompanyCloseTipsAltDialog(@NonNull Context context, boolean cancelable, boolean touchOutsideCancelable) {
        super(context, cancelable, touchOutsideCancelable);
    }

    /**
     * Puts content into the title view, not the content view. It blanks the cancel label and then
     * hides that button, so the one visible button dismisses the dialog and calls callback with
     * true.
     */
    public static AccompanyCloseTipsAltDialog createAndShow(Context context, String content, String apply, BaseCallBack callback) {
        AccompanyCloseTipsAltDialog dialog = new AccompanyCloseTipsAltDialog(context);
        dialog.setTexts(content, "", apply);
        dialog.setOkCallback(callback).hideCancelButton();
        dialog.showDialog();
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_dialog_two_btn_tips_new_ver;
    }
}
