/*
 * Lists audio drafts with their title and translation text in one vlayout column. Tapping a row
 * marks it selected, writes the title and translation to preferences, and starts
 * ReleaseAudioActivity with the draft. BaseDraftAdapter then removes or replaces that row when a
 * draft-status event carrying an Audio arrives.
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
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.ReleaseAudioActivity;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import oms.mmc.util.PreferenceUtils;

/**
 * Extends the raw base type, so items are cast to Audio. Passing Audio.class limits handleEvent to
 * Audio data.
 */
public class DraftAudioAdapter extends BaseDraftAdapter {

    public DraftAudioAdapter(Activity activity) {
        super(Audio.class, activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        DensityUtil.dp2px(12.0F);
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAudioViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AudioViewHolder instances.
        bindAudio((AudioViewHolder) holder, position);
    }

    @NonNull
    public AudioViewHolder createAudioViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.mine_draft_audio_item, parent, false);
        return new AudioViewHolder(view);
    }

    public void bindAudio(@NonNull AudioViewHolder holder, int position) {
        Audio audio = (Audio) getItems().get(position);

        if (!TextUtils.isEmpty(audio.getTitle())) {
            holder.titleView.setText(audio.getTitle());
        } else {
            holder.titleView.setText("");
        }

        // Unlike the title, the translation is passed to the view without an empty check.
        holder.subtitleView.setText(audio.getTranslation());

        // The index is captured at bind time and used later to look up the draft.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View view) {
        openReleasePage(position);
    }

    /** Opens the release page with the draft's title and content prefilled. */
    private void openReleasePage(int item) {
        Audio audio = (Audio) getItems().get(item);
        Activity activity = getActivity();

        if (activity != null) {
            // Recording the selection first lets the draft-status event that follows release or
            // editing act on this row.
            setSelectedPosition(item);

            Intent intent = new Intent(activity, ReleaseAudioActivity.class);
            // The title and translation are also written to preferences under these fixed keys, in
            // addition to the extras on the intent.
            PreferenceUtils.putValue(activity, "audio_title", audio.getTitle());
            PreferenceUtils.putValue(activity, "audio_content", audio.getTranslation());

            intent.putExtra("key_audio_type", 1);
            // This putExtra overload for an object requires Audio to be Parcelable or
            // Serializable.
            intent.putExtra("key_audio_data", audio);

            activity.startActivity(intent);
        }
    }

    static class AudioViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;

        public AudioViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.mine_caogao_audio_title);
            subtitleView = itemView.findViewById(R.id.mine_caogao_audio_subtitle);
        }
    }
}
