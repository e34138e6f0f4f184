/*
 * Hosts NewGuideView in a full-screen, transparent dialog that shows one guide type anchored to a
 * view. GuideManager sets the type, anchor and close listener before calling show. initViews reads
 * the type and anchor from the inflated root view, so setting them later does not change the guide
 * view. A tap on the guide dismisses the dialog, and onDetach then records the guide as seen and
 * notifies the listener.
 */
package com.velviria.feelsowarm.user.view.guide;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.callback.GuideCloseListener;
import com.velviria.feelsowarm.user.R;

public class NewGuideDialogFragment extends BaseDialogFragment implements NewGuideView.ClickCallback {

    private int type;
    private View anchorView;
    private NewGuideView guideView;
    GuideCloseListener closeListener;

    public NewGuideDialogFragment() {
        super(false);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_new_guide;
    }

    @Override
    protected void setBackgroundAttrs() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The flags are assigned rather than ORed, so any flags the window already had are
            // dropped. Zero dim and a transparent background leave all dimming to NewGuideView's
            // own overlay.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.dimAmount = 0f;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(params);
        }
    }

    @Override
    protected boolean autoHide() {
        return false;
    }

    @Override
    protected void initViews(View rootView) {
        guideView = rootView.findViewById(R.id.guide_view);
        guideView.setGuideConfig(new NewGuideView.GuideConfig()
                .setAnchorView(anchorView)
                .setType(type));
        guideView.setClickCallback(this);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // With a null manager, show does nothing and the guide is never attached, so markSeen and
        // the close listener never run. GuideManager still sets its shown flag.
        if (fragmentManager == null) {
            return;
        }
        super.show(fragmentManager, tag);
    }

    @Override
    public void onClick(int type) {
        // Allows dismissal after state has been saved. The seen flag is written later, in
        // onDetach, not here.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        // Runs however the fragment goes away, not only after a tap, so any dismissal marks the
        // guide as seen and notifies the listener.
        super.onDetach();
        GuideManager.markSeen(type);
        if (closeListener != null) {
            closeListener.closeGuide(type);
        }
    }

    public void setCloseListener(GuideCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
