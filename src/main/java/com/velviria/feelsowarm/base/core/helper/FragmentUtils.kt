/*
 * Reports whether a fragment, found in an activity's support fragment manager under the class's
 * simple name as its tag, exists and is not hidden.
 */
package com.velviria.feelsowarm.base.core.helper

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

object FragmentUtils {

    /**
     * 通过tag（类的简单名）查找fragment，判断其是否存在且未隐藏
     */
    fun isFragmentShowing(activity: FragmentActivity?, clazz: Class<*>?): Boolean {
        if (activity != null) {
            val fragmentManager = activity.supportFragmentManager
            // 查找Fragment
            var fragment: Fragment? = null
            if (fragmentManager != null) {
                // A null clazz passes a null tag. A fragment added under any other tag is not
                // found, which yields false.
                fragment = fragmentManager.findFragmentByTag(clazz?.simpleName)
            }

            return fragment != null && !fragment.isHidden
        }

        return false
    }

}
