/*
 * Resolves strings, string arrays, colors and format strings through the application object from
 * BaseApplication.getApplication(), so callers need no Context of their own.
 */
package omg.xingzuo.liba_core.util

import android.os.Build
import com.velviria.feelsowarm.base.core.BaseApplication

object ResourceUtil {

    fun getString(resId: Int): String {
        return BaseApplication.getApplication().resources.getString(resId)
    }

    fun getStringArray(resId: Int): Array<String> {
        return BaseApplication.getApplication().resources.getStringArray(resId)
    }

    fun getColor(resColorId: Int): Int {
        // From API 23 the themed overload is used so theme-dependent color resources resolve.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BaseApplication.getApplication().resources.getColor(resColorId, BaseApplication.getApplication().theme)
        } else {
            BaseApplication.getApplication().resources.getColor(resColorId)
        }
    }

    /**
     * 获取一个格式化之后的字符串
     */
    fun getFormattedString(formatId: Int, args: Any?): String {
        // args fills one format argument only.
        return BaseApplication.getApplication().getString(formatId, args)
    }
}
