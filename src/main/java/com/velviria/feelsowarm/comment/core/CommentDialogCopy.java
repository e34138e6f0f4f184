/*
 * Shows a bottom dialog that lists paged comments on one object and posts new comments or replies
 * to them. onCreate reads the required object type, id and uid from the arguments. onCreateView
 * starts a slide-up animation, and onViewCreated binds the views before that animation ends. When
 * it ends, the list, the load-more setup and the first page request run in turn. Reply fields
 * default to the object itself: tapping a comment points them at that comment, resetReplyState
 * restores them, and Enter in the dialog sends the input to the current target.
 */
package com.velviria.feelsowarm.comment.core;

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
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.comment.R;
import com.velviria.feelsowarm.comment.adapter.CommentAdapter;
import com.velviria.feelsowarm.comment.api.CommentApi;
import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.util.Logger;

public class CommentDialogCopy extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, View.OnLayoutChangeListener, IOnItemClickListener, OnLoadMoreListener {

    private TextView titleView;
    private TextView numberView;

    private EditText inputView;
    private View closeView;
    private View placeHolderView;

    private PlatLoadStateView loadStateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * These defaults are replaced in onCreate, and the reply fields below copy whatever the object
     * fields held when the instance was constructed.
     */
    private int objectType = 1;
    private String objectUid = "";  //父 uid
    private int objectId = 3;//父类的id
    private int replyObjectId = objectId;//回复的 回复对象id
    private int replyObjectType = objectType;//回复的类型
    private String replyUid = objectUid;
    private String replyUserName = "";

    /**
     * Set by onLoadMore so that the response callback knows it must end the footer's load-more
     * animation.
     */
    private boolean isLoadingMore;
    /**
     * Pages start at 1. totalPage starts equal to it, so load-more stays off until the server's
     * page data arrives.
     */
    private int currentPage = 1;
    private int totalPage = currentPage;
    /**
     * True while a post goes to the object itself; onItemClick clears it when the user replies to
     * a comment.
     */
    private boolean isTopLevelComment = true;
    /**
     * Set when Enter is pressed so that the keyboard closing during a send doesn't clear the reply
     * target before the response arrives.
     */
    private boolean isSubmitting;

    /**
     * Index in commentList of the comment being replied to, or -1 when there is none.
     */
    private int replyPosition = -1;
    /**
     * With a total of 25, this gives 共25条.
     */
    private String countFormat = "共%1$d条";

    private CommentAdapter commentAdapter;
    private DelegateAdapter delegateAdapter;
    private List<CommentModel.CommentBean> commentList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The dialog can't work without arguments, so a missing bundle fails at creation.
        if (bundle == null) {
            throw new RuntimeException("check bundle data null ???");
        }
        objectType = bundle.getInt("objectType", -1);
        objectId = bundle.getInt("objectId", -1);
        objectUid = bundle.getString("objectUid", "");

        // -1 and an empty uid mark missing arguments. Any of them aborts with an exception.
        if (objectId == -1 || objectType == -1 || TextUtils.isEmpty(objectUid)) {
            throw new RuntimeException("check data not null ??? eg：objType , objId , objUid");
        }

