/*
 * Base for plain centered dialogs. The public constructor fixes the theme, the private one
 * inflates the subclass layout, makes the dialog non-cancelable, and sizes the window to wrap its
 * content over a transparent background. Subclasses read buttonClickListener when their buttons
 * are pressed.
 */
package com.velviria.feelsowarm.base.alert;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.plat.base.R;

public abstract class BaseCustomDialog extends Dialog {
    public BaseCustomDialog(@NonNull Context context) {
        // Every subclass gets this theme because the themed constructor is private.
        this(context, R.style.baseCustomBottomDialog);
    }

    /**
     * Set through setOnButtonClickListener and may be null, so subclasses check it before calling
     * it.
     */
    protected IOnButtonClickListener buttonClickListener;

    private BaseCustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // This runs inside the superclass constructor, before subclass field initializers, so
        // getLayoutId must not depend on subclass instance fields.
        setContentView(getLayoutId());
        configureDialog();
        applyWindowParams();
    }

    protected abstract int getLayoutId();

    /**
     * Neither back nor an outside touch closes the dialog; code must call dismiss().
     */
    protected void configureDialog() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Returns the base type, so chained calls to subclass setters need a cast.
     */
    public BaseCustomDialog setOnButtonClickListener(IOnButtonClickListener listener) {
        buttonClickListener = listener;
        return this;
    }

    protected void applyWindowParams() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.oms_mmc_transparent);
    }


}
