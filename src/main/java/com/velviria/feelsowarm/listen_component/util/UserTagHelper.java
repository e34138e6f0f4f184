/*
 * Static helpers for chat list items. getActionType maps an action map's actionType string to an
 * int code. bindUserTags reads role, wealth, guard and account data from an extra map and sets the
 * visibility and content of each tag view in a list item's BaseViewHolder. Every tag is set on
 * each call, so a recycled holder shows no stale tags from an earlier item.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.ui.WealthLevelFrameLayout;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.base.view.GuardianCorpsView;
import com.velviria.feelsowarm.base.view.PrettyAccountTagView;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;

import java.util.List;
import java.util.Map;

public class UserTagHelper {

    /**
     * Returns 2, 4 or 5 for the three known actionType strings, and -2 for a null map, a missing
     * key or any other value. For example, an actionType of "acc_game" gives 4.
     */
    public static int getActionType(Map<String, Object> action) {
        if (action == null) {
            return -2;
        }
        Object actionType = action.get("actionType");
        // Comparing with the literal first keeps a null or non-string value from throwing; it just
        // falls through to -2.
        if ("acc_red_picket".equals(actionType)) {
            return 2;
        } else if ("acc_game".equals(actionType)) {
            return 4;
        } else if ("acc_company_link".equals(actionType)) {
            return 5;
        }
        return -2;
    }

    /**
     * 设置用户的标签属性
     *
     * @param item    列表项的ViewHolder
     * @param extra   含标签数据的Map
     * @param role    角色字段选择：0 读取 userRole，1 读取 befriendUserType，-1 不显示
     */
    public static void bindUserTags(BaseViewHolder item, Map<String, Object> extra, int role) {
        ImageView roomTag = item.getView(R.id.custom_user_tag_view_room_manager);
        ImageView userTag = item.getView(R.id.accompany_item_live_chat_indicate);
        ImageView guestTag = item.getView(R.id.custom_user_tag_view_guest);
        ImageView bestieTag = item.getView(R.id.custom_user_tag_view_accompany);

        ImageView tgsTag = item.getView(R.id.custom_user_tag_view_gold_finger);
        ImageView xinTag = item.getView(R.id.custom_user_tag_view_new_user);
        WealthLevelFrameLayout layout1 = item.getView(R.id.custom_user_tag_view_wealth_value);
        GuardianCorpsView guardHeadTag = item.getView(R.id.custom_user_tag_view_guard_head);
        GuardianCorpsView guardTag = item.getView(R.id.custom_user_tag_view_guard);
        PrettyAccountTagView accountTagNumTag = item.getView(R.id.custom_user_tag_view_pretty_account);

        // Each flag starts as GONE, so a tag shows only when its role is listed. isBestieTagShow
        // is never set to VISIBLE here, so bestieTag is always hidden.
        int isRoomTagShow = View.GONE;
        int isBestieTagShow = View.GONE;
        int isTgsTagShow = View.GONE;
        int isGuestShow = View.GONE;
        int isXinTagShow = View.GONE;
        // extra is dereferenced here, so callers must pass a non-null map.
        String extendRoles = (String) extra.get("extend_roles");
        // extend_roles holds a JSON string array. For example, ["room_manager","new_user"] shows
        // the room-manager and new-user tags. When parsing yields null, all four role tags stay
        // hidden.
        List<String> extend_roles = GsonHolder.fromJson(extendRoles, List.class);
        if (extend_roles != null) {
            for (String role1 : extend_roles) {
                if ("room_manager".equals(role1)) {
                    isRoomTagShow = View.VISIBLE;
                } else if ("room_guest".equals(role1)) {
                    isGuestShow = View.VISIBLE;
                } else if ("magic_finger".equals(role1)) {
                    isTgsTagShow = View.VISIBLE;
                } else if (TextUtils.equals(role1, "new_user")) {
                    isXinTagShow = View.VISIBLE;
                }
            }
        }

        bestieTag.setVisibility(isBestieTagShow);
        tgsTag.setVisibility(isTgsTagShow);
        roomTag.setVisibility(isRoomTagShow);
        guestTag.setVisibility(isGuestShow);
        xinTag.setVisibility(isXinTagShow);
        if (isXinTagShow == View.VISIBLE) {
            // The new-user icon is loaded only when that tag is shown.
            ImageLoadUtils.load(xinTag, (Object) HttpApi.getBaseIconUrl());
        }

        // 财富等级
        String wealthLevel = (String) extra.get("wealth_grade");
        // A missing grade or the value "1_0" hides the wealth badge; any other value sets both the
        // main icon and the sub-icon from that grade.
        if (null != wealthLevel && !wealthLevel.equals("1_0")) {
            layout1.setVisibility(View.VISIBLE);
            layout1.updateIcons(WealthLevelUtils.getWealthLevelIcon(wealthLevel, true), WealthLevelUtils.getWealthLevelSubIcon(wealthLevel, true), -1, -1);
        } else {
            layout1.setVisibility(View.GONE);
        }

        // 守护纷子标签
        if (extra.containsKey("guard_self_grade")) {
            // The value is parsed through toString, so both numbers and numeric strings work. For
            // example, 3 shows the head tag at grade 3, while 0 or a negative value hides it. Text
            // that is not a plain integer, such as "3.0", makes Integer.valueOf throw
            // NumberFormatException.
            if (Integer.valueOf(extra.get("guard_self_grade").toString()) > 0) {// 为0表示还未守护
                guardHeadTag.setVisibility(View.VISIBLE);
                guardHeadTag.setGuardHead(Integer.valueOf(extra.get("guard_self_grade").toString()));
            } else {
                guardHeadTag.setVisibility(View.GONE);
            }
        } else {
            guardHeadTag.setVisibility(View.GONE);
        }

        // 守护标签
        if (extra.containsKey("guard_name") && extra.containsKey("guard_grade")) {
            // Only guard_name and guard_grade are checked for presence, but a positive grade also
            // reads guard_level, which must then be present.
            int guardGrade = Integer.valueOf(extra.get("guard_grade").toString());
            if (guardGrade > 0) {// 为0表示还未守护
                guardTag.setVisibility(View.VISIBLE);
                guardTag.setGuardWithLevel(guardGrade, Integer.valueOf(extra.get("guard_level").toString()), (String) extra.get("guard_name"));
            } else {
                guardTag.setVisibility(View.GONE);
            }
        } else {
            guardTag.setVisibility(View.GONE);
        }

        // 靓号标签
        if (extra.containsKey("wf_id")) {
            // A system sender (userId "-1") or a warning action hides the pretty-account tag;
            // otherwise the wf_id value is passed as text.
            boolean isSystem = extra.containsKey("userId") && TextUtils.equals("-1", String.valueOf(extra.get("userId")));
            boolean isWarning = extra.containsKey("actionType") && TextUtils.equals("warning", String.valueOf(extra.get("actionType")));
            if (isSystem || isWarning) {
                accountTagNumTag.setVisibility(View.GONE);
            } else {
                accountTagNumTag.setAccount(String.valueOf(extra.get("wf_id")));
            }
        } else {
            accountTagNumTag.setVisibility(View.GONE);
        }

        // 主持人标识
        if (extra != null && role != -1 &&
                (role != 0 || extra.containsKey("userRole")) &&
                (role != 1 || extra.containsKey("befriendUserType"))) {
            // This branch is reached when role is 0 and userRole exists, when role is 1 and
            // befriendUserType exists, or for any other role value except -1, which keeps type at
            // -1.
            userTag.setVisibility(View.VISIBLE);

            int type = -1;
            if (role == 0) {
                // The (int) cast needs a boxed Integer; a Double or String value would throw
                // ClassCastException.
                type = (int) extra.get("userRole");
            } else if (role == 1) {
                type = (int) extra.get("befriendUserType");
            }
            // The host icon shows for the current-compere role or type 1, and it replaces the
            // guest tag. Any other type hides userTag again.
            if (type == FriendsRoleEnum.CURRENT_COMPERE.getRole() || type == 1) {
                userTag.setImageResource(R.drawable.ic_chat_ratio_host);
                guestTag.setVisibility(View.GONE);
            } else {
                userTag.setVisibility(View.GONE);
            }

            // The whole extra map is stored as the view's tag even when the host icon ends up
            // hidden.
            userTag.setTag(extra);
        } else {
            userTag.setVisibility(View.GONE);
        }
    }
}
