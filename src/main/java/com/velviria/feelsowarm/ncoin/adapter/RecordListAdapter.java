package com.velviria.feelsowarm.ncoin.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.bean.RecordItem;
import com.velviria.feelsowarm.ncoin.callback.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * N币收支明细: one row per record (what it was, when, and the coins with their sign). Scrolling to
 * the last row asks the load-more listener for the next page once, until that page arrives; a
 * page shorter than {@link #PAGE_SIZE} is the last one and asks for no more.
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.RecordHolder> {

    /**
     * Records per page of /ncoin/record/list.
     */
    public static final int PAGE_SIZE = 20;

    private final Activity activity;
    private final List<RecordItem> records = new ArrayList<>();
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    private boolean hasMore;

    public RecordListAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && isAtLastRow(view)) {
                    requestMore();
                }
            }
        });
    }

    private static boolean isAtLastRow(RecyclerView view) {
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return !view.canScrollVertically(1);
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        return last >= manager.getItemCount() - 1;
    }

    private void requestMore() {
        if (loading || !hasMore || onLoadMoreListener == null) {
            return;
        }
        loading = true;
        onLoadMoreListener.onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The first page: replaces every row.
     */
    public void setData(List<RecordItem> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        loading = false;
        hasMore = list != null && list.size() >= PAGE_SIZE;
        notifyDataSetChanged();
    }

    /**
     * A later page: appended below the rows there are.
     */
    public void addData(List<RecordItem> list) {
        loading = false;
        hasMore = list != null && list.size() >= PAGE_SIZE;
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = records.size();
        records.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.ncoin_record_item, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        RecordItem item = records.get(position);
        holder.introView.setText(item.getIntro());
        holder.timeView.setText(item.getTime());
        // The prefix is the sign the server gives ("+" income, "-" expenditure).
        String prefix = TextUtils.isEmpty(item.getPrefix()) ? "" : item.getPrefix();
        holder.coinView.setText(prefix + item.getCoin());
        holder.coinView.setTextColor("-".equals(prefix) ? 0xFF333333 : 0xFFFE4278);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        private final TextView introView;
        private final TextView timeView;
        private final TextView coinView;

        RecordHolder(View itemView) {
            super(itemView);
            introView = itemView.findViewById(R.id.ncoin_record_item_intro);
            timeView = itemView.findViewById(R.id.ncoin_record_item_time);
            coinView = itemView.findViewById(R.id.ncoin_record_item_coin);
        }
    }
}
