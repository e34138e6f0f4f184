/*
 * Collects the user's profile on a welcome screen: it asks for camera permission, opens a
 * square-cropping photo selector, uploads the first chosen image and returns its url to the view.
 * It also shares one lazily built AddressPicker between the birth-time and birth-location pickers,
 * then checks a TalvavanUserInFo and saves it through UserInfoManager. When an invite code is
 * given, the save is followed by an addFriendWeather request, and the view hears of success only
 * once that request ends, whatever its outcome. Request code 188 ties the selector started in
 * CameraPermissionCallback to onActivityResult.
 */
package omg.xingzuo.liba_core.mvp.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.text.TextUtils

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.velviria.feelsowarm.base.bean.AvatarModel
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.util.ToastUtils

import java.io.File
import java.util.Calendar

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.api.ConstellationApi
import omg.xingzuo.liba_core.bean.TalvavanUserInFo
import omg.xingzuo.liba_core.mvp.contract.WelcomeContract
import omg.xingzuo.liba_core.util.AddressPicker
import omg.xingzuo.liba_core.util.ChooseAreaListener
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.UserInfoManager

import oms.mmc.pay.OrderAsync
import oms.mmc.permissionshelper.PermissionHelper
import oms.mmc.permissionshelper.callback.SimplePermissionCallback
import oms.mmc.permissionshelper.model.StringPair

class WelcomePresenter : WelcomeContract.WelcomePresenter() {

