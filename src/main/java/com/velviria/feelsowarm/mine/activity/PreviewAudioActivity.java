/*
 * Previews an audio post before release. The Audio object from the "key_audio_data" extra supplies
 * the title, transcript text, tags and duration, and the routed UserService supplies the nickname
 * and avatar. initData finds the views and registers the play button; initViews reads the intent,
 * fills the views and creates an AudioPlayController whose start and stop callbacks come back into
 * this activity. A tap on the play button hands the audio URL and the player widgets to the
 * controller; leaving the screen pauses playback, and destroying it resets the controller.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.callback.AudioPlayerListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PreviewAudioActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private Audio audio;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView titleView;

    private TextView timeView;
    private List<TextView> tagViews;
    private ImageView soundWaveView;
    private TextView playerTimeView;
    private ProgressBar progressBar;
    private ImageView playOrPauseView;
    private TextView contentView;

    /**
     * Created in initViews and null until then, which is why onStop and onDestroy check it before
     * use.
     */
    private AudioPlayController audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_preview_audio;
    }

    @Override
    protected void initViews() {
        Intent data = getIntent();
        // The intent must carry an Audio under this key; every later use of audio in this class is
        // unchecked.
        audio = (Audio) data.getSerializableExtra("key_audio_data");

        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        UserInfo userInfo = userService.getUserInfo(getActivity());

        nicknameView.setText(userInfo.getUserName());
        ImageLoadUtils.loadAvatar(avatarView,userInfo.getAvatar());
        TextViewUtils.bindTexts(tagViews, audio.getTag());

        titleView.setText(audio.getTitle());
        contentView.setText(audio.getTranslation());

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        timeView.setText(format.format(calendar.getTime()));

        getSupportActionBar().setTitle(R.string.base_release_preview);

        // Before playback, the time label shows the full clip length, formatted by
        // AudioPlayController.formatMillis from the duration.
        playerTimeView.setText(AudioPlayController.formatMillis(audio.getDuration()));
        // The anonymous listener forwards the controller's start and stop events to
        // onPlaybackStart and onPlaybackStop.
        audioPlayer = new AudioPlayController(getActivity(), new AudioPlayerListener() {
            @Override
            public void onStart() {
                onPlaybackStart();
            }

            @Override
            public void onStop() {
                onPlaybackStop();
            }
        });
    }

    @Override
    protected void initData() {
        tagViews = new ArrayList<>();
        tagViews.add(findViewById(R.id.discover_audio_tag1));
        tagViews.add(findViewById(R.id.discover_audio_tag2));
        tagViews.add(findViewById(R.id.discover_audio_tag3));
        contentView = findViewById(R.id.discover_audio_content);
        timeView = findViewById(R.id.discover_audio_time);
        avatarView = findViewById(R.id.discover_audio_user_iv);
        nicknameView = findViewById(R.id.discover_audio_user_nickname);

        soundWaveView = findViewById(R.id.discover_audio_sound_wave);
        progressBar = findViewById(R.id.discover_audio_progressbar);
        titleView = findViewById(R.id.discover_audio_title);
        playerTimeView  = findViewById(R.id.discover_audio_player_time);
        playOrPauseView = findViewById(R.id.discover_audio_play_or_pause);
        // playOrPauseView is the only view wired to onClick, so the id check there is the one
        // branch that can match.
        playOrPauseView.setOnClickListener(this);
        contentView = findViewById(R.id.discover_audio_content);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // Each click is reported to AutoDataTracker before it is handled.
        AutoDataTracker.trackViewOnClick(v);
        if(v.getId() == R.id.discover_audio_play_or_pause){
            togglePlayback();
        }
    }

    private void onPlaybackStart(){
        showPlayingState();
    }

    private void onPlaybackStop(){
        showStoppedState();
    }

    private void togglePlayback(){
        // Each tap passes the same URL together with the button, time label and progress bar to
        // the controller's bind; this activity keeps no play or pause state of its own.
        audioPlayer.bind(audio.getUrl(),playOrPauseView,playerTimeView,progressBar);
    }

    private void showPlayingState(){
    }

    private void showStoppedState(){
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only while something is playing, so a controller the user already paused or never
        // started is left as it is.
        if(audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(audioPlayer != null){
            // reset runs after super.onDestroy whenever a controller exists, whether or not it is
            // playing.
            audioPlayer.reset();
        }
    }

}
