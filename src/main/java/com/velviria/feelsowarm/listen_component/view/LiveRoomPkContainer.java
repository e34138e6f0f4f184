/*
 * Drives a two-sided PK bar: avatars and names for a home and a guest side, a LiveRoomPkProgress
 * bar with an animated marker, a countdown in the top text, and a chained result animation.
 * Callers configure it with setPkUsers and setRole, which makes it visible, then start the
 * countdown with startPk or startPkWithDuration. The countdown runs while pkStatus is 2; its
 * onFinish, or an earlier finishPk, moves to status 3 and calls progress.startPk. finishPk then
 * plays a chain of animations in which each end callback starts the next step: marker scale up,
 * result icon and scale down, then either an idle reset on a draw, or the failed badge, the win
 * SVGA and the reset. Every status change is reported to the registered OnPkStateChangeListener
 * set.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.utils.StatisticsUtil;
import com.velviria.feelsowarm.base.util.AudioPlayer;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUrlUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import oms.mmc.util.LogUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * description :PK条
 */
public class LiveRoomPkContainer extends ConstraintLayout implements View.OnClickListener {


    private ImageView homeAvatar;
    private ImageView guestAvatar;
    private TextView homeName;
    private TextView guestName;
    private TextView topTips;
    private ImageView startButton;
    private ImageView startRolling;
    private TextView overButton;
    private SVGAImageView progressAnimator;
    private TextView selfLabel;
    private LiveRoomPkProgress progress;
    private AudioAnimatorView audioAnimator;
    private ImageView failedView;
    private SVGAImageView winView;
    private SVGAParser svgaParser;
    /**
     * A value of 2 shows the start and over controls and makes avatar taps do nothing. Any other
     * value hides those controls.
     */
    private int role;
    /**
     * Set by setPkUsers from its gravity argument. It decides which avatar tap reaches the
     * listener and whether the win sound plays.
     */
    private boolean isHomeSide;
    /**
     * Width of the progress bar in px, measured once in the pre-draw callback. It stays 0 until
     * then.
     */
    private int progressWidth = 0;
    /**
     * A quarter of the marker's width. It is subtracted from every marker translation.
     */
    private int progressOffset;
    /**
     * 109 dp converted to px; the base left margin of the failed badge.
     */
    private int avatarOffset;
    /**
     * Guards finishPk against running its end sequence twice. It is cleared by resetToIdle and
     * startPk.
     */
    private boolean finishing;
    private int pkStatus = 0;// 2：计时中  3：结束
    private StatisticsUtil countDownTimer;
    /**
     * Seconds left as last reported by the timer, split by getMinute and getSecond.
     */
    private int remainingSeconds;
    private OnPkContainerClickListener clickListener;

    /**
     * Static, so setPkDuration changes the duration startPk uses for every instance.
     */
    private static int pkDurationSeconds = 60;

    public LiveRoomPkContainer(Context context) {
        this(context, null);
        // A view built in code is not inflated from XML, so no LayoutInflater calls
        // onFinishInflate. Calling it here binds the child views and listeners.
        onFinishInflate();
    }

