/*
 * Connects a right-edge drawer that holds a scrolling ParkingLot list of vehicles to a
 * LiveRoomParkProtocol presenter, plus an entrance image that opens the drawer. bind must run
 * first: it stores the presenter, drawer and image, then widens the drag edge, builds the list,
 * and installs the click and drawer listeners. Item clicks and dialog callbacks are forwarded to
 * presenter methods. Data flows back in through setParkingLotData, appendParkingLotData and
 * handleAction, which update the list and any BucketMotorcycleDialog that is currently showing.
 */
package com.velviria.feelsowarm.listen_component.view.parkinglot

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.ViewDragHelper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.alert.BaseCodeGestureFragmentDialog
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.MapUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.view.parkinglot.DrawerLayout
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.ParkingLotModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.dialog.BucketMotorcycleDialog
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkProtocol
import com.velviria.feelsowarm.service.mine.MineService
import java.lang.reflect.Field

/**
 * 停车坪控制器
 */
class ParkingLotDrawerController {

    /**
     * These stay null until bind runs, and most methods silently do nothing while they are null.
     */
    private var drawerLayout: DrawerLayout? = null
    private var entranceImage: ImageView? = null
    private var parkingLot: ParkingLot? = null
    private var drawerListener: DrawerLayout.SimpleDrawerListener? = null
    private var motorcycleDialog: BucketMotorcycleDialog? = null
    private var presenter: LiveRoomParkProtocol.Presenter? = null

    /**
     * Only setParkingLotData sets this, so every drawer open requests the full list again until a
     * first full data set has arrived.
     */
    private var dataLoaded = false
    private var drawerLocked = false

    /**
     * Fields are assigned before the helpers run because raiseDrawerEdgeSize and
     * setupDrawerListener read drawerLayout and entranceImage and throw if either is null.
     */
    fun bind(
            context: FragmentActivity,
            presenter: LiveRoomParkProtocol.Presenter,
            drawerLayout: DrawerLayout,
            parkingLotNode: LinearLayout?,
            imageView: ImageView,
            vehicleInfoCallBack: (Vehicle) -> Unit
    ) {
        this.presenter = presenter
        this.drawerLayout = drawerLayout
        this.entranceImage = imageView
        // Colour 0 is fully transparent ARGB, so the area beside the open drawer is not dimmed.
        setDrawerScrimColor(0)
        raiseDrawerEdgeSize(context, 40F)
        setupParkingLot(
                context,
                parkingLotNode,
                vehicleInfoCallBack,
                presenter::passengerExitVehicle,
                presenter::passengerJoinVehicle,
                presenter::nextParkingLotData
        )
        setupEntrance()
        setupDrawerListener(presenter::requestParkingLotData)
    }

    /**
     * 设置外侧阴影颜色
     */
    private fun setDrawerScrimColor(color: Int) {
        drawerLayout?.setScrimColor(color)
    }

    /**
     * 设置右侧响应范围
     */
    private fun raiseDrawerEdgeSize(context: Context, size: Float) {
        if (drawerLayout == null) {
            throw NullPointerException("mDrawerLayout is nonnull")
        }

        // Reflection reads DrawerLayout's private mRightDragger helper and raises its mEdgeSize,
        // so a right-edge swipe can start from a wider strip. getDeclaredField looks only at the
        // runtime class itself, and any exception (missing field, failed cast) is swallowed,
        // leaving the default edge size.
        try {
            val drawerClass = drawerLayout?.javaClass
            val rightDraggerField = if (drawerLayout != null && drawerClass != null) drawerClass.getDeclaredField("mRightDragger") else null
            rightDraggerField?.setAccessible(true)

            val rightRightDragger = rightDraggerField?.get(drawerLayout) as ViewDragHelper

            val edgeSizeField: Field = rightRightDragger.javaClass.getDeclaredField("mEdgeSize")
            edgeSizeField.isAccessible = true
            // The edge only grows, never shrinks: with a current edge of 60 px and density 3.0,
            // 40dp becomes 120 px and 120 is stored.
            edgeSizeField.setInt(rightRightDragger,
                    Math.max(edgeSizeField.getInt(rightRightDragger), dpToPx(context, size)))
        } catch (ignore: Exception) {
        }
    }

