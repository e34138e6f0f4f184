/*
 * Shows a bottom-anchored dialog that records audio while the user holds a record view and uploads
 * the result. Pressing the view calls startRecording, which asks for microphone and storage
 * permissions, and PermissionResultCallback starts the recorder once they are granted. The
 * recorder reports elapsed time through onUpdate, which refreshes the label and progress ring and
 * calls stopRecording at 90 seconds. stopRecording discards clips shorter than six seconds and
 * puts in a fresh recorder; longer clips go through saveRecording and uploadAudio, which report to
 * the listener given to setUploadListener. recorder and recordTime are shared across these steps.
 */
package com.velviria.feelsowarm.mine.ui.dialog

import android.Manifest
import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.annimon.stream.Optional
import com.annimon.stream.function.Consumer
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog
import com.velviria.feelsowarm.base.bean.Audio
import com.velviria.feelsowarm.base.callback.AudioFileUploadListener
import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.http.HttpRequests
import com.velviria.feelsowarm.base.util.LoadingUtils
import com.velviria.feelsowarm.base.util.ScreenUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.model.AddAudioModel
import com.velviria.feelsowarm.mine.ui.DynamicRecordView
import com.velviria.feelsowarm.mine.util.AudioRecoderUtils
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.mine_dynamic_record_dialog.*
import oms.mmc.pay.OrderAsync
import oms.mmc.permissionshelper.PermissionHelper
import oms.mmc.permissionshelper.callback.SimplePermissionCallback
import oms.mmc.permissionshelper.model.StringPair
import oms.mmc.util.DensityUtils

class DynamicRecordDialog : BaseGestureFragmentDialog(), DynamicRecordView.RecordClickListener, AudioRecoderUtils.OnAudioStatusUpdateListener {

    private var recorder: AudioRecoderUtils? = null
    private var uploadListener: AudioFileUploadListener? = null
    /**
     * Latest elapsed milliseconds from onUpdate; stopRecording checks it against the six-second
     * minimum and uploadAudio stores it as Audio.time.
     */
    private var recordTime: Long = 0
    private val maxDurationSeconds = 90
    /**
     * Set when the 90-second limit triggers a stop, so later updates do not call stopRecording
     * again.
     */
    private var timeLimitReached = false
    private var recorderReady = false

    override fun setupWindow() {
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation)
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Falls back from the fragment's context to the current activity, then to the
            // application, so dpToPx gets a context even when the fragment is detached.
            var context: Context? = context
            if (context == null) {
                context = BaseApplication.getApplication().currentActivity
            }
            if (context == null) {
                context = BaseApplication.getApplication()
            }

