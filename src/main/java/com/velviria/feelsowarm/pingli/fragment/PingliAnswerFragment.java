/*
 * Shows one answer inside PingliAnswerActivity: the author's avatar, name, signature, content,
 * time and counts, a list of best comments, and a bottom bar for collect, vote, follow, more and
 * comment actions. onFindViews reads answer_item_id from the arguments, finds the views and starts
 * two CommentApi requests. The detail callback stores viewPoint and calls bindViewPoint. On its
 * first run per view, bindViewPoint adds a comment list view from CommentService and asks the
 * activity to add a page for the next answer id. The comments callback builds an expandable
 * adapter. Both callbacks treat cached and network bodies alike and return early while the
 * activity is finishing, and EventBus events keep the follow button current from onCreate until
 * onDestroyView.
 */
package com.velviria.feelsowarm.pingli.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.ui.AbstractCommentListView;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.PingliIconUtils;
import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.api.CommentApi;
import com.velviria.feelsowarm.pingli.activity.PingliAnswerActivity;
import com.velviria.feelsowarm.pingli.adapter.CommentExpandableAdapter;
import com.velviria.feelsowarm.pingli.listener.ICommentSendListener;
import com.velviria.feelsowarm.pingli.model.CommentListModel;
import com.velviria.feelsowarm.pingli.ui.comment.CommentExpandableListView;
import com.velviria.feelsowarm.pingli.ui.comment.CommentInputDialog;
import com.velviria.feelsowarm.service.action.ItemActionHelper;
import com.velviria.feelsowarm.service.follow.FollowHelper;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.List;
import java.util.Objects;

