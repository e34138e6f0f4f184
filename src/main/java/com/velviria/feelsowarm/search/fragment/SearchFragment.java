/*
 * Runs the search landing page, which shows two tag clouds read from the KeyWordDao: hot keywords
 * and search history. onCreate fills an empty keyword table with 20 sample rows. initData builds
 * both adapters from that table and needs initViews to have run first, because it uses the tag
 * layouts that initViews looks up. The fragment is the click listener for the go and clean
 * buttons. Those handlers change the in-memory history list and the table together, and then ask
 * the history adapter to redraw.
 */
package com.velviria.feelsowarm.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.core.action.view.FlowLayout;
import com.velviria.core.action.view.TagAdapter;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.search.R;

import java.util.List;

public class SearchFragment extends BaseWarmFeelingFragment {

    private List<KeyWord> historyList;
    private TagAdapter<KeyWord> historyAdapter;
    private EditText searchInput;
    private View goButton, cleanButton;
    private KeyWordDao keyWordDao;
    private TagFlowLayout hotTagLayout, historyTagLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyWordDao = DaoProvider.getInstance().getKeyWordDao(getActivity());
        List<KeyWord> queryAll = keyWordDao.queryAll();
        // A null or non-empty result returns at once, so seeding happens only while the table has
        // no rows.
        if (queryAll != null && queryAll.size() > 0) {
            return;
        }
        // Seed the table with sample keywords on first use
        for (int i = 0; i < 20; i++) {
            KeyWord keyWord = new KeyWord();
            // i % 3 picks one of three prefixes in turn, with i appended. For example, i=4 gives
            // 4%3=1 and the first prefix, i=5 the second, and i=6 falls to the else branch.
            if (i % 3 == 1) {
                keyWord.setKeyWord("感情" + i);
            } else if (i % 3 == 2) {
                keyWord.setKeyWord("婚姻" + i);
            } else {
                keyWord.setKeyWord("搜索标签" + i);
            }
            // Even indices are hot, so 10 of the 20 sample rows are hot: i=4 is hot and i=5 is
            // not.
            keyWord.setIsHot((i % 2 == 0));
            keyWordDao.insert(keyWord);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_main_layout;
    }

    @Override
    protected void initData() {
        // Declared final so the click lambda indexes the same list the hot adapter displays.
        final List<KeyWord> queryAll = keyWordDao.queryAllHotKeyWord();
        TagAdapter<KeyWord> hotAdapter = new TagAdapter<KeyWord>(queryAll) {

            @Override
            public View getView(FlowLayout parent, int position, KeyWord o) {
                // Passing the parent with attachToRoot false gives the tag layout params from the
                // flow layout, while the adapter's owner adds the view itself.
                TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.search_tag_layout,
                        hotTagLayout, false);
                textView.setText(o.getKeyWord());
                return textView;
            }
        };
        hotTagLayout.setAdapter(hotAdapter);

        // The tag position indexes straight into queryAll.
        hotTagLayout.setOnTagClickListener((view, position, parent) -> onHotTagClick(queryAll, view, position, parent));

        // Kept in a field because onClick adds to and clears this same list, which the history
        // adapter wraps.
        historyList = keyWordDao.queryHistory();
        historyAdapter = new TagAdapter<KeyWord>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, KeyWord o) {
                TextView textView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.search_tag_layout, historyTagLayout, false);
                textView.setText(o.getKeyWord());
                return textView;
            }
        };
        historyTagLayout.setAdapter(historyAdapter);
        historyTagLayout.setOnTagClickListener((view, position, parent) -> onHistoryTagClick(view, position, parent));
    }

    private boolean onHotTagClick(List<KeyWord> keyWordList, View view, int position, FlowLayout parent) {
        showToast(keyWordList.get(position).getKeyWord());
        return true;
    }

    private boolean onHistoryTagClick(View view, int position, FlowLayout parent) {
        showToast("click history " + historyList.get(position).getKeyWord());
        return true;
    }

    @Override
    protected void initViews(View view) {
        hotTagLayout = (TagFlowLayout) findView(R.id.search_tagFlowLayout_hot);
        historyTagLayout = (TagFlowLayout) findView(R.id.search_tagFlowLayout_history);
        DateUtils.applyElevation((LinearLayoutCompat) findView(R.id.search_title));
        searchInput = (EditText) findView(R.id.search_input);
        goButton = findView(R.id.search_go);
        // A single onClick handles both buttons by comparing view identity.
        goButton.setOnClickListener(this);
        cleanButton = findView(R.id.search_clean);
        cleanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == goButton) {
            // Input made only of whitespace counts as empty once trimmed.
            if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                showToast("搜索内容不能为空");
                return;
            }
            KeyWord keyWord = new KeyWord();
            keyWord.setKeyWord(searchInput.getText().toString().trim());
            keyWord.setIsHot(false);
            // Inserting at index 0 puts the newest search first among the history tags.
            historyList.add(0, keyWord);
            historyAdapter.notifyDataChanged();
            keyWordDao.insert(keyWord);
        } else if (view == cleanButton) {
            // The list is cleared and redrawn before the history rows are deleted, so the screen
            // and the table both end up empty.
            historyList.clear();
            historyAdapter.notifyDataChanged();
            keyWordDao.deleteHistory();
        }
    }

    @Override
    public boolean usesBaseLayout()
    {
        return false;
    }
}