    private var picker: AddressPicker? = null
    /**
     * saveUserInfo sets this before saving because submitInvite reads the code from this field.
     */
    private var inviteCode = ""
    /**
     * 处理拍照/选相册返回的图片，并上传第一张
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first; then only RESULT_OK with request code 188 is handled, and only the
        // first path is uploaded.
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                188 -> {
                    val photos = PictureSelector.extractPaths(data)
                    if (!photos.isNullOrEmpty()) {
                        uploadAvatar(photos[0] ?: "")
                    }
                }
                else -> {
                }
            }
            else -> {
            }
        }
    }

    override fun takePhoto() {

       // activity is cast to FragmentActivity here and below, which throws if it is null or of
       // another type; the same activity and this one-entry array go both to the callback's own
       // fields and to its SimplePermissionCallback base.
       val permissionNames = arrayOf(StringPair(activity as FragmentActivity, R.string.mine_permission_name_camera,
               R.string.mine_permission_desc_camera))
        val callback = CameraPermissionCallback(
               activity as FragmentActivity,
                permissionNames,
                activity as FragmentActivity,
                permissionNames
        )
        PermissionHelper.requestPermissions(
                activity as FragmentActivity,
                callback, arrayOf(Manifest.permission.CAMERA)
        )
    }

    class CameraPermissionCallback(
        private val activity: FragmentActivity, private val pairs: Array<StringPair>,
        baseActivity: FragmentActivity, basePairs: Array<StringPair>,
    ) : SimplePermissionCallback(baseActivity, basePairs) {

        override fun onGranted() {
                // Opens the selector with the camera shown and a 1:1 crop at 1000 by 1000, tagged
                // 188 so that onActivityResult picks up the result.
                PictureSelector.from(activity)
                    .start(PictureSelector.Builder()
                        .setCropSize(1000, 1000)
                        .setShowCamera(true)
                        .setCropRatio(1.0f, 1.0f)
                        .setRequestCode(188))

        }

        override fun onFinalDeniedAfter(perms: MutableList<String>) {
            // Shows one toast per finally denied permission; takePhoto requests only CAMERA.
            for (permission in perms) {
                ToastUtils.getInstance().show(activity, R.string.permission_denied)
            }
        }

    }

    override fun chooseBornTime() {
        initPicker()
        picker?.openTimePicker()
    }

    private fun initPicker() {
        // Built once; while activity is null, picker stays null and later calls try again.
        if (picker == null) {
            picker = activity?.let { AddressPicker(it) }
            picker?.loadAddressData()
            picker?.showTimePicker()
            // Dates before now go to the view as "yyyy/MM/dd HH:mm" text plus epoch milliseconds
            // and DateUtils.getTimeZoneOffsetHours(); later dates get the birth-time tip.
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
        picker?.setChooseAreaListener(object : ChooseAreaListener {
            override fun onChooseAreaResult(province: String, city: String, area: String) {
                view?.chooseBornLocation(province, city, area)

            }
        })
    }

    private fun uploadAvatar(path: String) {

        if (path.isNotEmpty()) {
            view?.showLoading("")
            // Loading is hidden before the result is checked; an empty Optional or an empty url
            // shows the upload error instead of calling takePhotoSuccess.
            HttpApi.uploadImage(this.javaClass.simpleName, "update_user_info", File(path), object : OrderAsync.OnDataCallBack<com.annimon.stream.Optional<AvatarModel>> {
                override fun onCallBack(data: com.annimon.stream.Optional<AvatarModel>) {
                    view?.hideLoading()
                    val model = data.orElse(null)
                    if (model != null && !TextUtils.isEmpty(model.url)) {
                        val url = model.url
                        view?.takePhotoSuccess(url)
                    } else {
                        view?.showToast(ResourceUtil.getString(R.string.constellation_error_upload_photo))
                    }
                }
            })
        }
    }

    override fun saveUserInfo(isAll: Boolean, data: TalvavanUserInFo?, inviteCode: String?) {
        if (data == null) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_error_data))
            return
        }
        // An empty avatar, or one equal to this fixed default image address, counts as no avatar
        // chosen.
        if (TextUtils.isEmpty(data.avatar)||data.avatar.equals("https://images.example/image/default/6eddfc382e1c50-300x300.png")) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_avatar_hint))
            return
        }
        // The nickname must be 2 to 14 characters inclusive: "A" and any 15-character name are
        // rejected, while 14 characters pass.
        if (TextUtils.isEmpty(data.nickName) || data.nickName!!.length < 2 || data.nickName!!.length > 14) {
            view?.showToast(ResourceUtil.getString(R.string.constellation_name_hint))
            return
        }
        // With isAll false, only avatar and nickname are checked; when the other fields are
        // checked, a birthday of 0 or a gender of 2 counts as unset.
        if (isAll) {
            if (data.birthday == 0L) {
                view?.showToast(ResourceUtil.getString(R.string.constellation_born_time_hint))
                return
            }
            if (TextUtils.isEmpty(data.birth_place)) {
                view?.showToast(ResourceUtil.getString (R.string.constellation_born_location_hint))
                return
            }
            if (data.gender == 2) {
                view?.showToast(ResourceUtil.getString (R.string.constellation_gender_hint))
                return
            }
        }
        this.inviteCode = inviteCode?:""
        // A null result shows nothing; otherwise the inviteCode parameter decides between
        // reporting success at once and submitting the invite first.
        UserInfoManager.instance.updateUserInfo(data) { result ->
            if (result != null) {
                if(inviteCode.isNullOrEmpty()){
                    view?.saveUserInfoDataSuccess(result)
                }else{
                    submitInvite(result)
                }
            }
        }
    }


    private fun submitInvite(userInfo: TalvavanUserInFo) {
        // The code comes from the field set in saveUserInfo, sent with "invite".
        ConstellationApi.addFriendWeather(inviteCode, "invite").subscribe(object :
            ResultObserver<Void>() {
            override fun onNext(t: Void) {
                // Success goes through onDataNotFound, so the base class's handling runs before
                // saveUserInfoDataSuccess here too.
                onDataNotFound()
            }

            // On error, the message is shown and completion is still reported, since the profile was saved.
            override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                msg?.takeIf { it.isNotEmpty() }?.let { view?.showToast(it) }
                view?.saveUserInfoDataSuccess(userInfo)
            }

            override fun onDataNotFound() {
                super.onDataNotFound()
                view?.saveUserInfoDataSuccess(userInfo)
            }
        })
    }
}
