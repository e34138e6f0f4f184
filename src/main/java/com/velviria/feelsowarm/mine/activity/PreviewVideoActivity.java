/*
 * Previews a video post before release. It plays either a local file or a remote URL in a
 * VideoView, with a cover image, a tap-to-show control overlay, a progress bar with time labels
 * and a rotate-to-fullscreen button. initHook reads the title, text, tags, cover path, local video
 * path and optional Video object from the intent; initData finds the views and registers clicks;
 * initViews picks the cover and source and puts the player in its idle state. Playback state lives
 * in the views and in isFullscreen and isControlsShown. Two Runnables drive it: progressUpdater
 * repeats every 500 ms while playing, and hideControlsTask hides the overlay two seconds after it
 * appears.
 */
package com.velviria.feelsowarm.mine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.video.Video;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PreviewVideoActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    /**
     * Tracks the current orientation. It is set only in onConfigurationChanged and read by onClick
     * to choose between leaving and entering fullscreen.
     */
    private boolean isFullscreen = false;
    /**
     * True while the temporary overlay (pause button, dark mask and time row) is showing during
     * playback; togglePlayPause and toggleControls branch on it.
     */
    private boolean isControlsShown = false;

    /**
     * Semi-transparent black (alpha 0x55) laid over the video whenever it is idle, paused or
     * showing controls.
     */
    private static int maskColor = 0x55000000;
    /**
     * Display width in pixels, read once in initHook. It is reused as the container height in
     * landscape, which matches the screen height there when the activity started in portrait.
     */
    private int screenWidth;

    private String videoTitle;
    private String coverPath;
    private String videoPath;
    private String content;
    private ArrayList<String> tags;

    private Video video;
    private ImageView playButton;
    private VideoView videoView;
    private ProgressBar progressBar;
    private FrameLayout videoContainer;
    private ImageView coverBlackLayer;
    private View timeLayout;
    private ImageView changeScreenButton;

    private UserInfo userInfo;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView descriptionView;

    private TextView titleView;
    private TextView contentView;
    private List<TextView> tagViews;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private TextView timeView;
    private ImageView coverView;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_preview_video;
    }

    @Override
    protected void initHook() {
        super.initHook();
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());

        Intent data = getIntent();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (data != null) {
            videoTitle = data.getStringExtra("video_title");
            content = data.getStringExtra("video_content");
            coverPath = data.getStringExtra("key_cover_uri");
            tags = data.getStringArrayListExtra("tags_list");//赋值
            videoPath = data.getStringExtra("key_video_path_");
            // When videoPath or coverPath is empty, video must be non-null; showCoverAndPlay and
            // onClick call video.getUrl() without a check.
            video = (Video) data.getSerializableExtra("key_data_");
        }
    }

    @Override
    protected void initViews() {
        // showCoverAndPlay reads video when no local paths were passed, so it needs the extras
        // that initHook read.
        showCoverAndPlay();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.mine_video_release_content_preview);
        }

        // Starts in the idle state: cover and play button visible, mask on, time row hidden.
        // progressUpdater is still null here; it is assigned below, before any tap can reach
        // startPlayback.
        resetPlayer();

        ImageLoadUtils.loadAvatar(avatarView,userInfo.getAvatar());
        nicknameView.setText(userInfo.getUserName());
        descriptionView.setText(userInfo.getDescription());
        contentView.setText(content);
        titleView.setText(videoTitle);
        TextViewUtils.bindTexts(tagViews, tags);

        progressUpdater =() -> updateProgress();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        timeView.setText(format.format(calendar.getTime()));
    }

    private Runnable progressUpdater ;

    /**
     * Reads position and duration in milliseconds from the VideoView and uses the duration as the
     * bar maximum, so the progress value needs no scaling. It then reposts itself on the VideoView
     * 500 ms later; the loop ends only when pausePlayback or resetPlayer removes the callback.
     */
    private void updateProgress(){
        int currentProgress = videoView.getCurrentPosition();
        int totalProgress = videoView.getDuration();
        formatTime(currentTimeView,currentProgress);
        formatTime(totalTimeView,totalProgress);
        progressBar.setMax(totalProgress);
        progressBar.setProgress(currentProgress);
        videoView.postDelayed(progressUpdater, 500);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and drops the hour field when it is
     * zero. For 65000 ms: 65 s gives 0 h, 1 min, 5 s, shown as "01:05". For 3725000 ms: 3725 s
     * gives 1 h, and the remaining 125 s give 2 min 5 s, shown as "01:02:05".
     */
    private void formatTime(TextView textView,int timeInMilliSeconds){
        int totalSeconds = timeInMilliSeconds / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = (totalSeconds % 3600) % 60;
        String text ;
        if(hours == 0){
            text = String.format(Locale.CHINA,"%02d:%02d", minutes, seconds);
        }else{
            text = String.format(Locale.CHINA,"%02d:%02d:%02d", hours, minutes, seconds);
        }
        textView.setText(text);
    }

    @Override
    protected void initData() {
        coverView = findViewById(R.id.discover_video_cover_img);
        currentTimeView = findViewById(R.id.discover_video_player_current_time_tv);
        totalTimeView = findViewById(R.id.discover_video_player_total_time_tv);
        changeScreenButton = findViewById(R.id.discover_video_change_screen);
        progressBar = findViewById(R.id.discover_videoview_player_progressbar);
        avatarView = findViewById(R.id.discover_video_user_iv);
        nicknameView = findViewById(R.id.discover_video_user_nickname);
        descriptionView = findViewById(R.id.discover_video_user_description);
        titleView = findViewById(R.id.discover_video_title);
        contentView = findViewById(R.id.mine_preview_video_content);

        tagViews = new ArrayList<>();
        tagViews.add(findViewById(R.id.discover_video_tag1));
        tagViews.add(findViewById(R.id.discover_video_tag2));
        tagViews.add(findViewById(R.id.discover_video_tag3));

        timeView = findViewById(R.id.discover_video_time);

        playButton = findViewById(R.id.discover_video_start);
        videoView = findViewById(R.id.discover_videoview);
        videoContainer = findViewById(R.id.discover_video_container);
        coverBlackLayer = findViewById(R.id.discover_video_cover_black_layer);
        timeLayout = findViewById(R.id.discover_video_player_time_layout);

        // coverBlackLayer lies over the video area and takes the taps that show or hide the
        // overlay. playButton and changeScreenButton are registered here and again in
        // bindPlayerListeners.
        changeScreenButton.setOnClickListener(this);
        coverBlackLayer.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ignores every tap when there is neither a local path nor a remote URL.
        if(TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(video.getUrl())){
            return;
        }
        if(id == R.id.discover_video_start){
            togglePlayPause();
        }else if(id == R.id.discover_video_change_screen){
            // isFullscreen follows the actual orientation, so this alternates between landscape
            // and portrait requests.
            if(isFullscreen){
                exitFullscreen();
            }else{
                enterFullscreen();
            }
        }else if(id == R.id.discover_video_cover_black_layer){
            toggleControls();
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    private void playLocalVideo(String localVideoPath){
        // Consuming every touch keeps the VideoView's own touch handling from running, so the
        // MediaController attached next does not pop up on touch; taps are handled by the overlay
        // views instead.
        videoView.setOnTouchListener((v, event) -> true);
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoPath(localVideoPath);
        bindPlayerListeners();
    }

    private void showCoverAndPlay(){
        // A local cover file takes precedence, then the Video's remote cover image; with neither,
        // the cover view keeps whatever the layout gives it. The video source below follows the
        // same order: local path first, then remote URL.
        if(!TextUtils.isEmpty(coverPath)){
            coverView.setImageURI(Uri.fromFile(new File(coverPath)));
        }else if(!TextUtils.isEmpty(video.getCoverImgUrl())){
            ImageLoadUtils.loadWithSize(coverView,video.getCoverImgUrl(), R.drawable.oms_mmc_transparent);
        }

        if(!TextUtils.isEmpty(videoPath)){
            playLocalVideo(videoPath);
        }else if(!TextUtils.isEmpty(video.getUrl())){
            playRemoteVideo(video.getUrl());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void playRemoteVideo(String remoteVideoUrl){
        videoView.setOnTouchListener((v, event) -> true);
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.parse(remoteVideoUrl));  // 设置视频路径
        bindPlayerListeners();
    }

    private void bindPlayerListeners(){
        playButton.setOnClickListener(this);
        changeScreenButton.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(videoView == null){
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoSize(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth);
            isFullscreen = true;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setVideoSize(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(240.0F));
            isFullscreen = false;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void setVideoSize(int width,int height){
        // Changes the existing layout params and sets them back, so the container lays out again
        // at the new size.
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width=width;
        params.height=height;
        videoContainer.setLayoutParams(params);
    }

    private void enterFullscreen(){ //进去全屏
        // Only requests the orientation; the size and window flag changes happen when
        // onConfigurationChanged reports the new orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void exitFullscreen(){ //退出全屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void resetPlayer(){
        // Re-registered on each reset. When a clip completes, it returns the screen to the idle
        // state, which also stops the progress loop and any pending hide.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetPlayer();
            }
        });

        progressBar.setProgress(0);
        // Each pending Runnable is cancelled on the view it was posted to: progressUpdater on
        // videoView, hideControlsTask on playButton.
        videoView.removeCallbacks(progressUpdater);
        playButton.removeCallbacks(hideControlsTask);
        isControlsShown = false;

        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.base_video_start);
        coverView.setVisibility(View.VISIBLE);
        coverBlackLayer.setBackgroundColor(maskColor);
        timeLayout.setVisibility(View.GONE);
    }

    private void startPlayback(){
        coverView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        coverBlackLayer.setBackgroundColor(Color.TRANSPARENT);
        timeLayout.setVisibility(View.GONE);
        // progressUpdater is posted at once rather than delayed, so the time labels update right
        // away and then every 500 ms.
        videoView.start();
        videoView.post(progressUpdater);
    }

    private void pausePlayback(){
        // The paused state keeps the mask, time row and play icon visible, with no automatic hide.
        coverBlackLayer.setBackgroundColor(maskColor);
        timeLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.base_video_start);
        videoView.pause();
        videoView.removeCallbacks(progressUpdater);
    }

    private void showControlsTemporarily(){
        playButton.setVisibility(View.VISIBLE);
        coverBlackLayer.setBackgroundColor(maskColor);
        timeLayout.setVisibility(View.VISIBLE);
        isControlsShown = true;
        playButton.setImageResource(R.drawable.base_video_pause);
        // The hide is posted on playButton, which is why callers cancel it with
        // playButton.removeCallbacks; two seconds is 2000 ms.
        playButton.postDelayed(hideControlsTask, TimeUnit.SECONDS.toMillis(2));
    }

    private void hideControls(){
        playButton.setVisibility(View.GONE);
        coverBlackLayer.setBackgroundColor(Color.TRANSPARENT);
        timeLayout.setVisibility(View.GONE);
        isControlsShown = false;
    }

    private void toggleControls(){
        // While playing with the overlay hidden, a tap shows it for two seconds. A tap while it is
        // shown hides it at once and drops the pending hide. When idle or paused with the flag
        // clear, the tap does nothing.
        if(videoView.isPlaying() && !isControlsShown){
            showControlsTemporarily();
        }else if(isControlsShown){
            playButton.removeCallbacks(hideControlsTask);
            hideControls();
        }
    }

    private void togglePlayPause(){
        // Pauses only when the video is playing and the overlay is up, which is when the button
        // shows the pause icon; in any other state, including idle and paused, the tap starts
        // playback. The flag is cleared first so the paused overlay is not treated as the
        // temporary one.
        if(videoView.isPlaying() && isControlsShown){
            isControlsShown = false;
            playButton.removeCallbacks(hideControlsTask);
            pausePlayback();
        }else{
            startPlayback();
        }
    }

    /**
     * A field initializer, so it exists before any method runs, unlike progressUpdater.
     */
    private Runnable hideControlsTask = () -> hideControls();

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
