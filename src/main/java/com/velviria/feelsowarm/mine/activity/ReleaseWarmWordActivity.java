/*
 * Lets the user compose a warm-word post from a cover image, a text and, in audio mode, an audio
 * clip, and hands them to a preview screen. Each edit step opens another screen with a request
 * code, and onActivityResult stores what comes back in imagePath, content, audio and audioUrl. In
 * audio mode the clip can come from RecordActivity. It can also come from a PC editor: an IM
 * login, a QR scan whose token goes to ScanCodeLoginActivity, and a custom-notification observer
 * that receives the synced audio URL. initViews uses views that initData looks up, so initData
 * must run first; onDestroy removes the observer.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.constraint.Group;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.callback.AudioPlayListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.AudioPlayer2;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.listener.IEditWayChooseListener;
import com.velviria.feelsowarm.mine.ui.dialog.AudioUploadChooseDialog;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseWarmWordActivity
        extends BaseWarmFeelingActivity implements View.OnClickListener {

    /**
     * Used as the OkGo tag that onDestroy cancels.
     */
    private static final String TAG = "ReleaseWarmWordActivity";
    private Toolbar toolbar;
    private TextView previewButton;
    private FrameLayout imageContainer;
    private ImageView coverImage;
    private RelativeLayout editContainer;
    private TextView titleText;
    private TextView fillInTitleText;
    private TextView contentHintText;
    private LoadingDialog loadingDialog;
    private TextView saveButton;

    /**
     * Starts empty, so openPreview refuses to continue until a picture result sets it.
     */
    private String imagePath = "";
    /**
     * Stays null until EditActivity returns with request code 31.
     */
    private String content;

    private UserInfo userInfo;

    /**
     * Must be non-empty for preview in audio mode. It is set by a recording result or a synced
     * notification and set to null by deleteAudio.
     */
    private String audioUrl;
    private long audioDuration;
    /**
     * Only set by the recording result. A URL synced from the PC leaves this null, so the preview
     * then gets no "data1" duration extra.
     */
    private Audio audio;
    private AudioPlayer2 audioPlayer;
    /**
     * Registered at most once, by registerNotificationObserver, and unregistered in onDestroy.
     */
    private Observer<CustomNotification> notificationObserver;

    private boolean audioMode = false;
    private TextView addAudioText;
    private Group audioEditGroup;
    private ImageView audioStartButton;
    private ImageView audioDeleteButton;
    private ProgressBar audioProgressBar;
    /**
     * Only created in audio mode. It is the callback the add-audio chooser dialog reports to.
     */
    private IEditWayChooseListener editWayListener;

    public static void start(Activity activity, boolean audioMode) {
        Intent intent = new Intent(activity, ReleaseWarmWordActivity.class);
        // The "data" extra carries the audio-mode flag that initViews reads back.
        intent.putExtra("data", audioMode);
        activity.startActivity(intent);

        MobclickAgent.onEvent(activity, "V080_My_Release_Warmwords_click");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_release_warm_word_activity;
    }

    @Override
    protected void initViews() {
        // These fields are assigned in initData; if initViews ran first they would still be null
        // here.
        imageContainer.setOnClickListener(this);

        saveButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        editContainer.setOnClickListener(this);

        audioMode = getIntent().getBooleanExtra("data", false);
        // The audio views are looked up and wired only in audio mode, so outside it they stay null
        // and their click branches are never reached.
        if (audioMode) {
            findViewById(R.id.mine_release_audio).setVisibility(View.VISIBLE);
            audioProgressBar = findViewById(R.id.mine_release_audio_progressbar);
            addAudioText = findViewById(R.id.mine_release_audio_add);
            audioStartButton = findViewById(R.id.mine_release_audio_start);
            audioDeleteButton = findViewById(R.id.mine_release_audio_delete);
            audioEditGroup = findViewById(R.id.mine_release_audio_edit_group);

            addAudioText.setOnClickListener(this);
            audioDeleteButton.setOnClickListener(this);
            audioStartButton.setOnClickListener(this);

            editWayListener = new IEditWayChooseListener() {
                @Override
                public void gotoPc() {
                    // Choosing the PC route first logs into IM, then opens the QR scanner.
                    showEditWayChooser();
                }

                @Override
                public void editPhone() {
                    Intent intent = new Intent(ReleaseWarmWordActivity.this, RecordActivity.class);
                    // The result arrives under request code 217 as a Serializable Audio in the
                    // "data" extra.
                    startActivityForResult(intent, 217);
                }
            };
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Kept for the IM login in showEditWayChooser.
        userInfo = userService.getUserInfo(getActivity());

        toolbar = findViewById(R.id.mine_release_warmword_titlebar);
        previewButton = findViewById(R.id.mine_release_warmword_preview);
        imageContainer = findViewById(R.id.mine_release_warmword_image);
        coverImage = findViewById(R.id.mine_release_warmword_img);
        editContainer = findViewById(R.id.mine_release_warmword_container);
        titleText = findViewById(R.id.mine_release_warmword_title);
        contentHintText = findViewById(R.id.mine_release_warmword_text);
        fillInTitleText = findViewById(R.id.mine_release_warmword_fillin_title);

        saveButton = findViewById(R.id.mine_warmword_save_and_release);

        // The toolbar's back arrow acts like the system back key.
        toolbar.setNavigationOnClickListener(view -> onBackClick(view));

        loadingDialog = new LoadingDialog(getActivity());
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mine_release_warmword_container) {
            // Request code 31: the edited text comes back in the "data" extra.
            EditActivity.start(this, titleText.getText().toString(), content, 140, 31);
        } else if (id == R.id.mine_release_warmword_image) {
            // Allows a single picture, cropped at 1.33:1, delivered under request code 188.
            PictureSelector.Builder builder = new PictureSelector.Builder().setCropRatio(1.33f, 1f)
                    .setMaxCount(1)
                    .setRequestCode(188);
            PictureSelector.from(this).start(builder);
        } else if (id == R.id.mine_warmword_save_and_release) {
            // Both the save button and the preview button only open the preview.
            openPreview();
        } else if (id == R.id.mine_release_warmword_preview) {
            openPreview();
        } else if (id == R.id.mine_release_audio_add) {
            AudioUploadChooseDialog.show(this, editWayListener);
        } else if (id == R.id.mine_release_audio_start) {
            if (audioPlayer.isPlaying()) {
                pauseAudio();
            } else {
                startAudio();
            }
        } else if (id == R.id.mine_release_audio_delete) {
            deleteAudio();
        }
    }

    private void openPreview() {
        // A cover image and text are required before the audio check is even reached.
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().show(this, R.string.please_input_content);
        } else {
            // Outside audio mode this always passes. In audio mode, after deleteAudio sets
            // audioUrl to null, it fails and shows the add-audio toast.
            if (!audioMode || !TextUtils.isEmpty(audioUrl)) {
                Intent previewIntent = new Intent(this, PreviewWarmwordActivity.class);
                previewIntent.putExtra("warm_content", content);
                previewIntent.putExtra("image_path", imagePath);
                // Outside audio mode audioUrl was never set, so this extra is null.
                previewIntent.putExtra("data", audioUrl);

                if (audio != null) {
                    previewIntent.putExtra("data1", audio.getTime());
                }

                // An OK result under 93 makes this editor finish too.
                startActivityForResult(previewIntent, 93);
            } else {
                ToastUtils.getInstance().show(this, R.string.please_add_audio);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored entirely, so a null data intent is only read on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188: {
                    List<String> result = PictureSelector.extractPaths(data);
                    // Only the first path is used, matching the max count of 1.
                    if (result.size() > 0) {
                        String path = result.get(0);
                        coverImage.setImageURI(Uri.fromFile(new File(path)));
                        // The path is stored before the empty check, so an empty path still
                        // replaces imagePath and makes openPreview refuse, while the hint text
                        // stays unchanged.
                        this.imagePath = path;
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }

                        contentHintText.setText("更改暖言图片");
                    }
                }
                break;

                case 31: {
                    // The text is shown in the fill-in view; return here leaves the switch just as
                    // break would.
                    content = data.getStringExtra("data");
                    fillInTitleText.setText(content);
                    return;
                }

                case 217: {
                    audio = (Audio) data.getSerializableExtra("data");
                    audioUrl = audio.getUrl();
                    // The player is built only for a non-empty URL; audio stays stored either way.
                    if (!TextUtils.isEmpty(audioUrl)) {
                        showAudioPlayer(audioUrl);
                    }
                    break;
                }

                case 93:
                    finish();
                    break;

                case 465:
                    // Token scanned from the PC editor's QR code
                    String token = data.getStringExtra("key_result_");
                    // No article is passed and the audio is a fresh empty Audio, so the login
                    // screen takes its audio branch.
                    ScanCodeLoginActivity.start(this, token, null, new Audio());
                    break;
            }
        }
    }

    private void showEditWayChooser() {
        ImSessionManager.login(userInfo, result -> onPcEditPermission(result));
    }

    private void onPcEditPermission(Boolean result) {
        // The observer is registered before the scanner opens, so notifications pushed after the
        // PC login are received.
        if (result) {
            registerNotificationObserver();
            ScanCodeActivity.start(this, 465);
        } else {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_article_release_pceditor_error);
        }
    }

    private void registerNotificationObserver() {
        // The null check stops a second registration when the user goes through the PC route
        // again.
        if (notificationObserver == null) {
            notificationObserver = notification -> onCustomNotification(notification);
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
        }
    }

    private void onCustomNotification(CustomNotification notification) {
        String content = notification.getContent();
        handleSyncedContent(content);
    }

    /**
     * Malformed notification content is logged and dropped without touching audioUrl.
     */
    private void handleSyncedContent(String content) {
        JSONObject object = null;
        try {
            object = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // optString yields "" for a missing key, so {"title":"x"} overwrites audioUrl with "" and
        // audio-mode preview is then refused.
        audioUrl = object.optString("audio_url");

        if (!TextUtils.isEmpty(audioUrl)) {
            showAudioPlayer(audioUrl);
            ToastUtils.getInstance().show(getApplicationContext(), "同步电脑编辑内容成功");
        }
    }

    private void showAudioPlayer(String url) {
        showAudioEditGroup();
        initAudioPlayer(url);
    }

    /**
     * Puts the audio area back to its initial state: play icon, edit group hidden, add text
     * visible, progress 0.
     */
    private void resetAudioView() {
        audioStartButton.setImageResource(R.drawable.base_video_start);
        audioEditGroup.setVisibility(View.GONE);
        addAudioText.setVisibility(View.VISIBLE);
        audioProgressBar.setProgress(0);
    }

    private void showAudioEditGroup() {
        audioEditGroup.setVisibility(View.VISIBLE);
        addAudioText.setVisibility(View.GONE);
    }

    private void initAudioPlayer(String audioUrl) {
        // Progress is kept as a percentage from 0 to 100.
        audioProgressBar.setMax(100);
        audioProgressBar.setProgress(0);
        // A new AudioPlayer2 is built for each URL shown. The prepared callback records the
        // duration.
        audioPlayer = new AudioPlayer2(getActivity(), audioUrl, new AudioPlayListener() {
            @Override
            public void onOneSecondTick(MediaPlayer player, String url, boolean isComplete) {
                if (isComplete) {
                    //播放完毕
                    audioStartButton.setImageResource(R.drawable.base_video_start);
                    audioProgressBar.setProgress(0);
                } else {
                    int currentPosition = player.getCurrentPosition();
                    int duration = player.getDuration();
                    // Integer percent: a position of 1500 ms in a 6000 ms clip gives 1500*100/6000
                    // = 25.
                    audioProgressBar.setProgress(currentPosition * 100 / duration);
                }
            }

            @Override
            public void onError() {
                ToastUtils.getInstance().show(getApplicationContext(), R.string.play_fail);
            }
        }, player -> onPlayerPrepared(player));
    }

    private void onPlayerPrepared(MediaPlayer mediaPlayer) {
        long duration = mediaPlayer.getDuration();
        // A negative duration from the player is stored as 0.
        audioDuration = duration < 0 ? 0L : duration;
    }

    private void startAudio() {
        // The icon changes before play starts; pauseAudio changes it back after pausing.
        audioStartButton.setImageResource(R.drawable.base_video_pause);
        audioPlayer.play(getActivity());
    }

    private void pauseAudio() {
        audioPlayer.pause();
        audioStartButton.setImageResource(R.drawable.base_video_start);
    }

    /**
     * Playback is paused before the URL is cleared. Once audioUrl is null, openPreview again
     * refuses to preview in audio mode.
     */
    private void deleteAudio() {
        stopAudioIfPlaying();
        audioUrl = null;
        resetAudioView();
    }

    private void stopAudioIfPlaying() {
        // The null check covers audio that was never loaded and screens outside audio mode.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            pauseAudio();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkGo requests tagged with TAG.
        OkGo.getInstance().cancelTag(TAG);
        if (notificationObserver != null) {
            // Passing false unregisters the observer; clearing the field lets a later registration
            // happen again.
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
            notificationObserver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        stopAudioIfPlaying();
    }
}
