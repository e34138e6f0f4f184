/*
 * Drives the screen for posting a dynamic: it keeps one grid list that mixes picked image paths
 * with two marker strings, ITEM_SELECT_PHOTO and ITEM_RECORD, and reports grid changes to the
 * view. Photos and a recording exclude each other: picking photos removes the record marker, and a
 * successful audio upload resets the grid to the two markers and drops its photos. On release it
 * picks a post type from text, photos and audio, matches known tags against the text, uploads each
 * photo through HttpApi, and calls DynamicApi.publishDynamic only once all uploads have succeeded.
 * RxJava subscriptions are added to the base presenter's disposables.
 */
package com.velviria.feelsowarm.discover.presenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.velviria.feelsowarm.base.bean.Audio
import com.velviria.feelsowarm.base.bean.AvatarModel
import com.velviria.feelsowarm.base.callback.AudioFileUploadListener
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.discover.api2.DynamicApi
import com.velviria.feelsowarm.discover.model.DynamicTagModel.DynamicTag
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.functions.Consumer
import oms.mmc.pay.OrderAsync
import oms.mmc.util.LogUtil
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 发布动态页的逻辑处理类
 */
class ReleaseDynamicPresenter(view: ReleaseDynamicProtocol.View) : BasePresenterImpl<ReleaseDynamicProtocol.View>(view), AudioFileUploadListener, ReleaseDynamicProtocol.Presenter {
    private val TAG = "ReleaseDynamicPresenter"
    /**
     * Photo paths in grid order, followed by the ITEM_SELECT_PHOTO marker while fewer than nine
     * photos are shown; ITEM_RECORD is present only while no photo is picked, so holding both
     * markers means no photos.
     */
    private val gridItems = mutableListOf<String>()
    /**
     * Each successful tag response is appended here, not swapped in; releaseDynamic matches these
     * against the text.
     */
    private val tagList = mutableListOf<DynamicTag>()
    private val selectedTags = mutableListOf<DynamicTag>()
    private var audioUrl = ""
    private var audioDuration = ""
    /**
     * Only this length is checked for empty text in releaseDynamic and checkExit; content itself
     * may be cleared there.
     */
    private var textLength = 0
    private var content = ""
    private val waitStatus = "wait"
    private val passStatus = "pass"

    init {
        gridItems.add("ITEM_SELECT_PHOTO")
        gridItems.add("ITEM_RECORD")
    }

    override fun getPresenterData(): MutableList<String> {
        return gridItems
    }

    override fun reqDynamicTags() {
        disposables.add(DynamicApi.getDynamicTags()
                .subscribe(Consumer { dynamicTagModel ->
                    view.showTagList(dynamicTagModel.list)
                    tagList.addAll(dynamicTagModel.list)
                }, Consumer<Throwable> { }))
    }

    /**
     * Stores the text for later tag matching and shows a counter, e.g. 25 characters gives
     * "(25/140)". The 140 is only displayed here and is not enforced.
     */
    override fun checkNumText(content: String) {
        textLength = content.length
        this.content = content
        view.updateNumText("(${content.length}/140)")
    }

    override fun choosePhoto(activity: Activity) {
        val selector = PictureSelector.Builder().apply {
            val hasSelectPhoto = gridItems.contains("ITEM_SELECT_PHOTO")
            val hasRecord = gridItems.contains("ITEM_RECORD")
            // The limit subtracts the markers from the nine-photo cap. With both markers and no
            // photos the size is 2, giving 11 - 2 = 9. With 3 photos plus ITEM_SELECT_PHOTO the
            // size is 4, giving 10 - 4 = 6.
            setMaxCount(if(hasRecord && hasSelectPhoto) 11 - gridItems.size else if (hasSelectPhoto) 10 - gridItems.size else 9 - gridItems.size)
                    .setRequestCode(188)
                    .build()
        }
        PictureSelector.from(activity).start(selector)
    }

    override fun parseChooseResult(activity: Activity, intent: Intent) {
        if (gridItems.isEmpty()) {
            return
        }
        val extractPaths = PictureSelector.extractPaths(activity, intent)
        // Photos and a recording cannot be combined, so the record option leaves the grid as soon
        // as any path arrives.
        if (extractPaths != null && extractPaths.size > 0 && gridItems.contains("ITEM_RECORD")) {
            gridItems.remove("ITEM_RECORD")
        }
        for (item in extractPaths) {
            // Each path is inserted before the last entry, which is the ITEM_SELECT_PHOTO marker.
            // When a ninth path arrives the list already holds 8 photos plus the marker, so the
            // marker is dropped and the path appended, and any further paths are ignored.
            if (gridItems.size == 9) {
                //如果是超过九张图片，就在最后由本地选中的图片来填充
                gridItems.remove("ITEM_SELECT_PHOTO")
                gridItems.add(item)
                break
            } else {
                //否则在"选择照片"item前面逐一插入
                gridItems.add(gridItems.size - 1, item)
            }
        }
        view.notifyPhotoGrid(gridItems)
    }

