/*
 * Shows the queue of users waiting to go on mic, with rank, avatar, name, companion badge, wealth
 * icons and an up-mic button. The role given to the constructor fixes canManage: only the current
 * host or a room manager see that button and can get its clicks. removeCurrentUser takes the
 * signed-in user's first entry out of the list.
 */
package com.velviria.feelsowarm.listen_component.adapter;


import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.ui.WealthLevelFrameLayout;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.List;

/**
 * 排麦列表适配器
 */
public class RowWheatAdapter extends BaseQuickAdapter<RowWheatModel.ListModel, BaseViewHolder> {
    private FriendsRoleEnum role;
    /**
     * True only for CURRENT_COMPERE and ROOM_MANAGER; fixed at construction.
     */
    private boolean canManage;
    private boolean showCoin;


    public RowWheatAdapter(FriendsRoleEnum role, boolean showCoin) {
        // The layout is chosen by the showCoin argument as passed in.
        super(showCoin ? R.layout.listen_live_item_row_wheat : R.layout.friends_item_row_wheat);
        this.role = role;
        this.showCoin = !showCoin;
        this.canManage = this.role == FriendsRoleEnum.CURRENT_COMPERE || this.role == FriendsRoleEnum.ROOM_MANAGER;
    }

    @Override
    protected void convert(BaseViewHolder holder, RowWheatModel.ListModel item) {
        // Ranks are 1-based from the layout position.
        holder.setText(R.id.friends_item_row_wheat_no, String.valueOf(holder.getLayoutPosition() + 1));
        ImageLoadUtils.loadUserCircle(holder.getView(R.id.friends_item_row_wheat_avatar), item.getAvatar());
        holder.setText(R.id.friends_item_row_wheat_name, item.getUserName());
        if (showCoin) {
            holder.setText(R.id.friends_item_row_wheat_coin, item.getCoin() + "N币");
        }
        holder.setVisible(R.id.friends_item_row_wheat_up_wheat, canManage);
        // The badge shows only when a label exists and its isAccompany value is exactly 1.
        boolean willCompany = item.getLabel() != null && item.getLabel().getIsAccompany() == 1;

        holder.setVisible(R.id.friends_item_row_wheat_is_company, willCompany);

        boolean hasWealth = (item.getLabel() != null && !item.getLabel().getWealthGrade().equals("1_0"));

        WealthLevelFrameLayout wealthLl = holder.getView(R.id.friends_item_row_wheat_wealth);

        // setGone with true shows the view and with false makes it GONE, so rows with no label or
        // with grade 1_0 show no wealth icons.
        holder.setGone(R.id.friends_item_row_wheat_wealth, hasWealth);
        if (hasWealth) {
            wealthLl.updateIcons(WealthLevelUtils.getWealthLevelIcon(item.getLabel().getWealthGrade(), true), WealthLevelUtils.getWealthLevelSubIcon(item.getLabel().getWealthGrade(), true), -1, -1);
        }

        if (canManage) {
            // Status 0 is the only state in which the button is left unselected and a click is
            // registered; any other status shows it selected and registers no click here.
            boolean equals = item.getStatus() == 0;
            holder.setText(R.id.friends_item_row_wheat_up_wheat, "上麦");
            holder.getView(R.id.friends_item_row_wheat_up_wheat).setSelected(!equals);
            if (equals) {
                holder.addOnClickListener(R.id.friends_item_row_wheat_up_wheat);
            }
        }
    }

    public boolean removeCurrentUser() {
        List<RowWheatModel.ListModel> datas = getData();
        try {
            // Looks up the signed-in user through the service router; any exception from the
            // lookup or the loop is printed and yields false.
            UserInfo user = ServiceRouter.getService(UserService.class).getUserInfo(mContext);
            if (user != null) {
                // The user's id is compared as a string with each entry's getWf_id; an id of 1001
                // matches the string 1001.
                String userWfId = String.valueOf(user.getWf_id());
                for (int i = 0; i < datas.size(); i++) {
                    if (userWfId.equals(datas.get(i).getWf_id())) {
                        // Only the first match is removed, and the method returns true at once.
                        remove(i);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
