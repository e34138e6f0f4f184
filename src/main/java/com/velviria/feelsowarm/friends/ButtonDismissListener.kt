/*
 * Dismisses the given TipDialog whenever either of its buttons is clicked, ignoring which one;
 * with a null dialog clicks do nothing.
 */
package com.velviria.feelsowarm.friends

import android.view.View
import com.velviria.feelsowarm.base.alert.IOnButtonClickListener
import com.velviria.feelsowarm.base.alert.TipDialog

private class ButtonDismissListener(private val dialog: TipDialog?) : IOnButtonClickListener {
    override fun onButtonClick(view: View?, isLeft: Boolean) {
        dialog?.dismiss()
    }
}
