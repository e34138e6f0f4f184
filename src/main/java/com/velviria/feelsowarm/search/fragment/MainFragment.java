/*
 * Runs the search landing screen: a query box, recent-search and hot-search tag lists, and
 * recommended talents and lives. Network loads for hot searches and recommendations start in
 * onCreate and fill their views when they return. History is read from the keyword table when data
 * is initialised and again each time the fragment is shown. Submitting from the keyboard or a tag
 * trims the text, stores it as the newest history row and asks the host MainActivity to switch to
 * the result fragment with the keyword. Tapping a live either enters it directly or, for paid
 * channels, goes through the paying presenter first.
 */
package com.velviria.feelsowarm.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.core.action.view.FlowLayout;
import com.velviria.core.action.view.TagAdapter;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.StaggeredGridSpacingItemDecorationTwoColumn;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol;
import com.velviria.feelsowarm.search.MainActivity;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.adapter.SearchLiveAdapter;
import com.velviria.feelsowarm.search.adapter.TalentAdapter;
import com.velviria.feelsowarm.search.api.SearchApi;
import com.velviria.feelsowarm.search.bean.HotSearchModel;
import com.velviria.feelsowarm.search.bean.SearchRecommendModel;
import com.velviria.feelsowarm.service.listen.ListenService;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Also acts as the click listener for the clear-history, cancel and clear-text buttons, and for
 * taps on both tag layouts.
 */
public class MainFragment extends BaseWarmFeelingFragment implements TagFlowLayout.OnTagClickListener {
    private EditText searchEdit;
    private TagFlowLayout hotTagLayout;
    private TagFlowLayout historyTagLayout;
    private View historyGroup;
    private View hotGroup;
    private TextView recommendTitle;
    private RecyclerView talentRecycler;
    private TextView liveTitle;
    private RecyclerView liveRecycler;
    private View cleanButton;
    private View cancelButton;
    private View editCleanButton;

    private TagAdapter<KeyWord> historyAdapter;
    private TagAdapter<HotSearchModel> hotAdapter;

    private TalentAdapter talentAdapter;
    private SearchLiveAdapter liveAdapter;
    private LivePayingPresenter payingPresenter;

    /**
     * Backing lists handed to the tag adapters; they are cleared and refilled in place so the
     * adapters keep the same references.
     */
    private List<KeyWord> historyKeyWords = new ArrayList<>();
    private List<HotSearchModel> hotSearchList = new ArrayList<>();

    private IOnFragmentInteractionListener fragmentListener;

    private KeyWordDao keyWordDao;

    @Override
    protected void initViews(View view) {
        hotTagLayout = (TagFlowLayout) findView(R.id.search_main_hot_layout);
        historyTagLayout = (TagFlowLayout) findView(R.id.search_main_history_layout);
        cleanButton = findView(R.id.search_main_clean);
        cleanButton.setOnClickListener(this);
        historyGroup = findView(R.id.search_main_history_group);
        // Both groups stay hidden until their data arrives and is non-empty.
        historyGroup.setVisibility(View.GONE);
        hotGroup = findView(R.id.search_main_hot_group);
        hotGroup.setVisibility(View.GONE);
        cancelButton = findView(R.id.search_main_cancle);
        cancelButton.setOnClickListener(this);
        editCleanButton = findView(R.id.search_main_edit_clean);
        editCleanButton.setOnClickListener(this);

        recommendTitle = (TextView) findView(R.id.search_recommend_title_tv);
        talentRecycler = (RecyclerView) findView(R.id.talent_rv);
        talentRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        liveTitle = (TextView) findView(R.id.search_live_title_tv);
        liveRecycler = (RecyclerView) findView(R.id.search_live_rv);
        // Lives use a two-column staggered grid, and the decoration takes spacing values of 13 dp
        // and 7 dp converted to pixels.
        liveRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        liveRecycler.addItemDecoration(new StaggeredGridSpacingItemDecorationTwoColumn(
                com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(13.0F),
                com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(7.0F), true));

        searchEdit = (EditText) findView(R.id.search_main_search);
        searchEdit.addTextChangedListener(new TextWatcher() {

            // Length before the current edit, used to tell the first character apart from later
            // ones.
            int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Going from empty to non-empty shows the clear-text button, any edit that leaves
                // the box empty hides it, and edits between non-empty lengths change nothing. For
                // example, typing "a" into an empty box goes from 0 to 1 and shows the button.
                if (s.length() > 0 && previousLength > 0) {

                } else if (s.length() > 0 && previousLength <= 0) {
                    editCleanButton.setVisibility(View.VISIBLE);
                } else {
                    editCleanButton.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Sets dark status-bar icons and fits the status-bar space to this fragment's root view.
        StatusBarUtil.setStatusBarLightMode(getActivity(), true);
        StatusBarUtil.fitStatusBarView(getActivity(), getView());

        historyAdapter = new TagAdapter<KeyWord>(historyKeyWords) {
            @Override
            public View getView(FlowLayout parent, int position, KeyWord keyWord) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).
                        inflate(R.layout.search_item, historyTagLayout, false);
                tv.setText(keyWord.getKeyWord());
                return tv;
            }
        };
        historyTagLayout.setAdapter(historyAdapter);
        historyTagLayout.setOnTagClickListener(this);
        // History can be loaded only after historyAdapter exists, since loadHistory notifies it.
        loadHistory();

        hotAdapter = new TagAdapter<HotSearchModel>(hotSearchList) {
            @Override
            public View getView(FlowLayout parent, int position, HotSearchModel keyWord) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_item, hotTagLayout, false);
                tv.setText(keyWord.getTitle());
                LogPickHelper.setViewName(tv, "搜索-热门搜索");
                return tv;
            }
        };
        hotTagLayout.setAdapter(hotAdapter);
        hotTagLayout.setOnTagClickListener(this);

