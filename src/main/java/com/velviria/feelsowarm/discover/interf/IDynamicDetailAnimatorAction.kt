/*
 * Contract for a dynamic-detail animation host: it supplies its animator helper and a click
 * listener, and takes a Boolean callback for animation changes.
 */
package com.velviria.feelsowarm.discover.interf

import android.view.View
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.discover.util.DynamicDetailAnimatorHelper

interface IDynamicDetailAnimatorAction {
    fun getDynamicDetailAnimator(): DynamicDetailAnimatorHelper
    fun onClickListener(): View.OnClickListener
    fun callChangeAnimator(callback: BaseCallBack<Boolean>)
}
