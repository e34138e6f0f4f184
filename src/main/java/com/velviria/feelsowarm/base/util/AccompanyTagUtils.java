/*
 * Builds the ordered tag list shown for a companion. It adds an optional birthday tag, coloured
 * and iconed by gender, then an optional location tag, then one tag per attribute of each classify
 * entry. When only one tag would otherwise appear, it adds a skill-name tag. Icons come from the
 * application's resources, so the application must be initialised before the first call.
 */
package com.velviria.feelsowarm.base.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import com.velviria.feelsowarm.base.bean.AccompanyInfoModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

public class AccompanyTagUtils {

	/**
	 * Icon offset for the location tag in pixels. -1 marks it as not yet computed; it is set once,
	 * from 2dp, on first use and reused afterwards.
	 */
	private static int tagSpacing = -1;

	/**
	 * 构建陪玩的标签
	 */
	public static List<MultiTagsView.Tag> buildTags(String birthday, int gender, List<AccompanyInfoModel.TeacherClassifyBean> teacherClassify, String location) {
		List<MultiTagsView.Tag> tagList = new ArrayList<>();
		Resources resources = BaseApplication.getApplication().getResources();

		// Any gender other than -2 adds the birthday tag: 1 gets the blue male style, and every
		// other value gets the pink female style.
		if (gender != -2) {
			String birthdayString = String.format("%s后", birthday);
			if (gender == 1) {
				tagList.add(new MultiTagsView.Tag(1, birthdayString, Color.parseColor("#77B0F3"), 0, resources.getDrawable(R.drawable.base_user_male)));
			} else {
				tagList.add(new MultiTagsView.Tag(1, birthdayString, Color.parseColor("#F19F9F"), 0, resources.getDrawable(R.drawable.base_user_female)));
			}
		}

		if (!TextUtils.isEmpty(location)) {
			if (tagSpacing == -1) {
				tagSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, BaseApplication.getApplication().getResources().getDisplayMetrics());
			}
			MultiTagsView.Tag tag = new MultiTagsView.Tag(3, location, Color.parseColor("#6BDCC3"), 1, resources.getDrawable(R.drawable.ic_location_white));
			tag.setIconOffset(tagSpacing);
			tagList.add(tag);
		}
		// A null classify list stops here, so only the birthday and location tags are returned.
		if (teacherClassify == null) {
			return tagList;
		}


		for (AccompanyInfoModel.TeacherClassifyBean classifyBean : teacherClassify) {
			if (classifyBean.getAttribute() != null) {
				for (int j = 0; j < classifyBean.getAttribute().size(); j++) {
					tagList.add(new MultiTagsView.Tag(3, classifyBean.getAttribute().get(j).getAttribute_name(), classifyBean.getColorInt(), 1));
				}
			}

		}
		// Example: a birthday tag alone with no attributes leaves the size at 1, so the first
		// entry's skill name is added. A location tag alone triggers this the same way.
		if (tagList.size() == 1 && teacherClassify.size() > 0) {
			AccompanyInfoModel.TeacherClassifyBean classifyBean = teacherClassify.get(0);
			tagList.add(new MultiTagsView.Tag(3, classifyBean.getSkill_name(), classifyBean.getColorInt(), 1));
		}
		return tagList;
	}


}