    override fun deletePicItem(position: Int) {
        if (gridItems.isNotEmpty()) {
            gridItems.removeAt(position)
            view.notifyDeleteItem(position)
        }
        // Deleting from a full grid of nine photos leaves eight with no marker, so the add-photo
        // entry is restored at the end.
        if (gridItems.size == 8 && !gridItems.contains("ITEM_SELECT_PHOTO")) {
            //如果图片数量从九张变成八张，就把“选择照片”Item加回来
            gridItems.add("ITEM_SELECT_PHOTO")
            view.notifyAddItem(gridItems.size - 1)
        }
        // Once the last photo is removed, only ITEM_SELECT_PHOTO is left, so the record option
        // comes back.
        if (gridItems.size == 1 && gridItems.contains("ITEM_SELECT_PHOTO")) {
            gridItems.add("ITEM_RECORD")
            view.notifyAddItem(gridItems.size - 1)
        }
    }

    override fun startRecord(activity: Activity) {
        ServiceRouter.getService(MineService::class.java).openRecordDialog(activity, this)
    }

    override fun deleteRecord() {
        // Only the URL is cleared. audioDuration keeps its old value, but releaseDynamic treats an
        // empty URL as having no audio.
        audioUrl = ""
        view.deleteRecordResult()
    }

    /**
     * Any picked photos are discarded, because a post carries either photos or audio. The duration
     * is sent as whole seconds, e.g. 15500 ms becomes "15".
     */
    override fun upLoadSuccess(audio: Audio?) {
        gridItems.clear()
        gridItems.add("ITEM_SELECT_PHOTO")
        gridItems.add("ITEM_RECORD")
        view.notifyPhotoGrid(gridItems)
        audio?.let { audioUrl = it.url }
        audioDuration = TimeUnit.MILLISECONDS.toSeconds(audio?.time ?: 0L).toString()
        view.showRecordResult(true, audioUrl)
    }

    override fun uploadFailed() {
        view.showRecordResult(false, "")
    }

    override fun releaseDynamic() {
        LogUtil.log(TAG, "开始发布动态----->")
        var type = "text"
        val noContent = textLength == 0
        // Both markers are present only when no photo has been picked, which is also the state
        // after an audio upload.
        val noImages = gridItems.contains("ITEM_SELECT_PHOTO") && gridItems.contains("ITEM_RECORD")
        val noAudio = audioUrl.isEmpty()
        LogUtil.log(TAG, "检查发布内容----> 是否空文案: $noContent，是否无图: $noImages，是否无音频: $noAudio")
        if (noContent && noImages && noAudio) {
            view.showToasts("请输入动态内容哦～")
            return
        }
        // Later checks override earlier ones: photos give img_text, empty text gives img, and
        // audio wins over both. Text plus audio therefore posts as "audio".
        if (!noImages) type = "img_text"
        if (noContent) {
            type = "img"
            content = ""
        }
        if (!noAudio) type = "audio"

        //解析动态中包含的标签
        for (t in tagList) if (content.contains(t.tag_name ?: "")) {
            if (!selectedTags.contains(t)) selectedTags.add(t)
        } else selectedTags.remove(t)

        view.showLoading("")
        LogUtil.log(TAG, "开始准备上传图片---->")
        uploadImages(object : BaseCallBack<List<String>?> {
            override fun call(t: List<String>?) {
                // A null list means a photo upload failed; the failing upload has already shown
                // its own toast.
                if (t == null) {
                    view.dismissLoading()
                    return
                }
                val paths    = toJsonPaths(t)
                val tagsJson = toJsonTags(selectedTags)
                LogUtil.log(TAG, "开始请求发布动态接口，当前发布类型: $type")
                LogUtil.log(TAG, "文本内容: $content")
                LogUtil.log(TAG, "图片集合: $paths")
                LogUtil.log(TAG, "音频地址: $audioUrl")
                LogUtil.log(TAG, "音频时长: $audioDuration")
                LogUtil.log(TAG, "所选标签集合: $tagsJson")
                disposables.add(DynamicApi.publishDynamic(
                        content        /*内容*/,
                        type           /*type*/,
                        paths          /*图片*/,
                        audioUrl       /*音频*/,
                        audioDuration  /*音频时长*/,
                        tagsJson       /*标签*/)
                        .subscribe(Consumer { result ->
                            LogUtil.log(TAG, "发布成功")
                            result?.let {
                                // Any status other than "pass" is treated as pending review. A
                                // null result skips the toast but still closes the page.
                                if (TextUtils.equals(it.status, passStatus)) {
                                    view.showToasts("发布成功")
                                } else {
                                    view.showToasts("提交发布，正在审核中，请稍后")
                                }
                            }
                            view.dismissLoading()
                            view.releaseClosePage(ServiceRouter.getService(UserService::class.java).getUserId(context))
                        }, Consumer {
                            LogUtil.log(TAG, "发布失败")
                            view.showToasts("发布失败")
                            view.dismissLoading()

                        }))
            }
        })
    }

