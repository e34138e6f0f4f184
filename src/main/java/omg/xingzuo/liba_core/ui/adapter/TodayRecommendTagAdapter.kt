/*
 * Renders each string of a recommendation's split content as a single-text tag view inside a flow
 * layout. It inflates through the owning list adapter's context and is rebuilt on every row bind.
 */
package omg.xingzuo.liba_core.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.core.action.view.FlowLayout
import com.velviria.core.action.view.TagAdapter

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.FriendWeatherInteractRecommend

class TodayRecommendTagAdapter(
    list: List<String>,
    private val adapter: TodayRecommendAdapter,
    private val holder: BaseViewHolder,
    private val recommend: FriendWeatherInteractRecommend
) : TagAdapter<String>(list) {
    /**
     * Runs once per tag position. It returns a new view each time and does not reuse earlier ones.
     */
    override fun getView(layout: FlowLayout?, position: Int, s: String?): View? {
       // Passing the flow layout as parent with attachToRoot false lets the tag's layout params be
       // applied while the flow layout adds the view itself.
       val view=LayoutInflater.from(adapter.context)
            .inflate(R.layout.constellaction_layout_tag_today_recommend,layout,false)
        view.findViewById<TextView>(R.id.vTvTag).text=s
        return view
    }
}