        // A post made without tapping a comment therefore goes to the object itself, as a
        // top-level comment.
        replyObjectId = objectId;
        replyObjectType = objectType;
        replyUid = objectUid;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog exists. The window is pinned to the bottom, full width and 552dp
        // tall, with a transparent background.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = DensityUtil.dp2px(552);
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With ADJUST_RESIZE, the keyboard shrinks the window, and onLayoutChange reads the
        // resulting size changes to tell when the keyboard closes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Switches between full height while typing and the normal 552dp sheet.
     */
    private void setFullHeight(boolean setFullHeight) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (setFullHeight) {
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            attributes.height = DensityUtil.dp2px(552);
        }
        window.setAttributes(attributes);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.comment_dialog, container, false);
        // The animation starts before the view is attached, but onViewCreated binds the views
        // before it ends. So every field that onAnimationEnd needs is already set.
        startEnterAnimation(inflate);
        // Registered on the dialog so that Enter presses reach onKey.
        getDialog().setOnKeyListener(this);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void startEnterAnimation(View inflate) {
        // Moves from one full own height below to the final position in 400 ms, and fill-after
        // keeps the view where it ends.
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
                // initRecyclerView must run first, because it creates the delegateAdapter that
                // refreshAdapter adds to. initRefresh shows the loading state before the request
                // goes out.
                initRecyclerView();
                initRefresh();
                loadComments();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        inflate.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the input view goes away with the dialog.
        KeyboardUtils.hideKeyboard(inputView);
        super.dismiss();
    }

    private void loadComments() {
        CommentApi.getCommentList(getActivity(), CommentDialogCopy.class.getSimpleName(), objectType, objectId, -1, currentPage, model -> {
            // Any response ends a pending load-more, whether it succeeded or not.
            if (isLoadingMore) {
                refreshLayout.finishLoadMore();
                isLoadingMore = false;
            }

            // A failure on page 1 shows the error view. On a later page, currentPage steps back so
            // the next load-more asks for the same page again, and a toast shows the model's
            // message or the no-more-data text.
            if (model == null || model.getList() == null) {
                if (currentPage == 1) {
                    loadStateView.showError(recyclerView);
                } else {
                    currentPage--;
                    ToastUtils.getInstance().showModelMsgOr(getContext(), model, R.string.no_more_data);
                }
            } else {
                loadStateView.showContent(recyclerView);
                if (commentList == null) {
                    commentList = new ArrayList<>();
                }

                // Pages are appended to one growing list, and nothing here clears it.
                commentList.addAll(model.getList());
                refreshAdapter();

                // The server's page data overrides the local counters. For example, current 2 of 3
                // keeps load-more on, while 3 of 3 turns it off. The count label shows the total
                // number of comments.
                if (null != model.getMeta() && null != model.getMeta().getPage()) {
                    currentPage = model.getMeta().getPage().getCurrent();
                    totalPage = model.getMeta().getPage().getTotal_page();
                    if (currentPage >= totalPage) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    numberView.setText(String.format(countFormat, model.getMeta().getPage().getTotal()));
                }
            }
        });
    }

    private void refreshAdapter() {
        // The first call wraps the same commentList object. Later changes to that list, followed
        // by a notify, reach the adapter without creating it again.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(getActivity(), commentList);
            delegateAdapter.addAdapter(commentAdapter);
            commentAdapter.notifyDataSetChanged();
            // Item clicks and like taps from the adapter come back to onItemClick.
            commentAdapter.setListener(this);
        } else {
            commentAdapter.notifyDataSetChanged();
        }

        // Covers the case where the list is still hidden behind the load-state view when data
        // arrives.
        if (recyclerView.getVisibility() == View.GONE && loadStateView != null) {
            loadStateView.showContent(recyclerView);
        }
    }

    private void initRefresh() {
        // Pull-to-refresh stays off for good. Load-more stays off until loadComments finds more
        // than one page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(this);
        loadStateView.showLoading(recyclerView);
    }

    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 10 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        delegateAdapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(delegateAdapter);
        // Without a change animation, notifyItemChanged after a reply redraws the row without a
        // cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.comment_title);
        numberView = view.findViewById(R.id.comment_number);
        inputView = view.findViewById(R.id.comment_input);
        // Keeps the keyboard down when the dialog opens. The input only comes forward through the
        // placeholder.
        inputView.clearFocus();

        loadStateView = view.findViewById(R.id.base_list_wait);
        refreshLayout = view.findViewById(R.id.base_list_refresh);
        recyclerView = view.findViewById(R.id.base_list_rv);

        closeView = view.findViewById(R.id.comment_close);
        closeView.setOnClickListener(this);
        // The root's size changes are how the dialog notices that the keyboard has closed.
        view.addOnLayoutChangeListener(this);

        placeHolderView = view.findViewById(R.id.comment_place_holder);
        placeHolderView.setOnClickListener(this);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Does nothing on the last page. Otherwise it flags the load-more so the response can end
        // it, then requests the next page.
        if (currentPage < totalPage) {
            isLoadingMore = true;
            currentPage += 1;
            loadComments();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        } else if (v == placeHolderView) {
            // checkLogin returns true after it has sent the user to log in, and in that case the
            // input is not opened.
            if (checkLogin()) {
                return;
            }
            setFullHeight(true);
            inputView.setVisibility(View.VISIBLE);
            // When a comment was tapped, the hint shows the name of its author.
            if (!TextUtils.isEmpty(replyUserName)) {
                inputView.setHint("" + replyUserName);
            } else {
                inputView.setHint("");
            }
            KeyboardUtils.showKeyboard(inputView);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The keyboard counts as closed when the bottom grows by more than 500 px but less than
        // double. For example, 900 to 1500 passes, because 900 < 1500, 1800 > 1500 and 1400 <
        // 1500. A zero on either side, which happens at the first layout, is ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom < bottom && oldBottom * 2 > bottom && oldBottom + 500 < bottom)) {//键盘收起
            Logger.d("test", "");
            if (inputView.getVisibility() == View.VISIBLE) {
                setFullHeight(false);
                inputView.setVisibility(View.GONE);
                // During a send, the response callback resets the reply state itself, so resetting
                // here would send the reply to the wrong target.
                if (!isSubmitting) {
                    resetReplyState();
                }
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down of Enter sends, so the matching key-up doesn't send twice. Returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            isSubmitting = true;
            sendComment();
            return true;
        }
        return false;
    }

    private void sendComment() {
        // The text is read and the field cleared before the request. Empty input just drops any
        // reply target.
        String content = inputView.getText().toString().trim();
        inputView.setText("");
        if (TextUtils.isEmpty(content)) {
            resetReplyState();
            return;
        }
        // For a top-level post the target is the object from the arguments. For a reply it is type
        // 0 and the tapped comment's id and author.
        CommentApi.publishComment(getActivity(), CommentDialogCopy.class.getSimpleName(), replyObjectType, replyObjectId, replyUid, content, model -> {
            if (model == null || model.getData() == null) {
                ToastUtils.getInstance().show(getActivity(), "");
            } else {
                ToastUtils.getInstance().show(getActivity(), "");
                if (commentList == null) {
                    commentList = new ArrayList<>();
                }
                // The server returns a child-comment record. It is copied into a new top-level
                // bean with an empty reply list, so later replies can be appended to it. The bean
                // is then put first in the list.
                if (isTopLevelComment) {
                    CommentModel.CommentBean.ChildrenBean.CommentChildBean data = model.getData();
                    CommentModel.CommentBean topComment = new CommentModel.CommentBean();
                    topComment.setId(data.getId());
                    topComment.setUser_id(data.getUser_id());
                    topComment.setUser_name(data.getUser_name());
                    topComment.setContent(data.getContent());
                    topComment.setCreated_at(data.getCreated_at());
                    topComment.setPraise_num(data.getPraise_num());
                    topComment.setIs_praise(data.getIs_praise());
                    topComment.setAvatar(data.getUser_avatar());
                    topComment.setSignature(data.getUser_signature());
                    CommentModel.CommentBean.ChildrenBean children = new CommentModel.CommentBean.ChildrenBean();
                    children.setList(new ArrayList<CommentModel.CommentBean.ChildrenBean.CommentChildBean>());
                    topComment.setChildren(children);
                    commentList.add(0, topComment);
                    refreshAdapter();
                } else {
                    // A position outside the list ends the callback here, before the event is
                    // posted and before resetReplyState runs.
                    if (replyPosition == -1 || replyPosition >= commentList.size()) return;
                    CommentModel.CommentBean topComment = commentList.get(replyPosition);
                    // Expands the comment so the new reply is visible, then redraws only that row.
                    // replyPosition came from the adapter's item index in onItemClick.
                    topComment.setShowAll(true);
                    topComment.getChildren().getList().add(model.getData());
                    commentAdapter.notifyItemChanged(replyPosition);
                }

                //发送消息，回调评论内容
                EventMessage message = new EventMessage();
                // Subscribers receive the posted text under the action comment_callback.
                message.setAction("comment_callback");
                message.setData(model.getData().getContent());
                EventBusHelper.post(message);
            }
            resetReplyState();
        });
    }

    @Override
    public void onItemClick(View view, int itemId, Object object, Object data) {
        // An itemId of -2 marks a like tap. object is the count TextView, view is the heart icon,
        // and data holds the author's uid and the comment id as strings. On success, the icon
        // changes and the count rises by one, for example from 12 to 13.
        if (itemId == -2) {
            //点击了评论上的 点赞
            if (!(object instanceof TextView) || !(data instanceof Map)) return;
            Map extMap = (Map) data;
            String objUid = (String) extMap.get("extUserId");
            int objId = Integer.parseInt((String) extMap.get("extObjectId"));
            HttpApi.praise(getActivity(), 0, String.valueOf(objId), objUid, CommentDialogCopy.class.getSimpleName(),
                    result -> {
                        if (result == null || !result.isStateActive()) return;

                        ((ImageView) view).setImageResource(R.drawable.base_ic_like_pre);
                        TextView input = (TextView) object;
                        String text = input.getText().toString().trim();
                        text = String.valueOf(Integer.parseInt(text) + 1);
                        input.setText(text);
                    });
        } else if (!(object instanceof CommentAdapter) || !(data instanceof Map)) {
            return;
        } else {
            //点击了评论，回复该评论
            Map info = (Map) data;
            replyUid = (String) info.get("extUserId");
            replyUserName = (String) info.get("extUserName");
            if (TextUtils.isEmpty(replyUserName)) {
                replyUserName = "";
            }
            replyObjectId = Integer.parseInt((String) info.get("extObjectId"));
            // Type 0 is sent instead of objectType, so the post goes to the comment rather than to
            // the object.
            replyObjectType = 0;
            replyPosition = itemId;
            isTopLevelComment = false;
            // Goes through the placeholder's click path: login check, full height, name hint and
            // keyboard.
            placeHolderView.performClick();
        }
    }

    /**
     * Points posting back at the object from onCreate and clears the submit flag. It runs after
     * each send and whenever the keyboard closes outside a send.
     */
    private void resetReplyState() {
        replyUid = objectUid;
        replyUserName = "";
        replyObjectId = objectId;
        replyObjectType = objectType;
        replyPosition = -1;
        isTopLevelComment = true;
        isSubmitting = false;
    }

    /**
     * The user service is looked up through the Router by its simple class name. A logged-out user
     * gets a toast and the login screen, and the method returns true so that callers stop.
     */
    private boolean checkLogin() {
        UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (!service.isLogin(getActivity())) {
            Logger.d("test", "");
            ToastUtils.getInstance().show(getActivity(), "");
            service.goLogin(getActivity());
            return true;
        }
        return false;
    }

}
