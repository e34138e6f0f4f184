/*
 * Binds leaderboard rows for one of two boards, chosen at construction by isListenMode. convert
 * fills the medal, name, signature and avatar, then the two counters. It also attaches a click
 * that goes through onItemClick to openUserProfile, which opens the user page through the routed
 * MineService and logs an analytics event for the current board. In listen mode the counters show
 * listened and coin counts and their label texts are set. Otherwise praise and publish counts fill
 * the same views, and the labels keep what the layout holds.
 */
package com.velviria.feelsowarm.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.TalentRankData;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.service.R;
import com.velviria.feelsowarm.service.mine.MineService;
import com.umeng.analytics.MobclickAgent;

public class LeaderBoardContentNewAdapter extends BaseQuickAdapter<TalentRankData, BaseViewHolder> {

    /**
     * Read in convert on each bind and again on each click in openUserProfile.
     */
    private boolean isListenMode;

    /**
     * Runs for each bound row. The medal follows the holder's layout position, so the rows at
     * positions 0 to 2 get medals from the order of the data list.
     */
    @Override
    protected void convert(BaseViewHolder holder, TalentRankData data) {
        //排名
        setRankIcon(holder.getView(R.id.warm_discover_leaderboard_item_ranking_icon),holder.getLayoutPosition());
        //用户名
        holder.setText(R.id.warm_discover_leaderboard_item_username,data.getUserName());
        //描述
        holder.setText(R.id.warm_discover_leaderboard_item_des,data.getSignature());

        // The avatar is loaded on every bind, so a recycled row shows this row's image.
        ImageLoadUtils.loadAvatar(holder.getView(R.id.warm_discover_leaderboard_item_header),data.getAvatar());

        /**
         * 打开用户页面
         */
        holder.itemView.setOnClickListener(v -> onItemClick(holder, data, v));

        // Both modes write the same two number views, so a recycled row never keeps counts from an
        // earlier bind.
        if(isListenMode){

            /**
             * 人气
             */
            holder.setText(R.id.warm_discover_leaderboard_item_zan_number,String.valueOf(data.getListenedNum()));
            /**
             * 打赏
             */
            holder.setText(R.id.warm_discover_leaderboard_item_issue_number,String.valueOf(data.getNcoinNum()));

            holder.setText(R.id.warm_discover_leaderboard_item_zan_text,"人气");
            holder.setText(R.id.warm_discover_leaderboard_item_issue_text,"打赏");
        }else{

            /**
             * 点赞数量
             */
            holder.setText(R.id.warm_discover_leaderboard_item_zan_number,String.valueOf(data.getPraiseNum()));
            /**
             * 发布数量
             */
            holder.setText(R.id.warm_discover_leaderboard_item_issue_number,String.valueOf(data.getPublishNum()));

        }


    }

    /**
     * Item点击事件
     *
     * @param holder 适配器holder
     * @param data   排行数据
     * @param v      View
     */
    private void onItemClick(BaseViewHolder holder, TalentRankData data, View v) {
        //跳转到用户信息界面
        Context context = holder.itemView.getContext();
        // The bound item's id is the only value passed on to open the profile.
        String id = data.getId();
        openUserProfile(context, id);
    }

    /**跳转到用户信息界面*/
    private void openUserProfile(Context context, String id) {
        // The service is looked up by its simple class name. If none is registered, nothing opens
        // and no analytics event is logged.
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        if (mineService == null) return;
        // The row view's context is cast to Activity, so the list must live in an Activity
        // context.
        mineService.openUserInfoActivity((Activity) context, id);

        if(isListenMode){
            MobclickAgent.onEvent(context, "V089_Listen_Listenlist_click");
        }else{
            MobclickAgent.onEvent(context, "V080_Find_Soaringlist_click");
        }

    }


    /**
     * 设置用户名次标志
     *
     * @param rankIv 显示用户名次标志
     * @param rank   名次索引
     */
    private void setRankIcon(ImageView rankIv, int rank) {
        // Positions are zero-based: 0 gets gold, 1 silver and 2 bronze. Position 3 and above hides
        // the icon, so for example position 5 ends GONE.
        if (rank > 2) {
            rankIv.setVisibility(View.GONE);
            return;
        }
        int rankId;
        switch (rank) {
            case 0:
                rankId = R.drawable.base_gold_medal;
                break;
            case 1:
                rankId = R.drawable.base_silver_medal;
                break;
            default:
                rankId = R.drawable.base_bronze_medal;
                break;
        }
        // Set back to VISIBLE because a recycled row may have been hidden for a lower rank.
        rankIv.setVisibility(View.VISIBLE);
        rankIv.setImageResource(rankId);
    }

    /**
     * The constructor is protected, so only subclasses or code in the same package can create it.
     * The mode is fixed for the adapter's life, so recycled rows never mix the two boards' labels.
     */
    protected LeaderBoardContentNewAdapter(boolean isListenMode) {
        super(0);
        this.isListenMode = isListenMode;
    }
}
