/*
 * Binds each article in a detail page's guess-you-like list onto the base_item_article row. It
 * does this by handing the item's fields, the host activity and the click listener to the shared
 * DiscoverItemBinder.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.support.v4.util.Pair;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.bean.DetailModel.ArticleDetailModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.discover.R;

/**
 * 功能：详情页，猜你喜欢列表适配器
 */

public class ArticleGuessYouLikeNewAdapter extends BaseQuickAdapter<ArticleDetailModel.ListBean, BaseViewHolder> {

    private PublicItemClickListener itemClickListener;
    private Activity activity;

    public ArticleGuessYouLikeNewAdapter(Activity activity) {
        super(R.layout.base_item_article);
        this.activity = activity;
    }

    /**
     * Returns the adapter so the call can be chained after the constructor; convert passes the
     * listener to the binder, so set it before rows are bound.
     */
    public ArticleGuessYouLikeNewAdapter setItemClickListener(PublicItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ArticleDetailModel.ListBean item) {
        // The cover size travels as one Pair of the image's own width and height next to the cover
        // URL, while the false and the empty string are the same for every row.
        DiscoverItemBinder.bindArticleItem(
                activity,
                helper,
                itemClickListener,
                item,
                item.getCover_img_url(),
                Pair.create(item.getImageWidth(), item.getImageHeight()),
                item.isOriginal(),
                false,
                "",
                item.getTag());
    }
}