    /** 逐一上传所选图片，全部上传成功后回调图片地址集合，任一失败则回调null */
    private fun uploadImages(callback: BaseCallBack<List<String>?>) {
        // With no photos, the callback runs at once with an empty list and no upload starts.
        val hasNoPicture = gridItems.contains("ITEM_SELECT_PHOTO") && gridItems.contains("ITEM_RECORD")

        var maxSize = gridItems.size
        // maxSize is the number of photo paths, since ITEM_RECORD is never present together with
        // photos.
        if (gridItems.contains("ITEM_SELECT_PHOTO")) maxSize = gridItems.size - 1

        val resultPaths = mutableListOf<String>()
        // Upload callbacks can finish in any order, so each URL is stored at its photo's own index
        // to keep the posted order the same as the grid order.
        val orderedPaths = arrayOfNulls<String>(maxSize)
        if (hasNoPicture) {
            LogUtil.log(TAG, "上传完成---->")
            callback.call(resultPaths);
            return
        }

        var fileCount = 0;
        var photoIndex = 0
        var hasError = false;
        val TYPE = "release_dynamic"
        for (path in gridItems) {
            // This break only takes effect if a failure callback has run before the loop reaches
            // the next path.
            if (hasError) break
            if (!TextUtils.equals(path, "ITEM_SELECT_PHOTO") && !TextUtils.equals(path, "ITEM_RECORD")) {
                val slot = photoIndex++
                HttpApi.uploadFile(TAG, TYPE, File(path), object : OrderAsync.OnDataCallBack<com.annimon.stream.Optional<AvatarModel>> {
                    override fun onCallBack(data: com.annimon.stream.Optional<AvatarModel>) {
                        val avatarModel = data.orElse(null)
                        if (avatarModel != null && !TextUtils.isEmpty(avatarModel.url)) {
                            fileCount++
                            orderedPaths[slot] = avatarModel.url
                            LogUtil.log(TAG, "已上传${fileCount}张图片, 一共${maxSize}张图片")
                            // The publish callback runs only when every photo has succeeded. After
                            // any failure fileCount can never reach maxSize, so publishing does
                            // not happen; each failed upload calls back with null on its own.
                            if (fileCount == maxSize) {
                                LogUtil.log(TAG, "上传完成---->")
                                callback.call(orderedPaths.filterNotNull())
                            }
                        } else {
                            if (avatarModel != null) {
                                view.showToasts(avatarModel.msg)
                            } else {
                                view.showToasts("照片上传失败")
                            }
                            callback.call(null)
                            hasError = true
                            LogUtil.log(TAG, "图片上传失败，终止发布请求")
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns true when there is nothing to lose. If there is text, a photo or an uploaded
     * recording, it shows the confirm dialog and returns false.
     */
    override fun checkExit(): Boolean {
        val isContentNotEmpty = textLength > 0
        // A photo is present when the list has more than one entry and ITEM_RECORD is gone. After
        // an audio upload both markers remain, so this stays false.
        val isSelectPhotoNotEmpty = gridItems.size > 1 && !gridItems.contains("ITEM_RECORD")
        val isAudioNotEmpty = audioUrl.isNotEmpty()
        return if (isContentNotEmpty || isSelectPhotoNotEmpty || isAudioNotEmpty) {
            view.showExitDialog()
            false
        } else {
            true
        }
    }

    /** 将图片集合转化为Json字符串 */
    private fun toJsonPaths(list: List<String>): String {
        val mutableList = mutableListOf<String>()
        mutableList.addAll(list)
        mutableList.remove("ITEM_SELECT_PHOTO")
        mutableList.remove("ITEM_RECORD")
        // An empty path list is sent as an empty string rather than "[]".
        if (mutableList.isEmpty()) return ""
        return GsonHolder.toJson(mutableList)
    }

    /** 将选择的标签集合转化为Json字符串 */
    private fun toJsonTags(list: MutableList<DynamicTag>): String {
        // The tag IDs are written as a JSON array of quoted strings, e.g. IDs 3 and 7 become
        // ["3","7"]. An empty selection returns an empty string.
        if (list.isEmpty()) return ""
        val stringBuilder = StringBuilder()
        stringBuilder.append("[")
        for ((i, tag) in list.withIndex()) {
            stringBuilder.append("\"").append(tag.id)
                    .append("\"")
            if (i == list.size - 1) break
            stringBuilder.append(",")
        }
        stringBuilder.append("]")
        return stringBuilder.toString()
    }
}
