/*
 * Shows recommended companions with a small avatar and a name. Tapping a row opens that user's
 * companion home through a service looked up in the component router, then records an analytics
 * event. The click listener is installed once in the constructor and is shared by every row.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.CompanyRecommendModel;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.umeng.analytics.MobclickAgent;

/**
 * 陪玩陪聊列表
 */
public class ListenAccompanyListAdapter extends BaseQuickAdapter<CompanyRecommendModel, BaseViewHolder> {

    private Activity activity;

    public ListenAccompanyListAdapter(Activity activity) {
        super(R.layout.listen_accompany_list_item);
        this.activity = activity;
        setOnItemClickListener((adapter, view, i) -> openAccompanyHome(adapter, view, i));
    }

    @Override
    protected void convert(BaseViewHolder helper, CompanyRecommendModel item) {
        ImageView imageView = helper.getView(R.id.accompany_list_item_avater);
        // The avatar URL is turned into its small-image form before loading.
        ImageLoadUtils.loadAvatar(imageView, ImageUrlUtils.getSmallImageUrl(item.getAvatar()));
        helper.setText(R.id.accompany_list_item_name, item.getUserName());

        //log拾取
        LogPickHelper.setViewName(helper.itemView, "倾听-陪玩陪聊");
    }

    //进入陪玩首页
    private void openAccompanyHome(BaseQuickAdapter adapter, View view, int postion) {
        // Taps on a position with no item, or while no activity is held, do nothing.
        CompanyRecommendModel item = this.getItem(postion);
        if (item == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // The service is looked up under AccompanyService's simple class name, so it must be
        // registered under that key before any tap.
        AccompanyService accompanyService = (AccompanyService) Router.getInstance().getService(AccompanyService.class.getSimpleName());
        accompanyService.openAccompanyHomeActivity(activity, item.getUserId());

        MobclickAgent.onEvent(mContext, "V093_Listen_Playwithchatting_click");
    }
}
