/*
 * Shows the detail of one dynamic by choosing a fragment from the dynamic type passed in the
 * intent and placing it in the activity's root layout. The intent extras are handed to the
 * fragment unchanged, so the fragment reads the same keys the activity received. On back, the
 * shared comment scroll queue is reset before the normal back handling runs.
 */
package com.velviria.feelsowarm.discover.activity

import android.support.v4.app.Fragment
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.util.StatusBarUtil
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.fragment.DynamicDetailAudioFragment
import com.velviria.feelsowarm.discover.fragment.DynamicDetailTextFragment
import com.velviria.feelsowarm.discover.ui.ScrollCommentQueue

/**
 * 动态详情
 */
class DynamicDetailActivity : BaseWarmFeelingActivity() {

    /**
     * 动态类型
     */
    lateinit var type: DynamicTypeEnum

    override fun getLayoutId() = R.layout.discover_dynamic_activity_dynamic_detail

    override fun initData() {
        StatusBarUtil.initStatusBar(this)
        intent?.let { intent ->
            //动态类型
            type = intent.getSerializableExtra("data1") as DynamicTypeEnum
            //根据type加载fragment
            val classString = when (type) {
                DynamicTypeEnum.TEXT -> DynamicDetailTextFragment::class.java.name
                DynamicTypeEnum.AUDIO -> DynamicDetailAudioFragment::class.java.name
                else -> {
                    DynamicDetailAudioFragment::class.java.name
                }
            }
            // Passing intent.extras lets the fragment read "data1" and any other keys itself.
            val fragment = Fragment.instantiate(this, classString, intent.extras)
            replaceFragment(R.id.dynamic_root_layout, fragment)
        }
    }

    override fun initViews() {
    }

    override fun onBackPressed() {
        // The singleton queue keeps its state across screens, so it is reset before the activity
        // finishes.
        ScrollCommentQueue.getInstance().reset()
        super.onBackPressed()
    }

    override fun isActionBarEnabled()=false
}
