/*
 * Lists video drafts with a rounded cover and a title in one vlayout column. Tapping a row marks
 * it selected in BaseDraftAdapter and starts ReleaseVideoActivity with the Video as an extra. A
 * later draft-status event carrying a Video then removes or replaces that row.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.ReleaseVideoActivity;
import com.velviria.feelsowarm.mine.model.video.Video;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Extends the raw base type, so items are cast to Video. Passing Video.class limits handleEvent to
 * Video data.
 */
public class DraftVideoAdapter extends BaseDraftAdapter {

    public DraftVideoAdapter(Activity activity) {
        super(Video.class, activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        DensityUtil.dp2px(12.0F);
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VideoViewHolder instances.
        bindVideo((VideoViewHolder) holder, position);
    }

    @NonNull
    public VideoViewHolder createVideoViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.mine_draft_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindVideo(@NonNull VideoViewHolder holder, int position) {
        Video video = (Video) getItems().get(position);

        ImageLoadUtils.loadRounded(holder.imageView, video.getCoverImgUrl(), 4);

        // An empty title clears the view's text.
        if (!TextUtils.isEmpty(video.getTitle())) {
            holder.titleView.setText(video.getTitle());
        } else {
            holder.titleView.setText("");
        }

        // The index is captured when the row is bound and passed on when it is clicked.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View v) {
        openVideoReleasePage(position);
    }

    private void openVideoReleasePage(int item) {
        Video video = (Video) getItems().get(item);
        Activity activity = getActivity();

        // Without an activity, nothing is selected or started, and the previous selection stays as
        // it was.
        if (activity == null) {
            return;
        }

        // The selection is set before launching, so the draft-status event that follows can update
        // or drop this row.
        setSelectedPosition(item);

        Intent intent = new Intent(activity, ReleaseVideoActivity.class);
        // This putExtra overload for an object requires Video to be Parcelable or Serializable.
        intent.putExtra("key_video_data_", video);
        activity.startActivity(intent);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private TextView timeView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.mine_caogao_video_image);
            titleView = itemView.findViewById(R.id.mine_caogao_video_title);
            timeView = itemView.findViewById(R.id.mine_caogao_video_time);
        }
    }
}
