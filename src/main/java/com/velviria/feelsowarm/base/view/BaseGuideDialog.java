/*
 * Shows a guide dialog 260 dp wide with wrap-content height, a transparent window background and
 * its own window animation. It listens on the event bus from construction until onDetach. An event
 * of type 30008 dismisses it, and on detach it posts an event of type 30006 before unregistering.
 */
package com.velviria.feelsowarm.base.view;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.BaseDialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.plat.base.R;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 引导页
 */

public class BaseGuideDialog extends BaseDialogFragment {
    /**
     * Registers at construction, so events can reach it even before it is shown; onDetach is what
     * unregisters it.
     */
    public BaseGuideDialog() {
        super(false);
        EventBusUtils.register(this);
    }

    @Override
    protected void setBackgroundAttrs() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.GuideDialogAnimation);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DensityUtils.dp2px(ApplicationHolder.getContext(), 260);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setAttributes(lp);

        }
    }

    @Override
    protected void initViews(View contentView) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_guide_dialog;
    }

    protected void sendCloseEvent() {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setType(30006);
        EventBusUtils.post(eventMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserData(EventMessage eventMessage) {
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved.
        if (eventMessage.getType() == 30008) {
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The close event is posted before unregistering, on each detach, whatever closed the
        // dialog.
        sendCloseEvent();
        EventBusUtils.unregister(this);
    }

    @Override
    protected boolean autoHide() {
        return false;
    }
}
