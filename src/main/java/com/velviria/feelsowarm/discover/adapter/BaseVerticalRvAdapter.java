/*
 * Picks one of three layouts for each position in a fixed repeating cycle and wraps the inflated
 * view in a holder that keeps no child references. The item count follows the size of the string
 * list, and binding leaves each row as its layout inflates it.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.discover.R;

import java.util.List;

public class BaseVerticalRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_activity_video, parent, false);
            return new VideoViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_activity_audio, parent, false);
            return new AudioViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_activity_article, parent, false);
            return new ArticleViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // Positions cycle video, audio, article: position 7 gives 7 % 3 = 1, so type 3 and the
        // audio layout; position 5 gives 2 and falls through to type 1, the article layout.
        if (position % 3 == 0) {
            return 2;
        }
        if (position % 3 == 1) {
            return 3;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoViewHolder(View view) {
            super(view);
        }
    }

    static class AudioViewHolder extends RecyclerView.ViewHolder {
        public AudioViewHolder(View view) {
            super(view);
        }
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ArticleViewHolder(View view) {
            super(view);
        }
    }
}
