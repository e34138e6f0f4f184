/*
 * Shows one discover video item: its player, text, tags, comments, reward area and a "guess you
 * like" grid. The item id from the arguments drives a detail request, and each success or cached
 * result rebinds the page and prepares the video URL in one lazily created ExoPlayer. Playback
 * uses screen modes 1 (half-screen portrait), 2 (full-height portrait) and 3 (landscape), switched
 * by buttons, the back key and configuration changes. A main-looper Handler refreshes the progress
 * every 500 ms (message 1) and hides the overlay controls 2 s after they are shown (message 888).
 * playState tracks 0 reset, 1 playing, 2 paused and 3 ended.
 */
package com.velviria.feelsowarm.discover.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.VideoDetailModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.ui.AbstractCommentListView;
import com.velviria.feelsowarm.base.ui.FixedHeightRecyclerView;
import com.velviria.feelsowarm.base.ui.VerticalScrollView;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PlayUtil;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.TrafficPromptHelper;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.activity.DiscoveryBrowsingActivity;
import com.velviria.feelsowarm.discover.activity.RewardActivity;
import com.velviria.feelsowarm.discover.adapter.VideoGuessYouLikeNewAdapter;
import com.velviria.feelsowarm.discover.api.DiscoverApi;
import com.velviria.feelsowarm.discover.ui.DiscoveryUserInfoView;
import com.velviria.feelsowarm.discover.ui.OperatingBarView;
import com.velviria.feelsowarm.discover.ui.RewardContainerView;
import com.velviria.feelsowarm.discover.util.OrientationHelper;
import com.velviria.feelsowarm.discover.util.StaggeredGridSpacingItemDecoration;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.comment.CommentService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Item callbacks from the grid adapter, bottom bar and reward container arrive in onClick(item,
 * type, ...), and view clicks arrive in onClick(View).
 */
public class VideoFragment extends BaseDiscoverVpFragment implements PublicItemClickListener {

    private static final String TAG = "VideoFragment";

    private PlayerView playerView;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView title;
    private VideoDetailModel videoDetail;
    private AbstractCommentListView commentListView;

    private VideoGuessYouLikeNewAdapter guessLikeAdapter;
    private ExoPlayer player;
    /**
     * Set to 0 by resetPlayerUi, 1 by startPlayback, 2 by pausePlaybackUi and 3 when the player
     * reports the ended state; togglePlay and onCoverClick branch on it.
     */
    private int playState = 0;
    /**
     * Set by the player's error listener and read in resumePlayback, which prepares the URL again
     * on the next onResume.
     */
    private boolean playError = false;
    private TextView content;
    private TextView timeText;
    private List<TextView> tags;
    private VerticalScrollView scrollView;
    private OperatingBarView bottomBar;
    private FixedHeightRecyclerView recyclerView;
    private TextView moreComments;
    private RewardContainerView rewardContainer;
    private String itemId;
    private String userId;
    /**
     * Tracks whether the bottom bar is slid off screen, so the scroll callbacks start a slide
     * animation only when the state actually changes.
     */
    private boolean bottomBarHidden;
    private FrameLayout videoContainer;
    private View timeLayout;
    private View contentContainer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of the half-screen player in mode 1: 240dp converted to pixels.
     */
    private int smallPlayerHeight;
    private ImageView startButton;
    private ImageView coverImage;
    private ImageView changeScreenButton;
    private ImageView backButton;
    private ProgressBar progressBar;
    private ImageView coverBlackLayer;
    /**
     * Semi-transparent black drawn over the video while the start button and time are shown; it is
     * replaced by transparent while playback runs without controls.
     */
    private static int coverBlackColor = 0x55000000;
    /**
     * Becomes true only once bindDetail finds a non-empty URL; until then togglePlay and
     * onCoverClick show the not-ready toast and do nothing else.
     */
    private boolean videoReady = false;

    /**
     * False until the first bindDetail; it limits the comment list and next-item loading to one
     * run, and it gates the refresh toast in dispatchVisibilityToChildren.
     */
    private boolean detailLoaded = false;
    private OrientationHelper screenHelper;
    /**
     * Only passed to the player when it is created; the state listener's parameter of the same
     * name shadows it.
     */
    private boolean playWhenReady = true;
    /**
     * False in modes 2 and 3, where shouldConsumeTouch makes the scroll view swallow touches.
     */
    private boolean portraitMode = true;
    private int seekWindow = 0;
    /**
     * -1 means no stored position yet. Pausing stores the current ms, and startPlayback seeks
     * there and then sets 0. Example: pause at 12000 sets 12000, the next start seeks to 12000,
     * and any later start without a pause seeks to 0.
     */
    private long seekPosition = -1;