        talentAdapter = new TalentAdapter();
        talentRecycler.setAdapter(talentAdapter);

        // Both success callbacks enter the live and then finish the host activity; a paying
        // failure does nothing here.
        payingPresenter = new LivePayingPresenter(new LivePayingProtocol.View() {
            @Override
            public void onLiveHasPaid(Object liveBean) {
                enterAfterPaid((ILiveBean) liveBean);
            }

            @Override
            public void onLivePayingSuccess(Object liveBean) {
                enterAfterPaying((ILiveBean) liveBean);
            }

            @Override
            public void onLivePayingFailure(@NotNull String error) {

            }

            public void enterAfterPaying(ILiveBean liveBean) {
                enterLive(liveBean);
                getActivity().finish();
            }

            public void enterAfterPaid(ILiveBean liveBean) {
                enterLive(liveBean);
                getActivity().finish();
            }
        }, getActivity());

        liveAdapter = new SearchLiveAdapter(getActivity(), (LiveModel liveItem) -> {
            // Lives whose channel is pay go through the payment check, which calls back
            // onLiveHasPaid or onLivePayingSuccess; other channels open at once.
            if ("pay".equals(liveItem.getChannel())) {
                payingPresenter.checkHasPaid(liveItem);
            } else {
                enterLive(liveItem);
            }
        });
        liveRecycler.setAdapter(liveAdapter);

    }

    /**
     * Opens the live or replay page through ListenService looked up by simple name, records the
     * tap and closes the search screen.
     */
    private void enterLive(ILiveBean liveItem) {
        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        listenService.displayLiveOrReplayPage(liveItem.getLiveId(), true);

        PageLoadTracker.onEvent("V093_search_Findfascinating_click");
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadHistory and saveHistory use this DAO without a null check, so it must be set before
        // either runs.
        keyWordDao = DaoProvider.getInstance().getKeyWordDao(getActivity());
        // Both requests are issued on creation, and their callbacks update views when they return.
        loadHotSearch();
        loadSearchRecommend();
    }

    private void loadHotSearch() {
        SearchApi.getHotSearch(getActivity(), MainFragment.class.getSimpleName(), list -> {
            onHotSearchLoaded(list);
        });
    }

    private void onHotSearchLoaded(List<HotSearchModel> list) {
        // A hidden fragment skips the update, so results that arrive while another fragment is
        // shown are dropped.
        if (isHidden()) {
            return;
        }
        if (list.size() > 0) {
            // A one-element list flagged as a request error carries an error message instead of
            // data. The message is shown as a toast and the group stays hidden.
            if (list.size() == 1 && list.get(0).isRequestError()) {
                hotGroup.setVisibility(View.GONE);
                ToastUtils.getInstance().show(getActivity(), list.get(0).getMsg());
            } else {
                hotGroup.setVisibility(View.VISIBLE);
                hotSearchList.clear();
                hotSearchList.addAll(list);
                hotAdapter.notifyDataChanged();
            }
        } else {
            hotGroup.setVisibility(View.GONE);
        }
    }

    private void loadSearchRecommend() {
        SearchApi.searchRecommend(getActivity(), SearchResultFragment.class.getSimpleName(), "recommend", model -> {
            onRecommendLoaded(model);
        });
    }

    private void onRecommendLoaded(SearchRecommendModel model) {
        // Results are ignored once the host activity is finishing.
        if (DensityUtils.isActivityFinishing(getActivity())) {
            return;
        }
        // On a request error all four recommendation views are hidden. Otherwise each section is
        // shown only when its list is non-null and non-empty.
        if (!model.isRequestError()) {
            if (model.getHotTalents() != null && model.getHotTalents().size() > 0) {
                recommendTitle.setVisibility(View.VISIBLE);
                talentRecycler.setVisibility(View.VISIBLE);
                talentAdapter.setNewData(model.getHotTalents());
            } else {
                recommendTitle.setVisibility(View.GONE);
                talentRecycler.setVisibility(View.GONE);
            }
            if (model.getRecommendLives() != null && model.getRecommendLives().size() > 0) {
                liveTitle.setVisibility(View.VISIBLE);
                liveRecycler.setVisibility(View.VISIBLE);
                // Copied into a new untyped list before it goes to the adapter, so the adapter
                // does not hold the model's own list.
                List lives = new ArrayList<>(model.getRecommendLives());
                liveAdapter.setNewData(lives);
            } else {
                liveTitle.setVisibility(View.GONE);
                liveRecycler.setVisibility(View.GONE);
            }
        } else {
            recommendTitle.setVisibility(View.GONE);
            liveTitle.setVisibility(View.GONE);
            talentRecycler.setVisibility(View.GONE);
            liveRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface; otherwise it stays
        // null.
        if (context instanceof IOnFragmentInteractionListener) {
            fragmentListener = (IOnFragmentInteractionListener) context;
        }
    }

    private void loadHistory() {
        // Shows the history group only when the query returns rows. An empty or null result hides
        // the group without clearing the old list.
        List<KeyWord> historys = keyWordDao.queryHistoryLimit();
        if (historys != null && historys.size() > 0) {
            historyGroup.setVisibility(View.VISIBLE);
            historyKeyWords.clear();
            historyKeyWords.addAll(historys);
            historyAdapter.notifyDataChanged();
        } else {
            historyGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads history when the fragment becomes visible again, so a keyword saved by search
        // appears on return from the results.
        if (!hidden) {
            loadHistory();
        }
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Enter or the keyboard search key on key down submits the trimmed text and consumes the
        // event; other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_DOWN) {
            search(searchEdit.getText().toString().trim());
            return true;
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    private void search(String keyword) {
        // Empty or whitespace-only input shows a prompt, and nothing is saved or switched.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_search_key);
            return;
        }
        saveHistory(keyword);
        KeyboardUtils.hideKeyboard(searchEdit);

        Bundle bundle = new Bundle();
        // The keyword travels to the result fragment in the bundle under the data key.
        bundle.putString("data", keyword);
        ((MainActivity) getActivity()).switchFragment(MainFragment.class, SearchResultFragment.class, true, bundle);
    }

    @Override
    public void onClick(View v) {
        if (v == cleanButton) {
            // Deletes stored history and empties the in-memory list; the group's visibility is
            // left as it was.
            if (keyWordDao != null) {
                keyWordDao.deleteHistory();
                historyKeyWords.clear();
                historyAdapter.notifyDataChanged();
            }
        } else if (v == cancelButton) {
            getActivity().finish();
        } else if (v == editCleanButton) {
            // Clearing the text triggers the watcher, which hides this button.
            searchEdit.setText("");
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // First reads the text of the tag view's first child. If that cast or lookup throws, it
        // falls back to the item at the tapped position in the backing lists.
        try {
            search(((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString().trim());
            return true;
        } catch (Exception e) {
            try {
                if (parent == hotTagLayout) {
                    search(historyKeyWords.get(position).getKeyWord());
                } else {
                    search(hotSearchList.get(position).getTitle());
                }
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    private void saveHistory(String keyword) {
        // Removes any existing rows with the same keyword, so repeating a search stores it as a
        // new row instead of a duplicate.
        List<KeyWord> result = keyWordDao.queryByKeyword(keyword);
        if (result != null && result.size() > 0) {
            for (KeyWord word : result) {
                keyWordDao.delete(word);
            }
        }

        List<KeyWord> all = keyWordDao.queryAll();
        // The new id is the last queried row's id plus one, or 0 when the table is empty. For
        // example, if the last row has id 7, the new row gets 8.
        long id = 0;
        if (all != null && all.size() > 0) {
            id = all.get(all.size() - 1).getId() + 1;
        }
        KeyWord word = new KeyWord(id, keyword, false);
        keyWordDao.insert(word);
    }
}