import mmc.image.ImageLoader;
import oms.mmc.util.ActivityUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PingliAnswerFragment extends BaseVpLazyFragment implements View.OnClickListener, ICommentSendListener {
    private static final String TAG = PingliAnswerFragment.class.getSimpleName();
    private ImageView userAvatar;
    private TextView nicknameText;
    private TextView descriptionText;
    private TextView followButton;
    private TextView contentText;
    private TextView createTimeText;
    private TextView moreCommentText;
    private CommentExpandableListView bestCommentList;

    private LinearLayout bottomBar;
    private ImageView backToLastIcon;
    private TextView doCommentText;
    private ImageView collectIcon;
    private TextView collectNumText;
    private ImageView upIcon;
    private TextView upNumText;
    private ImageView downIcon;
    private TextView downNumText;
    private ImageView moreIcon;
    private PingliAnswerActivity activity;
    private TextView nextAnswerButton;
    AbstractCommentListView commentView;
    private int answerItemId;
    private CommentExpandableAdapter commentAdapter;
    private CommentInputDialog commentDialog;
    private ViewPointModel viewPoint;
    private CommentListModel commentList;
    /**
     * False until bindViewPoint first runs, and reset in onDestroyView. This makes comment-view
     * creation and next-page registration happen once per view, even though cached and network
     * responses both bind.
     */
    private boolean isLoaded = false;
    /**
     * Sent as the key of the comment request; nothing in this class changes it.
     */
    String commentKey = "";

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pingli_answer_fragment, container, false);
    }

    @Override
    public void onFindViews(View view) {
        // Without arguments answerItemId stays 0, and both requests below are sent with 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            answerItemId = bundle.getInt("answer_item_id");

        }
            bestCommentList = view.findViewById(R.id.pingli_answer_best_comment);
            nextAnswerButton = view.findViewById(R.id.pingli_answer_next_answer);
            // The cast requires the host to be PingliAnswerActivity; the button asks it to move to
            // the next page.
            nextAnswerButton.setOnClickListener(v -> {
                ((PingliAnswerActivity) getActivity()).scrollToNextPage();
            });

            userAvatar = view.findViewById(R.id.pingli_answer_user_iv);
            userAvatar.setOnClickListener(this);
            nicknameText = view.findViewById(R.id.pingli_answer_user_nickname);
            descriptionText = view.findViewById(R.id.pingli_answer_user_description);
            followButton = view.findViewById(R.id.pingli_answer_follow_button);
            contentText = view.findViewById(R.id.pingli_answer_content);
            createTimeText = view.findViewById(R.id.pingli_answer_create_time);
            moreCommentText = view.findViewById(R.id.pingli_answer_more_comment);

            bottomBar = view.findViewById(R.id.pingli_answer_comment_bottom_bar);
            backToLastIcon = view.findViewById(R.id.pingli_answer_comment_back_to_last);
            doCommentText = view.findViewById(R.id.pingli_answer_do_comment);
            collectIcon = view.findViewById(R.id.pingli_answer_common_comment_shoucang_icon);
            collectNumText = view.findViewById(R.id.pingli_answer_common_comment_shoucang_num);
            upIcon = view.findViewById(R.id.pingli_answer_common_comment_up);
            upNumText = view.findViewById(R.id.pingli_answer_common_comment_up_num);
            downIcon = view.findViewById(R.id.pingli_answer_common_comment_down);
            downNumText = view.findViewById(R.id.pingli_answer_common_comment_down_num);
            moreIcon = view.findViewById(R.id.pingli_answer_common_comment_more_icon);

            // Cached for the updateTitle call in bindViewPoint.
            activity = (PingliAnswerActivity) getActivity();

            // Both requests start together and may finish in either order. Showing comments uses
            // only commentList, so it does not wait for viewPoint.
            CommentApi.getAnswerDetail(getActivity(), TAG, answerItemId, createViewPointCallback());
            CommentApi.getAnswerComments(getActivity(), TAG, commentKey, String.valueOf(answerItemId), createCommentListCallback());

    }

    /**
     * Needs viewPoint to be set, and parses its id with Integer.parseInt, which throws on a
     * non-numeric id. If no CommentService is registered, no list view is added and doCommentText
     * never gets a click listener.
     */
    private void initCommentView() {
        CommentService commentService = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
        if(commentService != null) {
            commentView = commentService
                    .getCommentListView(getActivity(), viewPoint.getObjType(), Integer.parseInt(viewPoint.getId()), viewPoint.getUserId());
            LinearLayout contentBg = getView().findViewById(R.id.pingli_content_bg);
            // Looks up the container in the fragment's root view, so getView() must be non-null
            // when the detail response arrives.
            contentBg.addView(commentView);
            // The comment input is reachable only after commentView exists, because onClick calls
            // commentView.showCommentInput() for this view.
            doCommentText.setOnClickListener(this);
        }
    }

    @NonNull
    private JsonStreamCallback<CommentListModel> createCommentListCallback() {
        return new JsonStreamCallback<CommentListModel>() {
            @Override
            public void onSuccess(Response<CommentListModel> response) {
                // Drops the response while the host is finishing, so views are not touched during
                // teardown.
                if (ActivityUtil.isActivityFinishing(getActivity())) {
                    return;
                }

                commentList = response.body();
                Log.d("test", "mCommentChosen:" + commentList);
                if (commentList != null) {
                    showComments();
                }
            }

            @Override
            public void onError(Response<CommentListModel> response) {
            }

            // Cached bodies go through the same path as network ones. If both arrive, showComments
            // runs twice and the adapter is rebuilt each time.
            @Override
            public void onCacheSuccess(Response<CommentListModel> response) {
                super.onCacheSuccess(response);
                if (ActivityUtil.isActivityFinishing(getActivity())) {
                    return;
                }

                commentList = response.body();
                Log.d("test", ""+commentList);
                if (commentList != null) {
                    showComments();
                }
            }
        };
    }

    /**
     * Assumes getList() is non-null, since toString is called on it before the list is shown.
     */
    private void showComments() {
        List<CommentListModel.ListBean> list = commentList.getList();
        Log.d("test", ""+list.toString());
        showCommentList(list);
    }

    @Override
    public void onBindContent() {
        backToLastIcon.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }

    /**
     * Returns null until a detail response has been bound.
     */
    public ViewPointModel getViewPoint() {
        return viewPoint;
    }

    @NonNull
    private JsonStreamCallback<ViewPointModel> createViewPointCallback() {
        return new JsonStreamCallback<ViewPointModel>() {
            @Override
            public void onSuccess(Response<ViewPointModel> response) {
                if (ActivityUtil.isActivityFinishing(getActivity())) {
                    return;
                }

                viewPoint = response.body();
                if(viewPoint != null) {
                    bindViewPoint();
                }
            }

            @Override
            public void onError(Response<ViewPointModel> response) {
                super.onError(response);
                if (ActivityUtil.isActivityFinishing(getActivity())) {
                    return;
                }
            }

            @Override
            public void onCacheSuccess(Response<ViewPointModel> response) {
                super.onCacheSuccess(response);
                if (ActivityUtil.isActivityFinishing(getActivity())) {
                    return;
                }

                viewPoint = response.body();
                if(viewPoint != null) {
                    bindViewPoint();
                }
            }
        };
    }

    /**
     * Runs for every detail response, cached or network. Texts, counts and listeners are reapplied
     * each time, but comment-view creation and addAnswerPage run only on the first call after the
     * view is built.
     */
    private void bindViewPoint() {
        activity.updateTitle();
        if (!isLoaded) {
            initCommentView();
        }
        ImageLoader.getInstance().loadImage(getActivity(), viewPoint.getAvatar(), userAvatar, R.drawable.base_default_user_circle);

        FollowHelper.bindFollowState(followButton, viewPoint.getUserId());
        nicknameText.setText(viewPoint.getUserName());
        descriptionText.setText(viewPoint.getSignature());
        contentText.setText(viewPoint.getContent());
        createTimeText.setText(viewPoint.getCreated_at());
        upNumText.setText(String.valueOf(viewPoint.getSupportNum()));
        downNumText.setText(String.valueOf(viewPoint.getOpposeNum()));
        collectNumText.setText(String.valueOf(viewPoint.getCollectNum()));
        // Registers the next answer id once, so a second bind of the same answer adds no duplicate
        // page.
        if (!isLoaded) {
            ((PingliAnswerActivity) getActivity()).addAnswerPage(viewPoint.getNext_id());
        }
        isLoaded = true;

        // Collect state starts false before the async check. The check sets it true and shows the
        // active icon only when the result is non-null and reports an active state.
        viewPoint.setCollect(false);

        HttpApi.checkCollect(getContext(), TAG, viewPoint.getObjType(), viewPoint.getId(),
                viewPoint.getUserId(), result -> {
                    if (result != null && result.isStateActive()) {
                        viewPoint.setCollect(true);
                        collectIcon.setImageResource(R.drawable.base_ic_collect_pre);
                    }
                    // The collect icon becomes clickable only after the check returns, even when
                    // result is null, so a toggle always starts from a checked state.
                    collectIcon.setOnClickListener(this);
                });
        PingliIconUtils.setVoteIcons(viewPoint.getSupportStatus(), upIcon, downIcon);
        followButton.setOnClickListener(this);
        moreCommentText.setOnClickListener(this);
        downIcon.setOnClickListener(this);
        upIcon.setOnClickListener(this);

    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    private void showCommentList(List<CommentListModel.ListBean> comments) {
        // A null indicator removes the list's default expand arrow.
        bestCommentList.setGroupIndicator(null);
        commentAdapter = new CommentExpandableAdapter(getActivity(), comments);
        bestCommentList.setAdapter(commentAdapter);

        // Every group is expanded so replies show without a tap.
        for (int i = 0; i < comments.size(); i++) {
            bestCommentList.expandGroup(i);
        }
        bestCommentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // The expansion result is unused. Returning true consumes the click, which skips
                // the default collapse, so groups stay expanded and the tap opens the input dialog
                // instead.
                parent.isGroupExpanded(groupPosition);
                Log.e("test", "" + comments.get(groupPosition).getId());
                showCommentDialog();
                return true;
            }
        });
        bestCommentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                        @Override
                                        public boolean onChildClick(
                                                ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                                            Toast.makeText(getActivity(),
                                                    "", Toast.LENGTH_SHORT)
                                                    .show();
                                            // Returning false leaves child-click handling to the
                                            // list after the toast.
                                            return false;
                                        }
                            }
        );
        bestCommentList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                        @Override
                                        public void onGroupExpand(int groupPosition) {
                                        }
                            }
        );
    }

    private void showCommentDialog() {
        // A new dialog is built on each group click and stored in commentDialog, which the close
        // listener checks and dismisses.
        commentDialog = new CommentInputDialog(getActivity());
        commentDialog.setSendListener(this);
        commentDialog.setHint("在这里说点什么吧")
                .show();

        commentDialog.setCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void sendComment(String content) {

    }


    /**
     * Each branch compares v with a field. The follow, more, collect and vote listeners are
     * attached only in bindViewPoint, so those branches run only after viewPoint has been set.
     */
    @Override
    public void onClick(View v) {
        if (v == followButton) {
            FollowHelper.followUser(getActivity(), followButton, viewPoint.getUserId());
        }
        if (v == moreCommentText) {
            ItemActionHelper.showMoreMenu(getFragmentManager(), viewPoint);
        }

        if (v == collectIcon) {
            ItemActionHelper.toggleCollect(getActivity(), viewPoint, new View[]{collectIcon, collectNumText});
        }
        if (v == upIcon) {
            // Passes 1 for an up vote and -1 for a down vote, together with the matching icon and
            // count views.
            ItemActionHelper.vote(getActivity(), 1, viewPoint, this, upIcon, upNumText);
        }
        if (v == downIcon) {
            ItemActionHelper.vote(getActivity(), -1, viewPoint, this, downIcon, downNumText);
        }
        if(v == doCommentText) {
            commentView.showCommentInput();
        } else if (v == userAvatar) {
            // The avatar listener is set in onFindViews before any detail arrives, hence this null
            // check.
            if (viewPoint == null) {
                return;
            }
            MineService service = (MineService) Router.getInstance()
                    .getService(MineService.class.getSimpleName());
            service.openUserInfoActivity(getActivity(), viewPoint.getUserId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Only follow changes for this answer's author update the button. The event value must be
        // a Boolean, and null is ignored.
        if (PublicConstants.FOLLOW_STATE_CHANGED == message.getType()
                && Objects.equals(viewPoint.getUserId(), message.getUserId())) {
            Boolean followed = (Boolean) message.getValue();
            if (null == followed) {
                return;
            }
            FollowHelper.setFollowState(followButton, followed);

        }

        // After login, the follow state for the author is read again.
        if ("user_login_".equals(message.getKey())) { //接受到登录成功事件
            FollowHelper.bindFollowState(followButton, viewPoint.getUserId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting isLoaded makes the next view build repeat the first-bind work; unregistering
        // pairs with the registration in onCreate.
        isLoaded = false;
        EventBusHelper.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusHelper.register(this);
    }
}
