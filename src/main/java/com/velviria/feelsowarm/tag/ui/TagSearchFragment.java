/*
 * Lets the user type a tag, searches for matching tags as the text changes, and either lists the
 * results or offers to add the typed text as a new tag. Each search's callback applies its results
 * only if the box still holds the same query. Picking a result or adding the typed tag goes
 * through saveKeyWord. saveKeyWord stores the keyword in the local table, posts a tag event and
 * clicks the submit view, which asks the hosting activity with message what 2 to return to the
 * main page.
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
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.tag.R;
import com.velviria.feelsowarm.tag.adapter.TagAdapter;
import com.velviria.feelsowarm.tag.api.TagApi;
import com.velviria.feelsowarm.tag.helper.TagHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TagSearchFragment extends BaseWarmFeelingFragment implements TextWatcher {

    private EditText searchEdit;
    private View noContentView;
    private TextView contentView;
    private View recommendView;
    private PlatLoadStateView loadStateView;
    private RecyclerView recyclerView;

    private TagAdapter tagAdapter;
    private List<KeyWord> keyWords;
    private IOnFragmentInteractionListener listener;

    private View submitView;
    private View addView;
    private KeyWordDao keyWordDao;
    /**
     * Default input limit of 6 characters, lowered to 4 in onCreate. initViews reads it for the
     * length filter, so onCreate must run before initViews.
     */
    private int maxLength = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyWordDao = DaoProvider.getInstance().getKeyWordDao(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            // The flag comes from the arguments the activity passed when it built this fragment.
            boolean openTagFromLive = args.getBoolean("open_tag_from_live", false);
            if (openTagFromLive) {
                maxLength = 4;
            }
        }
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tag_search;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null if the host does not implement the interaction interface.
        if (context instanceof BaseWarmFeelingFragment.IOnFragmentInteractionListener) {
            listener = (BaseWarmFeelingFragment.IOnFragmentInteractionListener) context;
        }
    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightStatusBar(getActivity(), true);
        // initData uses recyclerView, which initViews assigns, so initViews must have run first.
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(virtualLayoutManager);

        //设置回收复用池大小，（如果一屏幕内相同类型的 View 个数比较多，需要设置一个合适的大小，防止来回滚动时重新创建 View）
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);

        final DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        // This list instance is handed to TagAdapter, and showSearchResult refills it in place.
        keyWords = new ArrayList<>();
        tagAdapter = new TagAdapter(keyWords);
        tagAdapter.setListener((view, position, data, args) -> onTagSelected(view, position, data, args));
        delegateAdapter.addAdapter(tagAdapter);


    }

    private void onTagSelected(View view, int position, Object data, Object args) {
        // Acts only on the combination TagAdapter's click sends (position 0, the adapter as data,
        // a TextView). The tapped text is saved and the list hidden.
        if (position == 0) {
            if (data instanceof TagAdapter) {
                if (view instanceof TextView) {
                    saveKeyWord(((TextView) view).getText().toString().trim());

                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initViews(View view) {
        searchEdit = (EditText) findView(R.id.tag_search_edit);
        //设置输入框的最大位数
        searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        // Focus and the keyboard are given at once so the user can type straight away.
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(this);

        KeyboardUtils.showKeyboard(searchEdit);

        noContentView = findView(R.id.tag_search_no_content_show);
        noContentView.setVisibility(View.GONE);
        recommendView = findView(R.id.tag_search_recommend);
        recommendView.setVisibility(View.GONE);
        loadStateView = (PlatLoadStateView) findView(R.id.tag_search_state);
        recyclerView = (RecyclerView) findView(R.id.tag_search_rec);
        contentView = (TextView) findView(R.id.tag_search_content);
        addView = findView(R.id.tag_search_add);
        // Both buttons are handled in onClick.
        addView.setOnClickListener(this);
        submitView = findView(R.id.tag_search_submit);
        submitView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Submit hides the keyboard and sends what 2 with this fragment's arguments, so the
        // activity hides this page and shows the main one.
        if (view == submitView) {
            KeyboardUtils.hideKeyboard(searchEdit);
            Message message = new Message();
            message.what = 2;
            message.setData(getArguments());
            listener.onButtonClick(submitView, message);
        } else if (view == addView) {
            noContentView.setVisibility(View.GONE);

            // the tag is escaped so that it stays a valid JSON string
            String tags = String.format("[\"%s\"]", searchEdit.getText().toString().trim()
                    .replace("\\", "\\\\").replace("\"", "\\\""));
            // The count update is sent with no callback, and the keyword is saved locally right
            // after.
            TagApi.increaseTagCount(getContext(), TagSearchFragment.class.getSimpleName(), tags, null);

            saveKeyWord(searchEdit.getText().toString().trim());
        }

    }

    private void saveKeyWord(String keyword) {
        // Rows with the same keyword are deleted first, so re-saving it leaves one entry with a
        // new, highest id instead of a duplicate.
        List<KeyWord> querySaved = keyWordDao.queryByKeyword(keyword);
        if (querySaved != null && querySaved.size() > 0) {
            for (KeyWord item : querySaved) {
                keyWordDao.delete(item);
            }
        }

        List<KeyWord> all = keyWordDao.queryAll();
        // The new id is one past the id of the last row queryAll returns. For example, a last id
        // of 7 gives 8, and an empty table gives 0.
        long id = 0;
        if (all != null && all.size() > 0) {
            KeyWord last = all.get(all.size() - 1);
            id = last.getId() + 1L;
        }
        KeyWord keyWord = new KeyWord(id, keyword, false);
        keyWordDao.insert(keyWord);

        EventMessage eventMessage = TagHelper.tagMessage(keyword, TagSearchFragment.this);
        EventBusUtils.post(eventMessage);

        // Clicking submit runs onClick's first branch, which leaves this page for the main one.
        submitView.performClick();

        // Clearing the box triggers afterTextChanged with empty text, which hides the no-content
        // view and starts no search.
        searchEdit.setText("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard comes back each time the activity shows this fragment again.
        if (!hidden) {
            if (searchEdit != null) {
                KeyboardUtils.showKeyboard(searchEdit);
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

        if (s.length() <= 0) {
            noContentView.setVisibility(View.GONE);
            return;
        }
        // The loading state covers the no-content view until the search callback decides what to
        // show.
        loadStateView.showLoading(noContentView);

        recommendView.setVisibility(View.GONE);

        // The trimmed query is captured so the callback can compare it with the box's text when
        // the result arrives.
        final String query = s.toString().trim();
        TagApi.searchTags(getContext(), TagSearchFragment.class.getSimpleName(), query,
                keywords -> {
                    // Stale responses are dropped. If "ca" was typed and then "cat", a late reply
                    // for "ca" is ignored because the box now holds "cat".
                    if (query.equals(searchEdit.getText().toString().trim())) {
                        showSearchResult(s, keywords);
                    }
                });
    }

    /**
     * A non-empty result refills the shared list and shows it. A null or empty result hides the
     * list and shows the no-content view with the typed text in contentView, from where the add
     * button can create it.
     */
    private void showSearchResult(Editable s, List keywords) {
        if (keywords != null && keywords.size() > 0) {
            loadStateView.showContent(recommendView);

            noContentView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            keyWords.clear();
            keyWords.addAll(keywords);
            tagAdapter.notifyDataSetChanged();
        } else {
            loadStateView.showContent(noContentView);

            recommendView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            contentView.setText(s.toString().trim());
        }
    }


}
