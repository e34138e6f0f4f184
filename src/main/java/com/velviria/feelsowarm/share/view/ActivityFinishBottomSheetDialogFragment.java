/*
 * Bottom sheet base that finishes its host activity whenever the sheet is dismissed, so closing
 * the sheet also closes the screen.
 */
package com.velviria.feelsowarm.share.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialogFragment;

public class ActivityFinishBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }
}
