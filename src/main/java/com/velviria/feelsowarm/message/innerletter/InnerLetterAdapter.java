/*
 * Binds each recent contact to a conversation row and gives some rows a separate pinned view type.
 * convert reads the display name and avatar from the contact's extension map and formats the time.
 * It sends the unread count either to a text counter or to a badge, depending on the avatar's type
 * and the name. Row taps go to the listener given at construction, along with the row's layout
 * position at the moment of the tap.
 */
package com.velviria.feelsowarm.message.innerletter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.BadgeView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

/**
 * 私信adapter
 */
public class InnerLetterAdapter extends BaseQuickAdapter<RecentContact, BaseViewHolder> {
    private IOnItemClickListener itemClickListener;
    private int accompanyMode = 1;
    /**
     * Added to the base view type so that pinned rows get a type number of their own; with a base
     * type of 0, a pinned row reports 1000.
     */
    private static final int TYPE_PINNED = 1000;

    public InnerLetterAdapter(IOnItemClickListener itemClickListener) {
        super(R.layout.message_private_letter_list_item_layout);
        this.itemClickListener = itemClickListener;
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(BaseApplication.getApplication());
        // Computed once, from the user info available at construction: 3 only when the user info
        // and its label both exist and the label's accompany flag equals 1; otherwise 1, including
        // when no user info comes back.
        accompanyMode = (userInfo != null && userInfo.getLabel() != null && userInfo.getLabel().getIsAccompany() == 1) ? 3 : 1;
    }

    @Override
    protected void convert(BaseViewHolder holder, RecentContact item) {
        if (item == null) {
            return;
        }
        // A contact without an extension map is left unbound, so a recycled row keeps whatever the
        // previous contact put into it.
        Map<String, Object> ext = item.getExtension();
        if (ext == null) {
            return;
        }
        // The "name" entry must be a CharSequence or absent; the cast throws for any other type.
        holder.setText(R.id.message_private_letter_item_user_nickname, (CharSequence) ext.get("name"));
        holder.setText(R.id.message_private_letter_item_letter, item.getContent());
        holder.setText(R.id.message_private_letter_item_time, DateUtils.formatDateTime(item.getTime(), "yyyy-MM-dd HH:mm"));
        Object avatar = ext.get("avatar");
        Object name = ext.get("name");

        // An Integer avatar goes through the plain loader and may show the text counter; any other
        // avatar, null included, is loaded as a circle and the counter is hidden. For example, an
        // Integer avatar with 3 unread and an ordinary name shows the counter "3".
        if (avatar instanceof Integer) {
            ImageLoadUtils.load(holder.getView(R.id.message_private_letter_item_user_iv),
                    avatar);
            if (item.getUnreadCount() > 0 && !TextUtils.equals((CharSequence) name, "陪伴订单")) {
                holder.setVisible(R.id.message_private_letter_unread_num, true);
                holder.setText(R.id.message_private_letter_unread_num, String.valueOf(item.getUnreadCount()));
            } else {
                holder.setVisible(R.id.message_private_letter_unread_num, false);
            }
        } else {
            ImageLoadUtils.loadUserCircle(holder.getView(R.id.message_private_letter_item_user_iv),
                    avatar);
            holder.setVisible(R.id.message_private_letter_unread_num, false);
        }
        // The listener is set again on every bind because rows are recycled. The lambda captures
        // the holder, so the position is read when the tap happens.
        holder.itemView.setOnClickListener(view -> onContactClick(holder, item, view));
        int unReadCount = item.getUnreadCount();
        // The badge shows when there are unread messages and the avatar is not an Integer, or when
        // the name is "陪伴订单". For example, a non-Integer avatar with 5 unread shows a badge of 5,
        // and "陪伴订单" with 2 unread shows a badge of 2 while the counter stays hidden.
        BadgeView badgeView = holder.getView(R.id.message_private_letter_item_red_point);
        // 没有取到avatar，显示badgeView,
        if (unReadCount > 0 && !(avatar instanceof Integer)
                || (unReadCount > 0 && TextUtils.equals((CharSequence) name, "陪伴订单"))) {
            badgeView.setBadgeCount(unReadCount);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }


    /**
     * Reports the layout position at click time rather than the position at bind time; with no
     * listener, the tap is ignored.
     */
    private void onContactClick(BaseViewHolder helper, RecentContact item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, helper.getLayoutPosition(), this, item);
        }
    }

    /**
     * Position 0 and rows whose sender id is one of the listed accounts get the base type plus
     * TYPE_PINNED; every other row keeps the base type. For example, a row at position 3 from
     * "accompany_order" reports base + 1000.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return super.getItemViewType(position) + TYPE_PINNED;
        } else {
            String accountId = mData.get(position).getFromAccount();
            // 系统类账号置顶
            if (accountId.equals("10000000")
                    || accountId.equals("20000000")
                    || accountId.equals("30000000")
                    || accountId.equals("40000000")
                    || accountId.equals("accompany_order")) {
                return super.getItemViewType(position) + TYPE_PINNED;

            } else {
                return super.getItemViewType(position);
            }
        }
    }
}
