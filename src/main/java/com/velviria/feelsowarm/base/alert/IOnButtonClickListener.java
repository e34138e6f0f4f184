/*
 * Callback for dialog buttons, reporting the clicked view and whether it confirms.
 */
package com.velviria.feelsowarm.base.alert;

import android.view.View;

public interface IOnButtonClickListener {
    void onButtonClick(View buttonView, boolean confirm);
}