    /**
     * applyDimension multiplies by display density and toInt truncates, so 40dp at density 2.75
     * gives 110.
     */
    private fun dpToPx(context: Context, dpValue: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.resources.displayMetrics).toInt()
    }

    /**
     * 添加停车坪
     */
    private fun setupParkingLot(
            activity: FragmentActivity,
            parkingLotNode: LinearLayout?,
            vehicleInfoCallBack: (Vehicle) -> Unit,
            passengerExitVehicle: (String?, String?, String?) -> Unit,
            passengerJoinVehicle: (Vehicle) -> Unit,
            loadMoreVehicle: () -> Unit
    ) {
        val parkingLot = ParkingLot(activity)
        // Clicks are routed by child view id: avatar opens the user page, vehicle picture shows
        // info, the button joins or leaves.
        parkingLot.setParkingLotListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as Vehicle
            when (view.id) {
                R.id.vParkingLotItemDriverAvatar -> {
                    ServiceRouter.getService<MineService>(MineService::class.java).openUserInfoActivity(activity, item.userId)
                }
                R.id.vParkingLotItemVehiclePic -> {
                    closeDrawer()
                    // The info callback runs 200 ms after the close begins rather than at the same
                    // moment.
                    view.postDelayed({ vehicleInfoCallBack(item) }, 200)
                }
                R.id.vParkingLotItemBtn -> {
                    // The button's tag picks the action, and any tag other than "up" or "down"
                    // does nothing. "down_user" here differs from the "down_own" used when kicking
                    // out a passenger.
                    when (view.tag) {
                        "up" -> {
                            passengerJoinVehicle(item)
                        }
                        "down" -> {
                            passengerExitVehicle("down_user", item.userId, item.parkId)
                        }
                    }
                }
            }
        })
        parkingLot.setLoadMoreVehicleListener(loadMoreVehicle)
        parkingLot.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        // The reference is kept even when parkingLotNode is null, so later updates still reach a
        // list that is not on screen.
        this.parkingLot = parkingLot
        parkingLotNode?.addView(parkingLot)
    }

    fun showVehicleInfo(context: FragmentActivity, vehicle: Vehicle) {
        // Each call makes a new dialog and replaces the stored one, so later updates target only
        // the latest dialog. Callbacks are attached only when a presenter is bound.
        motorcycleDialog = BucketMotorcycleDialog()
        presenter?.let { currentPresenter ->
            motorcycleDialog?.setCallbacks(this::vehicleInfoAction, this::actionPassenger, currentPresenter::getAttentionStatusCallBack)
        }
        val bundle = Bundle()
        bundle.putSerializable("vehicle_info", vehicle)
        BaseCodeGestureFragmentDialog.showWithArguments(context, motorcycleDialog, bundle)
    }

    /**
     * Handles the dialog's owner-level actions by type string, and unknown types are ignored.
     */
    private fun vehicleInfoAction(vehicle: Vehicle, type: String) {
        when (type) {
            "user_info" -> {
                val currentActivity = BaseApplication.getApplication().currentActivity
                ServiceRouter.getService<MineService>(MineService::class.java).openUserInfoActivity(currentActivity, vehicle.userId)
            }
            "up" -> {
                presenter?.passengerJoinVehicle(vehicle)
            }
            "down" -> {
                presenter?.passengerExitVehicle("down_user", vehicle.userId, vehicle.parkId)
            }
            "attention" -> {
                // Follow requests are sent only for a non-empty user id, and the result arrives in
                // refreshAttentionStatus.
                vehicle.userId.takeUnless(String?::isNullOrEmpty)?.let { id ->
                    presenter?.attentionHostCallBack(id, this::refreshAttentionStatus)
                }
            }
        }
    }

    private fun actionPassenger(type: String, userId: String, vehicle: Vehicle) {
        // An empty userId skips every action.
        if (userId.isNotEmpty()) {
            when (type) {
                "user_info" -> {
                    val currentActivity = BaseApplication.getApplication().currentActivity
                    ServiceRouter.getService<MineService>(MineService::class.java).openUserInfoActivity(currentActivity, userId)
                }
                "kick_out" -> {
                    presenter?.passengerExitVehicle("down_own", userId, vehicle.parkId)
                }
            }
        }
    }

    private fun refreshAttentionStatus(attentionEnabled: Boolean) {
        if (attentionEnabled) {
            motorcycleDialog?.updateAttentionButton(true)
        } else {
            motorcycleDialog?.updateAttentionButton(false)
        }
    }

    /**
     * Receives vehicle status maps: "good_vehicle_own" for the driver's own vehicle and
     * "good_vehicle_passenger" for passenger changes. Other action types are ignored.
     */
    fun handleAction(actionType: String, map: Map<String, Any>) {
        when (actionType) {
            "good_vehicle_own" -> { //自驾车状态
                // as? String makes a missing or non-string status match no branch.
                when (map["status"] as? String) {
                    "in" -> {
                        // A missing pre_park_id becomes "", and the parsed vehicle replaces the
                        // entry stored under the previous park id.
                        val parkId = MapUtils.getMapValue("pre_park_id", map).orEmpty()
                        // The nested map is converted to JSON and back with Gson to build a
                        // Vehicle.
                        val json = GsonHolder.toJson(map["vehicle_info"] as? Map<*, *>)
                        val vehicle = GsonHolder.fromJson(json, Vehicle::class.java)
                        replaceVehicle(parkId, vehicle)
                    }
                    "off", "offline" -> {
                        val parkId = MapUtils.getMapValue("park_id", map).orEmpty()
                        onVehicleLeft(parkId)
                    }
                }
            }
            "good_vehicle_passenger" -> { //乘客状态
                val status = MapUtils.getMapValue("status", map)
                val userId = MapUtils.getMapValue("obj_user_id", map)
                val json = GsonHolder.toJson(map["vehicle_info"] as? Map<*, *>)
                // If parsing yields null, the method returns before the presenter or the list is
                // touched.
                val vehicle = GsonHolder.fromJson(json, Vehicle::class.java) ?: return
                // The presenter is told about the passenger change first, then the list and the
                // open dialog are refreshed.
                presenter?.isActionPassenger(status, userId, vehicle)
                updateVehicle(vehicle)
            }
        }
    }

    private fun updateVehicle(vehicle: Vehicle) {
        parkingLot?.addVehicle(vehicle)
        // The dialog is updated only while its Dialog exists and is showing. A dismissed dialog is
        // left alone.
        motorcycleDialog?.let {
            val dialog = it.dialog
            if (dialog?.isShowing == true) {
                motorcycleDialog?.updateVehicle(vehicle)
            }
        }
    }

    private fun onVehicleLeft(parkId: String) {
        parkingLot?.removeVehicle(parkId)
        motorcycleDialog?.let {
            val dialog = it.dialog
            if (dialog?.isShowing == true) {
                motorcycleDialog?.dismiss()
            }
        }
    }

    private fun replaceVehicle(preParkId: String, vehicle: Vehicle) {
        // The vehicle is located by its previous park id, because "in" messages carry the old id.
        parkingLot?.updateVehicle(preParkId, vehicle)
    }

    /**
     * 设置停车场列表数据
     */
    fun setParkingLotData(parkingLotModel: ParkingLotModel) {
        // Marks data as loaded, so opening the drawer no longer triggers requestData.
        parkingLot?.setData(parkingLotModel)
        dataLoaded = true
    }

    /**
     * 追加停车场列表数据
     */
    fun appendParkingLotData(parkingLotModel: ParkingLotModel) {
        // Appends a page without touching dataLoaded. Paging is driven by the list's load-more
        // listener.
        parkingLot?.addData(parkingLotModel)
    }

    private fun setupEntrance() {
        entranceImage?.alpha = 0.9F
        ImageLoadUtils.load(entranceImage, R.drawable.base_park_entrance)
        entranceImage?.setOnClickListener {
            openDrawer()
        }
    }

    private fun setupDrawerListener(requestData: () -> Unit) {
        // The exception message names a different field than the one checked.
        if (entranceImage == null) {
            throw NullPointerException("mParkingLotNode is nonnull")
        }
        if (drawerLayout == null) {
            throw NullPointerException("mDrawerLayout is nonnull")
        }
        drawerListener = object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // slideOffset runs from 0 to 1, so a 300 px drawer at offset 0.5 shifts the
                // entrance 150 px left, keeping it beside the drawer's edge.
                entranceImage?.translationX = -(drawerView.measuredWidth * slideOffset)
            }

            override fun onDrawerOpened(drawerView: View) {
                if (!dataLoaded) {
                    requestData()
                }
            }
        }
        // drawerListener was assigned just above, which is why the non-null assertion holds here.
        drawerLayout?.addDrawerListener(drawerListener!!)
    }


    fun openDrawer() {
        // While drawerLocked is true, open requests are ignored, but closeDrawer still works.
        if (drawerLocked) {
            return
        }

        drawerLayout?.openDrawer(Gravity.RIGHT)
    }

    fun closeDrawer() {
        drawerLayout?.closeDrawer(Gravity.RIGHT)
    }
}
