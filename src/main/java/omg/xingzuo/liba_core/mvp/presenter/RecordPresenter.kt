/*
 * Drives a record editing screen: it uploads a chosen photo, opens shared date and area pickers,
 * checks a RecordData and saves it, and starts a share. Results go back through the inherited view
 * as loading states, toasts or success callbacks, and each check stops at the first failing field.
 * A record whose relation is the literal "自己" updates the signed-in user's info through
 * UserInfoManager, and any other record goes to FriendListManager. The one AddressPicker is built
 * by whichever picker method runs first, and both picker methods then reuse it.
 */
package omg.xingzuo.liba_core.mvp.presenter

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.text.TextUtils

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.velviria.feelsowarm.base.bean.AvatarModel
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.util.ThreadPoolManager

import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.MyContract
import omg.xingzuo.liba_core.util.AddressPicker
import omg.xingzuo.liba_core.util.CameraPermissionHelper
import omg.xingzuo.liba_core.util.ChooseAreaListener
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.FriendListManager
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.ShareHelper
import omg.xingzuo.liba_core.util.UserInfoManager

import oms.mmc.pay.OrderAsync

class RecordPresenter : MyContract.MyPresenter() {
    /**
     * Built once by initPicker and shared by the time and area pickers; stays null while activity
     * is null.
     */
    private var picker: AddressPicker? = null
    /**
     * Holds the last flag passed to choosePhoto.
     */
    private var chooserOpened = false


