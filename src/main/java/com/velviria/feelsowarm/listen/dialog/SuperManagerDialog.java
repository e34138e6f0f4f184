/*
 * A full-screen dialog fragment anchored to the bottom, whose close-live button opens a
 * CloseLiveDialog with this fragment as its listener and then dismisses the fragment. When that
 * dialog's confirm fires, onItemClick forwards it to the fragment's own listener. showIfNeeded
 * keys the fragment by its class name, so an instance that is already present is shown again
 * instead of being added twice.
 */
package com.velviria.feelsowarm.listen.dialog;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.window.WindowUtils;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.closelive.CloseLiveDialog;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class SuperManagerDialog extends BaseDialogFragment implements View.OnClickListener, IOnItemClickListener {

    private View closeLiveButton;
    private View secondCloseLiveButton;

    @Override
    protected void initViews(View view) {
        // The root view is clickable too; a tap on it matches neither button, so onClick only
        // dismisses.
        view.setOnClickListener(this);
        closeLiveButton = view.findViewById(R.id.listen_super_manager_dialog_close_live);
        closeLiveButton.setOnClickListener(this);
        secondCloseLiveButton = view.findViewById(R.id.listen_super_manager_dialog_close_live);
        secondCloseLiveButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        // The window fills the screen in both directions.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.base_transparent_50_black)));
        // With ADJUST_RESIZE the window shrinks when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WindowUtils.adjustWindow(window);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_super_manager_dialog;
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == closeLiveButton) {
            // The new dialog is built on the activity, not on this fragment. It stays up after the
            // dismiss below and still calls back into this fragment.
            CloseLiveDialog dialog = new CloseLiveDialog(getActivity());
            dialog.setListener(this);
            dialog.show();
        } else if (v == secondCloseLiveButton) {

        }
        // Runs for every click, including the close-live one.
        dismiss();
    }

    public void showIfNeeded(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        // Looks up the same class-name tag that show uses below, so this method adds at most one
        // instance. An existing one is shown again with a synchronous commit that does not throw
        // after state is saved.
        Fragment fragment = manager.findFragmentByTag(SuperManagerDialog.class.getName());
        if (fragment == null) {
            show(manager, SuperManagerDialog.class.getName());
        } else {
            manager.beginTransaction().show(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Ignores the incoming reason (CloseLiveDialog sends 0) and passes the view, content and extra
     * through unchanged.
     */
    @Override
    public void onItemClick(View itemView, int reason, Object content, Object extra) {
        // reason 用2代表关播
        if(mOnItemClickListener !=null) {
            mOnItemClickListener.onItemClick(itemView, 2, content, extra);
        }
    }
}
