/*
 * Gives FlowLayout one TextView per DynamicTagModel.DynamicTag, showing the tag name between '#'
 * marks. Each getView call inflates a new view; none is reused.
 */
package com.velviria.feelsowarm.discover.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velviria.core.action.view.FlowLayout
import com.velviria.core.action.view.TagAdapter
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.model.DynamicTagModel

/**
 * 动态话题标签适配器
 */
class DynamicTagAdapter : TagAdapter<DynamicTagModel.DynamicTag> {

    /**
     * The list may be null and is handed straight to TagAdapter.
     */
    constructor(mKeyWordList: MutableList<DynamicTagModel.DynamicTag>?) : super(mKeyWordList)

    override fun getView(parent: FlowLayout, position: Int, t: DynamicTagModel.DynamicTag): View {
        return createTagView(parent, t)
    }

    private fun createTagView(parent: ViewGroup, tag: DynamicTagModel.DynamicTag): View {
        // With attachToRoot false, the inflated root is returned unattached, and parent supplies
        // only the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dynamic_tag_adapter_item, parent, false)
        // The layout's root must be a TextView, or this cast throws.
        val textView = view as TextView
        // Example: tag_name "music" is shown as "#music#".
        textView.text = "#${tag.tag_name}#"
        return textView
    }
}
