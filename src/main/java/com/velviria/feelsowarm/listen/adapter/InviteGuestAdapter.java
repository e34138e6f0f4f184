/*
 * Binds invitable users with avatar, name and signature, and lets the user toggle up to 8 of them
 * as guests. The selection lives in selectedBeans, which outlasts row recycling, and each toggle
 * tells the listener whether anything is selected.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.invite.InviteGuestModel;

import java.util.ArrayList;
import java.util.List;

public class InviteGuestAdapter extends BaseQuickAdapter<InviteGuestModel.ListBean, BaseViewHolder> {
    private IOnItemClickListener itemClickListener;
    /**
     * Checked rows, matched by the list's contains and remove on the bean itself; every bind sets
     * the row's check icon from this list.
     */
    private List<InviteGuestModel.ListBean> selectedBeans = new ArrayList<>();//选中的用户
    private List<String> checkedUserIds;
    private Context context;

    public void setListener(IOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, InviteGuestModel.ListBean item) {
        ImageView head = helper.getView(R.id.invite_guest_item_head);
        ImageView check = helper.getView(R.id.invite_guest_item_check);

        ImageLoadUtils.loadAvatar(head, item.getAvatar());
        helper.setText(R.id.invite_guest_item_username, item.getUser_name());
        helper.setText(R.id.invite_guest_item_user_desc, item.getSignature());

        // Preselected ids are merged into selectedBeans here. The block after this one then sets
        // the final check state from that list, because recycled views keep the previous row's
        // state.
        if (checkedUserIds != null && checkedUserIds.contains(item.getUser_id())) {
            check.setSelected(true);
            check.setImageResource(R.drawable.base_icon_checked);

            selectedBeans.add(item);
        } else {
            check.setSelected(false);
            check.setImageDrawable(null);
        }

        //点击状态保持
        if (selectedBeans.contains(item)) {
            check.setSelected(true);
            check.setImageResource(R.drawable.base_icon_checked);
        } else {
            check.setSelected(false);
            check.setImageDrawable(null);
        }

        helper.itemView.setOnClickListener((v) -> {
            // The limit only blocks adding: with 8 selected, tapping an unchecked row shows a
            // toast and changes nothing, while tapping a checked row still unchecks it.
            if (!check.isSelected() && selectedBeans.size() >= 8) {
                ToastUtils.getInstance().show(v.getContext(), "仅可选择互相关注的8位好友作为嘉宾哦");
                return;
            }

            check.setSelected(!check.isSelected());

            if (check.isSelected()) {
                check.setImageResource(R.drawable.base_icon_checked);

                selectedBeans.add(item);

            } else {
                check.setImageDrawable(null);

                selectedBeans.remove(item);
            }
            // The position argument is always 0; the last argument is true while at least one user
            // is selected.
            if (itemClickListener != null)
                itemClickListener.onItemClick(helper.itemView, 0, this, selectedBeans.size() > 0);

        });
    }

    protected InviteGuestAdapter() {
        super(0);
    }
}