            lp.height = DensityUtils.dpToPx(context!!, 295f)
            // Screen y where the dialog starts: for example a 2000 px screen and 295 dp at density
            // 3 (885 px) gives 1115.
            val parentTop = ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) - lp.height
            // The user can drag the dialog down by at most half its height.
            gestureLayout.setMaxMoveHeight(lp.height / 2)
            // the drag gesture only reacts inside the dialog's area at the bottom of the screen
            val rect = RectF()
            rect.set(0f, parentTop.toFloat(), resources.displayMetrics.widthPixels.toFloat(), (parentTop + contentHeight).toFloat())
            gestureLayout.setInRange(rect)
            // Leaves the screen behind the dialog undimmed.
            lp.dimAmount = 0.0f
            window.attributes = lp
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_dynamic_record_dialog
    }

    override fun initContent(contentView: View) {
        vDynamicSquareRecord.setRecordClickListener(this)
        initRecorder()
    }

    private fun initRecorder() {
        recorder = AudioRecoderUtils()
        if (recorder != null) {
            recorder!!.setOnRecordAudioStatusUpdateListener(this)
        }
        recorderReady = true
    }

    /**
     * Called by the recorder with the current level and elapsed milliseconds.
     */
    override fun onUpdate(db: Double, time: Long) {
        recordTime = time
        // While hidden, the time is still stored, but the label and the limit check are skipped.
        if (isHidden) {
            return
        }

        // 90000 ms gives 90 seconds, which stops the recording; below that, progress is
        // time/90000, so 45000 ms draws 0.5.
        if (!timeLimitReached && TimeUnit.MILLISECONDS.toSeconds(time) >= maxDurationSeconds) {
            timeLimitReached = true
            stopRecording()
        } else {
            vDynamicSquareRecordTv?.text = formatTime(time)
            vDynamicSquareRecord?.setProgress(time / 90000.0f)
        }
    }

    /**
     * Resets the label to the hold-to-record prompt when the recorder reports a stop.
     */
    override fun onStop(filePath: String?) {
        vDynamicSquareRecordTv.text = "按住录音"
    }

    private fun requestPermissions() {
        val activity = activity

        if (activity != null) {

            val permissionString = arrayOf(
                    StringPair(activity, R.string.mine_permission_name_record, R.string.mine_permission_name_record),
                    StringPair(activity, R.string.mine_permission_name_write, R.string.mine_permission_name_write)
            )
            // The activity and labels are passed twice: once to the base callback and once to the
            // callback's own fields.
            PermissionHelper.requestPermissions(this,
                    PermissionResultCallback(activity, permissionString, activity, permissionString, this),
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun startRecordAudio() {
        if (recorder != null) {
            recorder!!.startRecord()
        }
    }

    private fun saveRecording() {
        ToastUtils.getInstance().show(activity, R.string.mine_record_save)
        if (recorder != null) {
            // The MP3 path arrives asynchronously, so the upload is posted to the UI thread before
            // it shows loading and toasts.
            recorder!!.getMp3Path(object : OrderAsync.OnDataCallBack<String> {
                override fun onCallBack(path: String?) {
                    if (path != null) {
                        com.lzy.okgo.utils.HttpUtils.runOnUiThread(Runnable { uploadAudio(path) })
                    } else {
                        // With no file path there is nothing to upload, so the dialog closes and
                        // shows the failure message.
                        dismiss()
                        ToastUtils.getInstance().show(activity, R.string.mine_record_save_fail)

                    }
                }
            })
        }
    }

    fun setUploadListener(audioStatusUpdateListener: AudioFileUploadListener) {
        this.uploadListener = audioStatusUpdateListener
    }

    private fun uploadAudio(path: String) {
        LoadingUtils.showLoading(activity)
        // Posts the file as a multipart field built by AudioFileParamsConsumer; the result comes
        // back as an Optional.
        HttpRequests.requestPost("BaseGestureFragmentDial",
                "/multimedia/audio",
                AddAudioModel::class.java,
                AudioFileParamsConsumer(path),
                Consumer<Optional<AddAudioModel>> { result ->
                    val activity = activity
                    // If the activity is gone, the result is dropped: the loader is not dismissed,
                    // the listener is not told, and the dialog stays open.
                    if (activity == null || activity.isFinishing) {
                        return@Consumer
                    }

                    LoadingUtils.dismissLoading(activity)
                    val response = result.orElse(null)
                    // A missing response and a response with an empty url both count as failure.
                    if (response == null || TextUtils.isEmpty(response.url)) {
                        ToastUtils.getInstance().showModelMsg(activity, response, getString(R.string.mine_record_save_fail)
                        )
                        uploadListener?.uploadFailed()
                    } else {
                        val url = response.url
                        ToastUtils.getInstance().show(activity, R.string.mine_record_save_successful)
                        val audio = Audio()
                        audio.url = url
                        audio.time = recordTime
                        audio.duration = recorder!!.duration
                        uploadListener?.upLoadSuccess(audio)
                    }

                    // The dialog closes after both success and failure.
                    dismiss()
                })
    }

    /**
     * Renders seconds over the limit: 5000 ms gives "05'/90 '".
     */
    private fun formatTime(time: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time)
        return String.format(Locale.CHINA, "%02d'%s'", seconds, "/" + maxDurationSeconds + " ")
    }

    /**
     * Recording does not start here; it starts only from the permission callback's onGranted.
     */
    override fun startRecording() {
        requestPermissions()
    }

    override fun stopRecording() {
        // Returns when there is no recorder or it isn't recording, so a second stop request after
        // the limit does nothing.
        if (recorder == null || !recorder!!.isRecording) {
            return
        }
        if (recorder != null) {
            recorder!!.pauseRecord()
        }
        if (recorder != null) {
            recorder!!.stopRecord()
        }
        val duration = recordTime
        // The threshold is whole seconds, so 5999 ms counts as 5 and the clip is discarded.
        if (TimeUnit.MILLISECONDS.toSeconds(duration) >= 6) {
            saveRecording()
        } else {
            ToastUtils.getInstance().show(R.string.record_time_limit)
            recordTime = 0
            // Drops the short recording's recorder and resets the UI, then builds a new recorder
            // while the dialog is still attached to an activity.
            recorder = null
            vDynamicSquareRecordTv.text = "按住录音"
            vDynamicSquareRecord.setProgress(0.0f)
            if (activity != null) {
                if (recorder == null) {
                    initRecorder()
                }
            }
        }
    }

    /**
     * Bridges the permission result back to the dialog so that granting the permissions starts
     * recording.
     */
    private class PermissionResultCallback(
            private val activity: FragmentActivity,
            private val permissions: Array<StringPair>,
            activity1: FragmentActivity,
            permissions1: Array<StringPair>,
            private val dialog: DynamicRecordDialog
    ) : SimplePermissionCallback(activity1, permissions1) {

        override fun onGranted() {
            dialog.startRecordAudio()
        }

        /**
         * Shows one toast for each permission that stays denied, naming it.
         */
        override fun onFinalDeniedAfter(perms: List<String>) {
            for (perm in perms) {
                ToastUtils.getInstance().show("请打开$perm" + "权限")
            }
        }
    }

    /**
     * Adds the recorded file to the request under the "file" key.
     */
    private class AudioFileParamsConsumer(private val path: String) : Consumer<HttpParams> {
        override fun accept(params: HttpParams) {
            params.put("file", File(path))
        }
    }
}
