/*
 * Builds MultiTagsView tag lists for teacher cards. Each list can hold an age/gender tag, a
 * location tag with a lazily computed 2dp icon offset, and skill-attribute tags chosen by skillId.
 * The first overload delegates to the second with the teacher's age, gender and city. The white
 * overload changes the location and skill rules, the noLine overload omits the gender tag, and
 * buildGenderTags returns only the gender tag.
 */
package com.velviria.feelsowarm.accompany.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.listen_component.bean.TeacherClassifyModel;
import com.velviria.feelsowarm.listen_component.bean.TeacherInfoModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagBuilder {

    private static String[] AVATAR_URLS = {
        "http://img0.imgtn.bdimg.com/it/u=3180142856,3436962416&fm=26&gp=0.jpg",
        "http://img2.imgtn.bdimg.com/it/u=114139281,1353799337&fm=26&gp=0.jpg",
        "http://img1.imgtn.bdimg.com/it/u=1892702380,2959891729&fm=26&gp=0.jpg",
        "http://img1.imgtn.bdimg.com/it/u=242171602,3484064775&fm=26&gp=0.jpg",
        "http://img4.imgtn.bdimg.com/it/u=3429051529,1310474419&fm=26&gp=0.jpg",
        "http://img0.imgtn.bdimg.com/it/u=1603777990,1186618508&fm=26&gp=0.jpg",
        "http://img3.imgtn.bdimg.com/it/u=360071471,385830226&fm=26&gp=0.jpg",
        "http://img5.imgtn.bdimg.com/it/u=345567952,1813411921&fm=26&gp=0.jpg",
        "http://img5.imgtn.bdimg.com/it/u=3249439566,4108312275&fm=26&gp=0.jpg",
        "http://img5.imgtn.bdimg.com/it/u=3354637194,3233572101&fm=26&gp=0.jpg"
    };

    /**
     * Stays -1 until the first location tag is built, then holds 2dp in pixels for every overload.
     * For example, density 3.0 gives 6 and density 1.5 gives 3.
     */
    private static int cachedPaddingPx = -1;

    /**
     * tag 构建（性别 + 地点 + 擅长领域）
     */
    public static List<MultiTagsView.Tag> buildTags(TeacherInfoModel teacherInfo,
                                                     List<TeacherClassifyModel> xcRelationList,
                                                     int skillId, int color) {
        // The teacher's city fills the province slot.
        return buildTags(teacherInfo.getAge(), teacherInfo.getGender(), xcRelationList,
                skillId, teacherInfo.getCity());
    }

    public static List<MultiTagsView.Tag> buildTags(String age, int gender,
                                                     List<TeacherClassifyModel> xcRelationList,
                                                     int skillId, String province) {
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        Resources res = BaseApplication.getApplication().getResources();

        // Gender -2 suppresses the tag. Gender 1 gets the blue male style, and any other value the
        // pink female style. The text is the age followed by 后, for example "90" becomes "90后".
        if (gender != -2) {
            String ageStr = String.format("%s后", age);
            if (gender == 1) {
                tags.add(new MultiTagsView.Tag(1, ageStr,
                        Color.parseColor("#77B0F3"), 0, res.getDrawable(R.drawable.base_user_male)));
            } else {
                tags.add(new MultiTagsView.Tag(1, ageStr,
                        Color.parseColor("#F19F9F"), 0, res.getDrawable(R.drawable.base_user_female)));
            }
        }

        if (!TextUtils.isEmpty(province)) {
            // Computed once from application display metrics and reused afterwards.
            if (cachedPaddingPx == -1) {
                cachedPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        BaseApplication.getApplication().getResources().getDisplayMetrics());
            }
            MultiTagsView.Tag locTag = new MultiTagsView.Tag(3, province,
                    Color.parseColor("#6BDCC3"), 0, res.getDrawable(R.drawable.ic_location));
            locTag.setIconOffset(cachedPaddingPx);
            tags.add(locTag);
        }

        // skillId 0 adds only the first model's attribute_name and stops. -2 adds every attribute
        // name of every model. Any other value adds the attribute_name of each model whose
        // skill_id matches.
        boolean allSkills = (skillId == 0);
        // A null list returns the gender and location tags built so far.
        if (xcRelationList == null) return tags;

        for (TeacherClassifyModel model : xcRelationList) {
            if (allSkills) {
                tags.add(new MultiTagsView.Tag(3, model.getAttribute_name(), model.getColorInt()));
                break;
            }
            if (skillId == -2) {
                if (model.getAttribute() != null) {
                    for (int i = 0; i < model.getAttribute().size(); i++) {
                        tags.add(new MultiTagsView.Tag(3,
                                model.getAttribute().get(i).getAttribute_name(), model.getColorInt()));
                    }
                }
            } else {
                if (skillId == model.getSkill_id()) {
                    tags.add(new MultiTagsView.Tag(3, model.getAttribute_name(), model.getColorInt()));
                }
            }
        }
        // With skillId 0 and a non-empty list, the loop adds exactly one tag, so size 1 means
        // neither a gender nor a location tag was added. For example, gender -2, an empty province
        // and one model give one attribute tag, and then skill_name is appended.
        if (allSkills && tags.size() == 1 && xcRelationList.size() > 0) {
            TeacherClassifyModel first = xcRelationList.get(0);
            tags.add(new MultiTagsView.Tag(3, first.getSkill_name(), first.getColorInt()));
        }
        return tags;
    }

    /**
     * 白色风格 tag 构建
     */
    public static List<MultiTagsView.Tag> buildTags(String age, int gender,
                                                     List<TeacherClassifyModel> xcRelationList,
                                                     int skillId, String province, boolean isWhite) {
        // The gender tag matches the default style. Only the location and skill rules differ
        // below.
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        Resources res = BaseApplication.getApplication().getResources();

        if (gender != -2) {
            String ageStr = String.format("%s后", age);
            if (gender == 1) {
                tags.add(new MultiTagsView.Tag(1, ageStr,
                        Color.parseColor("#77B0F3"), 0, res.getDrawable(R.drawable.base_user_male)));
            } else {
                tags.add(new MultiTagsView.Tag(1, ageStr,
                        Color.parseColor("#F19F9F"), 0, res.getDrawable(R.drawable.base_user_female)));
            }
        }

        if (!TextUtils.isEmpty(province)) {
            if (cachedPaddingPx == -1) {
                cachedPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        BaseApplication.getApplication().getResources().getDisplayMetrics());
            }
            // The location tag is only added in the white style, with style flag 1 and the white
            // icon. When isWhite is false, no location tag is added even though the offset is
            // computed.
            if (isWhite) {
                MultiTagsView.Tag locTag = new MultiTagsView.Tag(3, province,
                        Color.parseColor("#6BDCC3"), 1,
                        res.getDrawable(R.drawable.ic_location_white));
                locTag.setIconOffset(cachedPaddingPx);
                tags.add(locTag);
            }
        }

        boolean allSkills = (skillId == 0);
        if (xcRelationList == null) return tags;

        // skillId is not used to filter here; every model's attribute_name is added with style
        // flag 1.
        for (TeacherClassifyModel model : xcRelationList) {
            tags.add(new MultiTagsView.Tag(3, model.getAttribute_name(),
                    model.getColorInt(), 1));
        }
        // Since each model adds one tag, size 1 here means exactly one model and no gender or
        // location tag. In that case its skill_name is also added when skillId is 0.
        if (allSkills && tags.size() == 1 && xcRelationList.size() > 0) {
            TeacherClassifyModel first = xcRelationList.get(0);
            tags.add(new MultiTagsView.Tag(3, first.getSkill_name(),
                    first.getColorInt(), 1));
        }
        return tags;
    }

    /**
     * 地点 + 擅长领域 tag 构建（第一个参数未使用）
     */
    public static List<MultiTagsView.Tag> buildTags(int noLine, List<TeacherClassifyModel> xcRelationList,
                                                     int skillId, String province) {
        // Same steps as the second overload without the gender tag.
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        Resources res = BaseApplication.getApplication().getResources();

        if (!TextUtils.isEmpty(province)) {
            if (cachedPaddingPx == -1) {
                cachedPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        BaseApplication.getApplication().getResources().getDisplayMetrics());
            }
            MultiTagsView.Tag locTag = new MultiTagsView.Tag(3, province,
                    Color.parseColor("#6BDCC3"), 0, res.getDrawable(R.drawable.ic_location));
            locTag.setIconOffset(cachedPaddingPx);
            tags.add(locTag);
        }

        boolean allSkills = (skillId == 0);
        if (xcRelationList == null) return tags;

        for (TeacherClassifyModel model : xcRelationList) {
            if (allSkills) {
                tags.add(new MultiTagsView.Tag(3, model.getAttribute_name(), model.getColorInt()));
                break;
            }
            if (skillId == -2) {
                if (model.getAttribute() != null) {
                    for (int i = 0; i < model.getAttribute().size(); i++) {
                        tags.add(new MultiTagsView.Tag(3,
                                model.getAttribute().get(i).getAttribute_name(), model.getColorInt()));
                    }
                }
            } else {
                if (skillId == model.getSkill_id()) {
                    tags.add(new MultiTagsView.Tag(3, model.getAttribute_name(), model.getColorInt()));
                }
            }
        }
        // With skillId 0 and a non-empty list, size 1 here means the province was empty.
        if (allSkills && tags.size() == 1 && xcRelationList.size() > 0) {
            TeacherClassifyModel first = xcRelationList.get(0);
            tags.add(new MultiTagsView.Tag(3, first.getSkill_name(), first.getColorInt()));
        }
        return tags;
    }

    /**
     * 仅性别 tag
     */
    public static List<MultiTagsView.Tag> buildGenderTags(String age, int gender) {
        // Follows the same gender rule as buildTags. Gender -2 returns an empty list.
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        Resources res = BaseApplication.getApplication().getResources();

        if (gender != -2) {
            String ageStr = String.format("%s后", age);
            if (gender == 1) {
                tags.add(new MultiTagsView.Tag(1, ageStr,
                        Color.parseColor("#77B0F3"), 0, res.getDrawable(R.drawable.base_user_male)));
            } else {
                tags.add(new MultiTagsView.Tag(1, ageStr,
                        Color.parseColor("#F19F9F"), 0, res.getDrawable(R.drawable.base_user_female)));
            }
        }
        return tags;
    }

    public static boolean isCollectionEmpty(Collection collection) {
        // A null collection counts as empty.
        return collection == null || collection.isEmpty();
    }
}
