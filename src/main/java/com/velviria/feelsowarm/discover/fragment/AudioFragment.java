/*
 * Shows one audio item inside a discovery pager. It reads an item id from the arguments, fetches
 * the item's detail over HTTP, then binds the title, tags, transcript, rewards, comment list,
 * recommendations and player controls. onFindViews wires views and listeners, then onBindContent
 * creates the player and starts the load. The callback stores the model in a field that clicks,
 * sharing, reward refresh and events read afterwards. The first successful bind also adds the
 * comment list and asks the host activity for the next audio; later binds only rebind views.
 * Playback pauses when the page is hidden or paused.
 */
package com.velviria.feelsowarm.discover.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.DetailModel.AudioDetailModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.AudioPlayerListener;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.ui.AbstractCommentListView;
import com.velviria.feelsowarm.base.ui.AutoScrollTextView;
import com.velviria.feelsowarm.base.ui.FixedHeightRecyclerView;
import com.velviria.feelsowarm.base.ui.VerticalScrollView;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.TrafficPromptHelper;
import com.velviria.feelsowarm.base.util.UrlUtils;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.activity.DiscoveryBrowsingActivity;
import com.velviria.feelsowarm.discover.activity.RewardActivity;
import com.velviria.feelsowarm.discover.adapter.AudioGuessYouLikeNewAdapter;
import com.velviria.feelsowarm.discover.ui.DiscoveryUserInfoView;
import com.velviria.feelsowarm.discover.ui.OperatingBarView;
import com.velviria.feelsowarm.discover.ui.RewardContainerView;
import com.velviria.feelsowarm.discover.util.StaggeredGridSpacingItemDecoration;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the view click listener required by the base class and as the item listener for
 * recommendations, reward children and the operating bar; in the second role, the int type passed
 * to onClick(model, type, values) selects the action.
 */
public class AudioFragment extends BaseDiscoverVpFragment implements PublicItemClickListener {

    private static final String TAG = "AudioFragment";
    /**
     * Read from the "key_item_id" argument; if no arguments are given it stays null and
     * onBindContent never requests the detail.
     */
    private String itemId;
    private VerticalScrollView scrollView;
    private AutoScrollTextView titleView;
    private TextView timeView;
    private List<TextView> tagViews;
    private ImageView soundWaveView;
    private TextView contentView;
    private FixedHeightRecyclerView guessYouLikeRecyclerView;
    AudioGuessYouLikeNewAdapter adapter;
    private TextView moreCommentView;
    private OperatingBarView operatingBarView;
    private AbstractCommentListView commentListView;
    private String userId;
    /**
     * True while the bottom operating bar is slid off screen; it keeps each scroll callback from
     * restarting the same animation.
     */
    private boolean barHidden;

    private TextView playerTimeView;
    private ImageView playOrPauseView;
    private Group awardGroup;
    private ProgressBar progressBar;
    private AudioPlayController audioPlayer;

