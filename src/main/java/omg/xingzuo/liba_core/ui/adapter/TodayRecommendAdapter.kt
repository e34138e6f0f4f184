/*
 * Binds each recommendation to a list row by showing its item as the title and turning its content
 * into tags. On every bind, a fresh tag adapter is built from the split content and set on the
 * row's flow layout. The tag adapter inflates its views through this adapter's context.
 */
package omg.xingzuo.liba_core.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.core.action.view.TagFlowLayout

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.FriendWeatherInteractRecommend
import omg.xingzuo.liba_core.util.StringUtil

class TodayRecommendAdapter(list:MutableList<FriendWeatherInteractRecommend>):BaseQuickAdapter<FriendWeatherInteractRecommend,BaseViewHolder>(R.layout.constellation_adapter_today_recommend,list) {
    // Lets the tag adapter inflate its views with this adapter's context
    internal val context: Context
        get() = mContext

    /**
     * A null recommendation leaves the recycled row as it was bound before. Nothing is cleared.
     */
    override fun convert(holder: BaseViewHolder?, recommend: FriendWeatherInteractRecommend?) {
        if (recommend==null)
            return
        holder?.setText(R.id.vTvTitle,recommend.item)
        val tagFlowLayout:TagFlowLayout?=holder?.getView(R.id.vTagFlowLayout)
        // With a safe-call assignment, the right side runs only when the flow layout was found. So
        // holder!! is only reached after holder proved non-null.
        tagFlowLayout?.adapter=TodayRecommendTagAdapter(StringUtil.split(recommend.content,""),this,holder!!,recommend)
    }
}
