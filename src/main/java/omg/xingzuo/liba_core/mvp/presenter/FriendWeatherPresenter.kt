/*
 * Connects the friend-weather screen to network calls and bottom-sheet dialogs, and sends results
 * back to the contract's view. loadFriendWeather and deleteRecord call ConstellationApi and pass
 * either data or an error message to the view. The detail, recommendation and guide dialogs are
 * each built on first use and reused afterwards. Before showing, they turn the view's blur off
 * with showBlur(false) and turn it back on with showBlur(true) on dismiss. updateRecordVisibility
 * and changeCover build list dialogs whose item positions map to actions. changeCover also stores
 * coverName, which onActivityResult reads later when it saves the picked image as the new cover.
 */
package omg.xingzuo.liba_core.mvp.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import com.velviria.feelsowarm.base.network.ToastErrorObserver
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.util.ExecutorUtil
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService

import java.util.concurrent.TimeUnit

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.api.ConstellationApi
import omg.xingzuo.liba_core.bean.FriendWeatherDetailBean
import omg.xingzuo.liba_core.bean.FriendWeatherInteractRecommend
import omg.xingzuo.liba_core.bean.FriendWeatherOtherWeather
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.NiceFriendWeatherContract
import omg.xingzuo.liba_core.ui.activity.ChangeRecordActivity
import omg.xingzuo.liba_core.ui.adapter.OtherWeatherAdapter
import omg.xingzuo.liba_core.ui.adapter.TodayRecommendAdapter
import omg.xingzuo.liba_core.ui.widget.ProgressHorizontalAndNumberView
import omg.xingzuo.liba_core.ui.widget.SuperWeatherData
import omg.xingzuo.liba_core.ui.widget.SuperWeatherView
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.BottomListDialogUtil
import omg.xingzuo.liba_core.util.CameraPermissionHelper
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.FriendListManager
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.ShareHelper
import omg.xingzuo.liba_core.util.ShotImageUtils
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.UserInfoManager

class FriendWeatherPresenter : NiceFriendWeatherContract.NiceFriendWeatherPresenter() {

