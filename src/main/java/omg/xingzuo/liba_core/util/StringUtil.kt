/*
 * Joins and splits delimited strings and colors one substring of a TextView and makes it
 * clickable. highlightText wraps the text in a SpannableString carrying a private ClickableSpan,
 * which paints the color on each draw and on click calls the tracker and then the optional
 * listener; LinkMovementMethod is set so the span receives touches.
 */
package omg.xingzuo.liba_core.util

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import omg.xingzuo.liba_core.R

object StringUtil {

    /**
     * 将一个列表里面的字符串拼接成一个字符串
     */
    fun join(list: MutableList<String>, jointFormat: String): String {
        val buffer = StringBuffer()
        list.forEachIndexed { index, s ->
            buffer.append(s);
            // The separator follows every element except the last and empty ones, e.g.
            // ["a","","b"] with "," gives "a,b", but ["a","b",""] gives "a,b,".
            if (index != (list.size - 1) && !s.isEmpty()) {
                buffer.append(jointFormat);
            }
        }
        return buffer.toString()
    }

    /**
     * 字符串拆分成列表
     */
    fun split(s: String?, jointFormat: String):MutableList<String>{
        var list = mutableListOf<String>()
        try {
            // Null or empty input yields an empty list, not a list holding one empty string.
            if (s != null && !s.isEmpty()) {
                list.addAll(s.split(jointFormat))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return list
    }

    /**
     * 设置部分字符串高亮显示，部分高亮，部分正常, 带点击事件，点击高亮的字符串
     * @param tv 文本显示控件
     * @param allTextStr 全部的文字内容
     * @param colorTextStr 需要设置为高亮部分的文字
     * @param color 要设置成的高亮颜色
     */
    fun highlightText(
        tv: TextView,
        allTextStr: String,
        colorTextStr: String,
        color: Int,
        listener: SingleClickListener? = null
    ) {
        // Rejects an absent substring, which would give indexOf -1 and an invalid span start; only
        // the first occurrence is highlighted.
        if (!allTextStr.contains(colorTextStr)) {
            throw RuntimeException("${allTextStr}  不包含  ${colorTextStr}  文字")
        }
        val indexStart = allTextStr.indexOf(colorTextStr)
        val indexEnd = indexStart + colorTextStr.length
        val spannableStr = SpannableString(allTextStr)
        spannableStr.setSpan(
            HighlightClickSpan(color, listener),
            indexStart,
            indexEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //设置点击后的颜色为透明，否则会一直出现高亮颜色
        tv.highlightColor = ResourceUtil.getColor(R.color.oms_mmc_transparent)
        tv.text = spannableStr
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    private class HighlightClickSpan(
        val colorRes: Int,
        val listener: SingleClickListener?
    ) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // colorRes is a color resource id resolved here, not a color value.
            ds.color = ResourceUtil.getColor(colorRes)
            ds.isUnderlineText = false
        }

        @AutoDataInstrumented
        override fun onClick(widget: View) {
            AutoDataTracker.trackViewOnClick(widget)
            listener?.onClick(widget)
        }
    }

}
