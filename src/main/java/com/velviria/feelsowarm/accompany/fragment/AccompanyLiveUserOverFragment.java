/*
 * Shows the user's end-of-session screen for a live accompany conversation. initData reads the
 * current conversation from the shared AccompanyLiveData singleton and fills in the teacher's
 * avatar and name. For a paid conversation it slides the evaluation panel up after 480 ms. A
 * follow-state request decides whether the follow button is visible, and tapping that button sends
 * a follow request. The rating buttons post an evaluation and hide the panel, and the complain
 * button opens a dialog. Back is refused while the panel is visible; otherwise the shared
 * conversation is cleared and the activity finishes.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.dialog.ComplainDialog;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingWithAnimFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtils;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel;
import com.umeng.analytics.MobclickAgent;

public class AccompanyLiveUserOverFragment extends BaseWarmFeelingWithAnimFragment {
    private ImageView avatarView;
    private TextView nameText;
    private String conversationId;
    private String teacherUserId;
    private View evaluateContainer;
    private View evaluateMask;
    private SimpleTextView followView;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_live_user_over;
    }

    @Override
    protected void initViews(View view) {
        // With the root as a click target, taps on empty areas stop here; onClick has no branch
        // for the root, so they do nothing.
        view.setOnClickListener(this);
        View closeView = view.findViewById(R.id.accompany_live_user_over_close);

        avatarView = view.findViewById(R.id.accompany_live_user_over_avatar);
        evaluateContainer = view.findViewById(R.id.accompany_live_user_over_evaluate_container);
        evaluateMask = view.findViewById(R.id.accompany_live_user_over_evaluate_mask);

        StatusBarUtils.adjustTopPadding(getContext(), closeView);

        nameText = view.findViewById(R.id.accompany_live_user_over_name);
        followView = view.findViewById(R.id.accompany_live_user_over_follow);
        closeView.setOnClickListener(this);
        evaluateContainer.setOnClickListener(this);
        followView.setOnClickListener(this);
        view.findViewById(R.id.accompany_live_user_over_evaluate_happy).setOnClickListener(this);
        view.findViewById(R.id.accompany_live_user_over_evaluate_commonly).setOnClickListener(this);
        view.findViewById(R.id.accompany_live_user_over_evaluate_complain).setOnClickListener(this);
        view.findViewById(R.id.accompany_live_user_over_home).setOnClickListener(this);
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    /**
     * Kept in a field so onDestroyView can cancel this exact callback; when it runs it shows the
     * evaluation panel.
     */
    private final Runnable hideEvaluateRunnable = () -> showEvaluateAnimation();

    private void showEvaluateAnimation() {
        Rect rect = new Rect();
        evaluateContainer.getWindowVisibleDisplayFrame(rect);
        // The panel starts below the visible window frame and slides up to its top. For example, a
        // frame with top 60 and height 1800 animates translationY from 1860 to 60 over 240 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(evaluateContainer, "translationY", rect.top + rect.height(), rect.top);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(240);
        // The mask is made visible before the slide starts, so it covers the screen for the whole
        // animation.
        evaluateMask.setVisibility(View.VISIBLE);
        animation.start();
    }

    @Override
    protected void initData() {
        try {
            // If the conversation is null, or any step below throws, the catch swallows it. The
            // views then stay unfilled and conversationId and teacherUserId stay null.
            final AccompanyOrderModel.ConversationBean conversationBean = AccompanyLiveData.Companion.getInstance().getConversation();
            ImageLoadUtils.loadAvatar(avatarView, conversationBean.getTeacher_user_avatar());
            nameText.setText(conversationBean.getTeacher_user_name());

            // A hidden panel never makes handleBackPress refuse, so a free session can be closed
            // at once.
            if (conversationBean.isFree()) { // 如果是免费的，则隐藏评价面板
                evaluateContainer.setVisibility(View.GONE);
            } else {
                // Posted on avatarView; onDestroyView removes it from the same view.
                avatarView.postDelayed(hideEvaluateRunnable, 480);
            }

            // Both ids are used later by follow, complain, evaluate and the home jump.
            conversationId = conversationBean.getConversation_id();
            teacherUserId = conversationBean.getTeacher_user_id();

            HttpApi.fetchFollowState(getContext(), getClass().getSimpleName(), teacherUserId, stateResult -> updateFollowState(stateResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result leaves the button as the layout declares it; an active state hides it.
     */
    private void updateFollowState(StateResult stateResult) {
        if (stateResult != null) {
            followView.setVisibility(stateResult.isStateActive() ? View.GONE : View.VISIBLE);
            // isShown also checks the ancestors' visibility, so the listener is only re-attached
            // when the button is actually on screen.
            if (followView.isShown()) {
                followView.setOnClickListener(this);
            }
        }
    }

    /**
     * Clicks on the root and on the evaluation container match no branch and are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accompany_live_user_over_close) {
            handleBackPress();
        } else if (v.getId() == R.id.accompany_live_user_over_follow) {
            HttpApi.follow(getContext(), getClass().getSimpleName(), teacherUserId, result -> onFollowResult(result));
            MobclickAgent.onEvent(getActivity(), "V090_Accompany_Living_Follow_click");

        } else if (v.getId() == R.id.accompany_live_user_over_evaluate_happy) {
            submitEvaluate("happy");

        } else if (v.getId() == R.id.accompany_live_user_over_evaluate_commonly) {
            submitEvaluate("common");

        } else if (v.getId() == R.id.accompany_live_user_over_evaluate_complain) {
            new ComplainDialog(getContext(), conversationId).showInWindow();

        } else if (v.getId() == R.id.accompany_live_user_over_home) {
            // The profile opens first. If the evaluation panel is still shown, the following back
            // press only shows a toast and this screen stays open underneath.
            AccompanyNavigator.openUserInfo(getActivity(), teacherUserId, null);
            handleBackPress();
        }
    }

    /**
     * A null result changes nothing, so the button stays tappable and the user can retry.
     */
    private void onFollowResult(StateResult stateResult) {
        if (stateResult != null) {
            followView.setTextAndBgColor("关注成功！", 0);
            followView.setEnabled(false);

            ToastUtils.getInstance().show(R.string.focus_success);
        }
    }

    private void submitEvaluate(String type) {
        // Without a network the method returns before hiding the panel, so the user can still
        // rate.
        if (AccompanyNavigator.showNoNetworkTip(followView)) return;
        // The panel is hidden before the request is sent and again on success or error. After any
        // rating attempt, back is no longer refused, whatever the server answers.
        evaluateContainer.setVisibility(View.GONE);

        // Sends the conversation id and a type of "happy" or "common".
        HttpClient.getInstance().post(getClass().getSimpleName(), "/company/conversation/v2/evaluate", params -> {
            params.put("conversation_id", conversationId);
            params.put("type", type);
        }, new AccompanyStringHttpCallback() {
            @Override
            public void handleMessage(String data) {
                evaluateContainer.setVisibility(View.GONE);
                showToast("评价成功");
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                evaluateContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true in both branches, so the back press is always consumed here.
     */
    @Override
    public boolean handleBackPress() {
        if (evaluateContainer.isShown()) {
            showToast("请对陪伴师进行评价");
            return true;

        } else {
            // The shared conversation is cleared before the activity finishes, so a later screen
            // cannot read this finished session.
            AccompanyLiveData.Companion.getInstance().clearConversation();
            StatusBarUtils.setStatusBarTranslucent(getActivity(), true);
            getActivity().finish();
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending panel animation so it never runs against a torn-down view.
        avatarView.removeCallbacks(hideEvaluateRunnable);
        super.onDestroyView();
    }
}