    /**
     * Created on the first updateRecordVisibility call and reused after that; its items and click
     * handler are replaced on each call that has a non-"明星" relation.
     */
    private var recordDialogUtil: BottomListDialogUtil? = null
    /**
     * Built the first time showWeatherDetail runs and reused after that; its Close listener is
     * attached only once, while its contents are refreshed on every call.
     */
    private var detailDialog: BottomSheetDialog? = null
    private var recommendDialog: BottomSheetDialog? = null
    /**
     * Built once, like detailDialog, but its guide text is written only when the dialog is first
     * created.
     */
    private var guideDialog: BottomSheetDialog? = null
    /**
     * Its items and click handler are set only once, when it is first created in changeCover.
     */
    private var coverDialogUtil: BottomListDialogUtil? = null
    /**
     * Written by changeCover and read later by onActivityResult when it passes the name to
     * ShotImageUtils.saveBitmap.
     */
    private var coverName = ""
    /**
     * Sends the user's gender text, birth place (empty when null), nickname, compact birthday and
     * a fixed label, then reports to the view through exactly one of its success or error
     * callbacks.
     */
    override fun loadFriendWeather() {

        val userInfo = UserInfoManager.instance.userInfo
        ConstellationApi.fetchFortune(AstroUtil.getGenderText(userInfo.gender), userInfo.birth_place ?:"", userInfo.nickName, DateUtils.formatCompact(userInfo.birthday), "好友天气")
                .subscribe(object : ToastErrorObserver<FortuneBean>() {
                    // A null body counts as a failure: the same error string is shown as a toast
                    // and also passed to requestFortuneDataError.
                    override fun onData(data: FortuneBean?) {
                        if (data != null) {
                            view?.requestFortuneDataSuccess(data)
                        } else {
                            view?.showToast(ResourceUtil.getString(R.string.constellation_error_json))
                            view?.requestFortuneDataError(ResourceUtil.getString(R.string.constellation_error_json))
                        }
                    }

                    // The base observer's handling runs first; a null msg becomes an empty string
                    // for both the toast and the error callback.
                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        super.onError(httpErrCode, code, msg)
                        view?.showToast(msg ?: "")
                        view?.requestFortuneDataError(msg ?: "")
                    }
                })
    }

    /**
     * Unlike the other dialogs, this one is built fresh on every call and is not cached, and each
     * of its three options dismisses it after acting.
     */
    override fun handleViewClick(mShowView: View) {

        val contentView = BottomSheetDialog(mShowView.context, R.style.TransparentBottomSheetDialog).apply {
            setContentView(R.layout.constellation_dialog_choose_btn)
            // The !! requires the layout to contain this id; a missing id throws as soon as the
            // dialog is built.
            findViewById<View>(R.id.vLlAppFriendLayout)!!.setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(view: View?) {
                    activity?.let {
                        // Runs only while the presenter still has an activity; the "xz_yq"
                        // argument is passed through unchanged.
                        ServiceRouter.getService(MsgCenterService::class.java).chooseFriend(it, "xz_yq")
                    }
                    this@apply.dismiss()
                }
            })
            findViewById<View>(R.id.vLlWechatFriendLayout)!!.setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(view: View?) {
                    // 显示等待中
                    shareAddRecord()
                    this@apply.dismiss()
                }
            })
            findViewById<View>(R.id.vLlEditLayout)!!.setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(view: View?) {
                    // Passes a null record here, whereas the edit action in updateRecordVisibility
                    // passes the selected record.
                    activity?.let { ChangeRecordActivity.start(it, null) }
                    this@apply.dismiss()
                }
            })
        }
        contentView.show()
    }

    /**
     * Shows loading, starts the share, and hides the loading after a fixed 2000 ms, whatever the
     * outcome of the share.
     */
    private fun shareAddRecord() {
        val userInfo = UserInfoManager.instance.userInfo
        view?.showLoading("")
        ShareHelper.shareAddRecord(activity, userInfo.userId, userInfo.nickName)
        ExecutorUtil.getInstance().getScheduledExecutor().schedule(Runnable {
            // The scheduled task runs on the executor's thread, so the view is touched through
            // runOnUiThread; if the activity is gone by then, the loading is not hidden.
            activity?.runOnUiThread {
                view?.hideLoading()
            }
        }, 2000L, TimeUnit.MILLISECONDS)
    }

    /**
     * Fills the reusable detail dialog with the given weather, then shows it with blur off.
     */
    override fun showWeatherDetail(gender: Int?, weather: FriendWeatherDetailBean) {
        activity?.let { mActivity ->
            if (detailDialog == null) {
                detailDialog = BottomSheetDialog(mActivity, R.style.TransparentBottomSheetDialog).apply {
                    setContentView(R.layout.constellation_dialog_weather_detail)

                    findViewById<ImageView>(R.id.vIvClose)!!.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(view: View?) {
                            detailDialog?.dismiss()
                        }
                    })
                }
            }
            detailDialog?.apply {

                    // The tag view is hidden when ys_tag is null or empty, but its text is set in
                    // both cases.
                    if (weather.ys_tag.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.vTvMainTag)!!.visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.vTvMainTag)!!.visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.vTvMainTag)!!.text = weather.ys_tag
                    findViewById<TextView>(R.id.vTvMainTitle)!!.text = weather.ys_title
                    findViewById<TextView>(R.id.vTvMainContent)!!.text = AstroUtil.formatText( gender, weather.ys_desc)
                    findViewById<TextView>(R.id.vTvMainAffect)!!.text = weather.planets

                    // Percentage of elapsed days, computed as (total − surplus) / total × 100. For
                    // example, total 10 and surplus 3 gives 70. When total is 0 the division gives
                    // NaN, and toInt turns that into 0.
                    findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setProgress(((weather.ys_total_day - weather.ys_surplus_day) / weather.ys_total_day.toDouble() * 100).toInt(), true)
                    // Default colours, which a matching branch below overwrites; a tag that
                    // matches no branch keeps these.
                    findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setFinishColor("#F6D684")
                    findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setBgColor("#87D8D8D8")

                    // The tag is compared with localized string resources, so ys_tag must match
                    // the resource text exactly to pick a style.
                    when (weather.ys_tag) {
                        ResourceUtil.getString(R.string.constellation_tag_lianghao) -> {
                            findViewById<TextView>(R.id.vTvMainTag)!!.setBackgroundResource(R.drawable.shape_tag_langhao)
                            findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setFinishColor("#50E3C2")
                            findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setBgColor("#87d8d8d8")
                        }
                        ResourceUtil.getString(R.string.constellation_tag_tiaozhan) -> {
                            findViewById<TextView>(R.id.vTvMainTag)!!.setBackgroundResource(R.drawable.shape_tag_tianzhan)
                            findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setFinishColor("#FF9292")
                            findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setBgColor("#87d8d8d8")
                        }
                        ResourceUtil.getString(R.string.constellation_tag_pingwen) -> {
                            findViewById<TextView>(R.id.vTvMainTag)!!.setBackgroundResource(R.drawable.shape_tag_chart)
                            findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setFinishColor("#F6D684")
                            findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setBgColor("#87d8d8d8")
                        }
                    }

                    val planet_icon = weather.planet_icon
                    // Needs at least two icons and uses only the first two; with fewer, both
                    // planet images are hidden.
                    if (planet_icon.size >= 2) {
                        findViewById<ImageView>(R.id.vIvMainPlanetOne)!!.setImageResource(AstroUtil.getPlanetImage(planet_icon[0]))
                        findViewById<ImageView>(R.id.vIvMainPlanetTwo)!!.setImageResource(AstroUtil.getPlanetImage(planet_icon[1]))

                        // 这两个图片需要显示的
                        findViewById<ImageView>(R.id.vIvMainPlanetOne)!!.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.vIvMainPlanetTwo)!!.visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.vIvMainPlanetOne)!!.visibility = View.GONE
                        findViewById<ImageView>(R.id.vIvMainPlanetTwo)!!.visibility = View.GONE
                    }
                    // With surplus 0 and total 5, the "no" format receives "5","5". With total ≤ 0
                    // it receives "1","1" and the bar is forced to 100. Otherwise, for example
                    // total 10 and surplus 3, the three-value format receives "7","10","3".
                    if (weather.ys_surplus_day == 0) {
                        if (weather.ys_total_day > 0) {
                            findViewById<TextView>(R.id.vTvMainProgress)!!.text = activity?.getString(R.string.constellation_format_fortune_day_no, (weather.ys_total_day - weather.ys_surplus_day).toString(), weather.ys_total_day.toString())
                        } else {
                            findViewById<TextView>(R.id.vTvMainProgress)!!.text = activity?.getString(R.string.constellation_format_fortune_day_no, "1", "1")
                            findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)!!.setProgress(100, true)
                        }
                    } else {
                        findViewById<TextView>(R.id.vTvMainProgress)!!.text = activity?.getString(R.string.constellation_format_fortune_day, (weather.ys_total_day - weather.ys_surplus_day).toString(), weather.ys_total_day.toString(), weather.ys_surplus_day.toString())
                    }

                    findViewById<RecyclerView>(R.id.vRvOtherWeather)!!.apply {
                        // The adapter is created once, using the gender from the first call; later
                        // calls only swap in new data through setNewData, so a changed gender is
                        // not passed on.
                        if (adapter == null) {
                            layoutManager = LinearLayoutManager(activity)
                            adapter = OtherWeatherAdapter(gender, weather.other_weather as MutableList<FriendWeatherOtherWeather>)
                        } else {
                            (adapter as? OtherWeatherAdapter)?.setNewData(weather.other_weather)
                        }
                    }

                    // Builds one chart point per trend_chart entry, holding its description, date,
                    // score, a formatted score label and a small icon decoded from the score.
                    val superWeatherDataList = mutableListOf<SuperWeatherData>()
                    weather.trend_chart.forEachIndexed { _, friendWeatherTrendChart ->
                        superWeatherDataList.add(SuperWeatherData(friendWeatherTrendChart.date_desc, friendWeatherTrendChart.date, friendWeatherTrendChart.score, ResourceUtil.getFormattedString(R.string.constellation_format_score, friendWeatherTrendChart.score.toString()), SuperWeatherView.decodeBitmap(activity, AstroUtil.getWeatherSmallIcon(friendWeatherTrendChart.score))))
                    }
                    findViewById<SuperWeatherView>(R.id.vSuperWeatherViewWeather)!!.setData(superWeatherDataList)
                }
            // The listener is set again on each call; dismissing restores the blur that
            // showBlur(false) removes just before show.
            detailDialog?.setOnDismissListener {
                view?.showBlur(true)
            }
            view?.showBlur(false)
            detailDialog?.show()
        }
    }

    /**
     * Same create-once, refresh-each-call pattern as showWeatherDetail, applied to the interaction
     * recommendations list.
     */
    override fun showRecommendations(weather: FriendWeatherDetailBean) {
        activity?.let { mActivity ->
            if (recommendDialog == null) {
                recommendDialog = BottomSheetDialog(mActivity, R.style.TransparentBottomSheetDialog).apply {
                    setContentView(R.layout.constellation_dialog_weather_recommend)

                    findViewById<ImageView>(R.id.vIvClose)!!.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(view: View?) {
                            recommendDialog?.dismiss()
                        }
                    })
                }
            }
            recommendDialog?.apply {

                    findViewById<RecyclerView>(R.id.vRvTodayRecommendWeather)!!.apply {
                        if (adapter == null) {
                            layoutManager = LinearLayoutManager(activity)
                            // The adapter is created on the first call; after that only its data
                            // is replaced.
                            adapter = TodayRecommendAdapter(weather.interact_recommend as MutableList<FriendWeatherInteractRecommend>)
                        } else {
                            (adapter as? TodayRecommendAdapter)?.setNewData(weather.interact_recommend)
                        }
                    }
                }
            recommendDialog?.setOnDismissListener {
                view?.showBlur(true)
            }
            view?.showBlur(false)
            recommendDialog?.show()
        }
    }

    /**
     * Fetches friend-weather detail for the record's gender, home place, name and birthday, and
     * hands any non-null result to requestFriendWeatherSuccess.
     */
    override fun deleteRecord(mRecordData: RecordData) {
        ConstellationApi.fetchFriendWeatherDetail(AstroUtil.getGenderText(mRecordData.gender), mRecordData.home_place, mRecordData.name, mRecordData.birthday)
                .subscribe(object : ToastErrorObserver<FriendWeatherDetailBean>() {
                    override fun onData(data: FriendWeatherDetailBean?) {
                        if (data != null) {
                            view?.requestFriendWeatherSuccess(data)
                        } else {
                            view?.showToast(ResourceUtil.getString(R.string.constellation_error_data))
                        }
                    }

                    // Shows a fixed error string and ignores the server message.
                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        super.onError(httpErrCode, code, msg)
                        view?.showToast(ResourceUtil.getString(R.string.constellation_error_data))
                    }

                    // Hides loading after both success and error, so the screen is not left stuck
                    // on a spinner.
                    override fun onFinally() {
                        super.onFinally()
                        view?.hideLoading()
                    }
                })
    }

    /**
     * Builds the guide dialog on first use, then shows it with blur off.
     */
    override fun showGetAlongGuide(weather: FriendWeatherDetailBean) {
        activity?.let { mActivity ->
            if (guideDialog == null) {
                guideDialog = BottomSheetDialog(mActivity, R.style.TransparentBottomSheetDialog).apply {
                    setContentView(R.layout.constellation_dialog_weather_guide)

                    findViewById<ImageView>(R.id.vIvClose)!!.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(view: View?) {
                            guideDialog?.dismiss()
                        }
                    })

                    // Produces a numbered list with a blank line between items and none after the
                    // last one. For example, items a and b give "1、a\n\n2、b".
                    with(StringBuffer()) {
                        weather.get_along.forEachIndexed { index, s ->
                            append((index + 1).toString() + "、")
                            append(s)
                            if (index != weather.get_along.size - 1) {
                                append("\n\n")
                            }
                        }
                        findViewById<TextView>(R.id.vTvGuideWeather)!!.text = this.toString()
                    }
                }
            }
            guideDialog?.setOnDismissListener {
                view?.showBlur(true)
            }
            view?.showBlur(false)
            guideDialog?.show()
        }
    }

    /**
     * Builds a record menu whose entries depend on editMode and on whether the record has a
     * friend_user_id.
     */
    override fun updateRecordVisibility(mRecordData: RecordData, editMode: Boolean) {
        if (recordDialogUtil == null) {
            // If there is no activity, the util stays null and every call below does nothing.
            recordDialogUtil = activity?.let { BottomListDialogUtil(it) }
        }
        val selectLists = mutableListOf<String>()
        val isFriendEmpty = mRecordData.friend_user_id.isEmpty()
        // For "明星" records no items or handler are set, yet the dialog is still shown below with
        // whatever it held before.
        if (mRecordData.relation != "明星") {

            // The resulting menus are: edit mode gives [edit, cancel]; otherwise an empty friend
            // id gives [edit, delete, cancel], and a set friend id gives [delete, cancel].
            if (editMode) {
                selectLists.add(ResourceUtil.getString(R.string.constellation_edit))  // 是否编辑
                selectLists.add(ResourceUtil.getString(R.string.constellation_dialog_cancel))
            } else {
                if (isFriendEmpty) {
                    selectLists.add(ResourceUtil.getString(R.string.constellation_edit))  // 是否编辑
                }
                selectLists.add(ResourceUtil.getString(R.string.constellation_delete))
                selectLists.add(ResourceUtil.getString(R.string.constellation_dialog_cancel))
            }
            recordDialogUtil?.setItems(selectLists)
            recordDialogUtil?.setItemClick(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    recordDialogUtil?.dismiss()
                    // The positions must follow the list built above. Position 0 is delete only
                    // when a friend id is set outside edit mode, and edit otherwise. Position 1 is
                    // delete only for an empty friend id outside edit mode. Any other position,
                    // such as cancel, does nothing.
                    when (position) {
                        0 -> {
                            if (!isFriendEmpty && !editMode) {
                                FriendListManager.confirmDelete(activity, mRecordData, this@FriendWeatherPresenter.view)
                            } else {
                                ChangeRecordActivity.start(activity, mRecordData)
                            }
                        }
                        1 -> {
                            if (isFriendEmpty && !editMode) {
                                FriendListManager.confirmDelete(activity, mRecordData, this@FriendWeatherPresenter.view)
                            }
                        }
                    }
                }
            })
        }
        recordDialogUtil?.show()
    }

    /**
     * Stores the cover name for onActivityResult, then shows the cover menu.
     */
    override fun changeCover(coverName: String) {
        this.coverName = coverName
        if (coverDialogUtil == null) {
            coverDialogUtil = activity?.let { BottomListDialogUtil(it) }

            val selectLists = mutableListOf<String>()
            selectLists.add(ResourceUtil.getString(R.string.constellation_default_cover))
            selectLists.add(ResourceUtil.getString(R.string.constellation_take_photo))
            selectLists.add(ResourceUtil.getString(R.string.constellation_upload))
            selectLists.add(ResourceUtil.getString(R.string.constellation_dialog_cancel))
            coverDialogUtil?.setItems(selectLists)
            coverDialogUtil?.setItemClick(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    coverDialogUtil?.dismiss()
                    // Position 0 resets to the default cover. Positions 1 and 2 both ask for
                    // camera permission with the same argument. Position 3 (cancel) matches no
                    // branch.
                    when (position) {
                        0 -> {
                            this@FriendWeatherPresenter.view?.changeDefaultCover()
                        }
                        1, 2 -> {
                            activity?.let {
                                // The cast requires the host activity to be a FragmentActivity,
                                // and throws otherwise.
                                CameraPermissionHelper.requestCameraPermission(it as FragmentActivity, true)
                            }
                        }
                    }
                }
            })
        }
        coverDialogUtil?.show()
    }

    /**
     * Acts only on RESULT_OK with request code 188; only the first picked path is used, and a null
     * path becomes an empty string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            val paths = PictureSelector.extractPaths(data)
            if (!paths.isNullOrEmpty()) {
                ImageLoadUtils.loadBitmap(activity, paths[0] ?: "", false, object : BaseCallBack<Bitmap> {
                    override fun call(obj: Bitmap?) {
                        saveCover(obj)
                    }

                    // Shows loading while saving and hides it in finishSave; a failure shows a
                    // fixed toast, and a success passes the saved file path to changeCoverSuccess.
                    private fun saveCover(bitmap: Bitmap?) {
                        view?.showLoading("")
                        ShotImageUtils.saveBitmap(activity, bitmap, object : ShotImageUtils.SaveImageListener {
                            override fun saveFail(error: String) {
                                view?.showToast(ResourceUtil.getString(R.string.constellation_change_poster_fail))
                            }

                            override fun saveSuccess(path: String) {
                                view?.changeCoverSuccess(path)
                            }

                            override fun startSave() {

                            }

                            override fun finishSave() {
                                view?.hideLoading()
                            }
                        }, null, coverName, true)
                    }
                })
            }
        }
    }

    override fun cropCover(score: String) {

    }
}
