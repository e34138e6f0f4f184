/*
 * Hosts the image detail fragment for a dynamic, passing it all the intent extras, in the same
 * layout the text and audio detail screen uses.
 */
package com.velviria.feelsowarm.discover.activity

import android.support.v4.app.Fragment
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.util.StatusBarUtil
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.fragment.DynamicDetailImageFragment

/**
 * 动态详情图片
 */
class DynamicDetailImageActivity : BaseWarmFeelingActivity(){

    override fun getLayoutId() = R.layout.discover_dynamic_activity_dynamic_detail

    override fun initData() {
        StatusBarUtil.initStatusBar(this)
        intent?.let { intent ->
            val classString = DynamicDetailImageFragment::class.java.name
            // The fragment is built only when the activity has an intent.
            val fragment = Fragment.instantiate(this, classString, intent.extras)

            replaceFragment(R.id.dynamic_root_layout, fragment)
        }
    }

    override fun initViews() {
    }

    override fun isActionBarEnabled()=false

}
