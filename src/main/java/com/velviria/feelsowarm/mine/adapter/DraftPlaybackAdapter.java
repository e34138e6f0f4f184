/*
 * Lists live sessions with a cover image and theme in one vlayout column. The list passed in is
 * kept by reference, so addItems also appends to the caller's list. getItemCount treats a null
 * list as empty. Tapping a row asks ListenService, found through the component router, to open the
 * live or replay page, and then finishes the activity.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class DraftPlaybackAdapter extends DelegateAdapter.Adapter {

    /**
     * The activity is held weakly, so this reference alone does not keep it from being collected.
     */
    private WeakReference<Activity> activityRef;
    private List<LiveModel> items;

    public DraftPlaybackAdapter(Activity activity, List<LiveModel> items) {
        activityRef = new WeakReference<>(activity);
        this.items = items;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        DensityUtil.dp2px(12.0F);
        return new LinearLayoutHelper();
    }

    public void addItems(List<LiveModel> items) {
        this.items.addAll(items);
        // Any append redraws every row rather than only the new range.
        notifyDataSetChanged();
    }

    public List<LiveModel> getItems() {
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlaybackViewHolder(parent, viewType);
    }

    @NonNull
    public PlaybackViewHolder createPlaybackViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.mine_draft_playback_item, parent, false);
        return new PlaybackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PlaybackViewHolder instances.
        bindPlayback((PlaybackViewHolder) holder, position);
    }

    public void bindPlayback(@NonNull PlaybackViewHolder holder, int position) {
        LiveModel model = items.get(position);

        ImageLoadUtils.loadWithSize(holder.imageView, model.getImageUrl(), R.mipmap.warm_launcher);
        holder.titleView.setText(model.getTheme());

        // The model object is captured instead of the index, so the click opens the entry that was
        // bound to this view.
        holder.itemView.setOnClickListener(v -> onItemClick(model, v));
    }

    private void onItemClick(LiveModel live, View view) {
        openLivePage(live);
    }

    /** Opens the live room or its replay, then closes the hosting activity. */
    private void openLivePage(LiveModel live) {
        ListenService service =
                (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        // Only the exact type "live" passes true, and any other type, including null, passes
        // false. Calling equals on the literal keeps a null type from throwing.
        service.displayLiveOrReplayPage(live.getId(), "live".equals(live.getType()));

        // The activity is finished after the page has been requested, so the list is closed behind
        // the opened page.
        activityRef.get().finish();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    static class PlaybackViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private TextView timeView;

        public PlaybackViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.mine_caogao_playback_image);
            titleView = itemView.findViewById(R.id.mine_caogao_playback_title);
            timeView = itemView.findViewById(R.id.mine_caogao_playback_time);
        }
    }
}
