/*
 * A compound view with a play button, a progress bar and a time label that plays one audio URL
 * through an AudioPlayController. setData stores the activity and the URL, resets the widgets and
 * releases any controller. A play tap takes the custom controller if one was set, or else creates
 * a default one, then binds it to the URL and the three views. While attached, the view listens on
 * EventBus for code 55001, and a view with a custom controller posts that code on tap, so other
 * attached instances pause. Detaching releases the controller and unregisters the view.
 */
package com.velviria.feelsowarm.base.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.AudioPlayerListener;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.ui.LineProgressBar;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.PlayUtil;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.plat.base.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayerView extends ConstraintLayout implements android.view.View.OnClickListener {

    private Activity activity;
    @Nullable
    private String audioUrl;
    private AudioPlayController audioPlayerController;
    private AudioPlayController customController;
    private ImageView playButton;
    private LineProgressBar progressBar;
    /**
     * Set just before this view posts 55001, so its own subscriber skips that one message.
     */
    private boolean ignoreNextStop = false;
    private boolean needsReset = false;
    private TextView scheduleText;

    public AudioPlayerView(Context context) {
        super(context);
        initViews();
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext())
            .inflate(R.layout.base_layout_audio_player, this, true);
        playButton = findViewById(R.id.base_layout_audio_player_play);
        progressBar = findViewById(R.id.base_layout_audio_player_progressbar);
        scheduleText = findViewById(R.id.base_layout_audio_player_schedule);
        playButton.setOnClickListener(this);
    }

    public void setData(Activity activity, String audioUrl) {
        this.activity = activity;
        this.audioUrl = audioUrl;
        resetView();
    }

    private void resetView() {
        scheduleText.setText("");
        progressBar.setProgress(0);
        playButton.setImageResource(R.drawable.base_ic_play);
        // The controller is released last, so the next tap after new data starts with a fresh or
        // re-adopted controller.
        releaseController();
    }

    public void setTimeInText(String text) {
        scheduleText.setText(text);
    }

    private void onPlayClicked() {
        // When PlayUtil's toast flag is on, the tap does nothing.
        if (PlayUtil.getInstance().isToastEnabled()) {
            return;
        }
        // Only a view with a custom controller sends 55001, and each other attached
        // AudioPlayerView that receives it pauses if it is playing.
        if (customController != null) {
            ignoreNextStop = true;
            EventMessage eventMessage = new EventMessage();
            eventMessage.setCode(55001);
            EventBusUtils.post(eventMessage);
        }

        if (audioPlayerController == null) {
            createDefaultController();
        }
        if (needsReset) {
            audioPlayerController.markResumePending();
            needsReset = false;
        }
        // bind runs on every tap, including when the controller already existed.
        audioPlayerController.bind(audioUrl, playButton, scheduleText,progressBar);
    }

    public com.annimon.stream.Optional<AudioPlayController> getAudioPlayerController() {
        return com.annimon.stream.Optional.ofNullable(audioPlayerController);
    }


    private void createDefaultController() {
        // A custom controller, once set, is adopted again after each release, because
        // releaseController clears only this field and not customController.
        audioPlayerController = customController;
        if (audioPlayerController != null) {
            return;
        }
        audioPlayerController = new AudioPlayController(activity, new AudioPlayerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        });
    }

    public void setCustomAudioPlayerController(AudioPlayController controller) {
        // Takes effect only on a tap made while no controller is held, because
        // createDefaultController runs only when audioPlayerController is null.
        customController = controller;
    }

    @Override
    @AutoDataInstrumented
    public void onClick(android.view.View v) {
        AutoDataTracker.trackViewClick(v);
        // AutoDataTracker records the click before the click is handled.
        if (v == playButton) {
            onPlayClicked();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registration follows attach and detach, so events arrive only while the view is
        // attached.
        releaseController();
        EventBusUtils.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtils.register(this);
    }

    public void releaseController() {
        if (audioPlayerController != null) {
            try {
                // Any exception from reset is ignored, so the reference is always cleared.
                audioPlayerController.reset();
            } catch (Exception ignored) {
            }
            audioPlayerController = null;
        }
    }

    public void pauseIfPlaying() {
        if (audioPlayerController != null) {
            if (audioPlayerController.isPlaying()) {
                audioPlayerController.pausePlayback();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageAction(EventMessage message) {
        int code = message.getCode();
        if (code == 55001) {
            // The flag is used up once: the self-posted message is skipped, and any later 55001
            // pauses playback.
            if (ignoreNextStop) {
                ignoreNextStop = false;
            } else {
                pauseIfPlaying();
            }
        }
    }

}
