/*
 * Records a voice clip of up to 45 seconds, lets the user play it back, and uploads it as an MP3
 * whose URL is returned to the calling screen. One AudioRecoderUtils instance drives both
 * recording and playback. Its progress callback updates the timer and enforces the time limit,
 * while onClick routes the three buttons through guards that keep recording and playback from
 * overlapping. Starting, pausing and resuming all pass through checkPermissionsAndRecord, whose
 * grant callback uses mIsReadyToRecord to tell the first start apart from later pause/resume
 * toggles. Saving converts the clip to MP3, posts the file and, if a URL comes back, finishes with
 * an Audio result.
 */
package com.velviria.feelsowarm.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.Group;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.AddAudioModel;
import com.velviria.feelsowarm.mine.util.AudioRecoderUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.utils.SVGARange;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.permissionshelper.model.StringPair;

/**
 * 录音
 */
public class RecordActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private static final String TAG = "RecordActivity";
    private TextView mCurrentTimeTv;
    private ImageView mStartIv;
    private ImageView mIsRecordingIv;
    private TextView mIsRecordingStatusTv;
    private ImageView mOkIv;

    private AudioRecoderUtils mAudioRecoderUtils;

    /** 是否处于准备录音状态 */
    private boolean mIsReadyToRecord = false;
    /** 录音时长限制到45秒 */
    private boolean mIsRecordTimeLimited = false;
    private SVGAImageView recordingSoundWaveView;
    private SVGAImageView recordingBtnWaveView;
    /**
     * Latest elapsed recording time in milliseconds, as last reported by the recorder's progress
     * callback. It drives the 45 s limit, the minimum length on save, and the time field of the
     * returned Audio.
     */
    private long duration;
    /**
     * Play-back and save controls; they are shown only while recording is paused and hidden while
     * it runs.
     */
    private Group startRecordGroup;
    private Group saveRecordGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_record_activity;
    }

    /**
     * Shows an up arrow with no title on a white action bar; skipped if the theme provides no
     * action bar.
     */
    @Override
    protected void initHook() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Attaches listeners to fields that initData looks up, so those views must be bound before
     * this runs. The recorder is created here, and its callbacks touch the same views.
     */
    @Override
    protected void initViews() {
        mIsRecordingIv.setOnClickListener(this);
        mStartIv.setOnClickListener(this);
        mOkIv.setOnClickListener(this);

        initRecorder();
    }

    @Override
    protected void initData() {
        mCurrentTimeTv = findViewById(R.id.mine_record_current_time);
        mStartIv = findViewById(R.id.mine_record_start);
        mIsRecordingIv = findViewById(R.id.mine_is_recording);
        mIsRecordingStatusTv = findViewById(R.id.mine_is_recording_status_text);
        mOkIv = findViewById(R.id.mine_record_ok);
        recordingSoundWaveView = findViewById(R.id.recording_sound_wave);
        recordingBtnWaveView = findViewById(R.id.recording_btn_wave);
        startRecordGroup = findViewById(R.id.mine_record_start_group);
        saveRecordGroup = findViewById(R.id.mine_record_ok_group);
        initSoundWave();
    }

    /**
     * Parses the wave asset asynchronously; only once parsing completes does the view get its
     * drawable, and the first play is limited to SVGARange(0, 1). A parse error leaves the view
     * without a drawable.
     */
    private void initSoundWave() {
        SVGAParser parser = new SVGAParser(this);
        parser.parse("recording_sound_wave.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                recordingSoundWaveView.setImageDrawable(drawable);
                recordingSoundWaveView.startAnimation(new SVGARange(0, 1), false);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Creates the recorder and registers its callbacks. It ends by arming mIsReadyToRecord so that
     * the first granted permission request starts a new recording instead of resuming one.
     */
    private void initRecorder() {
        mAudioRecoderUtils = new AudioRecoderUtils();

        //录音回调
        mAudioRecoderUtils.setOnRecordAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            //正在录音
            @Override
            public void onUpdate(double db, long time) {
                duration = time;
                // Whole seconds are compared, so 44 999 ms gives 44 and only updates the timer
                // text, while 45 000 ms gives 45 and triggers the auto-stop. The flag makes the
                // stop fire once; later updates fall through to the else branch.
                if (!mIsRecordTimeLimited && TimeUnit.MILLISECONDS.toSeconds(duration) >= 45) {
                    int i = 0x5affffff;
                    // Tints the record button with SRC_ATOP so it looks disabled once the limit is
                    // hit.
                    mIsRecordingIv.setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
                    // Re-enters the permission path. Recording is active and mIsReadyToRecord was
                    // cleared by the first start, so onGranted takes the pause branch; this is how
                    // the limit actually stops the recording.
                    checkPermissionsAndRecord();
                    ToastUtils.getInstance().show(getActivity(), "录音时间限制45s，已自动停止录音");
                    mIsRecordTimeLimited = true;
                } else {
                    mCurrentTimeTv.setText(formatTime(duration));
                }
            }

            //录音退出
            @Override
            public void onStop(String filePath) {

            }
        });

        //回放音频回调
        mAudioRecoderUtils.setOnPlayAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            //回放音频停止
            @Override
            public void onStop(String filePath) {

            }

            //回放音频更新
            @Override
            public void onUpdate(double db, long time) {

            }
        });
        // Marks the next permission grant as a fresh start; onGranted clears it after the first
        // start.
        mIsReadyToRecord = true;
    }

    /**
     * Converts milliseconds to whole seconds (for example, 12 345 ms becomes 12) and passes them
     * to String.format with a fixed Chinese locale, so digit formatting does not follow the device
     * locale.
     */
    private String formatTime(long duration) {
        long second = TimeUnit.MILLISECONDS.toSeconds(duration);
        return String.format(Locale.CHINA, "",
                second, 0);
    }

    /**
     * Dispatches the three buttons. Each branch first rejects the action if it would overlap
     * recording and playback, showing the same "please stop" message.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_is_recording) {//录音
            // A clip cannot be recorded while it is being played back.
            if (mAudioRecoderUtils.isRecoderAudioPlaying()) {
                ToastUtils.getInstance().show(getActivity(), R.string.mine_record_please_stop);
                return;
            }
            // Blocks resuming once 45 whole seconds are reached, for example after the auto-stop
            // has paused at 45 s.
            if (TimeUnit.MILLISECONDS.toSeconds(duration) >= 45) {
                ToastUtils.getInstance().show(getActivity(), "录音时间限制45s，不能继续录音");
                return;
            }
            checkPermissionsAndRecord();
        } else if (id == R.id.mine_record_start) {//播放录音
            // Play button toggles: stop if playing, otherwise start. The completion listener
            // resets the icon when playback ends on its own.
            if (mAudioRecoderUtils.isRecording()) {
                ToastUtils.getInstance().show(getActivity(), R.string.mine_record_please_stop);
                return;
            }
            if (mAudioRecoderUtils.isRecoderAudioPlaying()) {
                mStartIv.setImageResource(R.drawable.mine_ic_play_record);
                mAudioRecoderUtils.stopRecoderAudioPlaying();
            } else {
                mStartIv.setImageResource(R.drawable.base_video_pause);
                mAudioRecoderUtils.playRecoderAudio(mp -> mStartIv.setImageResource(R.drawable.base_video_start));

            }
        } else if (id == R.id.mine_record_ok) {//保存录音
            if (mAudioRecoderUtils.isRecoderAudioPlaying()
                    || mAudioRecoderUtils.isRecording()) {
                ToastUtils.getInstance().show(getActivity(), R.string.mine_record_please_stop);
                return;
            }
            // Whole seconds must exceed 6: 6 999 ms truncates to 6 and is rejected, while 7 000 ms
            // is accepted.
            if (TimeUnit.MILLISECONDS.toSeconds(duration) <= 6) {
                ToastUtils.getInstance().show(getActivity(), "录音要大于6秒");
                return;
            }
            saveRecording();
        }
    }

    /**
     * Requests RECORD_AUDIO and WRITE_EXTERNAL_STORAGE, with one label pair per permission. All
     * record actions go through here, so pausing also waits for the grant callback.
     */
    private void checkPermissionsAndRecord() {
        StringPair[] pairs = new StringPair[2];
        pairs[0] = new StringPair(this,
                R.string.mine_permission_name_record, R.string.mine_permission_name_record);
        pairs[1] = new StringPair(this,
                R.string.mine_permission_name_write, R.string.mine_permission_name_write);
        PermissionHelper.requestPermissions(this, new PermissionCallback(this, pairs) {
            @Override
            public void onGranted() {
                // First grant after initRecorder starts a new recording; every later grant toggles
                // between pausing and resuming.
                if (mIsReadyToRecord) {
                    startOrResumeRecording(true);
                    mIsReadyToRecord = false;
                } else {
                    // Pause branch: restores the record icon, freezes both animations, hides the
                    // button wave and reveals the play/save controls.
                    if (mAudioRecoderUtils.isRecording()) {
                        mIsRecordingIv.setImageResource(R.drawable.mine_ic_record);
                        mIsRecordingStatusTv.setVisibility(View.VISIBLE);
                        recordingSoundWaveView.pauseAnimation();
                        mAudioRecoderUtils.pauseRecord();
                        recordingBtnWaveView.pauseAnimation();
                        recordingBtnWaveView.setVisibility(View.INVISIBLE);
                        showRecordControls();
                    } else {
                        // Resume branch: hides play/save so they cannot be used while recording
                        // continues.
                        hideRecordControls();
                        startOrResumeRecording(false);
                    }
                }
            }

            @Override
            public void onFinalDeniedAfter(List<String> deniedPermissions) {
                // Shows one toast per permission the user finally denied; no recording action is
                // taken.
                for (String deniedPermission : deniedPermissions) {
                    ToastUtils.getInstance().show(RecordActivity.this, "" + deniedPermission + "");
                }
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void showRecordControls() {
        startRecordGroup.setVisibility(View.VISIBLE);
        saveRecordGroup.setVisibility(View.VISIBLE);
    }

    private void hideRecordControls() {
        startRecordGroup.setVisibility(View.GONE);
        saveRecordGroup.setVisibility(View.GONE);
    }

    /**
     * True starts a new recording; false resumes the paused one. In both cases the UI switches to
     * the recording state: button wave visible and animating, pause icon, and status text hidden.
     */
    private void startOrResumeRecording(boolean start) {
        if (start) {
            mAudioRecoderUtils.startRecord();
        } else {
            mAudioRecoderUtils.resumeRecord();
        }
        recordingBtnWaveView.setVisibility(View.VISIBLE);
        recordingBtnWaveView.startAnimation();
        recordingSoundWaveView.startAnimation();
        mIsRecordingIv.setImageResource(R.drawable.mine_ic_pause);
        mIsRecordingStatusTv.setText("");
        mIsRecordingStatusTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the saving message, then asks the recorder for the MP3 path; the result arrives
     * through onMp3Ready.
     */
    private void saveRecording() {
        ToastUtils.getInstance().show(getActivity(), R.string.mine_record_save);
        mAudioRecoderUtils.getMp3Path(this::onMp3Ready);
    }

    /**
     * A null path means conversion failed. Otherwise runOnUiThread makes sure the upload, which
     * touches the UI, starts on the main thread.
     */
    private void onMp3Ready(String mp3path) {
        if (mp3path != null) {
            runOnUiThread(() -> uploadRecording(mp3path));
        } else {//保存失败！
            ToastUtils.getInstance().show(getActivity(), R.string.mine_record_save_fail);
        }
    }

    private void uploadRecording(final String mp3path) {
        uploadAudioFile(mp3path);
    }

    /**
     * The loading indicator shown here is dismissed in onUploadResult, which runs for both success
     * and failure.
     */
    private void uploadAudioFile(String mp3path) {
        LoadingUtils.showLoading(RecordActivity.this);
        HttpRequests.<AddAudioModel>requestPost(TAG, "/multimedia/audio", AddAudioModel.class,
                (params) -> attachFile(mp3path, params),
                (result) -> onUploadResult(result));
    }

    /**
     * Sends the MP3 as the multipart "file" field of the POST.
     */
    private static void attachFile(String mp3path, HttpParams params) {
        params.put("file", new File(mp3path));
    }

    /**
     * Success requires a parsed model with a non-empty URL. The screen then returns RESULT_OK with
     * an Audio in the "data" extra and closes. Any other outcome shows the model's message or the
     * save-failed fallback and stays open.
     */
    private void onUploadResult(com.annimon.stream.Optional<AddAudioModel> result) {
        LoadingUtils.dismissLoading(RecordActivity.this);
        AddAudioModel model = result.orElse(null);
        if (model != null && !TextUtils.isEmpty(model.getUrl())) {//保存成功！
            String fileName = model.getUrl();
            ToastUtils.getInstance().show(getActivity(), R.string.mine_record_save_successful);
            Audio audio = new Audio();
            audio.setUrl(fileName);
            // time is the last callback value in milliseconds, while duration comes from the
            // recorder itself.
            audio.setTime(duration);
            audio.setDuration(mAudioRecoderUtils.getDuration());
            Intent intent = new Intent();
            intent.putExtra("data", audio);
            setResult(RESULT_OK, intent);
            finish();
        } else {//保存失败！
            ToastUtils.getInstance().showModelMsg(getActivity(),
                    model, RecordActivity.this.getString(R.string.mine_record_save_fail));
        }
    }

    /**
     * Releases the recorder if the screen closes mid-action: an active recording is paused and
     * then stopped, and playback is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mAudioRecoderUtils) {
            if (mAudioRecoderUtils.isRecording()) {
                //取消录制
                mAudioRecoderUtils.pauseRecord();
                mAudioRecoderUtils.stopRecord();
            }
            if (mAudioRecoderUtils.isRecoderAudioPlaying()) {
                mAudioRecoderUtils.stopRecoderAudioPlaying();
            }
        }
    }
}
