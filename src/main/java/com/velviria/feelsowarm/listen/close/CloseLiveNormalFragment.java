/*
 * Shows the end-of-broadcast screen for a viewer: the host's avatar and name from the LiveModel
 * passed under "data", a button that tracks whether the viewer follows the host, and a two-column
 * grid of recommended rooms. initData starts two independent requests: the follow status, answered
 * through updateAttentionState, and the recommendations, answered when the presenter calls
 * getLiveEndRecommend. The follow button uses its own selected state to decide between following
 * the host and opening a private-message screen. Opening a message thread or tapping the live view
 * posts a close-live event (code 10009) and finishes the activity, while recommended rooms are
 * entered without that event.
 */
package com.velviria.feelsowarm.listen.close;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.mvp.BasePresenter;
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.base.view.StaggeredGridSpacingItemDecorationTwoColumn;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.adapter.CloseLiveRecommendAdapter;
import com.velviria.feelsowarm.listen.api.LiveApi;
import com.velviria.feelsowarm.listen.bean.LiveEndRecommendModel;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CloseLiveNormalFragment extends BaseWarmFeelingMvpFragment<CloseLivePresenter> implements BaseQuickAdapter.OnItemClickListener, CloseLiveIProtocol.View {
    /**
     * This field holds the ended room from the arguments. It stays null when none was passed, and
     * initData then loads neither the host details nor the recommendations.
     */
    private LiveModel liveModel;
    private ImageView avatarView;
    private TextView masterView, attentionView;
    private View liveView;
    private PlatLoadStateView stateView;
    private RecyclerView recommendList;
    /**
     * Created in initData, so it stays null until then, and also when liveModel was missing.
     */
    private CloseLiveRecommendAdapter recommendAdapter;

    /**
     * Returns the presenter. The base class uses it as the presenter that initData
     * later casts to CloseLivePresenter.
     */
    @NotNull
    @Override
    public CloseLivePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            liveModel = (LiveModel) getArguments().getSerializable("data");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_close_live_normal;
    }

    @Override
    protected void initData() {
        StatusBarUtil.transparentStatusBar(getActivity());
        StatusBarUtil.fitStatusBarPadding(getActivity(),getView());
        if (liveModel == null) {
            return;
        }

        ImageLoadUtils.loadUserCircle(avatarView, liveModel.getAvatar());
        masterView.setText(liveModel.getUserName());

        // The follow status comes back through updateAttentionState, and a null result is treated
        // as not following.
        LiveApi.getFollowStatus(getActivity(), CloseLiveNormalFragment.class.getSimpleName(), liveModel.getUserId(), this::updateAttentionState);

        stateView.setEmptyText("没有推荐直播间哦~");
        // The loading state holds until the presenter calls getLiveEndRecommend, which switches it
        // to either empty or content.
        stateView.showLoading(recommendList);
        recommendAdapter = new CloseLiveRecommendAdapter(getActivity());
        recommendAdapter.setOnItemClickListener(this);
        // Two spans in a vertical staggered grid; the decoration gets spacings of 13dp and 7dp,
        // converted to pixels for the screen density.
        recommendList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recommendList.addItemDecoration(new StaggeredGridSpacingItemDecorationTwoColumn(DensityUtil.dp2px(13.0f), DensityUtil.dp2px(7.0f), true));
        recommendList.setAdapter(recommendAdapter);
        presenter.getLiveEndRecommend();
    }

    /**
     * The selected flag is the only record of follow state that onClick reads: selected means
     * followed and shows the send-message label, otherwise the follow label. This method is also
     * the callback for followUser, so a successful follow flips the button in place.
     */
    private void updateAttentionState(StateResult result) {
        if (result != null && result.isStateActive()) {
            attentionView.setSelected(true);
            attentionView.setText("发私信");
        } else {
            attentionView.setText(R.string.base_follow);
            attentionView.setSelected(false);
        }
    }

    @Override
    protected void initViews(View contentView) {
        attentionView = contentView.findViewById(R.id.listen_close_normal_attention);
        attentionView.setOnClickListener(this);
        avatarView = (ImageView) findView(R.id.listen_close_normal_cover);
        masterView = (TextView) findView(R.id.listen_close_normal_master);
        liveView = findView(R.id.listen_close_normal_view);
        liveView.setOnClickListener(this);
        stateView = (PlatLoadStateView) findView(R.id.listen_close_normal_live_recommend_plat);
        recommendList = (RecyclerView) findView(R.id.listen_close_normal_live_recommend);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View view) {
        AutoDataTracker.onViewClick(view);
        if (view == attentionView) {
            // Following or messaging needs a logged-in user; otherwise a toast is shown and
            // nothing else happens.
            if (!((UserService)Router.getInstance()
                                     .getService(UserService.class.getSimpleName())).isLogin(getActivity())) {
                ToastUtils.getInstance()
                          .show(getActivity(), R.string.please_login_first);
                return;
            }

            // Already following, so open a private-message thread with the host's name, wf_id and
            // avatar, then close this screen.
            if (attentionView.isSelected()) {
                MsgCenterService msgRouter = (MsgCenterService) Router.getInstance()
                                                                      .getService(MsgCenterService.class.getSimpleName());
                msgRouter.goInnerLetterActivity(getActivity(), liveModel.getUserName(), liveModel.getWf_id(), liveModel.getAvatar());
                sendCloseEvent();
                getActivity().finish();
            } else {
                // Not yet following, so request the follow; the result feeds back into
                // updateAttentionState and updates the button.
                LiveApi.followUser(getActivity(), CloseLiveNormalFragment.class.getSimpleName(), liveModel.getUserId(), this::updateAttentionState);
            }
        } else if (view == liveView) {
            sendCloseEvent();
            getActivity().finish();
        }
    }

    private void sendCloseEvent() {
        EventMessage msg = new EventMessage();
        // Besides code 10009, the message carries this fragment as its sender.
        msg.setSender(this);
        msg.setCode(10009);
        EventBusUtils.post(msg);
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @NotNull
    public CloseLivePresenter newPresenter() {
        // This fragment is passed in as the presenter's view, matching the CloseLiveIProtocol.View
        // it implements.
        return new CloseLivePresenter(this);
    }

    @Override
    public void getLiveEndRecommend(@NotNull LiveEndRecommendModel model) {
        List<LiveModel> list = model.getList();
        // A null or empty list shows the empty text set in initData; otherwise the adapter's data
        // is replaced with the list.
        if (list == null || list.size() == 0) {
            stateView.showEmpty(recommendList);
        } else {
            stateView.showContent(recommendList);
            recommendAdapter.setNewData(list);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // This local liveModel shadows the field and refers to the tapped recommendation; a null
        // item ends the click.
        LiveModel liveModel = (LiveModel) adapter.getItem(position);
        if (liveModel == null) {
            return;
        }
        // Item type 13 opens a friends room by id and leaves this screen open. Any other type is
        // entered as live or replay according to isTypeLive, and then the activity is finished.
        if (13 == liveModel.getItemType()) {
            ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(liveModel.getId());
        } else {
            RoomEntryManager.enterLive(liveModel.getId(), liveModel.isTypeLive());

            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }


}
