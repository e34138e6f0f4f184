/*
 * Renders one row of a reward ranking: name, avatar, coin amount formatted with a default
 * DecimalFormat, and a rank cell. The rank cell shows a medal for the top three and a number
 * otherwise. bindRewardRow takes the views directly, so it can render views outside this adapter's
 * rows; convert only looks up the row views and passes them to it.
 */
package com.velviria.feelsowarm.friends.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.model.RewardListModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class RewardListAdapter extends BaseQuickAdapter<RewardListModel, BaseViewHolder> {
    /**
     * When null, no row gets the own-rank color.
     */
    private UserInfo userInfo;
    private int highlightColor = 0xFFFE4278;
    private int normalColor = Color.DKGRAY;
    private int selfRankColor = 0xFFFE4278;
    /**
     * Uses the default locale's pattern, so 1234567 shows grouped, for example as 1,234,567 in an
     * English locale.
     */
    private DecimalFormat coinFormat = new DecimalFormat();

    protected RewardListAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, RewardListModel item) {
        TextView tvNo = helper.getView(R.id.friends_item_reward_list_no);
        TextView tvName = helper.getView(R.id.friends_item_reward_list_name);
        TextView tvCoinText = helper.getView(R.id.friends_item_reward_list_coin_text);
        ImageView ivAvatar = helper.getView(R.id.friends_item_reward_list_avatar);

        bindRewardRow(item, tvNo, tvName, tvCoinText, ivAvatar);
    }

    public void bindRewardRow(RewardListModel item, TextView tvNo, TextView tvName, TextView tvCoinText, ImageView ivAvatar) {
        tvName.setText(item.getName());
        tvCoinText.setText(coinFormat.format(new BigDecimal(item.getCoin())));
        // Only amounts strictly above 1,000,000 are highlighted; exactly 1,000,000 uses the normal
        // color.
        tvCoinText.setTextColor(item.getCoin() > 1000000 ? highlightColor : normalColor);

        ImageLoadUtils.loadUserCircle(ivAvatar, item.getAvatar());

        String text = "";
        // Ranks 1 to 3 show a medal background with no text. Every other rank, including 0 or
        // negative, shows its number, in selfRankColor on the user's own row.
        switch (item.getNo()) {
            case 1:
                text = "";
                tvNo.setBackgroundResource(R.drawable.base_gold_medal);
                break;
            case 2:
                text = "";
                tvNo.setBackgroundResource(R.drawable.base_silver_medal);
                break;
            case 3:
                text = "";
                tvNo.setBackgroundResource(R.drawable.base_bronze_medal);
                break;
            default:
                text = String.valueOf(item.getNo());

                // Clears any medal background left on a reused row by a rank 1 to 3 item.
                tvNo.setBackgroundResource(0);
                // The own-row check calls equals on the item's user id, so that id must be
                // non-null whenever userInfo is set.
                tvNo.setTextColor(userInfo != null && item.getUser_id().equals(userInfo.getId()) ? selfRankColor : normalColor);
                break;
        }
        tvNo.setText(text);
    }
}
