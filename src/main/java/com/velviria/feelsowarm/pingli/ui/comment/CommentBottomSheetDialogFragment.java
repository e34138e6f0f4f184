/*
 * Bottom-sheet dialog that lists comments on one item and lets the user post new ones.
 * onCreateView binds the views and reads the item id from the arguments, and onViewCreated
 * requests the first page of comments. Each response, from the network or from the cache, rebuilds
 * the expandable list through updateCommentList and bindComments. Tapping a comment group or the
 * comment button opens a CommentInputDialog whose text comes back through sendComment, and a
 * successful post reloads the list. The close button defers to an ICommentBottomClickListener when
 * one is set.
 */
package com.velviria.feelsowarm.pingli.ui.comment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.adapter.CommentExpandableAdapter;
import com.velviria.feelsowarm.pingli.api.CommentApi;
import com.velviria.feelsowarm.pingli.listener.ICommentBottomClickListener;
import com.velviria.feelsowarm.pingli.listener.ICommentSendListener;
import com.velviria.feelsowarm.pingli.model.CommentListModel;
import com.velviria.feelsowarm.pingli.model.StatusModel;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

import oms.mmc.util.ActivityUtil;

public class CommentBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener, ICommentSendListener {

    private LinearLayout container;
    private TextView goDetailText;
    private CommentExpandableListView commentList;
    private CommentExpandableAdapter adapter;
    private TextView commentButton;
    private TextView totalText;
    private UserInfo userInfo;
    private ImageView closeButton;
    private ICommentBottomClickListener listener;
    private CommentInputDialog inputDialog;

    /**
     * Sent unchanged with every load and post request made by this sheet.
     */
    private String objType = "5";  // 评论对象类型
    /**
     * Defaults to 0 when the arguments are missing or carry no "itemid"; converted to a string for
     * each request.
     */
    private int itemId;
    private CommentListModel commentModel;

    /**
     * Every request in this class passes these values, and the class never changes them, so each
     * load fetches the first page of 20 comments.
     */
    int page = 1;
    int pageSize = 20;
    /**
     * Builds a fresh callback for each request. Network and cached responses both replace
     * commentModel and redraw the list; the redraw is skipped when the host activity is finishing
     * or the body is null.
     */
    private com.velviria.feelsowarm.base.http.JsonStreamCallback<CommentListModel> createCommentCallback() {
        return new com.velviria.feelsowarm.base.http.JsonStreamCallback<CommentListModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CommentListModel> response) {
                if (!ActivityUtil.isFinishing(getActivity())) {
                    commentModel = response.body();

                    if (commentModel != null) {
                        updateCommentList();
                    }

                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CommentListModel> response) {
                super.onError(response);
            }

            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response<CommentListModel> response) {
                super.onCacheSuccess(response);
                if (!ActivityUtil.isFinishing(getActivity())) {
                    commentModel = response.body();

                    if (commentModel != null) {
                        updateCommentList();
                    }

                }
            }
        };
    }

    /**
     * Assumes commentModel is set and carries meta.page; writes the total count into totalText,
     * then rebuilds the list from the current page's comments.
     */
    private void updateCommentList() {
        List<CommentListModel.ListBean> commentList = commentModel.getList();
        int total = commentModel.getMeta().getPage().getTotal();
        totalText.setText("共" + total + "条");
        bindComments(commentList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Clears the window background so only the inflated layout's own drawing shows around the
        // sheet.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflating with a null root drops the XML root's layout params, which is why the next
        // line sets them explicitly, fixing the sheet at 600dp tall.
        View view = inflater.inflate(R.layout.pingli_comment_bottomsheet, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(600.0F)));
        // Looks up the user service from the component router by its simple class name; the
        // resulting userInfo supplies the author id in sendComment.
        userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
        this.container = view.findViewById(R.id.discover_bottom_comment_big_container);
        commentList = view.findViewById(R.id.discover_bottom_comment_list);
        goDetailText = view.findViewById(R.id.discover_bottom_comment_go_detail);
        commentButton = view.findViewById(R.id.discover_bottom_do_comment);
        totalText = view.findViewById(R.id.discover_bottom_total_comment);
        closeButton = view.findViewById(R.id.discover_bottom_comment_close);

        goDetailText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            itemId = bundle.getInt("itemid");
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.w("test", "mObj_type：" + objType);
        Log.w("test", "mItem_id：" + itemId);
        // Runs after onCreateView, so itemId and totalText are ready before any response arrives.
        CommentApi.loadComments(view.getContext(), "TestFragment", objType, itemId + "", page, pageSize, createCommentCallback());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
    }

    private void bindComments(final List<CommentListModel.ListBean> comments) {

        // 隐藏父节点字体前面的那个小箭头
        commentList.setGroupIndicator(null);
        // A new adapter replaces the previous one on every reload, so the list mirrors the latest
        // response.
        adapter = new CommentExpandableAdapter(getActivity(), comments);
        commentList.setAdapter(adapter);

        // 展开所有的评论信息
        for (int i = 0; i < comments.size(); i++) {
            commentList.expandGroup(i);
        }
        // Returning true consumes the group click, so a tap opens the comment input instead of
        // collapsing the group's replies.
        commentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean isExpen = parent.isGroupExpanded(groupPosition);
                Log.e("TestFragment", "onGroupClick: 当前的评论id>>>" + comments.get(groupPosition).getId());
                showCommentInput();
                return true;
            }
        });
        // 子项被单击的时候调用的方法
        commentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Toast.makeText(getActivity(), "点击了回复", Toast.LENGTH_SHORT).show();
                // Returning false leaves the child click unhandled, so the list's default click
                // handling still runs after the toast.
                return false;
            }
        });

        commentList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without an attached context the default dialog is returned, skipping the custom
        // bottom-sheet style.
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.pingli_comment_BottomSheetDialog);

        return dialog;
    }

    /**
     * Each call builds a new input dialog and overwrites inputDialog, so sendComment and the close
     * handler act on the most recent one.
     */
    private void showCommentInput() {
        inputDialog = new CommentInputDialog(getActivity());
        inputDialog.setCommentSendListener(this);
        inputDialog.setHint("在这里说点什么吧").show();
        inputDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputDialog != null && inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void sendComment(final String content) {
        // Posts the text with the current user's id; userInfo must be non-null here, because it is
        // dereferenced before the request is made.
        CommentApi.postComment(getActivity(), "TestFragment", objType, itemId + "", userInfo.getId(), content, new com.velviria.feelsowarm.base.http.JsonStreamCallback<StatusModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<StatusModel> response) {
                // Status 1 marks a successful post. The toast, the reload of the first page and
                // the dismissal of the input all happen only if the input dialog is still showing
                // when the response arrives.
                if (response.body().getStatus() == 1) {
                    if (inputDialog != null && inputDialog.isShowing()) {
                        ToastUtils.getInstance().show(getActivity(), "评论成功");
                        CommentApi.loadComments(getActivity(), "TestFragment", objType, itemId + "", page, pageSize, createCommentCallback());
                        inputDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<StatusModel> response) {
                super.onError(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close and comment buttons are matched; clicks from other views routed here do
        // nothing.
        if (v.getId() == R.id.discover_bottom_comment_close) {
            if (listener != null) {
                listener.onClickCloseDialog();
            } else {
                dismiss();
            }
            // The sheet dismisses itself here only when no listener is set; otherwise closing is left to the listener.
            ToastUtils.getInstance().show(getContext(),"关闭");
        } else if (v.getId() == R.id.discover_bottom_do_comment) {
            showCommentInput();
        }
    }

}
