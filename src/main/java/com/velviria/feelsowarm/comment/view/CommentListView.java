package com.velviria.feelsowarm.comment.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.ui.AbstractCommentListView;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.comment.R;
import com.velviria.feelsowarm.comment.adapter.CommentAdapter;
import com.velviria.feelsowarm.comment.api.CommentApi;
import com.velviria.feelsowarm.comment.util.CommentActions;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.user.UserService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The comments block under an article, audio or video: the count, the first {@link #PREVIEW_SIZE}
 * comments of the object with their replies, and a "see all" line that opens the comment sheet
 * (CommentReplyDialog), as tapping a row or the input line does. Follows the sheet's count
 * updates and reloads when a comment is posted or deleted.
 */
public class CommentListView extends AbstractCommentListView implements IOnItemClickListener {

    private static final String TAG = CommentListView.class.getSimpleName();
    static final int PREVIEW_SIZE = 3;

    private int objType;
    private int objId;
    private String objUid;

    private final TextView countView;
    private final TextView emptyView;
    private final TextView moreView;
    private final RecyclerView recyclerView;
    private final List<CommentModel.CommentBean> comments = new ArrayList<>();
    private final CommentAdapter adapter;
    private int totalCount;
    private boolean registered;

    public CommentListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.comment_list_view, this, true);
        countView = findViewById(R.id.comment_list_count);
        emptyView = findViewById(R.id.comment_list_empty);
        moreView = findViewById(R.id.comment_list_more);
        recyclerView = findViewById(R.id.comment_list_rv);
        findViewById(R.id.comment_list_input).setOnClickListener(v -> showCommentInput());
        moreView.setOnClickListener(v -> showCommentInput());
        emptyView.setOnClickListener(v -> showCommentInput());

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        adapter = new CommentAdapter(context, comments);
        adapter.setListener(this);
        delegateAdapter.addAdapter(adapter);
    }

    /**
     * Binds the view to the commented object and loads its first comments.
     */
    public void setData(int objType, int objId, String objUid) {
        this.objType = objType;
        this.objId = objId;
        this.objUid = objUid;
        register();
        loadData();
    }

    @Override
    public void loadData() {
        CommentApi.getCommentList(getContext(), TAG, objType, objId, -1, 1, this::onCommentsLoaded);
    }

    private void onCommentsLoaded(CommentModel model) {
        comments.clear();
        totalCount = 0;
        if (model != null && model.getList() != null) {
            List<CommentModel.CommentBean> list = model.getList();
            comments.addAll(list.subList(0, Math.min(PREVIEW_SIZE, list.size())));
            totalCount = list.size();
            if (model.getMeta() != null && model.getMeta().getPage() != null) {
                totalCount = Math.max(totalCount, model.getMeta().getPage().getTotal());
            }
        }
        refreshView();
    }

    @Override
    public void refreshView() {
        adapter.notifyDataSetChanged();
        countView.setText(String.format(getResources().getString(R.string.comment_list_count), totalCount));
        emptyView.setVisibility(comments.isEmpty() ? VISIBLE : GONE);
        recyclerView.setVisibility(comments.isEmpty() ? GONE : VISIBLE);
        moreView.setVisibility(totalCount > comments.size() ? VISIBLE : GONE);
        moreView.setText(String.format(getResources().getString(R.string.comment_list_more), totalCount));
    }

    /**
     * Opens the comment sheet of the object, where comments are read and written.
     */
    @Override
    public void showCommentInput() {
        Context context = getContext();
        CommentService service = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
        if (service == null || !(context instanceof FragmentActivity) || TextUtils.isEmpty(objUid)) {
            return;
        }
        service.showCommentDialog(((FragmentActivity) context).getSupportFragmentManager(), objType, objId, objUid);
    }

    /**
     * Stops following the comment events; the host calls it when its page goes.
     */
    @Override
    public void release() {
        if (registered) {
            registered = false;
            EventBusUtils.unregister(this);
        }
    }

    private void register() {
        if (!registered) {
            registered = true;
            EventBusUtils.register(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (objUid != null) {
            register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {
        if (msg.getCode() == PublicConstants.userCommentsUpdateHash) {
            if (msg.getObjType() == objType && msg.getId() != null && String.valueOf(objId).equals(String.valueOf(msg.getId()))
                    && msg.getContent() != null) {
                try {
                    totalCount = Integer.parseInt(msg.getContent());
                    refreshView();
                } catch (NumberFormatException ignored) {
                    // not a count
                }
            }
        } else if (msg.getCode() == 25001 || msg.getCode() == 25002) {
            // a comment was posted or deleted
            loadData();
        }
    }

    @Override
    public void onItemClick(View view, int position, Object sender, Object data) {
        if (position == 145666 && data instanceof Map) {
            CommentActions.handleMoreOperation(getContext(), adapter, comments, (Map) data, true);
        } else if (position == -2 && sender instanceof TextView && data instanceof Map) {
            UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            if (userService != null && !userService.isLogin(getContext())) {
                ToastUtils.getInstance().show(getContext(), R.string.please_login_first);
                if (getContext() instanceof Activity) {
                    userService.goLogin((Activity) getContext());
                }
                return;
            }
            Map extra = (Map) data;
            HttpApi.praise(getContext(), 0, (String) extra.get("extObjectId"), (String) extra.get("extUserId"), TAG,
                    result -> onPraised(view, (TextView) sender, result));
        } else if (sender instanceof CommentAdapter && data instanceof Map) {
            // reply to a comment: in the sheet
            showCommentInput();
        }
    }

    private static void onPraised(View view, TextView countView, StateResult result) {
        if (result == null || !result.isStateActive()) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(R.drawable.base_ic_like_pre);
        }
        try {
            countView.setText(String.valueOf(Integer.parseInt(countView.getText().toString().trim()) + 1));
        } catch (NumberFormatException ignored) {
            // the count is not a number
        }
    }
}
