/*
 * Shows warm-word search results as a two-column staggered grid section of a vlayout
 * DelegateAdapter, with the same spacing scheme as the video results. Each bind fills the content
 * text, author name, like and comment counts, avatar and image, and makes the card open the
 * warm-word detail page through the warm-word service. Card margins are set during the bind from
 * the holder's layout position and the size of the word list. The list passed in is kept as the
 * same object.
 */
package com.velviria.feelsowarm.search.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.bean.SearchResultWarmWordModel;
import com.velviria.feelsowarm.service.warmword.WarmWordService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class ResultWarmwordAdapter extends DelegateAdapter.Adapter{

    /**
     * Keeps a FragmentActivity weakly so this adapter doesn't prevent the activity from being
     * collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    private List<SearchResultWarmWordModel.ResultWarmWord> words;

    public ResultWarmwordAdapter(FragmentActivity activity, List<SearchResultWarmWordModel.ResultWarmWord> words) {
        this.activityRef = new WeakReference<>(activity);
        this.words = words;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A 13dp value sets the column gap and the left and right margins, so the side spacing
        // equals the gap between the columns.
        int space = DensityUtil.dp2px(13f);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, space);
        staggeredGridLayoutHelper.setMarginLeft(space);
        staggeredGridLayoutHelper.setMarginRight(space);
        return staggeredGridLayoutHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createWarmwordViewHolder(parent, viewType);
    }

    @NonNull
    public WarmwordViewHolder createWarmwordViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching; the RecyclerView attaches the card once the holder is
        // returned.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_warmword, parent, false);
        return new WarmwordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Casting is valid since this adapter only creates WarmwordViewHolder.
        bindWarmwordItem((WarmwordViewHolder) holder, position);
    }

    public void bindWarmwordItem(@NonNull WarmwordViewHolder holder, int position) {
        // Looks the item up by the position argument, which is local to this sub-adapter.
        SearchResultWarmWordModel.ResultWarmWord model = words.get(position);
        // The content text goes into the title view, and getUrl supplies the thumbnail image.
        holder.titleView.setText(model.getContent());
        holder.usernameView.setText(model.getUser_name());
        holder.zanNumberView.setText(String.valueOf(model.getPraise_num()));
        holder.newsNumberView.setText(String.valueOf(model.getComment_num()));
        ImageLoadUtils.loadUserCircle(holder.headView, model.getAvatar());
        holder.thumbView.setBlendDrawable(R.drawable.search_live_top_right_corner_3);
        ImageLoadUtils.load(holder.thumbView, model.getUrl());
        // A new listener on each bind ties the click to this position's model, even when the
        // holder is reused.
        holder.itemView.setOnClickListener(v -> openWarmwordDetail(model, v));
        VirtualLayoutManager.LayoutParams layoutParams = (VirtualLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Only the first row, layout positions 0 and 1, gets the 13dp top margin; the rest are set
        // to 0 so that reused holders lose an earlier margin.
        if(holder.getLayoutPosition() < 2){
            layoutParams.topMargin = DensityUtil.dp2px(13f);
        }else{
            layoutParams.topMargin = 0;
        }
        // An even count ends with a full row: with 6 words, positions 4 and 5 get the bottom
        // margin. With 7 words only position 6 does, because the last row holds one card.
        if(words.size() % 2 == 0){
            if(holder.getLayoutPosition() == words.size() - 2 || holder.getLayoutPosition() == words.size() - 1){
                layoutParams.bottomMargin = DensityUtil.dp2px(13f);
            }else{
                layoutParams.bottomMargin = 0;
            }
        }else{
            if(holder.getLayoutPosition() == words.size() - 1){
                layoutParams.bottomMargin = DensityUtil.dp2px(13f);
            }else{
                layoutParams.bottomMargin = 0;
            }
        }
        // Setting the params again applies the changed margins.
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the card's views found in the constructor.
     */
    class WarmwordViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private TextView usernameView;
        private TextView zanNumberView;
        private TextView newsNumberView;
        private ImageView headView;
        private MsgThumbImageView thumbView;

        WarmwordViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_result_wamrword_item_title);
            usernameView = itemView.findViewById(R.id.search_result_wamrword_item_username);
            zanNumberView = itemView.findViewById(R.id.search_result_wamrword_item_zan_number);
            newsNumberView = itemView.findViewById(R.id.search_result_wamrword_item_news_number);
            headView = itemView.findViewById(R.id.search_result_wamrword_item_head);
            thumbView = itemView.findViewById(R.id.search_result_wamrword_item);
        }
    }

    private void openWarmwordDetail(SearchResultWarmWordModel.ResultWarmWord model, View view){
        WarmWordService warmWordService = (WarmWordService) Router.getInstance().getService(WarmWordService.class.getSimpleName());
        // The numeric id is converted to a String before it is passed to the detail page.
        warmWordService.openWarmWordContentDetail(activityRef.get(), String.valueOf(model.getId()));
    }

    @Override
    public int getItemCount() {
        // A null word list yields no cards.
        return words != null ? words.size() : 0;
    }
}
