/*
 * Shows the details of one vehicle passed in the fragment arguments. These are its name, icon,
 * owner avatar, wealth level and nickname, its first passenger and the passenger count, with
 * buttons whose text and tag reflect the viewer's role. initContent reads the vehicle and binds
 * the views through bindVehicle, then asks the host through requestAttentionStateCallBack whether
 * to show the owner's profile button; updateVehicle rebinds the same views later. Taps never act
 * directly: they hand a button tag, or an action name with a user id, back to the host through the
 * callbacks given to setCallbacks. isInitialized separates the first bind from later rebinds.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velviria.feelsowarm.base.alert.BaseCodeGestureFragmentDialog
import com.velviria.feelsowarm.base.core.bean.Passenger
import com.velviria.feelsowarm.base.ui.WealthLevelFrameLayout
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ImageUrlUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.util.WealthLevelUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.service.user.UserService

class BucketMotorcycleDialog : BaseCodeGestureFragmentDialog() {

    companion object

    // 引用主控件View
    private var rootView: View? = null

    // 用户服务
    private var userService: UserService? = null

    /**
     * Read from the arguments in initContent; updateVehicle compares incoming parkIds against this
     * one.
     */
    private var vehicle: Vehicle? = null
    private var passenger: Passenger? = null
    /**
     * Stays false during the first bindVehicle call, so the follow button is set up only once;
     * after that its text and tag come from updateAttentionButton.
     */
    private var isInitialized = false

    // 回调
    private var vehicleInfoCallBack: ((Vehicle, String) -> Unit)? = null
    /**
     * Receives an action name ("user_info" or "kick_out"), the target user id and the vehicle;
     * only reached through doPassengerAction.
     */
    private var passengerActionCallBack: ((String, String, Vehicle) -> Unit)? = null
    /**
     * Given the owner's user id and a reply function; the host replies true to show the profile
     * button or false to show follow.
     */
    private var requestAttentionStateCallBack: ((String, (Boolean) -> Unit) -> Unit)? = null

    /**
     * Must run before initContent: the attention request there reads its callback once, while tap
     * handlers read the callbacks at tap time.
     */
    fun setCallbacks(
        vehicleInfoCallBack: (Vehicle, String) -> Unit,
        passengerActionCallBack: (String, String, Vehicle) -> Unit,
        requestAttentionStateCallBack: (String, (Boolean) -> Unit) -> Unit
    ) {
        this.vehicleInfoCallBack = vehicleInfoCallBack
        this.passengerActionCallBack = passengerActionCallBack
        this.requestAttentionStateCallBack = requestAttentionStateCallBack
    }

    fun updateVehicle(vehicle: Vehicle) {
        // Updates for another park are ignored, e.g. a dialog opened for park 7 drops an update
        // for park 8.
        if (this.vehicle?.parkId != vehicle.parkId) {
            return
        }
        bindVehicle(vehicle)
    }

    override fun getLayoutId(): Int {
        return R.layout.listen_dialog_bucket_motorcycle
    }

    override fun initContent(rootView: View?) {
        userService = ServiceRouter.getService(UserService::class.java)
        // The arguments must hold a Vehicle under this key; the non-null cast throws otherwise.
        vehicle = arguments?.get("vehicle_info") as Vehicle
        this.rootView = rootView

        // Runs while isInitialized is still false, so this first pass sets up the follow button.
        bindVehicle(vehicle)

        if (vehicle?.userId?.isNotEmpty() == true) {
            // The reply may come later; updateAttentionButton uses view?, so a reply after the
            // view is gone changes nothing.
            requestAttentionStateCallBack?.invoke(vehicle?.userId!!) { showUserInfo: Boolean ->
                updateAttentionButton(showUserInfo)
            }
        }

        isInitialized = true
    }

    private fun bindVehicle(vehicle: Vehicle?) {

        val rootView = this.rootView
        // Before initContent has stored the root view, nothing is bound.
        if (rootView == null || vehicle == null) {
            return
        }

        requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcycleName).text = vehicle.decName

        requireView().findViewById<ImageView>(R.id.vListenDialogBucketMotorcycleDesc).setOnClickListener(
            IntroduceClickListener
        )

        // 载具动画或图标
        ImageLoadUtils.load(
            requireView().findViewById(R.id.vListenDialogBucketMotorcyclePic),
            ImageUrlUtils.getMediumImageUrl(vehicle.decIconUrl)
        )

        // Type 1 gets the pink ring; null or any other type, e.g. 2, gets the red one.
        val bgResId =
            if (vehicle.vehicleType == null || vehicle.vehicleType != 1) {
                R.drawable.base_bg_red_circle
            } else {
                R.drawable.base_bg_pink_circle
            }

        requireView().findViewById<FrameLayout>(R.id.vListenDialogBucketMotorcycleDriverAvatarBg)
            .setBackgroundResource(bgResId)
        // 车主头像
        ImageLoadUtils.loadUserCircle(
            requireView().findViewById(R.id.vListenDialogBucketMotorcycleDriverAvatar),
            ImageUrlUtils.getSmallImageUrl(vehicle.avatar)
        )

        // 车主财富等级
        requireView().findViewById<WealthLevelFrameLayout>(R.id.vListenDialogBucketMotorcycleDriverLevel).updateIcons(
            WealthLevelUtils.getWealthLevelIcon(vehicle.wealthGrade, true),
            WealthLevelUtils.getWealthLevelSubIcon(vehicle.wealthGrade, true),
            -1,
            -1
        )

        // 车主昵称
        val selfDesc = if (TextUtils.equals(
                userService?.getUserId(rootView.context),
                vehicle.userId
            )
        ) {
            "(我)"
        } else {
            "(车主)"
        }
        // The suffix is "(我)" when the logged-in user id equals the owner id, else "(车主)";
        // Html.fromHtml turns the font tag into a coloured span after the nickname.
        val nickStrBuilder =
            "${vehicle.userName}<font color=\"#FE4278\">$selfDesc</font>"
        requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcycleDriverName).text =
            Html.fromHtml(
                nickStrBuilder
            )

        // 车主操作
        if (!isInitialized && userService?.checkSelfByUserId(vehicle.userId) == false) {
            // Only on the first bind, and only when the service reports the owner is not the
            // current user; a null userService gives null, not false, so the button stays as laid
            // out.
            requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcycleDriverBtn).run {
                text = "关注"
                tag = "attention"
                visibility = View.VISIBLE
            }
        }

        // 乘客
        ImageLoadUtils.load(
            requireView().findViewById<ImageView>(R.id.vListenDialogBucketMotorcyclePassengerAvatar),
            R.drawable.listen_bucket_motorcycle_add_passenger
        )

        // A tap on the empty passenger slot sends the passenger button's current tag; when a
        // passenger exists, this listener is replaced below.
        requireView().findViewById<ImageView>(R.id.vListenDialogBucketMotorcyclePassengerAvatar).setOnClickListener {
            vehicleInfoCallBack?.invoke(
                vehicle!!,
                requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtn).tag as String
            )
        }

        // Reset to the boarding state on each bind; updatePassengerButton may override it when a
        // passenger is present.
        requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtn).run {
            text = "上车"
            tag = "up"
        }

        vehicle.passengerList?.apply {
            if (isNotEmpty()) {
                // Only the first passenger of the list is shown and kept in the passenger field.
                passenger = this[0]
                passenger?.let { passenger ->

                    // 乘客头像
                    ImageLoadUtils.loadUserCircle(
                        requireView().findViewById(R.id.vListenDialogBucketMotorcyclePassengerAvatar),
                        ImageUrlUtils.getSmallImageUrl(passenger.avatar)
                    )

                    // 上车或者下车
                    updatePassengerButton(vehicle)

                    view?.findViewById<ImageView>(R.id.vListenDialogBucketMotorcyclePassengerAvatar)
                        ?.setOnClickListener {
                            // Other viewers open the passenger's profile; the vehicle owner
                            // instead toggles the panel holding the profile and kick-out buttons.
                            if (vehicle.userId != userService?.userInfo?.id) {
                                doPassengerAction(
                                    "user_info",
                                    passenger.userId,
                                    vehicle
                                )
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.vListenDialogBucketMotorcyclePassengerActionLayout).run {
                                    if (visibility == View.GONE) {
                                        visibility = View.VISIBLE
                                    } else {
                                        visibility = View.GONE
                                    }
                                }
                            }
                        }

                    view?.findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtnUserInfo)
                        ?.setOnClickListener {
                            // The panel is hidden before the action goes to the host, so it does
                            // not stay open behind whatever the host shows.
                            requireView().findViewById<LinearLayout>(R.id.vListenDialogBucketMotorcyclePassengerActionLayout).visibility =
                                View.GONE
                            doPassengerAction(
                                "user_info",
                                passenger.userId,
                                vehicle
                            )
                        }

                    view?.findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtnKickOut)
                        ?.setOnClickListener {
                            requireView().findViewById<LinearLayout>(R.id.vListenDialogBucketMotorcyclePassengerActionLayout).visibility =
                                View.GONE
                            doPassengerAction(
                                "kick_out",
                                passenger.userId,
                                vehicle
                            )
                        }
                }
            }
        }

        // Sends "up", "down" or "none" as set above, leaving it to the host to decide what the tap
        // means.
        requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtn).setOnClickListener {
            vehicleInfoCallBack?.invoke(
                vehicle!!,
                requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtn).tag as String
            )
        }

        // Made visible only for viewers whose userInfo id differs from the owner's id; for the
        // owner, the layout's own visibility stands.
        if (vehicle?.userId != userService?.userInfo?.id) {
            requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtn).visibility =
                View.VISIBLE
        }

        // 乘客人数
        requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerName).text =
            "当前乘客 ${vehicle.passengerNum}/ ${vehicle.maxPassengerNum}"

        // Sends the driver button's tag, "attention" or "user_info", read at tap time, so later
        // changes from updateAttentionButton take effect.
        requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcycleDriverBtn).setOnClickListener {
            vehicleInfoCallBack?.invoke(vehicle, it.tag as String)
        }

        // Tapping the owner's avatar opens the owner's profile; doPassengerAction drops the tap
        // when the owner id is null or empty.
        view?.findViewById<ImageView>(R.id.vListenDialogBucketMotorcycleDriverAvatar)?.setOnClickListener {
            val param = vehicle.userId
            doPassengerAction("user_info", param, vehicle)
        }

    }

    // 用户ID为空时不回调
    private fun doPassengerAction(action: String, userId: String?, vehicle: Vehicle) {
        if (!userId.isNullOrEmpty()) {
            passengerActionCallBack?.invoke(action, userId ?: "", vehicle)
        }
    }

    /**
     * Only called when a passenger is shown. Being aboard wins over a full vehicle: with 2 of 2
     * seats taken, a viewer aboard gets "下车" and any other viewer gets "满员" at half opacity.
     * Otherwise the "上车" state set in bindVehicle stays.
     */
    private fun updatePassengerButton(vehicle: Vehicle) {
        if (vehicle.isPassenger()) {
            requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtn).run {
                text = "下车"
                tag = "down"
            }
        } else if (vehicle.passengerNum == vehicle.maxPassengerNum) {
            requireView().findViewById<TextView>(R.id.vListenDialogBucketMotorcyclePassengerBtn).run {
                text = "满员"
                tag = "none"
                alpha = 0.5f
            }
        }
    }

    /**
     * Public so the host's reply to requestAttentionStateCallBack lands here; the driver button
     * tag it sets is what the button's tap handler later sends.
     */
    fun updateAttentionButton(showUserInfo: Boolean) {
        view?.findViewById<TextView>(R.id.vListenDialogBucketMotorcycleDriverBtn)?.let {
            if (showUserInfo) {
                it.text = "个人主页"
                it.tag = "user_info"
            } else {
                it.text = "关注"
                it.tag = "attention"
            }
        }
    }

    /**
     * A single listener shared by every dialog; it only shows the introduction text as a toast.
     */
    private object IntroduceClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ToastUtils.getInstance().show(R.string.bucket_motorcy_introduce)
        }
    }

    override fun shouldRemoveViews(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