    //1 是竖屏 2是 视频 3 横屏
    private int screenMode = 1;
    /**
     * Kept so resumePlayback can prepare the same source again after a player error.
     */
    String videoUrl;

    @Override
    @NonNull
    public View onInflaterRootView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.discover_activity_video, viewGroup, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onFindViews(View view) {
        // Binds every view and listener before any request is made; the detail request is sent
        // only when an item id was passed in.
        super.onFindViews(view);
        Bundle intent = getArguments();
        if (intent != null) {
            itemId = intent.getString("key_item_id");
        }
        // Screen size is captured once. Mode 2 uses screenHeight as the player height and mode 3
        // uses screenWidth; when the view is created in portrait, the width is the short side,
        // which matches the landscape height.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        smallPlayerHeight = DensityUtil.dp2px(240.0F);
        scrollView = view.findViewById(R.id.discover_video_container_scrollview);
        // A touch listener that returns true consumes the event, so the scroll view cannot scroll
        // while the player fills the screen.
        scrollView.setOnTouchListener(this::shouldConsumeTouch);
        videoContainer = view.findViewById(R.id.discover_video_container);
        contentContainer = view.findViewById(R.id.discover_content_container);
        progressBar = view.findViewById(R.id.discover_videoview_player_progressbar);
        changeScreenButton = view.findViewById(R.id.discover_video_change_screen);
        backButton = view.findViewById(R.id.discover_video_player_back);
        backButton.setOnClickListener(this);
        rewardContainer = view.findViewById(R.id.discover_video_reward_container);
        rewardContainer.setChildClickListener(this);
        startButton = view.findViewById(R.id.discover_video_start);
        currentTimeText = view.findViewById(R.id.discover_video_player_current_time_tv);
        totalTimeText = view.findViewById(R.id.discover_video_player_total_time_tv);
        timeText = view.findViewById(R.id.discover_video_time);
        title = view.findViewById(R.id.discover_video_title);
        content = view.findViewById(R.id.discover_video_content);
        // TextViewUtils.bindTexts later fills these three tag views in this order from the
        // detail's tag list.
        tags = new ArrayList<>();
        tags.add(view.findViewById(R.id.discover_video_tag1));
        tags.add(view.findViewById(R.id.discover_video_tag2));
        tags.add(view.findViewById(R.id.discover_video_tag3));
        moreComments = view.findViewById(R.id.discover_video_more_comment);
        moreComments.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.video_guess_you_like_recyclerview);
        bottomBar = view.findViewById(R.id.discover_comment_bottom_bar);
        timeLayout = view.findViewById(R.id.discover_video_player_time_layout);
        coverImage = view.findViewById(R.id.discover_video_cover_img);
        coverBlackLayer = view.findViewById(R.id.discover_video_cover_black_layer);
        playerView = view.findViewById(R.id.discover_video_view);
        coverBlackLayer.setOnClickListener(this);
        initRecyclerView();
        // Without an id no request is sent and the page keeps its empty layout.
        if (itemId != null) {
            loadDetail();
        }
        setupScrollListener();
    }

    // consume touches (blocking scrolling) outside the half-screen portrait mode
    private boolean shouldConsumeTouch(View view, MotionEvent motionEvent) {
        return !portraitMode;
    }

    private void loadDetail() {
        // One callback handles both the network result and the cached result.
        DiscoverApi.loadVideoDetail(getActivity(), TAG, itemId, createDetailCallback());
    }

    @NonNull
    private com.velviria.feelsowarm.base.http.JsonStreamCallback<VideoDetailModel> createDetailCallback() {
        return new com.velviria.feelsowarm.base.http.JsonStreamCallback<VideoDetailModel>() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<VideoDetailModel> response) {
                // Results that arrive while the activity is finishing are dropped, so no views of
                // a closing screen are touched.
                if (DensityUtils.isFinishing(getActivity())) {
                    return;
                }
                // A null body falls through without binding or a toast.
                videoDetail = response.body();
                if (videoDetail != null) {
                    // Runs before bindDetail sets detailLoaded, so the first load shows no toast
                    // and only later reloads show the refresh-success toast.
                    dispatchVisibilityToChildren(true);
                    bindDetail();
                    ItemMoreDialog.showCommentDialogForModel(getFragmentManager(), videoDetail.getInfo());
                    return;
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<VideoDetailModel> response) {
                if (DensityUtils.isFinishing(getActivity())) {
                    return;
                }
                // Shows the refresh-failed toast only if a detail was bound earlier; a failed
                // first load stays silent.
                dispatchVisibilityToChildren(false);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response<VideoDetailModel> response) {
                // A cached response takes the success path too, so bindDetail can run twice
                // (cache, then network); detailLoaded keeps the one-time steps from repeating.
                onSuccess(response);
            }
        };
    }

    private void addCommentView() {
        // Looks up the comment component through the Router by its simple class name; if none is
        // registered the page has no comment list.
        CommentService commentService = (CommentService) Router.getInstance().getService(CommentService.class.getSimpleName());
        if (commentService == null) {
            return;
        }
        // The item id is parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException here.
        commentListView = commentService.getCommentListView(getActivity(), videoDetail.getInfo().getObjType()
                , Integer.parseInt(videoDetail.getInfo().getId()), videoDetail.getInfo().getUserId());
        // Uses getView(), so this must run while the fragment's view exists.
        LinearLayout commentContainer = getView().findViewById(R.id.discover_video_container_bg);
        commentContainer.addView(commentListView);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindDetail() {
        // Only on the first bind: the comment list is added once and the hosting activity is asked
        // to load the next video id.
        if (!detailLoaded) {
            addCommentView();
            ((DiscoveryBrowsingActivity) getActivity()).loadFragment(3, videoDetail.getNext_video_id());
        }
        detailLoaded = true;
        // Each bind rebinds the bar, grid, player UI and rewards, so a reload after login or a
        // refresh replaces the shown data.
        bottomBar.bind(getActivity(), videoDetail.getInfo(), this);
        userId = videoDetail.getInfo().getUserId();
        guessLikeAdapter.setNewData(videoDetail.getList());
        // resetPlayerUi reads the cover URL from videoDetail, so it must run after videoDetail is
        // assigned.
        resetPlayerUi();
        updateRewardView();
        videoUrl = videoDetail.getInfo().getUrl();
        // An empty URL leaves videoReady false and no player is created.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoReady = true;
            playVideo(videoUrl);
        }
        title.setText(videoDetail.getInfo().getTitle());
        content.setText(videoDetail.getInfo().getDetail());
        timeText.setText(videoDetail.getInfo().getCreated_at());
        List<String> tag = videoDetail.getInfo().getTag();
        TextViewUtils.bindTexts(tags, tag);
        // tryShow reports whether a traffic prompt was shown. If it was, playback starts only when
        // the prompt calls back with type 18; otherwise playback starts at once below.
        boolean tryShow = TrafficPromptHelper.tryShow(getActivity(), new PublicItemClickListener() {
            @Override
            public void onClick(PublicItemBaseModel item, int type, Object... subType) {
                if (type == 18) {
                    togglePlay();
                }
            }
        });
        if (!tryShow) {
            togglePlay();
        }
        DiscoveryUserInfoView infoView = (DiscoveryUserInfoView) findView(R.id.discovery_user_info_layout);
        infoView.bind(getActivity(), videoDetail.getInfo(), videoDetail.getInfo().getSignature());
    }

    @Override
    public void onBindContent() {
        // Cached so setScreenMode can show or hide the activity's next button.
        discoveryActivity = (DiscoveryBrowsingActivity) getActivity();
    }

    @Nullable
    private DiscoveryBrowsingActivity discoveryActivity;

    /**
     * The player and its listeners are created once; each later call, after a reload or an error,
     * prepares a new source on the same player.
     */
    private void playVideo(String url) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext()), new DefaultTrackSelector(), new DefaultLoadControl());
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // 4 is Player.STATE_ENDED.
                    if (4 == playbackState) {
                        // playback ended
                        handler.removeMessages(888);
                        resetPlayerUi();
                        playState = 3;
                        seekPosition = 0;
                    }
                }
            });
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // the source is prepared again on the next resume
                    playError = true;
                }
            });
        }

        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        // Both flags are false, so preparing does not reset the position or the player state.
        player.prepare(mediaSource, false, false);
        // The start and screen buttons get their click listeners only here, so they do nothing
        // until a URL has been prepared.
        bindPlayerControls();
    }

    private boolean isPlaying() {
        // Buffering counts as playing: only ended, idle or a paused play-when-ready flag makes
        // this false.
        return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Builds a progressive HTTP source; the string is the user agent sent with requests.
        return new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri);
    }

    private void bindPlayerControls() {
        startButton.setOnClickListener(this);
        changeScreenButton.setOnClickListener(this);
    }

    /**
     * Runs on the main thread, so the handler may touch views. Message 1 refreshes the progress
     * and posts itself again every 500 ms until removed; message 888 hides the controls.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Dereferences the player, so message 1 must be removed before the player is
                // released; pausePlayback, resetPlayerUi and onDestroyView remove it.
                long currentPosition = player.getCurrentPosition();
                long duration = player.getDuration();
                formatTime(currentTimeText, currentPosition);
                formatTime(totalTimeText, duration);
                // Duration and position in ms are cast to int for the progress bar.
                progressBar.setMax((int) duration);
                progressBar.setProgress((int) currentPosition);
                handler.sendEmptyMessageDelayed(1, 500);
            } else if (msg.what == 888) {
                hideControls();
            }
        }
    };
    /**
     * Set by exitFullscreen so the next portrait configuration change goes to mode 1 instead of
     * mode 2.
     */
    private boolean restoreOrientation = false;

    /**
     * Landscape always selects mode 3. Portrait selects mode 1 after exitFullscreen, otherwise
     * mode 2; rotating a device back from landscape therefore lands in full-height portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes are ignored before a player exists and while this page is not visible.
        if (player == null) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setScreenMode(3);
        } else {
            if (restoreOrientation) {
                setScreenMode(1);
                restoreOrientation = false;
            } else {
                setScreenMode(2);
            }
        }
    }

    /**
     * Stops orientation listening, marks the pending return to mode 1 and forces portrait; the
     * resulting configuration change calls setScreenMode(1).
     */
    private void exitFullscreen() {
        if (screenHelper != null) {
            screenHelper.stopListening();
        }
        //强制恢复成竖屏
        restoreOrientation = true;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Back leaves landscape through exitFullscreen and leaves mode 2 for mode 1, consuming the key
     * in both cases; in mode 1 or when not visible the base class handles it.
     */
    @Override
    public boolean onFragmentKeyUp(int keyCode, KeyEvent event) {
        if (!isVisible()) {
            return super.onFragmentKeyUp(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (screenMode == 3) {
                    //退出全屏
                    exitFullscreen();
                    return true;
                } else if (screenMode == 2) {
                    setScreenMode(1);
                    return true;
                }
            }
            break;
        }
        return super.onFragmentKeyUp(keyCode, event);
    }

    /**
     * Only width and height of the existing layout params are changed; reassigning them triggers a
     * new layout.
     */
    private void setContainerSize(int w, int h) {
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        videoContainer.setLayoutParams(layoutParams);
    }

    /**
     * Leaving the page in the pager pauses playback and stops orientation listening, so a hidden
     * page neither plays nor reacts to rotation.
     */
    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        pausePlayback();
        if (screenHelper != null) {
            screenHelper.stopListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        if (screenHelper != null) {
            screenHelper.stopListening();
        }
    }

    /**
     * Progress ticks stop in every case, but the paused UI and the stored position are set only
     * when this page is visible and actually playing.
     */
    private void pausePlayback() {
        handler.removeMessages(1);
        if (isVisible() && player != null && isPlaying()) {
            pausePlaybackUi();
        }
    }

    /**
     * The player reference is cleared after release, so isPlaying returns false from then on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentListView != null) {
            commentListView.release();
        }
        if (screenHelper != null) {
            screenHelper.release();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void initRecyclerView() {
        guessLikeAdapter = new VideoGuessYouLikeNewAdapter(getActivity());
        guessLikeAdapter.setClickListener(this);
        // Two columns in a vertical staggered grid, with 12dp spacing between items.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new StaggeredGridSpacingItemDecoration(2, DensityUtils.dp2px(getContext(), 12)));
        recyclerView.setAdapter(guessLikeAdapter);
    }

    /**
     * Routes clicks on this fragment's own views by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.discover_video_more_comment) {
            if (videoDetail == null) {
                return;
            }
            ItemMoreDialog.showCommentDialog(getFragmentManager(), videoDetail.getInfo());
            MobclickAgent.onEvent(getActivity(), "V080_Find_content_Morecomments_click");
        } else if (id == R.id.discover_reward_btn) {
            if (videoDetail == null) {
                return;
            }
            RewardActivity.start(getActivity(), videoDetail.getInfo());
        } else if (id == R.id.discover_video_change_screen) {
            // 1 and 2 toggle with each other. In 3, portrait is requested without setting
            // restoreOrientation, so the configuration change that follows selects mode 2.
            if (screenMode == 1) {
                //半屏 -》 全屏
                setScreenMode(2);
            } else if (screenMode == 2) {
                //全屏 -》半屏
                setScreenMode(1);
            } else if (screenMode == 3) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.discover_video_player_back) {
            // Back button: landscape goes through exitFullscreen to mode 1, mode 2 goes straight
            // to mode 1, and mode 1 does nothing.
            if (screenMode == 3) {
                exitFullscreen();
            } else if (screenMode == 2) {
                setScreenMode(1);
            }
        } else if (id == R.id.discover_video_start) {
            togglePlay();
        } else if (id == R.id.discover_video_cover_black_layer) {
            onCoverClick();
        }
    }

    /**
     * The parameter shadows the field; the field is written only after the layout for the new mode
     * is applied.
     */
    private void setScreenMode(int screenMode) {
        if (screenMode == 2) {
            setContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
            //make bottom bar gone
            bottomBar.setVisibility(View.GONE);
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared first; mode 1
            // does the reverse.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //make content container gone
            contentContainer.setVisibility(View.GONE);
            //make change screen button gone
            changeScreenButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            portraitMode = false;
            // screenHelper is created in onCreate, so it is non-null here.
            screenHelper.startListening();
        } else if (screenMode == 1) {
            setContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, smallPlayerHeight);
            //清空全屏横屏 FLAG
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
             //make bottom bar visible
            bottomBar.setVisibility(View.VISIBLE);
            //make content container visible
            contentContainer.setVisibility(View.VISIBLE);
            portraitMode = true;
            screenHelper.stopListening();
             //make change screen button visible
            changeScreenButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else if (screenMode == 3) {
            // Changes only the player height, portraitMode and the two buttons; window flags and
            // the bar and content visibility stay as the previous mode left them.
            setContainerSize(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
            portraitMode = false;
             //make change screen button gone
            changeScreenButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        this.screenMode = screenMode;
        // The activity's next button is shown only in mode 1 and hidden in modes 2 and 3.
        if (discoveryActivity != null) {
            if (screenMode == 1) {
                //恢复半屏
                discoveryActivity.showNextButton();
            } else {
                //进入全屏时隐藏下一篇按钮
                discoveryActivity.hideNextButton();
            }
        }
    }

    /**
     * States 1 (touch scroll) and 2 (fling) and every onScroll slide the bottom bar down by its
     * own height; state 0 (idle) slides it back to 0.
     */
    private void setupScrollListener() {
        scrollView.setOnScrollListener(new VerticalScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(VerticalScrollView view, int scrollState) {
                switch (scrollState) {
                    case 0:
                        Log.d("test", "SCROLL_STATE_IDLE");
                        if (VideoFragment.this.bottomBarHidden) {
                            VideoFragment.this.bottomBarHidden = false;
                            bottomBar.animate().translationY(0f);
                        }
                        break;
                    case 1:
                        Log.d("test", "SCROLL_STATE_TOUCH_SCROLL");
                        if (!VideoFragment.this.bottomBarHidden) {
                            VideoFragment.this.bottomBarHidden = true;
                            bottomBar.animate().translationY(bottomBar.getHeight());
                        }
                        break;
                    case 2:
                        Log.d("test", "SCROLL_STATE_FLING");
                        if (!VideoFragment.this.bottomBarHidden) {
                            VideoFragment.this.bottomBarHidden = true;
                            bottomBar.animate().translationY(bottomBar.getHeight());
                        }
                        break;
                }
            }

            @Override
            public void onScroll(VerticalScrollView scrollView, boolean is, int x, int y, int oldX, int oldY) {
                Log.w("VerticalScrollView", "setOnScrollListener - onScroll");
                Log.w("VerticalScrollView", "isTouchScroll:" + is);
                if (!VideoFragment.this.bottomBarHidden) {
                    VideoFragment.this.bottomBarHidden = true;
                    bottomBar.animate().translationY(bottomBar.getHeight());
                }
            }
        });
    }

    /**
     * Example: 3725000 ms gives 3725 s, second 5, minute 2, hour 1, so "01:02:05"; 95000 ms gives
     * "01:35" because a zero hour is left out.
     */
    private void formatTime(TextView text, long time) {
        // Negative times are shown as 00:00.
        if (time < 0) {
            time = 0;
        }
        time /= 1000;
        long second = time % 60;
        time /= 60;
        long minute = time % 60;
        time /= 60;
        long hour = time;
        String ret = hour != 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
        text.setText(ret);
    }

    /**
     * Dispatches item callbacks by type code: 1 more dialog, 0 open detail, 2 praise, 20 comment
     * dialog, 3 reload comments, 5 reload detail, 12 share; other codes are ignored.
     */
    @Override
    public void onClick(PublicItemBaseModel item, int type, Object... subType) {
        switch (type) {
            case 1:
                ItemMoreDialog.showDefaultMoreDialog(getActivity(), item, this);
                break;
            case 0:
                ItemMoreDialog.openDiscoverDetail(getActivity(), item);
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), item, this, subType);
                break;
            case 20:
                ItemMoreDialog.showCommentDialog(getFragmentManager(), item);
                break;

            case 3:
                // The comment list exists only after the first bindDetail found a comment
                // component.
                if (commentListView != null) {
                    commentListView.loadData();
                }
                break;
            case 5:
                loadDetail();
                break;
            case 12:
                share();
                break;

            default:
                break;
        }
    }

    /**
     * Dereferences videoDetail, so it assumes a detail has been bound; the shared link is the H5
     * path built from the item id.
     */
    private void share() {
        ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
        if (shareService != null) {
            shareService.share(getActivity(), videoDetail.getInfo().getTitle(), videoDetail.getInfo().getDetail(),
                    HttpApi.getH5Url("/video/" + videoDetail.getInfo().getId()), videoDetail.getInfo().getAvatar(), true, 1,
                    new PublicItemBaseModel(3, videoDetail.getInfo().getId(), videoDetail.getInfo().getUserId()));
        }
    }

    /**
     * Only shows the refresh result toast, and only when a detail was bound earlier.
     */
    public void dispatchVisibilityToChildren(boolean success) {
        if (detailLoaded) {
            ToastUtils.getInstance().show(getActivity(), success ? R.string.discover_refresh_success : R.string.discover_refresh_fail);
        }
    }

    /**
     * Returns the player area to its pre-play look and sets playState to 0; it dereferences
     * videoDetail for the cover, so a detail must be bound.
     */
    private void resetPlayerUi() {
        progressBar.setProgress(0);
        handler.removeMessages(1);
        startButton.setVisibility(View.VISIBLE);
        startButton.setImageResource(R.drawable.base_video_start);
        coverImage.setVisibility(View.VISIBLE);
        coverBlackLayer.setBackgroundColor(coverBlackColor);
        changeScreenButton.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.GONE);
        playState = 0;
        ImageLoadUtils.load(coverImage, (Object) videoDetail.getInfo().getCover_img_url());
    }

    /**
     * Hides the cover and start button, seeks to any stored position, plays, and starts the 500 ms
     * progress ticks.
     */
    private void startPlayback() {
        coverImage.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        coverBlackLayer.setBackgroundColor(Color.TRANSPARENT);
        timeLayout.setVisibility(View.GONE);
        // Mode 1 hides the screen toggle and the other modes hide the back button, leaving an
        // unobstructed picture.
        if (screenMode == 1) {
            changeScreenButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        // Skipped only while seekPosition is still -1; after an end it is 0, so playback restarts
        // from the start of the video.
        if (seekPosition != -1) {
            player.seekTo(seekWindow, seekPosition);
            seekPosition = 0;
        }
        player.setPlayWhenReady(true);
        handler.sendEmptyMessage(1);
        playState = 1;
    }

    /**
     * Does nothing unless the player reported an error; then the same URL is prepared again and
     * the flag is cleared.
     */
    private void resumePlayback() {
        if (!playError) {
            return;
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            playVideo(videoUrl);
        }
        playError = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * Requires a non-null player. It stores the current position for the next start and stops the
     * progress ticks.
     */
    private void pausePlaybackUi() {
        coverBlackLayer.setBackgroundColor(coverBlackColor);
        if (screenMode == 1) {
            changeScreenButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        timeLayout.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
        startButton.setImageResource(R.drawable.base_video_start);
        player.setPlayWhenReady(false);
        seekPosition = player.getCurrentPosition();
        handler.removeMessages(1);
        playState = 2;
    }

    /**
     * Shows the pause icon and overlay, then posts message 888 so the controls hide themselves
     * after 2 s.
     */
    private void showControls() {
        startButton.setVisibility(View.VISIBLE);
        if (screenMode == 1) {
            changeScreenButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            changeScreenButton.setVisibility(View.GONE);
        }
        coverBlackLayer.setBackgroundColor(coverBlackColor);
        timeLayout.setVisibility(View.VISIBLE);
        startButton.setImageResource(R.drawable.base_video_pause);
        handler.sendEmptyMessageDelayed(888, 2000);
    }

    private void hideControls() {
        startButton.setVisibility(View.GONE);
        coverBlackLayer.setBackgroundColor(Color.TRANSPARENT);
        changeScreenButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
    }

    /**
     * While playing, a tap toggles the overlay controls. After the end, a tap resets the UI only
     * if the start button is hidden; otherwise it does nothing.
     */
    private void onCoverClick() {
        // While PlayUtil reports its toast flag enabled, taps are ignored.
        if (PlayUtil.getInstance().isToastEnabled()) {
            return;
        }
        if (!videoReady) {
            ToastUtils.getInstance().show(getContext(), "视频还没有准备好，请稍后再打开吧");
            return;
        }
        LogUtil.log("test", "isPlaying : " + isPlaying() + " playStatus:" + playState);
        // Both checks are required: playState 1 alone can be stale after an error or the end, and
        // isPlaying alone is also true while buffering before startPlayback ran.
        if (isPlaying() && playState == 1) {
            if (startButton.isShown()) {
                //隐藏控制ui
                handler.removeMessages(888);
                hideControls();
            } else {
                //直接显示ui 并隐藏 2s后
                showControls();
            }
        } else {
            if (playState == 3) {
                if (!startButton.isShown()) {
                    //重置ui
                    handler.removeMessages(888);
                    resetPlayerUi();
                }
            }
        }
    }

    /**
     * Pauses when playing; from reset, paused or ended state it calls startPlayback, which seeks
     * to the stored position.
     */
    private void togglePlay() {
        if (PlayUtil.getInstance().isToastEnabled()) {
            return;
        }
        if (!videoReady) {
            ToastUtils.getInstance().show(getContext(), "视频还没有准备好，请稍后再打开吧");
            return;
        }
        if (isPlaying() && playState == 1) {
            //pause
            handler.removeMessages(888);
            pausePlaybackUi();
        } else {
            startPlayback();
        }
    }

    private void updateRewardView() {
        if (videoDetail == null) {
            return;
        }
        // Reloads the reward list for the current item.
        rewardContainer.loadRewards(videoDetail.getInfo());
    }

    /**
     * Delivered on the main thread. A reward update is applied only when its code, user id and
     * item id all match this item; a login event reloads the whole detail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage eventMessage) {
        if (PublicConstants.statusRewardUpdateHash == eventMessage.getCode()
                && Objects.equals(userId, eventMessage.getUserId())
                && Objects.equals(videoDetail.getInfo().getId(), eventMessage.getItemId())) {
            updateRewardView();
        }
        if ("user_login_".equals(eventMessage.getKey())) {
            //登录结果通知刷新
            loadDetail();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every queued message stops the progress tick and auto-hide from touching views
        // after they are gone; EventBus unregistration pairs with the registration in onCreate.
        handler.removeCallbacksAndMessages(null);
        EventBusUtils.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here rather than in onFindViews, so a login or reward event can
        // arrive before the view is bound.
        EventBusUtils.register(this);
        screenHelper = new OrientationHelper(getActivity());
    }
}