    public LiveRoomPkContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When this view itself comes from XML, the inflater calls onFinishInflate after this
        // constructor, and that binds the children inflated here.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.custom_live_room_pk, this, true);
        svgaParser = new SVGAParser(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        homeAvatar = findViewById(R.id.vIvPkHomeAvatar);
        guestAvatar = findViewById(R.id.vIvPkGuestAvatar);
        homeName = findViewById(R.id.vTvPkHomeName);
        guestName = findViewById(R.id.vTvPkGuestName);
        topTips = findViewById(R.id.vTvPkTopTips);
        startButton = findViewById(R.id.vIvPkStartBtn);
        startRolling = findViewById(R.id.vIvPkStartRolling);
        overButton = findViewById(R.id.vTvPkOverBtn);
        selfLabel = findViewById(R.id.vTvPkSelfLabel);
        progressAnimator = findViewById(R.id.vTvPkProgressAnimator);
        progress = findViewById(R.id.vTvPkProgress);
        failedView = findViewById(R.id.vIvFailedView);
        winView = findViewById(R.id.vIvWinView);
        audioAnimator = findViewById(R.id.vAudioAnimatorView);

        homeAvatar.setOnClickListener(this);
        guestAvatar.setOnClickListener(this);

        progress.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the measurement runs only before the first draw.
                progress.getViewTreeObserver().removeOnPreDrawListener(this);
                progressWidth = progress.getWidth();
                progressOffset = progressAnimator.getWidth() / 4;
                // Centres the marker. With a 400 px bar and an 80 px marker, the offset is 20 and
                // the translation is 0.5 × 400 − 20 = 180.
                progressAnimator.setTranslationX(0.5f * progressWidth - progressOffset);
                // The container stays hidden after measuring until setRole makes it visible.
                // Returning false cancels this frame's draw.
                setVisibility(GONE);
                return false;
            }
        });

        avatarOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 109, getResources().getDisplayMetrics());

        progress.setOnUpdateListener(new LiveRoomPkProgress.OnUpdateProgressListener() {
            @Override
            public void update(float progress) {
                // Moves the marker to the bar's reported value minus the same quarter-width offset
                // used when centring.
                progressAnimator.setTranslationX(progress - progressOffset);
            }
        });

        countDownTimer = new StatisticsUtil();
        countDownTimer.registerListener(new StatisticsUtil.OnCountDownTimeChangeListener() {
            @Override
            public void updateTime(@NotNull String countdownShowText, long totalSeconds, int days) {
                // Ticks that arrive before the countdown begins or after it has ended are ignored.
                if (pkStatus == 2) {
                    topTips.setText(String.format(Locale.getDefault(), "", getMinute(), getSecond()));
                    remainingSeconds = (int) totalSeconds;
                }
            }

            @Override
            public void onFinish() {
                // Checked so that a timer finish after finishPk has already set status 3 does
                // nothing.
                if (pkStatus == 2) {
                    pkStatus = 3;
                    notifyStateChange(pkStatus);
                    topTips.setText("");
                    audioAnimator.setVisibility(GONE);
                    progress.startPk();
                }
            }
        });
    }

    /**
     * With 125 seconds left, getMinute gives 2 and getSecond gives 5.
     */
    private int getMinute() {
        return remainingSeconds / 60;
    }

    private int getSecond() {
        return remainingSeconds % 60;
    }

    /**
     * Ends the PK at once if the countdown is still running, then starts the result sequence.
     * Repeat calls are ignored until resetToIdle or startPk clears finishing.
     */
    public void finishPk() {
        if (!finishing) {
            finishing = true;

            // Skipped when the countdown already reached its own onFinish, which did the same
            // steps.
            if (pkStatus != 3) {
                countDownTimer.stop();
                progress.startPk();
                pkStatus = 3;
                notifyStateChange(pkStatus);
                topTips.setText("");
                audioAnimator.setVisibility(GONE);
            }

            // The marker grows to three times its size in 200 ms; the end callback continues with
            // playResultAnimation.
            ObjectAnimator scaleHorizontal = ObjectAnimator.ofFloat(progressAnimator, "scaleX", 1, 3);
            ObjectAnimator scaleVertical = ObjectAnimator.ofFloat(progressAnimator, "scaleY", 1, 3);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleHorizontal, scaleVertical);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    playResultAnimation();
                }
            });
            set.setDuration(200);
            set.start();

        }
    }

    private void playResultAnimation() {
        // Captured before the animation so the branch at its end uses the result as it stood at
        // this moment.
        boolean isDraw = progress.isDraw();

        // Swaps the marker image for one of two result icons, chosen by progress.isDraw.
        updateResultIcon();

        ObjectAnimator scaleHorizontal = ObjectAnimator.ofFloat(progressAnimator, "scaleX", 3, 1);
        ObjectAnimator scaleVertical = ObjectAnimator.ofFloat(progressAnimator, "scaleY", 3, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleHorizontal, scaleVertical);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isDraw) {
                    resetToIdle();
                } else {
                    showFailedView();
                }
            }
        });
        set.setDuration(200);
        set.start();
    }

    private void showFailedView() {
        LayoutParams failedParams = (LayoutParams) failedView.getLayoutParams();
        // When home is winning, the badge is shifted right by the home avatar's width beyond the
        // 109 dp base margin. Otherwise it sits at the base margin.
        failedParams.leftMargin = progress.isHomeWinning() ? avatarOffset + homeAvatar.getWidth() : avatarOffset;
        failedView.setLayoutParams(failedParams);

        ObjectAnimator scaleHorizontal = ObjectAnimator.ofFloat(failedView, "scaleX", 4, 1);
        ObjectAnimator scaleVertical = ObjectAnimator.ofFloat(failedView, "scaleY", 4, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(failedView, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleHorizontal, scaleVertical, alpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible only when the zoom from 4× to 1× begins.
                failedView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showWinView();
            }
        });
        set.setDuration(200);
        set.start();
    }

    private void showWinView() {
        LayoutParams winParams = (LayoutParams) winView.getLayoutParams();
        // The win animation starts at the left edge when home wins, and one home-avatar width in
        // otherwise.
        winParams.leftMargin = progress.isHomeWinning() ? 0 : homeAvatar.getWidth();
        winView.setLayoutParams(winParams);

        winView.setVisibility(VISIBLE);
        // Plays once. onFinished hides both result views, sets the result icon again and returns
        // to idle.
        winView.setLoops(1);
        winView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                failedView.setVisibility(INVISIBLE);
                winView.setVisibility(INVISIBLE);
                updateResultIcon();
                resetToIdle();

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });

        // The sound plays only when the winning side matches the side set for this user by
        // setPkUsers.
        if ((progress.isHomeWinning() && isHomeSide) || (!progress.isHomeWinning() && !isHomeSide)) {
            AudioPlayer.getInstance().playRaw(getContext(), R.raw.pk_win, false);
        }

        winView.startAnimation();
        // Fades the failed badge 6600 ms later. It is posted on that view and runs independently
        // of the SVGA's end.
        failedView.postDelayed(hideRunnable, 6600);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideFailedView();
        }
    };

    /**
     * Restores the idle state for a new round; role 2 gets the start controls and their rotating
     * border back. Clearing finishing lets finishPk run again.
     */
    public void resetToIdle() {
        if (role == 2) {
            startRolling.setVisibility(VISIBLE);
            startButton.setVisibility(VISIBLE);
            overButton.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pk_start_btn_bolder_rotate);
            startRolling.startAnimation(animation);
        }

        topTips.setText("");

        audioAnimator.setVisibility(GONE);

        finishing = false;
    }

    private void hideFailedView() {
        ObjectAnimator failedHide = ObjectAnimator.ofFloat(failedView, "alpha", 1, 0);
        failedHide.setDuration(200);
        failedHide.start();
    }

    /**
     * Returns this so the call can be chained with setRole. Gravity.START places the self label
     * after the home label and marks this user as the home side. Any other gravity pins the label
     * to the end of the top container. If the label has no layout params, isHomeSide keeps its old
     * value.
     */
    public LiveRoomPkContainer setPkUsers(String myselfAvatar, String myselfName, String
            hisAvatar, String hisName, int gravity) {
        ImageLoadUtils.load(homeAvatar, (Object) ImageUrlUtils.getMediumImageUrl(myselfAvatar));
        ImageLoadUtils.load(guestAvatar, (Object) ImageUrlUtils.getMediumImageUrl(hisAvatar));
        homeName.setText(myselfName);
        guestName.setText(hisName);
        LayoutParams params = (LayoutParams) selfLabel.getLayoutParams();
        if (params != null) {
            if (gravity == Gravity.START) {
                params.startToEnd = R.id.vTvPkHomeLabel;
                params.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                isHomeSide = true;
            } else {
                params.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                params.endToEnd = R.id.vPkTopContainer;
                isHomeSide = false;
            }

            selfLabel.setLayoutParams(params);
        }

        return this;
    }

    /**
     * Makes the container visible, resets both values to 0, and recentres the marker from the
     * width measured in the pre-draw pass. It then reloads the marker SVGA.
     */
    public LiveRoomPkContainer setRole(int role) {
        this.role = role;

        audioAnimator.setVisibility(GONE);

        setVisibility(VISIBLE);

        topTips.setText("");
        if (role == 2) {
            startRolling.setVisibility(VISIBLE);
            startButton.setVisibility(VISIBLE);
            overButton.setVisibility(VISIBLE);
            // Posted so the rotation starts on a later main-loop pass, not inside this call.
            startRolling.post(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pk_start_btn_bolder_rotate);
                    startRolling.startAnimation(animation);
                }
            });
        } else {
            startRolling.setVisibility(GONE);
            startButton.setVisibility(GONE);
            overButton.setVisibility(GONE);
        }

        setPkValues(0, 0);
        progressAnimator.setTranslationX(0.5f * progressWidth - progressOffset);

        loadWinSvga();
        return this;
    }

    public void loadWinSvga() {
        // On success, the parsed animation replaces the marker image and starts playing. On error,
        // the current image is left in place.
        svgaParser.parse("", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                progressAnimator.setImageDrawable(drawable);
                progressAnimator.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    public void stopProgress() {
        progress.setValuesImmediately(0, 0);
    }

    private void updateResultIcon() {
        if (progress.isDraw()) {
            progressAnimator.setImageResource(R.drawable.ic_pk_pingju);
        } else {
            progressAnimator.setImageResource(R.drawable.ic_pk_ko);
        }
    }

    public LiveRoomPkContainer setActionListener(OnClickListener listener) {
        startButton.setOnClickListener(listener);
        overButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Uses the shared duration, which is 60 s unless setPkDuration has changed it.
     */
    public void startPk() {
        finishing = false;
        loadWinSvga();
        startCountDown(2, pkDurationSeconds);
    }

    private void startCountDown(int pkStatus, int seconds) {
        // The work runs 100 ms later, posted on startRolling. The pkStatus parameter shadows the
        // field, hence the qualified assignment.
        startRolling.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRolling.clearAnimation();
                startRolling.setVisibility(GONE);
                startButton.setVisibility(GONE);
                overButton.setVisibility(GONE);
                audioAnimator.setVisibility(VISIBLE);
                LiveRoomPkContainer.this.pkStatus = pkStatus;
                // The timer takes milliseconds, so 60 seconds becomes 60000.
                countDownTimer.startCountDown(seconds * 1000);
                countDownTimer.setCountDownTips("");
                remainingSeconds = seconds;
                notifyStateChange(LiveRoomPkContainer.this.pkStatus);
                // The bar is reset before the timer starts, so the first tick sees empty values.
                progress.reset();
                countDownTimer.start();
            }
        }, 100);


    }

    /**
     * The result depends only on role being 2, not on pkStatus.
     */
    public boolean isPkRunning() {
        return role == 2;
    }

    /**
     * Created on first registration. Being a HashSet, it keeps a listener added twice only once.
     */
    private Set<OnPkStateChangeListener> stateListeners;

    /**
     * Listeners are called in the set's iteration order, which is not the order they were added.
     */
    private void notifyStateChange(int pkStatus) {
        if (stateListeners != null) {
            for (OnPkStateChangeListener listener : stateListeners) {
                listener.stateChange(pkStatus);
            }
        }
    }

    public void setPkValues(long whiteBeans, long goldBeans) {
        this.progress.updatePkValues(whiteBeans, goldBeans);
    }

    public long getHomePkValue() {
        return progress.getHomePkValue();
    }

    public long getGuestPkValue() {
        return progress.getGuestPkValue();
    }

    public interface OnPkStateChangeListener {
        void stateChange(int pkStatus);
    }

    public void startPkWithDuration(int pkDuration) {
        startCountDown(2, pkDuration);
    }

    public void setPkDuration(int pkDuration) {
        pkDurationSeconds = pkDuration;
    }

    public interface OnPkContainerClickListener {
        void clickHomeAvatar();

        void clickGuestAvatar();
    }

    public void setOnPkContainerClickListener(OnPkContainerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnPkStateChangeListener(OnPkStateChangeListener listener) {
        if (stateListeners == null) {
            stateListeners = new HashSet<>();
        }

        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeOnPkStateChangeListener(OnPkStateChangeListener listener) {
        if (stateListeners != null) {
            stateListeners.remove(listener);
        }
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        LogUtil.d("[PkContainer]:: role: " + role);
        // Taps are ignored for role 2. The guest avatar reaches the listener only when this user
        // is the home side, and the home avatar only when this user is not. In any other case, or
        // without a listener, a toast is shown.
        if (v == guestAvatar) {
            if (role == 2) {
                return;
            } else {
                if (clickListener != null && isHomeSide) {
                    clickListener.clickGuestAvatar();
                } else {
                    ToastUtils.getInstance().show(R.string.already_in_room);
                }
            }
        } else if (v == homeAvatar) {
            if (role == 2) {
                return;
            } else {
                if (clickListener != null && !isHomeSide) {
                    clickListener.clickHomeAvatar();
                } else {
                    ToastUtils.getInstance().show(R.string.already_in_room);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calls release on the countdown timer when the view leaves the window. The timer is
        // created only in onFinishInflate.
        countDownTimer.release();
    }
}
