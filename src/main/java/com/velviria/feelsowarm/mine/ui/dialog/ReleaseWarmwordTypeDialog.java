/*
 * A dialog that lets the user pick an audio or text warm-word post. Each choice opens
 * ReleaseWarmWordActivity with a flag that is true for audio, logs an analytics event, and
 * dismisses. The audio choice is refused while the mini float window is shown. The window is sized
 * to 93% of the screen width with a wrapped height.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.app.Dialog;
import android.support.v4.app.BaseDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.ReleaseWarmWordActivity;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

public class ReleaseWarmwordTypeDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Each call adds a new dialog tagged with the class's simple name. It does not look for one
     * already shown.
     */
    public static void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ReleaseWarmwordTypeDialog dialog = new ReleaseWarmwordTypeDialog();
        dialog.show(ft, ReleaseWarmwordTypeDialog.class.getSimpleName());
    }

    @Override
    protected void setBackgroundAttrs() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // On a 1080 px wide screen the dialog is 1004 px wide (1004.4 truncated).
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.93), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_release_warmwordtype;
    }

    @Override
    protected void initViews(View view) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Removes the window title so only the inflated layout shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        view.findViewById(R.id.release_warmwordtype_audio_bg).setOnClickListener(this);
        view.findViewById(R.id.release_warmwordtype_artical_bg).setOnClickListener(this);
        view.findViewById(R.id.release_warmwordtype_close).setOnClickListener(this);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewClick(v);
        int id = v.getId();
        if (id == R.id.release_warmwordtype_audio_bg) {//音频
            // While the float is shown, audio posting is blocked. The message goes through
            // showIfTestUrl, and the dialog closes without opening the activity.
            if (MiniFloatManager.getInstance().isFloatShown()) {
                ToastUtils.getInstance().showIfTestUrl("请先离开房间，才能发布音频喔");
                dismiss();
                return;
            }

            ReleaseWarmWordActivity.start(getActivity(), true);
            MobclickAgent.onEvent(getActivity(), "V080_My_Release_Warmwords_click");

        } else if (id == R.id.release_warmwordtype_artical_bg) {//文字
            ReleaseWarmWordActivity.start(getActivity(), false);
            MobclickAgent.onEvent(getActivity(), "V080_My_Release_Warmwords_click");

        }

        // The close button, and both launching branches, end here.
        dismiss();
    }

}
