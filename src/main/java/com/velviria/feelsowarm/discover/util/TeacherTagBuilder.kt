/*
 * Builds the list of tags shown for a teacher: an optional company tag with a location icon, then
 * one tag per attribute of each classify entry, in that entry's colour. When that leaves exactly
 * one tag and the classify list is non-empty, the first entry's skill name is added as a second
 * tag. The 2 dp icon offset is computed once and kept in cachedSpacing for later calls.
 */
package com.velviria.feelsowarm.discover.util

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.view.MultiTagsView
import com.velviria.feelsowarm.dynamic.R

object TeacherTagBuilder {

    /**
     * -1 marks the offset as not yet computed.
     */
    private var cachedSpacing: Int = -1

    fun buildTags(
        teacherClassify: List<DynamicSquareModel.ListBean.UserInfoBean.DynamicCompanyInfoModel.TeacherClassifyBean>?,
        companyName: String?,
        isShowCompanyName: Boolean
    ): MutableList<MultiTagsView.Tag> {
        val multiTags = mutableListOf<MultiTagsView.Tag>()
        val application = BaseApplication.getApplication()
        val resources = application.resources
        
        // 公司名称标签
        if (!TextUtils.isEmpty(companyName)) {
            // 缓存间距值
            if (cachedSpacing == -1) {
                val resources = BaseApplication.getApplication().resources
                // Converts 2 dp to pixels for the current density, e.g. 2 × 3.0 = 6 px, truncated
                // by toInt.
                cachedSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, resources.displayMetrics).toInt()
            }
            // A company name is needed but not enough: with isShowCompanyName false no company tag
            // is added.
            if (isShowCompanyName) {
                val companyTag =
                    MultiTagsView.Tag(3, companyName, Color.parseColor("#6BDCC3"), 1, resources.getDrawable(R.drawable.ic_location_white))
                companyTag.setIconOffset(cachedSpacing)
                multiTags.add(companyTag)
            }
        }

        // 如果没有老师分类，直接返回
        if (teacherClassify == null) {
            // With a null classify list the result holds only the company tag, or nothing.
            return multiTags
        }

        // 添加老师属性标签
        for (i in teacherClassify.indices) {
            val dynamicCompanyInfoModel = teacherClassify[i]
            if (dynamicCompanyInfoModel.attribute != null) {
                for (index in 0 until dynamicCompanyInfoModel.attribute.size) {
                    val multiTag = MultiTagsView.Tag(
                        3,
                        dynamicCompanyInfoModel.attribute[index].attribute_name,
                        dynamicCompanyInfoModel.getColorInt(),
                        1
                    )
                    multiTags.add(multiTag)
                }
            }
        }

        // 只有一个标签且有老师分类时，补充第一个分类的技能名称标签
        if (multiTags.size == 1 && teacherClassify.isNotEmpty()) {
            multiTags.add(
                MultiTagsView.Tag(
                    3,
                    teacherClassify[0].skill_name,
                    teacherClassify[0].getColorInt(),
                    1
                )
            )
        }

        return multiTags
    }
}
