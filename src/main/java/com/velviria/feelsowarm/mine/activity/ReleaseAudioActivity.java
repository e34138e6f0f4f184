/*
 * Runs the screen where a user assembles an audio post (audio file, title, body text and up to
 * three shown tags) and then saves it as a draft or publishes it. The Audio held in `audio` is the
 * single shared record: edit screens, the tag picker, the recorder, PC sync and the player each
 * fill one of its fields, and saveAudio reads all of them. An audio URL arrives in one of three
 * ways: from a draft opened for editing, from RecordActivity through onActivityResult, or from a
 * PC editor. The PC path is a chain of steps: IM login, a scan page, then an IM custom
 * notification carrying the id of a record whose detail is fetched. Any URL that is set goes
 * through preparePlayer, which builds the AudioPlayer2 that drives the progress bar and writes the
 * duration back into `audio`.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.bean.DetailModel.AudioDetailModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.AudioPlayListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.util.AudioPlayer2;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.listener.IEditWayChooseListener;
import com.velviria.feelsowarm.mine.model.ReleaseAudioModel;
import com.velviria.feelsowarm.mine.ui.dialog.AudioUploadChooseDialog;
import com.velviria.feelsowarm.mine.util.ContentSaveToastUtil;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频发布页面
 */
public class ReleaseAudioActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private static final String TAG = "ReleaseAudioActivity";

    private Toolbar toolbar;
    private RelativeLayout titleContainer;
    private TextView mainText;
    private TextView mainDesText;
    private RelativeLayout contentContainer;
    private TextView contentText;
    private TextView contentDesText;
    private RelativeLayout signContainer;
    private TextView signText;
    private TextView addButton;
    private LinearLayout startContainer;
    private ImageView startButton;
    private ImageView deleteButton;
    private TextView saveDraftText;
    private TextView previewText;
    private TextView saveAndReleaseButton;

    private FrameLayout playerContainer;

    private ProgressBar progressBar;

    private UserInfo userInfo;

    private Audio audio;
    /**
     * Set from the "key_audio_type" extra in initHook; any value other than 1 starts from an empty
     * Audio and an empty player.
     */
    private int audioType;// 0为新增, 1为音频存草稿编辑

    /**
     * Stays null until preparePlayer runs, so callers other than the start button check it for
     * null first.
     */
    private AudioPlayer2 audioPlayer;

    private IEditWayChooseListener editWayChooseListener;

    /**
     * Created at most once by registerNotificationObserver and unregistered in onDestroy; null
     * means no observer is registered.
     */
    private Observer<CustomNotification> customNotificationObserver;

    private TextView signOneText, signTwoText, signThreeText;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_release_audio_activity;
    }

    @Override
    protected void initHook() {
        EventBusUtils.register(this);
        // The user id read here is sent with every create call, and the same UserInfo is used for
        // the IM login in checkPcEditPermission.
        userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName()))
                .getUserInfo(getActivity());

        audioType = getIntent().getIntExtra("key_audio_type", 0);
        if (audioType == 1) {// 1为音频存草稿编辑
            // A draft is edited in place: it keeps its id, so saveAudio sends an update instead of
            // a create.
            audio = (Audio) getIntent().getSerializableExtra("key_audio_data");
        } else {
            audio = new Audio();
        }

        editWayChooseListener = new IEditWayChooseListener() {
            @Override
            public void gotoPc() {
                // The PC route first needs an IM login; see onPcEditorChecked.
                checkPcEditPermission();
            }

            @Override
            public void editPhone() {
                Intent intent = new Intent(ReleaseAudioActivity.this, RecordActivity.class);
                // Request code 0 is the one onActivityResult reads as the recorder's Audio result.
                startActivityForResult(intent, 0);
            }
        };

    }

    /**
     * 加载视图控件
     */
    @Override
    protected void initViews() {
        titleContainer.setOnClickListener(this);
        contentContainer.setOnClickListener(this);
        addButton.setOnClickListener(this);
        signContainer.setOnClickListener(this);
        saveAndReleaseButton.setOnClickListener(this);
        // Draws the tags of an opened draft; a new Audio has none, so all three tag views stay
        // hidden.
        refreshTagViews();
    }

    /**
     * 加载数据
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, so text changed while another screen was on top is shown when
        // the user returns.
        mainDesText.setText(audio.getTitle());
        contentDesText.setText(audio.getTranslation());
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initData() {
        toolbar = findViewById(R.id.mine_release_audio_titlebar);
        saveDraftText = findViewById(R.id.mine_release_audio_savedraft);
        saveDraftText.setOnClickListener(this);
        previewText = findViewById(R.id.mine_release_audio_preview);
        previewText.setOnClickListener(this);
        playerContainer = findViewById(R.id.mine_release_audio_player);
        progressBar = findViewById(R.id.mine_release_audio_progressbar);
        addButton = findViewById(R.id.mine_release_audio_add);

        titleContainer = findViewById(R.id.mine_release_audio_title_container);
        mainText = findViewById(R.id.mine_release_audio_main);
        mainDesText = findViewById(R.id.mine_release_audio_fillin_main_des);

        contentContainer = findViewById(R.id.mine_release_audio_content_container);
        contentText = findViewById(R.id.mine_release_audio_content);
        contentDesText = findViewById(R.id.mine_release_audio_fillin_content);

        signContainer = findViewById(R.id.mine_release_audio_sign_container);
        signText = findViewById(R.id.mine_release_audio_sign);

        saveAndReleaseButton = findViewById(R.id.mine_audio_save_and_release);

        signOneText = findViewById(R.id.mine_release_audio_sign_one);
        signTwoText = findViewById(R.id.mine_release_audio_sign_two);
        signThreeText = findViewById(R.id.mine_release_audio_sign_three);

        startContainer = findViewById(R.id.mine_release_audio_start_container);
        startButton = findViewById(R.id.mine_release_audio_start);
        startButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.mine_release_audio_delete);
        deleteButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(this::goBack);

        // A new post shows the add button; a draft shows the player and loads its saved URL
        // straight away.
        if (audioType == 0) {
            resetPlayerView();
        } else {
            showPlayerView();
            preparePlayer(audio.getUrl());
        }
    }

    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * 控件点击事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.mine_release_audio_title_container) {
            // The last argument, 31 here and 93 for the body text below, is the request code that
            // onActivityResult matches to store the returned text.
            EditActivity.startWithTitleRes(getActivity(), R.string.mine_title, audio.getTitle(), 30, 31);
        } else if (viewId == R.id.mine_release_audio_content_container) {
            EditActivity.startWithTitleRes(getActivity(), R.string.mine_content, audio.getTranslation(), 300, 93);
        } else if (viewId == R.id.mine_release_audio_add) {
            AudioUploadChooseDialog.show(this, editWayChooseListener);
        } else if (viewId == R.id.mine_release_audio_sign_container) {
            // The tag picker does not return a result here; its selection arrives as an EventBus
            // message handled in onReceiveMessage.
            RouteHelper.startTagSelect(getActivity(),
                    3, false, audio.getTag());
        } else if (viewId == R.id.mine_audio_save_and_release) {
            saveAudio(false);
        } else if (viewId == R.id.mine_release_audio_start) {
            // The start button is only visible after showPlayerView, which always comes with
            // preparePlayer, so audioPlayer is set by the time it is tapped.
            if (audioPlayer.isPlaying()) {
                stopPlaying();
            } else {
                playPlaying();
            }
        } else if (viewId == R.id.mine_release_audio_delete) {
            clearAudio();
        } else if (viewId == R.id.mine_release_audio_savedraft) {
            saveAudio(true);
        } else if (viewId == R.id.mine_release_audio_preview) {
            Intent intent = new Intent(this, PreviewAudioActivity.class);
            intent.putExtra("key_audio_data", audio);
            startActivity(intent);
        }
    }

    /**
     * 保存音频
     *
     * @param isDraft 是否保存成草稿
     */
    private void saveAudio(boolean isDraft) {
//        1.判空
        if (TextUtils.isEmpty(audio.getUrl())) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_record_no_content);
            return;
        }

        ArrayList<String> listTags = audio.getTag();
        if (audio == null || listTags == null || TextUtils.isEmpty(audio.getTitle()) || TextUtils.isEmpty(audio.getTranslation())) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_video_release_content_not_complete);
            return;
        }

