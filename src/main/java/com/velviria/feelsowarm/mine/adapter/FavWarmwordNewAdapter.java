/*
 * Binds favorited warm-word items into the mine_dynamic_item_warmword layout by id: content,
 * creation time, comment and praise counts, a cover image and, when the item has one, an audio
 * player. The Activity from the constructor is kept as a plain field and handed to the audio
 * player on each bind that shows it. Taps use code 0 for the row, 3 for the comment view, 2 for
 * the praise view and 1 for the more view.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.AudioPlayerView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;

public class FavWarmwordNewAdapter extends BaseFavNewAdapter<CollectListModel.ListBean> {
    private Activity activity;

    public FavWarmwordNewAdapter(Activity activity) {
        super(R.layout.mine_dynamic_item_warmword);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, CollectListModel.ListBean data) {
        // getCreated_at goes through String.valueOf, so the raw value is shown as it is, with no
        // date formatting.
        holder.setText(R.id.mine_dynamic_item_warmword_title, data.getContent())
                .setText(R.id.mine_dynamic_item_warmword_createtime, String.valueOf(data.getCreated_at()))
                .setText(R.id.mine_dynamic_item_warmword_number, String.valueOf(data.getCommentNum()))
                .setText(R.id.mine_dynamic_item_warmword_zan_number, String.valueOf(data.getPraiseNum()));
        holder.itemView.setOnClickListener(view -> onItemClick(data, view));
        holder.setOnClickListener(R.id.mine_dynamic_item_warmword_news, view -> onCommentClick(data, view));
        holder.setOnClickListener(R.id.mine_dynamic_item_warmword_zan, view -> onPraiseClick(data, holder, view));
        holder.setOnClickListener(R.id.mine_dynamic_item_warmword_more, view -> onMoreClick(data, view));

        ImageLoadUtils.load(holder.getView(R.id.mine_dynamic_item_warmword_image), (Object) data.getCover_img_url());

        AudioPlayerView view = holder.getView(R.id.mine_dynamic_item_audioplayerview);
        // Both branches set the visibility because rows are reused: without the GONE branch, a row
        // that last showed an item with audio would keep its player. A null url and an empty url
        // both count as no audio.
        if (TextUtils.isEmpty(data.getAudioUrl())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setData(activity, data.getAudioUrl());
        }
    }

    private void onItemClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 0, new Object[0]);
    }

    private void onCommentClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 3, new Object[0]);
    }

    private void onPraiseClick(CollectListModel.ListBean data, BaseViewHolder holder, View view) {
        // The tapped praise view and the praise count view go out as extras in that order,
        // matching the other praise handlers.
        getListener().onClick(data, 2, new Object[]{view, holder.getView(R.id.mine_dynamic_item_warmword_zan_number)});
    }

    private void onMoreClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 1, new Object[0]);
    }

}
