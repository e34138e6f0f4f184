/*
 * Lets the user build a list of selected tags, up to a count limit, from server-suggested hot
 * tags, from stored search history, or from event-bus messages sent by the search screen. When the
 * user submits, it posts the chosen names on the event bus and finishes the activity. onCreate
 * registers for events, reads the limit, the length cap and any preselected names from the
 * arguments, and starts the hot-tag request. initViews finds the views, and initData then builds
 * one adapter over each of the three lists. Additions go through onReceiveMessage, which keeps
 * selectedNames and selectedTags in step.
 */
package com.velviria.feelsowarm.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.core.action.view.FlowLayout;
import com.velviria.core.action.view.TagAdapter;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.tag.api.TagApi;
import com.velviria.feelsowarm.tag.helper.TagHelper;
import com.velviria.feelsowarm.tag.bean.TagModelList;
import com.velviria.feelsowarm.tag.ui.TagSearchFragment;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseWarmFeelingFragment implements View.OnTouchListener, TagFlowLayout.OnTagClickListener {

    private TagFlowLayout hotLayout;
    private TagFlowLayout historyLayout;
    private View cleanView;
    private EditText searchEdit;
    private KeyWordDao keyWordDao;
    private List<KeyWord> historyTags;
    private List<KeyWord> hotTags;
    private TagAdapter<KeyWord> historyAdapter;
    private TagAdapter<KeyWord> hotAdapter;
    private IOnFragmentInteractionListener listener;
    private View historyGroup;
    private View selectedGroup;
    private TagFlowLayout selectedLayout;
    private TagAdapter<KeyWord> selectedAdapter;
    private List<KeyWord> selectedTags;
    private View backView;
    /**
     * No limit unless the arguments give one; applied to the hot and history layouts and checked
     * in onReceiveMessage before each addition.
     */
    private int maxSelectCount = Integer.MAX_VALUE;
    /**
     * Parallel to selectedTags, holding only the names; used for the duplicate check and sent as
     * the payload on submit.
     */
    private List<String> selectedNames = new ArrayList<>();
    /**
     * Longest tag name accepted, counted in characters; reduced to 4 when the fragment is opened
     * with "open_tag_from_live".
     */
    private int maxTagLength = 6;
    private View submitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onReceiveMessage gets posts for the
        // fragment's whole lifetime, not only while its view exists.
        EventBusUtils.register(this);
        keyWordDao = DaoProvider.getInstance().getKeyWordDao(getActivity());
        readArguments();
        // The request starts before the views exist; onHotTagsLoaded creates hotTags if needed,
        // and initData reuses a list that is already there instead of replacing it.
        loadHotTags();
    }

    private void readArguments() {
        if (getArguments() != null) {
            maxSelectCount = getArguments().getInt("tag_selected_number", Integer.MAX_VALUE);
            if (getArguments().getBoolean("open_tag_from_live", false)) {
                maxTagLength = 4;
            }
            // A missing or empty list stops here, after the limit and length cap are already set;
            // selectedTags then stays null until initData creates it.
            List<String> strings = getArguments().getStringArrayList("tag_selected_list");
            if (strings == null || strings.size() == 0) {
                return;
            }
            selectedNames.addAll(strings);
            //还原已经选择的标签
            if (selectedTags == null) {
                selectedTags = new ArrayList<>();
            }
            for (String str : strings) {
                KeyWord keyWord = new KeyWord();
                // Ids follow position, starting at 1: restoring ["a", "b"] gives ids 1 and 2.
                keyWord.setId((long) selectedTags.size() + 1);
                keyWord.setKeyWord(str);
                keyWord.setIsHot(false);
                selectedTags.add(keyWord);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when the host does not implement the interface; onTouch then forwards
        // nothing.
        if (context instanceof IOnFragmentInteractionListener) {
            this.listener = (IOnFragmentInteractionListener) context;
        }
    }

    private void loadHotTags() {
        TagApi.fetchSuggestions(getActivity(), MainFragment.class.getSimpleName(),
                tagModelList -> onHotTagsLoaded(tagModelList));
    }

    /**
     * 更新热门标签
     */
    private void onHotTagsLoaded(TagModelList tagModelList) {
        // TagApi passes null on HTTP failure or error, and the hot list is then left as it was.
        // Results are appended, not swapped in, so a second response would add its tags after the
        // first.
        if (tagModelList != null) {
            if (hotTags == null) {
                hotTags = new ArrayList<>();
            }
            hotTags.addAll(tagModelList.getList());
            hotAdapter.notifyDataChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tag_main;
    }

    @Override
    protected void initData() {
        if (getActivity() != null) {
            StatusBarUtil.setImmersive(getActivity(), true);
            StatusBarUtil.fitStatusBarView(getActivity(), backView);
        }
        //历史标签
        historyTags = new ArrayList<>();
        historyAdapter = new TagAdapter<KeyWord>(historyTags) {
            @Override
            public View getView(FlowLayout parent, int position, KeyWord keyWord) {
                @SuppressLint("InflateParams") TextView tagView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.tag_item, historyLayout, false);
                tagView.setText(keyWord.getKeyWord());
                return tagView;
            }
        };
        historyLayout.setAdapter(historyAdapter);
        // Both source layouts share the same selection cap that onReceiveMessage enforces.
        historyLayout.setMaxSelectCount(maxSelectCount);
        historyLayout.setOnTagClickListener(this);
        refreshHistory();
        //热门标签
        if (hotTags == null) {
            hotTags = new ArrayList<>();
        }
        hotAdapter = new TagAdapter<KeyWord>(hotTags) {
            @Override
            public View getView(FlowLayout parent, int position, KeyWord keyWord) {
                @SuppressLint("InflateParams") TextView tagView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.tag_item, hotLayout, false);
                tagView.setText(keyWord.getKeyWord());
                return tagView;
            }
        };
        hotLayout.setAdapter(hotAdapter);
        hotLayout.setMaxSelectCount(maxSelectCount);
        hotLayout.setOnTagClickListener(this);
        //已选中标签
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        selectedAdapter = new TagAdapter<KeyWord>(selectedTags) {
            @Override
            public View getView(FlowLayout parent, int position, KeyWord keyWord) {
                @SuppressLint("InflateParams") TextView tagView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.tag_item, selectedLayout, false);
                tagView.setBackgroundResource(R.drawable.tag_bg_corners_3_selected);
                tagView.setTextColor(Color.WHITE);
                tagView.setText(keyWord.getKeyWord());
                return tagView;
            }
        };
        selectedLayout.setAdapter(selectedAdapter);
        // The selected layout gets no selection cap, because clicks there only remove tags.
        selectedLayout.setOnTagClickListener(this);
        // Only tags restored from the arguments can be present at this point, so the group and
        // submit button are shown for them.
        if (selectedTags.size() > 0) {
            selectedGroup.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.VISIBLE);
        }

    }

    private void refreshHistory() {
        // A non-empty result replaces the list contents and shows the group. An empty or null
        // result only hides the group and leaves the old items in historyTags.
        List<KeyWord> cacheList = keyWordDao.queryHistoryLimit();
        if (cacheList != null && cacheList.size() > 0) {
            historyGroup.setVisibility(View.VISIBLE);
            historyTags.clear();
            historyTags.addAll(cacheList);
            historyAdapter.notifyDataChanged();
        } else {
            historyGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // History is re-read each time the fragment is shown again after being hidden.
        if (!isHidden) {
            refreshHistory();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews(View fragmentRoot) {
        hotLayout = (TagFlowLayout) findView(R.id.tag_main_hot_layout);
        historyLayout = (TagFlowLayout) findView(R.id.tag_main_history_layout);
        cleanView = findView(R.id.tag_main_clean);
        cleanView.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.tag_main_search);
        searchEdit.setOnTouchListener(this);
        historyGroup = findView(R.id.tag_main_history_group);
        selectedGroup = findView(R.id.tag_main_selected_group);
        // Hidden until a tag is selected; initData and onReceiveMessage make it visible.
        selectedGroup.setVisibility(View.GONE);
        selectedLayout = (TagFlowLayout) findView(R.id.tag_main_selected_layout);
        submitView = findView(R.id.tag_main_submit);
        submitView.setOnClickListener(this);
        backView = findView(R.id.tag_main_back);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == cleanView) {
            // Clears the stored history and the shown list. historyGroup stays visible until the
            // next refreshHistory.
            if (keyWordDao != null) {
                keyWordDao.deleteHistory();
                historyTags.clear();
                historyAdapter.notifyDataChanged();
            }
        } else if (view == submitView) {
            EventMessage message = new EventMessage();
            // This message string tells subscribers the event carries the selected tag names.
            message.setMessage("SelectedTagCallback");
            message.setData(selectedNames);
            EventBusUtils.post(message);
            // The activity closes right after posting, so subscribers get the names while this
            // screen goes away.
            getActivity().finish();
        } else if (view == backView) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        if (parent == selectedLayout) {
            //点击已经选中的标签
            selectedNames.remove(selectedTags.get(position).getKeyWord());
            selectedTags.remove(position);
            selectedAdapter.notifyDataChanged();
            // When the last tag is removed, the group and submit button are hidden again.
            if (selectedTags.size() <= 0) {
                selectedGroup.setVisibility(View.GONE);
                submitView.setVisibility(View.GONE);
            }
        } else {
            try {
                // The name is first read from the first child of the clicked tag view. If that
                // cast or lookup throws, the fallback reads it from the list backing the clicked
                // layout. Either way the message goes straight to onReceiveMessage, not through
                // the bus.
                TextView tagTv = (TextView) ((ViewGroup) view).getChildAt(0);
                EventMessage msg = TagHelper.tagMessage(tagTv.getText().toString().trim(), this);
                onReceiveMessage(msg);
            } catch (Exception e) {
                try {
                    String tagName;
                    if (parent == hotLayout) {
                        tagName = hotTags.get(position).getKeyWord();
                    } else {
                        tagName = historyTags.get(position).getKeyWord();
                    }
                    EventMessage msg = TagHelper.tagMessage(tagName, this);
                    onReceiveMessage(msg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Reached only when both ways of finding the name fail.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // Only a press on the search field with a listener present is forwarded, as a Message with
        // what = 1 carrying this fragment's arguments.
        if (view == searchEdit && event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.setData(getArguments());
            listener.onButtonClick(searchEdit, msg);
        }
        // Returning true consumes every touch on the field, so the EditText's own touch handling
        // does not run on touch.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(EventMessage message) {
        // Messages from any other sender are ignored. The checks run in order: count, then
        // duplicate, then length. With maxSelectCount 3 and three tags chosen, a fourth is refused
        // with a toast. With maxTagLength 6, a 7-character name is refused.
        if (message.getSender() instanceof TagSearchFragment
                || message.getSender() instanceof MainFragment) {
            if (selectedTags.size() >= maxSelectCount) {
                LogUtil.log("test", "所选标签已超过最大数量");
                ToastUtils.getInstance().show(getActivity(), "所选标签已超过最大数量");
                return;
            }
            if (selectedNames.contains(message.getContent())) {
                LogUtil.log("test", "已选标签中已存在该标签，请不要重复添加");
                ToastUtils.getInstance().show(getActivity(), "已选标签中已存在该标签，请不要重复添加");
                return;
            }
            if (message.getContent().length() > maxTagLength) {
                // The 4-character cap gets its own fixed wording, and other caps put the number
                // into the text.
                if (maxTagLength == 4) {
                    ToastUtils.getInstance().show(getActivity(), "标签是4个字以内哦");
                } else {
                    ToastUtils.getInstance().show(getActivity(), "所选标签应该在" + maxTagLength + "个字内哦");
                }
                return;
            }
            //添加新的标签
            selectedNames.add(message.getContent());
            // The id is the size before adding. After removals, ids can repeat: selecting "a" and
            // "b" gives 1 and 2, then removing "a" and adding "c" gives "c" id 2.
            selectedTags.add(new KeyWord((long) selectedTags.size() + 1, message.getContent(), false));
            selectedAdapter.notifyDataChanged();
            selectedGroup.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