    /**
     * 处理拍照/选相册返回的图片，并上传第一张
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // 188 is the request code that WelcomePresenter's camera callback gives PictureSelector;
        // other codes and non-OK results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            val photos = PictureSelector.extractPaths(data)
            if (!photos.isNullOrEmpty()) {
                // Only the first path is uploaded; a null entry becomes "", which uploadAvatar
                // skips without any message.
                uploadAvatar(photos[0] ?: "")
            }
        }
    }

    override fun choosePhoto(isNewRecord: Boolean) {
        chooserOpened = isNewRecord
        if (activity != null) {
            CameraPermissionHelper.requestCameraPermission(activity as FragmentActivity, true)
        }
    }

    private fun uploadAvatar(path: String) {
        if (path.isNotEmpty()) {
            view?.showLoading("")
            // The callback hides loading before it checks the result, so the indicator clears on
            // success and on failure alike.
            HttpApi.uploadImage(this.javaClass.simpleName, "update_user_info", File(path), object : OrderAsync.OnDataCallBack<com.annimon.stream.Optional<AvatarModel>> {
                override fun onCallBack(data: com.annimon.stream.Optional<AvatarModel>) {
                    view?.hideLoading()
                    val model = data.orElse(null)
                    // An empty Optional, or a model with an empty url, counts as a failed upload.
                    if (model != null && !TextUtils.isEmpty(model.url)) {
                        view?.choosePhotoSuccess(model.url)
                    } else {
                        view?.showToast(ResourceUtil.getString (R.string.constellation_error_upload_photo))
                    }
                }
            })
        }
    }

    override fun saveEditedRecord(data: RecordData?, isEdit: Boolean) {
        if (data == null){
            view?.showToast(ResourceUtil.getString(R.string.constellation_error_data))
            return
        }
        // If the RecordTagId array is empty, nothing is saved and no message is shown.
        val ids = ResourceUtil.getStringArray(R.array.RecordTagId)
        if (ids.isNotEmpty()) {
            // Every other relation, even an empty one, goes to validateAndSave, which rejects the
            // empty case.
            if (data.relation == "自己") {
                saveSelfInfo(data, isEdit)
            } else {
                validateAndSave(data, isEdit)
            }
        }
    }

    private fun saveSelfInfo(data: RecordData?, isEdit: Boolean) {
        // Edits go onto the clone() result, and that object is what updateUserInfo receives.
        val userInfo = UserInfoManager.instance.userInfo.clone()
        if (data == null){
            view?.showToast(ResourceUtil.getString(R.string.constellation_error_data))
            return
        }
        userInfo.nickName = data.name
        // Fields are copied before they are checked, so a birthday string that parseBirthday turns
        // into 0 triggers the born-time hint below.
        userInfo.birthday = DateUtils.parseBirthday(data.birthday)
        userInfo.birth_place = data.home_place
        userInfo.gender = data.gender
        userInfo.avatar = data.avatar
        if (TextUtils.isEmpty(userInfo.avatar)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_avatar_hint))
            return
        }
        if (TextUtils.isEmpty(userInfo.nickName)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_name_hint))
            return
        }
        if (userInfo.birthday == 0L) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_born_time_hint))
            return
        }
        if (TextUtils.isEmpty(userInfo.birth_place)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_born_location_hint))
            return
        }
        // A gender of 2 is rejected with the gender hint, here and in validateAndSave.
        if (userInfo.gender == 2) {
            view?.showToast(ResourceUtil.getString (R.string.constellation_gender_hint))
            return
        }
        // A null result shows nothing; on success FriendListManager.reset() runs before
        // saveRecordSuccess.
        UserInfoManager.instance.updateUserInfo(userInfo) { result ->
            if (result != null) {
                FriendListManager.reset()
                view?.saveRecordSuccess(data, isEdit)
            }
        }
    }


    override fun chooseBornTime() {
        initPicker()
        picker?.openTimePicker()
    }

    private fun initPicker() {
        // Setup runs once; if activity is null, picker stays null, the following open call is
        // skipped, and the next call tries again.
        if (picker == null) {
            picker = activity?.let { AddressPicker(it) }
            picker?.loadAddressData()
            picker?.showTimePicker()
            // Only dates strictly before now pass; for example, a choice of 1990/05/01 08:30
            // reaches the view as "1990/05/01 08:30", its epoch milliseconds and
            // DateUtils.getTimeZoneOffsetHours(), while a future date gets the birth-tip toast.
            picker?.setOnTimeSelectListener(OnTimeSelectListener { date, v ->
                if(date.before(Calendar.getInstance().time)){
                    view?.chooseBornTimeSuccess(DateUtils.formatSeconds(date.time,"yyyy/MM/dd HH:mm"),date.time, DateUtils.getTimeZoneOffsetHours())
                }else{
                    view?.showToast(ResourceUtil.getString(R.string.constellation_choose_birther_tip))
                }
            })
        }
    }

    override fun chooseBornLocation() {
        initPicker()
        picker?.openAreaPicker()
        // The area listener is set after openAreaPicker on every call and passes province, city
        // and area straight to the view.
        picker?.setChooseAreaListener(object : ChooseAreaListener {
            override fun onChooseAreaResult(province: String, city: String, area: String) {
                view?.chooseBornLocation(province, city, area)

            }
        })
    }

    /**
     * Unlike saveSelfInfo, this checks birthday as non-empty text rather than parsing it, and it
     * also rejects an empty relation.
     */
    private fun validateAndSave(data: RecordData?, isEdit: Boolean) {
        if (data == null) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_error_data))
            return
        }
        if (TextUtils.isEmpty(data.avatar)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_avatar_hint))
            return
        }
        if (TextUtils.isEmpty(data.name)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_name_hint))
            return
        }
        if (TextUtils.isEmpty(data.birthday)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_born_time_hint))
            return
        }
        if (TextUtils.isEmpty(data.home_place)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_born_location_hint))
            return
        }
        if (data.gender == 2) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_gender_hint))
            return
        }
        if (TextUtils.isEmpty(data.relation)) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_name_tag_not_empty))
            return
        }
        FriendListManager.saveRecord(data, isEdit, view)
    }

    override fun saveRecord(recordData: RecordData) {
        FriendListManager.confirmDelete(activity, recordData,view)
    }
    override fun shareAddRecord() {
        val userInfo = UserInfoManager.instance.userInfo
        view?.showLoading("")
        ShareHelper.shareAddRecord(activity, userInfo.userId, userInfo.nickName)
        // Loading is hidden after a fixed 2000 ms whatever the share does; the task runs on the
        // executor's thread, so hideLoading is posted to the UI thread, and if activity is null by
        // then the indicator stays.
        ThreadPoolManager.getInstance().getScheduledExecutor().schedule(Runnable {
            activity?.runOnUiThread{
                view?.hideLoading()
            }
        }, 2000, TimeUnit.MILLISECONDS)
    }
}