//        2.生成json
        String jsonTag = GsonHolder.toJson(listTags.toArray(new String[0]));
//        3.根据id判断做创建还是修改
        long duration = TimeUnit.MILLISECONDS.toSeconds(audio.getDuration());
        if (duration < 1) {
            duration = 1;
        }
        // An empty id means the record has never been saved, so a new one is created; otherwise
        // the existing record is updated.
        if (TextUtils.isEmpty(audio.getId())) { // 创建
            MineApi.createRelease(this, TAG, userInfo.getId(), audio.getTitle(), audio.getUrl(), audio.getTranslation(),
                    jsonTag, duration, isDraft, model -> onCreateAudioResult(isDraft, model));
        } else {
            MineApi.updateRelease(this, audio.getId(), audio.getTitle(), audio.getUrl(), jsonTag,
                    audio.getTranslation(), duration, isDraft, result -> onUpdateAudioResult(isDraft, result));
        }
    }

    /**
     * 音频生成记录结果
     *
     * @param model 生成音频的实体数据
     */
    private void onCreateAudioResult(boolean isDraft, ReleaseAudioModel model) {
        // Creation counts as successful only when the server returns a non-empty id; on success
        // the screen closes, on failure it stays open so the user can try again.
        if (model != null && !TextUtils.isEmpty(model.getId())) {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, true);
            getActivity().finish();
        } else {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, false);
        }
    }

    /**
     * 更新音频记录
     *
     * @param isDraft 是否草稿
     * @param result  更新结果
     */
    private void onUpdateAudioResult(boolean isDraft, StateResult result) {
        // Code 1 is the only status treated as success; only updates post the draft event, because
        // only an existing record can be shown in another list.
        if (result != null && result.getCode() == 1) {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, true);
            postDraftEvent(isDraft);
            getActivity().finish();
        } else {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, false);
        }
    }

    private void postDraftEvent(boolean isDraft) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setType(PublicConstants.draftStatusUpdateHash);
        // Listeners tell an updated draft from a published one by this message text, and they
        // receive the updated Audio as the data.
        eventMessage.setMessage(isDraft ? "draft_successfully_update_" : "draft_successfully_release_");
        eventMessage.setData(audio);
        EventBusUtils.post(eventMessage);
    }

    /**
     * 开始播放
     */
    private void playPlaying() {
        startButton.setImageResource(R.drawable.base_video_pause);
        audioPlayer.play(getActivity());
    }

    /**
     * 暂停播放
     */
    private void stopPlaying() {
        audioPlayer.pause();
        startButton.setImageResource(R.drawable.base_video_start);
    }

    /**
     * EventBus 获取消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(EventMessage eventMessage) {
        // Only the "SelectedTagCallback" message with a List payload changes the tags; all other
        // messages are ignored.
        if (eventMessage.getMessage() instanceof String && eventMessage.getMessage().equals("SelectedTagCallback")) {
            if (eventMessage.getData() instanceof List) {
                List<String> items = (List<String>) eventMessage.getData();

                ArrayList<String> tags = audio.getTag();
                if (tags == null) {
                    tags = new ArrayList<>();
                }
                // The existing list is cleared and refilled, so the new selection replaces the old
                // tags instead of adding to them.
                tags.clear();
                tags.addAll(items);

                audio.setTag(tags);

                refreshTagViews();
            }
        }
    }

    /**
     * 刷新签名显示
     */
    private void refreshTagViews() {
        ArrayList<String> tags = audio.getTag();
        signOneText.setVisibility(View.GONE);
        signTwoText.setVisibility(View.GONE);
        signThreeText.setVisibility(View.GONE);
        // An empty or null list leaves all tag views hidden.
        if (tags == null || tags.size() == 0) {
            return;
        }

        // Only indexes 0 to 2 have a view, so a fourth or later tag is kept in `audio` but not
        // displayed.
        for (int i = 0; i < tags.size(); i++) {
            if (i == 0) {
                signOneText.setVisibility(View.VISIBLE);
                signOneText.setText(tags.get(i));
            }
            if (i == 1) {
                signTwoText.setVisibility(View.VISIBLE);
                signTwoText.setText(tags.get(i));
            }
            if (i == 2) {
                signThreeText.setVisibility(View.VISIBLE);
                signThreeText.setText(tags.get(i));
            }
        }
    }

    /**
     * 设置音频链接
     *
     * @param url 音频路径
     */
    private void setAudioUrl(String url) {
        showPlayerView();
        // The URL is set before preparePlayer so a save made while the player is still loading
        // already has the audio.
        audio.setUrl(url);
        preparePlayer(url);
    }

    /**
     * startActivity返回数据
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @SuppressWarnings("all")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave `audio` as it was, for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                // This local variable hides the field; only the URL is taken from the recorder's
                // Audio, and its other fields are ignored.
                Audio audio = (Audio) data.getSerializableExtra("data");
                String audioUrl = audio.getUrl();
                if (!TextUtils.isEmpty(audioUrl)) {
                    setAudioUrl(audioUrl);
                }
                break;
            case 31:
                String title = data.getStringExtra("data");
                this.audio.setTitle(title);
                mainDesText.setText(this.audio.getTitle());
                break;
            case 93:
                String content = data.getStringExtra("data");
                this.audio.setTranslation(content);
                contentDesText.setText(this.audio.getTranslation());
                break;
            case 217:
                String json = data.getStringExtra("key_result_");
                // The scan result is handed on together with the current Audio; the PC content
                // itself comes back later through the IM notification observer.
                ScanCodeLoginActivity.start(this, json, null, this.audio);
                break;
        }
    }

    /**
     * 重置播放器视图
     */
    private void resetPlayerView() {
        startButton.setImageResource(R.drawable.base_video_start);
        startContainer.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        // Clears the progress left over from earlier playback so the next file starts at zero.
        progressBar.setProgress(0);
    }

    /**
     * 展示播放器视图
     */
    private void showPlayerView() {
        startContainer.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on leaving the screen stops audio from playing on behind other pages.
        stopIfPlaying();
    }

    /**
     * 如果正在播放，停止播放
     */
    private void stopIfPlaying() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            stopPlaying();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Checked for null because a post that never got audio has no player.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (customNotificationObserver != null) {
            // Passing false unregisters the observer that registerNotificationObserver added with
            // true.
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, false);
        }
    }

    /**
     * 初始化播放器
     *
     * @param url 音频data url
     */
    private void preparePlayer(String url) {
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // A new player is built for each URL; the previous instance is not released here.
        audioPlayer = new AudioPlayer2(getActivity(), url, new AudioPlayListener() {
            @Override
            public void onOneSecondTick(MediaPlayer mediaPlayer, String timeStr, boolean hasEnd) {
                // At the end of playback the button and bar go back to their start state;
                // otherwise the bar shows the percentage played, for example 30,000 ms of 120,000
                // ms gives 25.
                if (hasEnd) {
                    startButton.setImageResource(R.drawable.base_video_start);
                    progressBar.setProgress(0);
                } else {
                    int process = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
                    progressBar.setProgress(process);
                }
            }

            @Override
            public void onError() {
                ToastUtils.getInstance().show(getApplicationContext(), R.string.play_fail);
            }
        }, this::updateDuration);
    }

    /**
     * 更新音频时长
     */
    private void updateDuration(MediaPlayer mediaPlayer) {
        // MediaPlayer returns a negative duration when none is known, so it is stored as 0, and
        // saveAudio later raises that to 1 second.
        long duration = mediaPlayer.getDuration();
        if (duration < 0) {
            duration = 0;
        }
        audio.setDuration(duration);
    }

    /**
     * 清理音频数据
     */
    private void clearAudio() {
        stopIfPlaying();
        // Setting the URL to empty makes saveAudio reject the post until new audio is added.
        audio.setUrl("");
        resetPlayerView();
    }

    /**
     * 检查PC版编辑器权限
     */
    private void checkPcEditPermission() {
        // The IM session must be logged in before PC-edit notifications can arrive on this device.
        ImSessionManager.login(userInfo, isLogin -> onPcEditorChecked(isLogin));
    }

    /**
     * PC版编辑器权限检查结果，成功则注册监听并打开扫码页
     *
     * @param isLogin 是否成功
     */
    private void onPcEditorChecked(Boolean isLogin) {
        if (isLogin) {
            registerNotificationObserver();
            ScanCodeActivity.start(this, 217);
        } else {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_article_release_pceditor_error);
        }
    }

    /**
     * 注册消息监听器
     */
    private void registerNotificationObserver() {
        // The null check registers only one observer, even if the user opens the PC route several
        // times.
        if (customNotificationObserver == null) {
            customNotificationObserver = notification -> onCustomNotification(notification);
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, true);
        }
    }

    /**
     * 监听电脑消息通道
     *
     * @param notification notification
     */
    private void onCustomNotification(CustomNotification notification) {
        // The notification body is expected to be JSON whose "id" field names the record prepared
        // on the PC.
        fetchAudioDetail(notification.getContent());
    }

    /**
     * 获取音频详情
     *
     * @param content 内容
     */
    private void fetchAudioDetail(String content) {
        JSONObject json;
        try {
            // Content that is not valid JSON is dropped without any message to the user.
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // optString returns an empty string when the key is missing, and that empty id is still
        // sent in the request.
        String audioId = json.optString("id");
        HttpApi.getAudioDetail(getActivity(), getClass().getSimpleName(), audioId, new JsonStreamCallback<AudioDetailModel>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AudioDetailModel> response) {
                if (response == null || !response.isSuccessful()) {
                    return;
                }

                AudioDetailModel model = response.body();
                if (model == null) {
                    return;
                }

                String url = model.getInfo().getUrl();
                // The player is replaced only when the record has a URL; the title, body and tags
                // from the PC are not copied into `audio`.
                if (!TextUtils.isEmpty(url)) {
                    setAudioUrl(url);
                    ToastUtils.getInstance().show(getApplicationContext(), "同步电脑编辑内容成功");
                }
            }
        });
    }
}