    /**
     * Null until the first successful response; the click handlers check it before use.
     */
    private AudioDetailModel audioDetailModel;
    /**
     * Set by the first bind so that the comment list and the next-item request happen once;
     * afterwards, success or failure results show a refresh toast.
     */
    private boolean dataLoaded = false;
    private RewardContainerView rewardContainerView;
    /**
     * Copied from the detail on every bind and handed to the player by togglePlayback.
     */
    private String audioUrl;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.discover_activity_audio, parent, false);
    }


    @Override
    public void onFindViews(View rootView) {
        super.onFindViews(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            itemId = bundle.getString("key_item_id");
        }
        scrollView = rootView.findViewById(R.id.discover_audio_container_scrollview);
        titleView = rootView.findViewById(R.id.discover_audio_title);
        timeView = rootView.findViewById(R.id.discover_audio_time);
        tagViews = new ArrayList<>();
        // Three fixed tag slots; TextViewUtils.bindTexts maps the detail's tag strings onto them.
        tagViews.add(rootView.findViewById(R.id.discover_audio_tag1));
        tagViews.add(rootView.findViewById(R.id.discover_audio_tag2));
        tagViews.add(rootView.findViewById(R.id.discover_audio_tag3));
        soundWaveView = rootView.findViewById(R.id.discover_audio_sound_wave);
        contentView = rootView.findViewById(R.id.discover_audio_content);
        rewardContainerView = rootView.findViewById(R.id.discover_audio_reward_container);
        rewardContainerView.setChildClickListener(this);
        guessYouLikeRecyclerView = rootView.findViewById(R.id.audio_guess_you_like_recyclerview);
        moreCommentView = rootView.findViewById(R.id.discover_audio_more_comment);
        moreCommentView.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.discover_audio_progressbar);
        playerTimeView = rootView.findViewById(R.id.discover_audio_player_time);
        playOrPauseView = rootView.findViewById(R.id.discover_audio_play_or_pause);
        operatingBarView = rootView.findViewById(R.id.discover_comment_bottom_bar);
        awardGroup = rootView.findViewById(R.id.discover_audio_icon_award_group);
        // Must run after the findViewById calls, since both setups dereference scrollView,
        // guessYouLikeRecyclerView and operatingBarView.
        initGuessYouLikeList();
        initScrollListener();
    }

    @Override
    public void onBindContent() {
        // The player's start and stop callbacks route to onPlayerStart and onPlayerStop.
        audioPlayer = new AudioPlayController(getActivity(), new AudioPlayerListener() {
            @Override
            public void onStart() {
                onPlayerStart();
            }

            @Override
            public void onStop() {
                onPlayerStop();
            }
        });
        playOrPauseView.setOnClickListener(this);
        if (itemId != null) {
            loadAudioDetail();
        }
    }

    private void loadAudioDetail() {
        HttpApi.getAudioDetail(getActivity(), TAG, itemId, createDetailCallback());
    }

    @NonNull
    private JsonStreamCallback<AudioDetailModel> createDetailCallback() {
        return new JsonStreamCallback<AudioDetailModel>() {
            @Override
            public void onSuccess(Response<AudioDetailModel> response) {
                // isActivityFinished returns true for a finished activity, so a true value here
                // drops the response instead of touching dead views.
                boolean valid = DensityUtils.isActivityFinished(getActivity());
                if (valid) {
                    return;
                }
                audioDetailModel = response.body();
                // A null body leaves any earlier model and views unchanged and shows no toast.
                if (audioDetailModel != null) {
                    // On the first load this shows nothing, because dataLoaded only becomes true
                    // inside bindAudioDetail; on reloads it shows the success toast.
                    dispatchVisibilityToChildren(true);
                    bindAudioDetail();
                    ItemMoreDialog.showCommentDialogForModel(getFragmentManager(), audioDetailModel.getInfo());
                }
            }

            @Override
            public void onError(Response<AudioDetailModel> response) {
                super.onError(response);
                boolean valid = DensityUtils.isActivityFinished(getActivity());
                if (valid) {
                    return;
                }
                // Shows the failure toast only if data was loaded before; a failed first load is
                // silent.
                dispatchVisibilityToChildren(false);
            }

            @Override
            public void onCacheSuccess(Response<AudioDetailModel> response) {
                // A cached response is treated like a network one, so cache then network binds
                // twice; dataLoaded stops the comment list being added twice.
                this.onSuccess(response);
            }
        };
    }

    private void addCommentView() {
        // The service is looked up through the component router by simple class name; if no
        // comment component is registered, the page simply has no comment list.
        CommentService commentService = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
        if (commentService == null) {
            return;
        }
        // The item id must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        commentListView = commentService.getCommentListView(getActivity(),
                audioDetailModel.getInfo().getObjType(),
                Integer.parseInt(audioDetailModel.getInfo().getId()), audioDetailModel.getInfo().getUserId());
        ((LinearLayout) getView().findViewById(R.id.discover_audio_container_bg)).addView(commentListView);
    }

    private void bindAudioDetail() {
        // On the first bind only, the cast requires the host to be a DiscoveryBrowsingActivity;
        // any other host throws ClassCastException.
        if (!dataLoaded) {
            addCommentView();
            ((DiscoveryBrowsingActivity) getActivity()).loadFragment(2, audioDetailModel.getNext_audio_id());

        }
        dataLoaded = true;
        operatingBarView.bind(getActivity(), audioDetailModel.getInfo(), this);
        operatingBarView.bind(getActivity(), audioDetailModel.getInfo(), this);
        contentView.setText(audioDetailModel.getInfo().getTranslation());
        adapter.setNewData(audioDetailModel.getList());

        userId = audioDetailModel.getInfo().getUserId();
        refreshRewardView();
        // The length is formatted by AudioPlayController.formatSeconds for the player's time
        // label.
        playerTimeView.setText(AudioPlayController.formatSeconds(audioDetailModel.getInfo().getTimeLength()));
        audioUrl = audioDetailModel.getInfo().getUrl();
        titleView.setText(audioDetailModel.getInfo().getTitle());
        titleView.startScroll();
        timeView.setText(audioDetailModel.getInfo().getCreated_at());
        List<String> tagArray = audioDetailModel.getInfo().getTag();
        TextViewUtils.bindTexts(tagViews, tagArray);
        // The award group is only ever made visible here, so once shown it stays visible on later
        // binds.
        if (audioDetailModel.getInfo().isAward()) {
            awardGroup.setVisibility(View.VISIBLE);
        }
        // Plays at once unless a prompt is shown; then the prompt's callback starts playback
        if (!TrafficPromptHelper.tryShow(getActivity(), new PublicItemClickListener() {
            @Override
            public void onClick(PublicItemBaseModel model, int type, Object... values) {
                // Only type 18 from the prompt starts playback; any other choice leaves the player
                // idle.
                if (type == 18) {
                    togglePlayback();
                }
            }
        })) {
            togglePlayback();
        }
        ((DiscoveryUserInfoView) findView(R.id.discovery_user_info_layout))
                .bind(getActivity(), audioDetailModel.getInfo(), audioDetailModel.getInfo().getSignature());
    }

    @Override
    public void onClick(PublicItemBaseModel model, int type, Object... values) {
        switch (type) {
            case 0:
                ItemMoreDialog.openItemDetail(getActivity(), model);
                break;
            case 1:
                ItemMoreDialog.showMoreDialog(getActivity(), model, false, this);
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), model, this, values);
                break;
            case 3:
                // commentListView stays null if no comment service exists or nothing has loaded
                // yet.
                if (commentListView != null) {
                    commentListView.loadData();
                }
                break;
            case 12:
                shareAudio();
                break;
            case 20:
                ItemMoreDialog.showCommentDialog(getFragmentManager(), model);
                break;
            case 5:
                // Reloads the whole detail; since dataLoaded is already true, the result shows a
                // refresh toast.
                loadAudioDetail();
                break;
            default:
                break;
        }
    }

    /**
     * Dereferences audioDetailModel directly, so it requires a loaded detail. The link is built
     * from the id, for example id "42" gives UrlUtils.getH5Url("/audio/42").
     */
    private void shareAudio() {
        ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
        if (shareService != null) {
            shareService.share(getActivity(),
                    audioDetailModel.getInfo().getTitle(),
                    audioDetailModel.getInfo().getTranslation(),
                    UrlUtils.getH5Url("/audio/" + audioDetailModel.getInfo().getId()),
                    audioDetailModel.getInfo().getAvatar(),
                    true, 1,
                    new PublicItemBaseModel(2, audioDetailModel.getInfo().getId(), audioDetailModel.getInfo().getUserId()));
        }
    }

    private void initGuessYouLikeList() {
        adapter = new AudioGuessYouLikeNewAdapter(getActivity());
        adapter.setItemClickListener(this);
        //布局管理器
        guessYouLikeRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Must equal the layout manager's two columns so the decoration computes the gaps for the
        // same grid; the 12dp gap becomes 36px at density 3.0.
        final int spanCount = 2;
        int spacing = DensityUtils.dp2px(getContext(), 12.0F);
        guessYouLikeRecyclerView.addItemDecoration(new StaggeredGridSpacingItemDecoration(spanCount, spacing));
        // Disabled so the list moves with the outer VerticalScrollView instead of scrolling on its
        // own.
        guessYouLikeRecyclerView.setNestedScrollingEnabled(false);
        guessYouLikeRecyclerView.setAdapter(adapter);
    }

    private void initScrollListener() {
        scrollView.setOnScrollListener(new VerticalScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(VerticalScrollView v, int scrollState) {
                // States 1 and 2, logged as touch scroll and fling, hide the bar; state 0, logged
                // as idle, brings it back.
                switch (scrollState) {
                    case 1:
                        Log.d("test", "SCROLL_STATE_TOUCH_SCROLL");
                        if (!barHidden) {
                            barHidden = true;
                            // Translating by the bar's own height moves it fully below its layout
                            // position, e.g. a 150px bar moves 150px down.
                            operatingBarView.animate().translationY(operatingBarView.getHeight());
                        }
                        break;
                    case 2:
                        Log.d("test", "SCROLL_STATE_FLING");
                        if (!barHidden) {
                            barHidden = true;
                            operatingBarView.animate().translationY(operatingBarView.getHeight());
                        }
                        break;
                    case 0:
                        Log.d("test", "SCROLL_STATE_IDLE");
                        if (barHidden) {
                            barHidden = false;
                            operatingBarView.animate().translationY(0);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(VerticalScrollView v, boolean touchScroll, int l, int t, int oldl, int oldt) {
                Log.w("VerticalScrollView", "setOnScrollListener - onScroll");
                Log.w("VerticalScrollView", "isTouchScroll:" + touchScroll);
                // Any scroll movement also hides the bar, so it reappears only when the idle state
                // arrives.
                if (!barHidden) {
                    barHidden = true;
                    operatingBarView.animate().translationY(operatingBarView.getHeight());
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onFragmentVisible() {

    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // audioPlayer is null if onBindContent never ran; pausing here and in onPause covers both
        // leaving the pager page and leaving the screen.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pausePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentListView != null) {
            commentListView.refreshView();
        }
        if (audioPlayer != null) {
            audioPlayer.reset();
        }
    }

    private void togglePlayback() {
        // Used both by the play button and by the automatic start after a bind, always with the
        // current url and the same three player views.
        audioPlayer.bind(audioUrl, playOrPauseView, playerTimeView, progressBar);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // Tracked before any early return, so clicks made before the detail loads are still
        // recorded.
        AutoDataTracker.trackViewOnClick(v);
        int id = v.getId();
        if (id == R.id.discover_audio_play_or_pause) {
            togglePlayback();
        } else if (id == R.id.discover_audio_more_comment) {
            if (audioDetailModel == null) {
                return;
            }
            ItemMoreDialog.showCommentDialog(getFragmentManager(), audioDetailModel.getInfo());
            MobclickAgent.onEvent(getActivity(), "V080_Find_content_Morecomments_click");
        } else if (id == R.id.discover_reward_btn) {
            if (audioDetailModel == null) {
                return;
            }
            RewardActivity.start(getActivity(), audioDetailModel.getInfo());
        }
    }

    /**
     * Only shows a toast: the success or failure text depending on refresh, and nothing before the
     * first load.
     */
    public void dispatchVisibilityToChildren(boolean refresh) {
        if (dataLoaded) {
            ToastUtils.getInstance().show(getActivity(), refresh ? R.string.discover_refresh_success : R.string.discover_refresh_fail);
        }
    }


    private void onPlayerStart() {
        handlePlayerStart();
    }

    private void handlePlayerStart() {

    }

    private void onPlayerStop() {
        handlePlayerStop();
    }

    private void handlePlayerStop() {

    }

    private void refreshRewardView() {
        // Needed because the first bind and the reward event can both reach this path.
        if (audioDetailModel == null) {
            return;
        }
        rewardContainerView.loadRewards(audioDetailModel.getInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Applies only to reward updates whose user and item match this page; Objects.equals makes
        // a null userId match only a null event user. For example, userId "7" and item "42" must
        // both match the message.
        if (PublicConstants.statusRewardUpdateHash == message.getCode()
                && Objects.equals(userId, message.getUserId())
                && Objects.equals(audioDetailModel.getInfo().getId(), message.getItemId())) {
            refreshRewardView();
        }
        // Reloads the detail after a login event; once data is loaded, the result shows the
        // refresh toast.
        if ("user_login_".equals(message.getKey())) {
            loadAudioDetail();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registration in onCreate, so events arrive only between onCreate and
        // onDestroyView.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }
}
