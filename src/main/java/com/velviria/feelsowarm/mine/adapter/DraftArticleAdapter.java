/*
 * Lists article drafts with their title and digest in a single vlayout column. Tapping a row
 * records it as the selected position in BaseDraftAdapter and asks the owning DraftArticleFragment
 * to edit that index. A later draft-status event can then remove or replace the same row.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.fragment.DraftArticleFragment;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Extends the raw base type, so items come back as Object and are cast to Article. Passing
 * Article.class makes handleEvent accept only Article data.
 */
public class DraftArticleAdapter extends BaseDraftAdapter {

    private DraftArticleFragment fragment;

    public DraftArticleAdapter(Activity activity, DraftArticleFragment fragment) {
        super(Article.class, activity);

        this.fragment = fragment;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        DensityUtil.dp2px(12.0F);
        // Stacks one draft per line.
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createArticleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ArticleViewHolder instances.
        bindArticle((ArticleViewHolder) holder, position);
    }

    @NonNull
    public ArticleViewHolder createArticleViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mine_draft_article_item, parent, false);

        return new ArticleViewHolder(view);
    }

    public void bindArticle(@NonNull ArticleViewHolder holder, int position) {
        Article article = (Article) getItems().get(position);
        String title = article.getTitle();

        // An empty title or digest clears the view's text.
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setText(title);
        } else {
            holder.titleView.setText("");
        }

        if (!TextUtils.isEmpty(article.getDigest())) {
            holder.subtitleView.setText(article.getDigest());
        } else {
            holder.subtitleView.setText("");
        }

        // The listener captures the index at bind time, and the click passes that index to the
        // fragment.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View view) {
        onClick(position);
    }

    private void onClick(int item) {
        Article article = (Article) getItems().get(item);
        Activity activity = getActivity();

        if (activity != null) {
            // The selection is stored before the fragment starts editing, so the status event that
            // follows the edit finds this row.
            setSelectedPosition(item);

            fragment.editArticle(item);
        }
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private TextView checkingView;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.mine_draft_article_title);
            subtitleView = itemView.findViewById(R.id.mine_draft_article_subtitle);
            checkingView = itemView.findViewById(R.id.mine_draft_article_checking);
        }
    }
}
