/*
 * Shows a bottom-anchored comment sheet for one target (type, id and uid from the arguments),
 * loads its comments page by page and lets the user post top-level comments or replies. The list
 * is wired up and the first page requested only after the slide-in animation ends. Tapping the
 * placeholder or a reply row expands the window and opens the keyboard, and Enter submits through
 * CommentApi. A large downward jump of the root's bottom edge is read as the keyboard closing,
 * which collapses the window. The current* fields hold the reply target and fall back to the
 * object* fields through resetReplyState, while count changes go out on the event bus, which also
 * brings deletions, empty-list notices and a dismiss code back in.
 */
package com.velviria.feelsowarm.comment.core;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.CommentResponeModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.comment.R;
import com.velviria.feelsowarm.comment.api.CommentApi;
import com.velviria.feelsowarm.comment.adapter.CommentAdapter;
import com.velviria.feelsowarm.comment.util.CommentActions;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the key, click, layout-change, adapter item-click and load-more callbacks itself, so
 * each handler below is this dialog reacting to one of those sources.
 */
public class CommentDialog extends DialogFragment implements DialogInterface.OnKeyListener,
        View.OnClickListener, View.OnLayoutChangeListener,
        IOnItemClickListener, OnLoadMoreListener {
    private PlatLoadStateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    //数据相关
    private int objectType = 1;
    /**
     * Replaced in onCreate, which throws unless the arguments supply objectType, objectId and a
     * non-empty objectUid, so these initial values never reach a request.
     */
    private String objectUid = "152626647900000090";
    private int objectId = 3;
    /**
     * Target of the next submit: equal to the object* values for a top-level comment, switched to
     * the tapped comment by onItemClick and restored by resetReplyState.
     */
    private int currentObjectType = objectType;
    private String currentUid = objectUid;
    private int currentObjectId = objectId;
    private String replyUserName = "";
    /**
     * 1-based page; onLoadMore advances it before requesting, an empty later page rolls it back,
     * and a successful response replaces it with the server's current page.
     */
    private int currentPage = 1;
    /**
     * Starts equal to currentPage, so onLoadMore refuses further pages until a response's meta
     * reports more.
     */
    private int totalPages = currentPage;
    /**
     * Set by onLoadMore so that onCommentsLoaded knows it must finish the footer animation.
     */
    private boolean isLoadingMore;
    private List<CommentModel.CommentBean> comments;
    // 评论
    private boolean isTopLevelComment = true;
    /**
     * Adapter position of the comment being replied to, or -1 when none; read only when
     * isTopLevelComment is false.
     */
    private int replyPosition = -1;
    /**
     * True from Enter until onCommentPosted resets it, so the keyboard-closed handler leaves
     * replyPosition and isTopLevelComment alone while the post is still in flight.
     */
    private boolean isSubmitting;
    // comment title
    private TextView titleView, countView;
    /**
     * Filled with commentCount by updateCountText, e.g. 12 gives 共12条.
     */
    private String commentCountFormat = "共%1$d条";
    private int commentCount = 0;

    private EditText inputView;
    private View closeButton;
    private DelegateAdapter delegateAdapter;
    private View placeHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are mandatory; a missing bundle or any missing target value stops creation
        // with a RuntimeException.
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new RuntimeException("check bundle data null ???");
        }
        objectType = bundle.getInt("objectType", -1);
        objectId = bundle.getInt("objectId", -1);
        objectUid = bundle.getString("objectUid", "");
        if (objectId == -1 || objectType == -1 || TextUtils.isEmpty(objectUid)) {
            throw new RuntimeException("check data not null ??? eg：objType , objId , objUid");
        }
        currentObjectId = objectId;
        currentObjectType = objectType;
        currentUid = objectUid;
        // Paired with unregister in onDestroy, so onEvent receives messages for the whole fragment
        // lifetime, including before the views exist.
        EventBusUtils.register(this);
    }

    /**
     * Runs on each start, resetting the window to a full-width 552dp sheet at the bottom with a
     * transparent background and resize-on-keyboard input mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        int rootHeight = DensityUtil.dp2px(552);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = rootHeight;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Switches between full screen height while typing and the 552dp height used by onStart; width
     * stays MATCH_PARENT in both cases.
     */
    private void setFullHeight(boolean isFullHeight) {
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isFullHeight) {
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            int rootHeight = DensityUtil.dp2px(552);
            lp.height = rootHeight;
        }
        dialogWindow.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.comment_dialog, container, false);
        // onAnimationEnd uses recyclerView, refreshLayout and stateView, which initViews assigns
        // in onViewCreated.
        startEnterAnimation(parent);
        // Routes the dialog's key events to onKey, where Enter submits.
        getDialog().setOnKeyListener(this);
        return parent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void startEnterAnimation(final View parent) {
        // Slides the root from one full own height below its place up to its place over 400 ms and
        // keeps the final position.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Order matters: setupRecyclerView creates delegateAdapter, which
                // refreshCommentList later adds the comment adapter to, and setupRefresh shows the
                // loading state before loadComments requests the first page.
                setupRecyclerView();
                setupRefresh();
                loadComments();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        parent.startAnimation(animation);
    }

    /**
     * Hides the keyboard tied to inputView before closing, whether dismissal comes from the close
     * button, an event or a direct call.
     */
    @Override
    public void dismiss() {
        KeyboardUtils.hideKeyboard(inputView);
        super.dismiss();
    }

    //加载评论数据
    private void loadComments() {
        // The id taken from ItemMoreDialog is passed as hotId along with the fixed target and
        // currentPage; the response arrives in onCommentsLoaded.
        int hotId = ItemMoreDialog.takeCommentId();
        CommentApi.getCommentList(getActivity(), CommentDialog.class.getSimpleName(), objectType, objectId, hotId, currentPage, this::onCommentsLoaded);
    }

    private void onCommentsLoaded(CommentModel model) {
        // Finishes the footer whatever the result, so a failed or empty page never leaves it
        // spinning.
        if (isLoadingMore) {
            refreshLayout.finishLoadMore();
            isLoadingMore = false;
        }

        // Only a non-empty list counts as data; pages are appended, so comments keeps earlier
        // pages as it grows.
        if (model != null && model.getList() != null && !model.getList().isEmpty()) {

            stateView.showContent(recyclerView);
            if (comments == null) {
                comments = new ArrayList<>();
            }
            comments.addAll(model.getList());
            // Paging fields change only when meta.page is present; e.g. current 2 of total_page 3
            // keeps load-more enabled, while 3 of 3 disables it.
            if (model.getMeta() != null && model.getMeta().getPage() != null) {
                currentPage = model.getMeta().getPage().getCurrent();
                totalPages = model.getMeta().getPage().getTotal_page();
                commentCount = model.getMeta().getPage().getTotal();

                if (currentPage >= totalPages) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }
            refreshCommentList();
        } else {
            // Empty or failed result: on page 1 the empty state is shown; on a later page the
            // increment from onLoadMore is undone so the same page is asked for next time, and the
            // server message or no_more_data is shown.
            if (currentPage == 1) {
                stateView.showEmpty(recyclerView);
            } else {
                currentPage--;
                ToastUtils.getInstance().showModelMsgOr(getContext(), model, R.string.no_more_data);
            }
        }
    }

    private void refreshCommentList() {
        // The adapter is created on the first non-empty page or first posted comment and added to
        // delegateAdapter; later updates only call notifyDataSetChanged.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(getActivity(), comments);
            delegateAdapter.addAdapter(commentAdapter);
            commentAdapter.notifyDataSetChanged();
            commentAdapter.setListener(this);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
        // Brings the list back if the state view had hidden it, e.g. after the empty state for a
        // target that had no comments.
        if (recyclerView.getVisibility() == View.GONE && stateView != null) {
            stateView.showContent(recyclerView);
        }
        if (comments != null) {
            updateCountText();
        }
    }

    /**
     * Broadcasts under userCommentsUpdateHash with the fixed object* target, not the reply target,
     * so listeners always get the total for the whole object.
     */
    private void updateCountText() {
        countView.setText(String.format(commentCountFormat, commentCount));
        EventMessage msg = new EventMessage();
        msg.setCode(PublicConstants.userCommentsUpdateHash);
        msg.setContent(String.valueOf(commentCount));
        msg.setObjType(objectType);
        msg.setUserId(objectUid);
        msg.setId(objectId);
        EventBusUtils.post(msg);
    }

    private void setupRefresh() {
        // Pull-to-refresh is never used, and load-more stays off until onCommentsLoaded sees meta
        // reporting more pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        stateView.showLoading(recyclerView);
    }

    private void setupRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 10 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        // A zero change duration makes notifyItemChanged after a reply redraw the row without a
        // change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View parent) {
        titleView = parent.findViewById(R.id.comment_title);
        countView = parent.findViewById(R.id.comment_number);
        inputView = parent.findViewById(R.id.comment_input);

        inputView.clearFocus();
        stateView = parent.findViewById(R.id.base_list_wait);
        refreshLayout = parent.findViewById(R.id.base_list_refresh);
        recyclerView = parent.findViewById(R.id.base_list_rv);

        closeButton = parent.findViewById(R.id.comment_close);
        closeButton.setOnClickListener(this);

        parent.addOnLayoutChangeListener(this);
        placeHolder = parent.findViewById(R.id.comment_place_holder);
        placeHolder.setOnClickListener(this);
        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // handle the touch.
        recyclerView.setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(inputView);
            return false;
        });
        // Clicks on the root reach onClick, which hides the keyboard.
        getView().setOnClickListener(this);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Guarded by totalPages as well as by the disabled footer; when no page remains it only
        // ends the footer and tells the user.
        if (currentPage < totalPages) {
            isLoadingMore = true;
            currentPage++;
            loadComments();
        } else {
            ToastUtils.getInstance().show(getContext(), R.string.no_more_data);
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == placeHolder) {
            // checkLogin returns true for a guest after starting login, so a guest never reaches
            // the input.
            if (checkLogin()) {
                return;
            }
            // The window grows to full height first and the keyboard opens 500 ms later; with
            // replyUserName set by onItemClick the hint reads 回复：name.
            setFullHeight(true);
            if (!TextUtils.isEmpty(replyUserName)) {
                inputView.setHint("回复：" + replyUserName);
            } else {
                inputView.setHint("说点什么吧...");
            }
            inputView.postDelayed(this::showInputMethod, 500);

        } else if (v == getView()) {
            KeyboardUtils.hideKeyboard(inputView);
        }
    }

    private void showInputMethod() {
        // inputView is hidden after each keyboard close, so it must be made visible again before
        // the keyboard is requested.
        inputView.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(inputView);
    }

    /**
     * The bottom must grow by more than 500 px yet less than double; e.g. 1000 → 1700 passes,
     * while 1000 → 1300 (too small) and 1000 → 2100 (doubled) do not, and zero bottoms are
     * ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 布局底部明显下移，视为软键盘收起
        if (oldBottom != 0 && bottom != 0 && (oldBottom < bottom && oldBottom * 2 > bottom && (oldBottom + 500) < bottom)) {
            LogUtil.debug("test", "键盘收起");
            // Acts only if the input was open: the window returns to 552dp, and the reply target
            // is cleared unless a submit is in flight, in which case onCommentPosted resets it.
            if (inputView.getVisibility() == View.VISIBLE) {
                setFullHeight(false);
                // 隐藏输入框
                inputView.setVisibility(View.GONE);
                if (!isSubmitting) {
                    resetReplyState();
                }
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of Enter submits, so one key press posts once; isSubmitting is set
        // first so the keyboard closing during the request keeps the reply target.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            isSubmitting = true;
            submitComment();
            return true;
        }
        return false;
    }

    private void submitComment() {
        // The input is cleared before the empty check; blank text only resets the reply state and
        // sends nothing, otherwise the request carries the current* target.
        String text = inputView.getText().toString().trim();
        inputView.setText("");
        if (TextUtils.isEmpty(text)) {
            resetReplyState();
            return;
        }
        CommentApi.publishComment(getActivity(), CommentDialog.class.getSimpleName(), currentObjectType, currentObjectId, currentUid, text, this::onCommentPosted);
    }

    private void onCommentPosted(CommentResponeModel commentResponeModel) {
        // Success needs non-null data; the count goes up by one and is broadcast before the list
        // changes.
        if (commentResponeModel != null && commentResponeModel.getData() != null) {
            postCommentSuccessEvent();
            ToastUtils.getInstance().show(getActivity(), R.string.comment_success);
            commentCount++;
            updateCountText();
            if (comments == null) {
                comments = new ArrayList<>();
            }
            // A top-level comment is converted from the reply-shaped response into a CommentBean
            // with an empty children list and put first in the list.
            if (isTopLevelComment) {
                CommentModel.CommentBean.ChildrenBean.CommentChildBean data = commentResponeModel.getData();
                CommentModel.CommentBean bean = new CommentModel.CommentBean();
                bean.setId(data.getId());
                bean.setUser_id(data.getUser_id());
                bean.setUser_name(data.getUser_name());
                bean.setContent(data.getContent());
                bean.setCreated_at(data.getCreated_at());
                bean.setPraise_num(data.getPraise_num());
                bean.setIs_praise(data.getIs_praise());
                bean.setAvatar(data.getUser_avatar());
                bean.setSignature(data.getUser_signature());
                bean.setUserExtraData(data.getUserExtraData());
                CommentModel.CommentBean.ChildrenBean childrenBean = new CommentModel.CommentBean.ChildrenBean();
                childrenBean.setList(new ArrayList<>());
                bean.setChildren(childrenBean);
                comments.add(0, bean);
                refreshCommentList();
            } else {
                // A reply is appended to the children of the comment at replyPosition and that row
                // is expanded with showAll; an unset or out-of-range position leaves the list
                // untouched.
                if (replyPosition == -1 || replyPosition >= comments.size()) {
                    return;
                }
                CommentModel.CommentBean bean = comments.get(replyPosition);
                bean.setShowAll(true);
                bean.getChildren().getList().add(commentResponeModel.getData());
                commentAdapter.notifyItemChanged(replyPosition);
            }
            EventMessage msg = new EventMessage();
            msg.setAction("comment_callback");
            msg.setData(commentResponeModel.getData().getContent());
            EventBusUtils.post(msg);
        } else {
            // On failure the server's msg is shown when present, otherwise 评论失败.
            String msg = "评论失败";
            if (commentResponeModel != null && !TextUtils.isEmpty(commentResponeModel.getMsg())) {
                msg = commentResponeModel.getMsg();
            }
            ToastUtils.getInstance().show(getActivity(), msg);
        }
        // Runs after both outcomes and also clears isSubmitting.
        resetReplyState();
    }

    @Override
    public void onItemClick(View view, int position, Object sender, Object data) {
        // The adapter signals through position, sender and data: a position other than -2 from
        // CommentAdapter with a Map means reply to that row, -2 with a TextView sender means like,
        // and CommentAdapter with null data means hide the keyboard; position 145666 is checked
        // separately and opens the more-operations handling.
        if (position != -2
                && sender instanceof CommentAdapter && data instanceof Map) {
            Map extra = (Map) data;
            // Switches the target to the tapped comment (uid and parsed id from the map, type 0,
            // its row position); performClick then runs the placeholder path, including the login
            // check.
            currentUid = (String) extra.get("extUserId");
            replyUserName = (String) extra.get("extUserName");
            if (TextUtils.isEmpty(replyUserName)){
                replyUserName="佚名";
            }
            currentObjectId = Integer.parseInt((String) extra.get("extObjectId"));
            currentObjectType = 0;
            replyPosition = position;
            isTopLevelComment = false;
            placeHolder.performClick();
        } else if (position == -2
                && sender instanceof TextView && data instanceof Map) {
            if (checkLogin()) {
                return;
            }
            Map extra = (Map) data;
            String userId = (String) extra.get("extUserId");
            int commentId = Integer.parseInt((String) extra.get("extObjectId"));
            // Likes use object type 0 and the comment id; the result is applied to the clicked
            // view and the count TextView.
            HttpApi.praise(getActivity(), 0, String.valueOf(commentId), userId, CommentDialog.class.getSimpleName(), result -> onLikeResult(view, sender, result));
        } else if (position != -2
                && sender instanceof CommentAdapter && data == null) {
            // 关闭软键盘
            KeyboardUtils.hideKeyboard(inputView);
        }
        if (position == 145666) {
            if (!(data instanceof Map)) {
                return;
            }
            CommentActions.handleMoreOperation(getContext(), commentAdapter, comments, (Map) data, true);
        }
    }

    private static void onLikeResult(View view, Object sender, StateResult result) {
        // On an active state the icon switches to the liked drawable and the count text goes up by
        // one, e.g. "7" becomes "8"; view is cast to ImageView and sender to TextView.
        if (result != null && result.isStateActive()) {
            ((ImageView) view).setImageResource(R.drawable.base_ic_like_pre);
            TextView tv = (TextView) sender;
            String text  = tv.getText().toString().trim();
            int count = Integer.parseInt(text) + 1;
            tv.setText(String.valueOf(count));
        }
    }

    private void resetReplyState() {
        // Restores the top-level target from the fixed object* fields.
        currentUid = objectUid;
        replyUserName = "";
        currentObjectId = objectId;
        currentObjectType = objectType;
        replyPosition = -1;
        isTopLevelComment = true;
        isSubmitting = false;
    }

    private boolean checkLogin() {
        // Returns true for a user who is not logged in, after a toast and starting login, so
        // callers return early.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (!userService.isLogin(getActivity())) {
            LogUtil.debug("test", "请先登录");
            ToastUtils.getInstance().show(getActivity(), R.string.please_login_first);
            userService.goLogin(getActivity());
            return true;
        }
        return false;
    }

    private static void postCommentSuccessEvent() {
        EventMessage message = new EventMessage();
        // Broadcast on each successful post, before the count update.
        message.setCode(25001);
        EventBusUtils.post(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {
        // 25002 carries the number of deleted comments as an int in extra, which lowers the count
        // and rebroadcasts it; 25003 shows the empty state once the views exist; 10008 closes the
        // dialog, and other codes are ignored.
        switch (msg.getCode()) {
            case 25002:
                int delete = (int) msg.getExtra();
                commentCount -= delete;
                updateCountText();
                break;
            case 25003:
                if (stateView != null && recyclerView != null) {
                    stateView.showEmpty(recyclerView);
                }
                break;
            case 10008:
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBusUtils.unregister(this);
    }
}
