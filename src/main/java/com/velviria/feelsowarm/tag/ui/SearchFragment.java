/*
 * Tag search screen: each edit of the text queries TagHelper with the trimmed input and shows the
 * matches in a list, or an empty panel echoing the input. Picking the first match, or pressing
 * add, stores the word through saveKeyWord, which replaces any same-word row in the KeyWord table,
 * posts a tag event, fires submit and clears the box. Submit hides the keyboard and passes a
 * message with what 2 and the fragment arguments to the host activity's listener. Input is capped
 * at 6 characters, or 4 when the arguments set open_tag_from_live.
 */
package com.velviria.feelsowarm.tag.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.tag.R;
import com.velviria.feelsowarm.tag.helper.TagHelper;
import com.velviria.feelsowarm.tag.adapter.TagAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchFragment extends BaseWarmFeelingFragment implements TextWatcher {
    private View noContentView, recommendView, addView, submitView;
    /**
     * Backing list shared with tagAdapter; afterTextChanged refills this same instance instead of
     * replacing it, so the adapter keeps seeing the data.
     */
    private List<KeyWord> keyWords;
    private TagAdapter tagAdapter;
    private EditText editText;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * The host activity, set in onAttach only when it implements the interface; submit clicks call
     * it.
     */
    private IOnFragmentInteractionListener listener;
    private KeyWordDao keyWordDao;
    private PlatLoadStateView stateView;
    /**
     * Input length cap, read by initViews when it builds the length filter.
     */
    private int maxLength = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyWordDao = DaoProvider.getInstance().getKeyWordDao(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null){
            boolean openTag = bundle.getBoolean("open_tag_from_live",false);
            // Opened from live: the cap drops from 6 to 4 characters.
            if (openTag){
                maxLength = 4;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tag_search;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IOnFragmentInteractionListener) {
            listener = (IOnFragmentInteractionListener) context;
        }
    }

    @Override
    protected void initData() {
        StatusBarUtil.transparentStatusBar(getActivity());
        StatusBarUtil.setStatusBarPadding(getActivity(), getView());
        StatusBarUtil.setLightStatusBar(getActivity(), true);
        // Uses recyclerView, so initViews must already have bound it.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 10 recycled views of item type 0 in a pool used only by this list.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);

        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        keyWords = new ArrayList<>();
        tagAdapter = new TagAdapter(keyWords);
        // Only a tap on position 0 whose data is the TagAdapter and whose view is a TextView
        // counts; that view's trimmed text is stored as the keyword and the result list is hidden.
        tagAdapter.setListener((itemView, position, data, positionData) -> {
            if (position == 0 && data instanceof com.velviria.feelsowarm.tag.adapter.TagAdapter && itemView instanceof TextView) {
                String content = ((TextView) itemView).getText().toString().trim();
                saveKeyWord(content);
                recyclerView.setVisibility(View.GONE);
            }
        });
        delegateAdapter.addAdapter(tagAdapter);
    }

    @Override
    protected void initViews(View view) {
        editText = (EditText) findView(R.id.tag_search_edit);
        // Built once from maxLength, so the 4 or 6 cap chosen in onCreate applies here.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.addTextChangedListener(this);
        KeyboardUtils.showKeyboard(editText);

        noContentView = findView(R.id.tag_search_no_content_show);
        noContentView.setVisibility(View.GONE);
        recommendView = findView(R.id.tag_search_recommend);
        recommendView.setVisibility(View.GONE);
        stateView = (PlatLoadStateView) findView(R.id.tag_search_state);
        recyclerView = (RecyclerView) findView(R.id.tag_search_rec);
        emptyText = (TextView) findView(R.id.tag_search_content);
        addView = findView(R.id.tag_search_add);
        addView.setOnClickListener(this);
        submitView = findView(R.id.tag_search_submit);
        submitView.setOnClickListener(this);
    }

    @Override
    public boolean handleBackPress() {
        // Returns false so the back press is not consumed here.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == submitView) {
            KeyboardUtils.hideKeyboard(editText);
            Message message = new Message();
            message.what = 2;
            message.setData(getArguments());
            // Message code 2 carries the fragment's arguments, including open_tag_from_live when
            // it was given, to the host.
            listener.onButtonClick(submitView, message);
        } else if (v == addView) {
            noContentView.setVisibility(View.GONE);
            String content = editText.getText().toString().trim();
            // Wraps the text as a one-element JSON-style array, for example cat becomes ["cat"],
            // before TagHelper.saveTag gets it with no callback.
            content = "[" + "\"" + content + "\"" + "]";
            TagHelper.saveTag(getContext(), SearchFragment.class.getSimpleName(), content, null);
            // The keyword table gets the plain trimmed text, not the bracketed form.
            saveKeyWord(editText.getText().toString().trim());
        }
    }

    private void saveKeyWord(String content) {
        // Drops every stored row with the same keyword so the word is added back once as the
        // newest entry.
        List<KeyWord> words = keyWordDao.queryByKeyword(content);
        if (words != null && words.size() > 0) {
            for (KeyWord keyWord : words) {
                keyWordDao.delete(keyWord);
            }
        }
        List<KeyWord> keyWordList = keyWordDao.queryAll();
        long key = 0;
        if (keyWordList != null && keyWordList.size() > 0) {
            // Next id is the last returned row's id plus 1, or 0 for an empty table; rows with ids
            // 0, 1 and 4 give id 5.
            key = keyWordList.get(keyWordList.size() - 1).getId() + 1;
        }
        KeyWord keyWord = new KeyWord(key, content, false);
        keyWordDao.insert(keyWord);
        EventBusHelper.post(TagHelper.tagMessage(content, this));
        // Submit hides the keyboard and notifies the host; the setText after it then fires
        // afterTextChanged with empty text, which hides the no-content panel.
        submitView.performClick();
        editText.setText("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reopens the keyboard each time the fragment is shown again; editText is null until
        // initViews has run.
        if (!hidden) {
            if (editText != null) {
                KeyboardUtils.showKeyboard(editText);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text skips the query and only hides the no-content panel.
        if (s.length() <= 0) {
            noContentView.setVisibility(View.GONE);
        } else {
            stateView.showLoading(noContentView);
            recommendView.setVisibility(View.GONE);
            // The lambda parameter shadows the keyWords field, hence the SearchFragment.this
            // qualifier below.
            TagHelper.queryTags(getContext(), SearchFragment.class.getSimpleName(), s.toString().trim(), keyWords -> {
                if (keyWords != null && keyWords.size() > 0) {
                    stateView.showContent(recommendView);
                    noContentView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    SearchFragment.this.keyWords.clear();
                    SearchFragment.this.keyWords.addAll(keyWords);
                    tagAdapter.notifyDataSetChanged();
                } else {
                    stateView.showContent(noContentView);
                    recommendView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    // s is the live Editable, so this shows its text as it is when the callback
                    // runs.
                    emptyText.setText(s.toString().trim());
                }
            });
        }
    }
}
