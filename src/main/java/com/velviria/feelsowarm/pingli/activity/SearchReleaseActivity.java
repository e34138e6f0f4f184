/*
 * Lets the user pick a theme for the release form by typing into a search box. Every text change
 * cancels the pending search and asks CommentApi for matches, and the results are shown in a
 * ListView through the inner adapter. Tapping a result opens that item's detail screen. Confirm
 * stores the raw search text as the "pinglitheme" preference, which the release form reads back
 * when it starts again, and then finishes.
 */
package com.velviria.feelsowarm.pingli.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.api.CommentApi;
import com.velviria.feelsowarm.pingli.model.SearchListModel;

import java.util.List;

import oms.mmc.util.LogUtil;
import oms.mmc.util.PreferencesUtil;

public class SearchReleaseActivity extends BaseWarmFeelingActivity {


    private static final String TAG = SearchReleaseActivity.class.getSimpleName();

    /**
     * Searches use their own tag, so cancelling them does not touch other requests under TAG.
     */
    private static final String searchTag = TAG + "_search";

    private Toolbar toolbar;
    //标题字
    private TextView titleText;
    //确定字
    private TextView confirmText;

    //搜索输入框
    private EditText searchEdit;
    private ListView resultList;

    private SearchResultAdapter resultAdapter;
    /**
     * Never changed in this class, so every search asks for the first page.
     */
    private int page = 1;
    private String type = "judgement";
    private String title; //标题名

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pingli_search_release_activity;
    }

    @Override
    protected void initViews() {

        titleText.setText(title);
    }

    @Override
    // The base runs initData before initViews, so the views are looked up here and bound in initViews.
    protected void initData() {
        toolbar = findViewById(R.id.search_release_titlebar);
        titleText = findViewById(R.id.search_release_title);
        confirmText = findViewById(R.id.search_release_confirm);
        searchEdit = findViewById(R.id.search_release_view);
        resultList = findViewById(R.id.search_result_list);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.debug("test", "afterTextChanged---s--->" + s.toString());

                // Every change, including deleting down to empty text, triggers a new search.
                search(s.toString());
            }
        });


        resultAdapter = new SearchResultAdapter();
        resultList.setAdapter(resultAdapter);

        confirmText.setOnClickListener(view -> {
            PreferencesUtil.put(SearchReleaseActivity.this,"pinglitheme",searchEdit.getText().toString());
            finish();
        });
    }

    private void search(String search) {
        // Cancels any search still in flight under this tag before sending the new one, so earlier
        // queries are dropped in favour of the latest text.
        OkGo.getInstance().cancelTag(searchTag);
        CommentApi.searchJudging(this, searchTag, search, page, result -> {
            // A null result leaves the previous rows on screen.
            if (result != null) {
                resultAdapter.setResults(result.getList());
            }
        });
    }

    /**
     * Holds the latest result list by reference. Before the first successful search the list is
     * null, and getCount reports 0.
     */
    private class SearchResultAdapter extends BaseAdapter {

        private List<SearchListModel.ListBean> results;

        @Override
        public int getCount() {
            return results != null ? results.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Replaces the whole list and redraws; there is no appending across searches.
         */
        public void setResults(List<SearchListModel.ListBean> results) {
            this.results = results;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pingli_search_result_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.pingli_search_result_title);
                holder.joinCountView = convertView.findViewById(R.id.pingli_search_result_canyuren);
                holder.arrowView = convertView.findViewById(R.id.pingli_search_result_godetail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SearchListModel.ListBean data = results.get(position);
            holder.titleView.setText(data.getTitle());


            // Builds the label as the join count followed by the fixed suffix. The colour span is
            // set over the number's characters before the suffix is appended, so 12 becomes "12"
            // plus the suffix.
            SpannableStringBuilder builder = new SpannableStringBuilder(String.valueOf(data.getJoin_num()));
            builder.setSpan(new ForegroundColorSpan(0xFFFE4278), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.append("人参与");
            holder.joinCountView.setText(builder);

            // The click listener is reset on every bind, so a recycled row opens the item it
            // currently shows rather than the one it was first built for.
            convertView.setOnClickListener(v -> PingliDetailActivity.start(SearchReleaseActivity.this.getActivity(), data.getId()));
            return convertView;
        }


        private class ViewHolder {
            TextView titleView;
            TextView joinCountView;
            ImageView arrowView;
        }
    }
    /**
     * Always reports swipe-back as disabled for this screen.
     */
    public boolean isSwipeBackEnabled() {
        return false;
    }

}
