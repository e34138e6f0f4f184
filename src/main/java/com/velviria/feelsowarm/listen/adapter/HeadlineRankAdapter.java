/*
 * Adapter for the listen tab's headline ranking list. Each RankWrapperModel is bound to a title
 * and a row of avatars. A tap looks up MineService through the component router and opens the
 * rank's route in a web page titled "排行榜". It then records an analytics event.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.adpter.SimpleAdapter;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.RankWrapperModel;
import com.velviria.feelsowarm.listen.view.AvatarListLayout;
import com.velviria.feelsowarm.service.mine.MineService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 排行榜HeadLine适配器
 */

public class HeadlineRankAdapter extends SimpleAdapter<RankWrapperModel> {
    /**
     * Every item is inflated from the single listen_headline_item layout, and SimpleAdapter then
     * calls bindItemView with it.
     */
    public HeadlineRankAdapter(Context context, List<RankWrapperModel> datas) {
        super(context, datas, R.layout.listen_headline_item);
    }

    @Override
    protected void initItemView(View convertView, int position) {
        super.initItemView(convertView, position);
        // Tags the row with a view name for LogPickHelper, once per created view rather than on
        // every bind.
        LogPickHelper.setViewName(convertView,"倾听-今日达人榜");
    }

    @Override
    public View bindItemView(View convertView, RankWrapperModel item, int position) {
        TextView textView = convertView.findViewById(R.id.tv_title);
        textView.setText(item.getTitle());
        AvatarListLayout avatarListLayout = convertView.findViewById(R.id.listen_top_view_avatarlistlayout);
        avatarListLayout.setAvatars(item.getRanks());
        // The listener is replaced on each bind, so a recycled row always opens the item it
        // currently shows.
        convertView.setOnClickListener(v -> onRankClick(item,v));
        return convertView;
    }

    private static void onRankClick(RankWrapperModel rankWrapperModel,View clickView) {
        // The service is looked up by the interface's simple class name, which is the key its
        // provider registers under.
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        // The web page is opened only inside the Activity callback that runWithActivity supplies
        // for the clicked view.
        ViewBackgroundUtils.runWithActivity(clickView, activity -> openRankWebView(mineService,rankWrapperModel, activity));

    }

    private static   void  openRankWebView(MineService mineService,RankWrapperModel rankWrapperModel,Activity activity){
        // The route from the model is the page address; the event is logged after the navigation
        // call.
        mineService.goWebViewActivity(activity, "排行榜", rankWrapperModel.getRoute());
        MobclickAgent.onEvent(activity, "V093_Listen_list_click");
    }
}
