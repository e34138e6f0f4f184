/*
 * Lists chat room members with a rank number, avatar, name, companion badge and wealth icons, and
 * reports taps on the up-wheat button to the host. Entries in each member's extension map override
 * the member's nick and avatar. Both addData and setNewData pass the data through
 * removeDuplicateMembers, so the list keeps at most one row per account, the first one seen.
 */
package com.velviria.feelsowarm.listen_component.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.ui.WealthLevelFrameLayout;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.listen_component.R;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oms.mmc.util.LogUtil;

public class OnlineListAdapter extends BaseQuickAdapter<ChatRoomMember, BaseViewHolder> {

    public OnlineListAdapter() {
        super(R.layout.friends_item_manager_pai_mai_online);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // Registered once per holder; the host's child click listener receives the position.
        holder.addOnClickListener(R.id.friends_item_row_wheat_up_wheat);
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatRoomMember item) {
        // Ranks are 1-based from the layout position; the third row shows 3.
        holder.setText(R.id.friends_item_row_wheat_no, String.valueOf(holder.getLayoutPosition() + 1));
        WealthLevelFrameLayout wealthLl = holder.getView(R.id.friends_item_row_wheat_wealth);
        // Hidden on every bind so a reused view cannot keep another member's icons; shown again
        // below only for a grade that is non-empty and not 1_0.
        wealthLl.setVisibility(View.GONE);
        Map<String, Object> extension = item.getExtension();
        String name = item.getNick();
        String avatar = item.getAvatar();
        boolean isAccompany = false;
        if (extension != null) {
            if (extension.containsKey("userName")) {
                name = extension.get("userName").toString();
            }
            if (extension.containsKey("avatar")) {
                avatar = extension.get("avatar").toString();
            }
            if (extension.containsKey("is_accompany")) {
                // Only the exact string 1 marks a companion; any other value, such as 0 or true,
                // hides the badge.
                isAccompany = "1".equals(extension.get("is_accompany").toString());
            }
            if (extension.containsKey("wealth_grade")) {
                String wealth = extension.get("wealth_grade").toString();
                if (!TextUtils.isEmpty(wealth)) {
                    // An empty grade or "1_0" leaves the wealth icons hidden.
                    if (!wealth.equals("1_0")) {
                        wealthLl.setVisibility(View.VISIBLE);
                        wealthLl.updateIcons(WealthLevelUtils.getWealthLevelIcon(wealth, true), WealthLevelUtils.getWealthLevelSubIcon(wealth, true), -1, -1);
                    }
                }
            }
        }
        ImageLoadUtils.loadUserCircle(holder.getView(R.id.friends_item_row_wheat_avatar), avatar);
        holder.setText(R.id.friends_item_row_wheat_name, name);
        holder.setVisible(R.id.friends_item_row_wheat_is_company, isAccompany);
    }

    @Override
    public void addData(@NonNull Collection<? extends ChatRoomMember> newData) {
        // New members are appended to the current backing list, and the whole list then goes back
        // through setNewData, so duplicates across old and new data are dropped and the whole list
        // is replaced, not just the inserted range.
        mData.addAll(newData);
        setNewData(mData);
    }

    @Override
    public void setNewData(@Nullable List<ChatRoomMember> newData) {
        // The deduplicated copy, not the caller's list, becomes the adapter's data.
        newData = removeDuplicateMembers(newData);
        super.setNewData(newData);
    }

    /**
     * Keeps the first member for each account in the original order; accounts a, b, a, c give a,
     * b, c. Accounts are compared through a HashSet of strings.
     */
    public static List<ChatRoomMember> removeDuplicateMembers(List<ChatRoomMember> orightList) {
        List<ChatRoomMember> listTemp = new ArrayList<>();
        int orightSize = orightList.size();
        Set<String> set = new HashSet<>();
        for (int i = 0; i < orightList.size(); i++) {
            ChatRoomMember imAttachBean = orightList.get(i);
            if (!set.contains(imAttachBean.getAccount())) {
                set.add(imAttachBean.getAccount());
                listTemp.add(imAttachBean);
            }
        }

        // Logs the sizes before and after under the tag test.
        LogUtil.log("test", "orightSize:" + orightSize + " listTemp:" + listTemp.size());
        return listTemp;

    }
}
