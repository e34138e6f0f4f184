/*
 * Binds Vehicle rows in a list with several view types. Types 0 and 2 share the normal layout with
 * driver details. Type 1 adds a passenger avatar and a boarding button whose text, tag and alpha
 * reflect the row's state. The public mutators find rows by parkId through linear scans, change
 * data in place and notify only the affected position. Their return value is the new item count.
 */
package com.velviria.feelsowarm.listen_component.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.ui.WealthLevelFrameLayout
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ImageUrlUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.WealthLevelUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.service.user.UserService

class ParkingLotAdapter : BaseMultiItemQuickAdapter<Vehicle, BaseViewHolder>(null) {

    companion object {}

    init {
        initItemLayouts()
    }

    private fun initItemLayouts() {
        addItemType(0, R.layout.listen_parking_lot_item_normal)
        addItemType(1, R.layout.listen_parking_lot_item_bucket)
        addItemType(2, R.layout.listen_parking_lot_item_normal)
    }

    override fun convert(helper: BaseViewHolder?, item: Vehicle?) {
        // A null item falls to the empty else branch and binds nothing.
        when (item?.itemType) {
            0, 2 -> bindNormalItem(helper, item)
            1 -> bindBucketItem(helper, item)
            else -> {
            }
        }
    }

    private fun bindNormalItem(helper: BaseViewHolder?, item: Vehicle?) {
        if (helper == null || item == null) {
            return
        }
        //加载司机信息
        bindDriverInfo(helper, item)
    }

    private fun bindBucketItem(helper: BaseViewHolder?, item: Vehicle?) {
        if (helper == null || item == null) {
            return
        }
        //加载司机信息
        bindDriverInfo(helper, item)
        //组装乘客信息
        val vParkingLotItemDriverAvatarBg = helper.getView<View>(R.id.vParkingLotItemDriverAvatarBg) as FrameLayout
        vParkingLotItemDriverAvatarBg.setBackgroundResource(R.drawable.base_bg_pink_circle)
        helper.setTextColor(R.id.vParkingLotItemVehicleName, mContext.resources.getColor(R.color.color_FFA285))
        val passengerAvatar = helper.getView<View>(R.id.vParkingLotItemPassengerAvatar) as ImageView
        val passengerAvatarBg = helper.getView<View>(R.id.vParkingLotItemPassengerAvatarBg) as FrameLayout
        // The view starts hidden on every bind, because recycled rows may still show an earlier
        // passenger. Only a non-null first passenger shows it.
        passengerAvatarBg.visibility = View.GONE
        if(item.passengerList?.isNotEmpty() == true){
            val passenger = item.passengerList?.get(0)
            if(passenger != null){
                passengerAvatarBg.visibility = View.VISIBLE
                ImageLoadUtils.loadUserCircle(passengerAvatar, ImageUrlUtils.getSmallImageUrl(passenger.avatar))
            }
        }
        //按钮
        var btnText = "上车"
        var btnStatus = "up"
        var btnAlpha = 1f
        // "down" takes priority over "none": a full vehicle still shows 下车 when this branch
        // matches.
        if (item.isPassenger() && !ServiceRouter.getService(UserService::class.java).checkSelfByUserId(item.userId)) {
            btnText = "下车"
            btnStatus = "down"
        }else if(item.passengerNum == item.maxPassengerNum){
            btnText = "满员"
            btnStatus = "none"
            btnAlpha = 0.5f
        }
        // For example, 3 of 4 seats taken and neither branch matching gives "上车3/4".
        val normalBtnText = "${btnText}${item.passengerNum}/${item.maxPassengerNum}"
        helper.setText(R.id.vParkingLotItemBtn, normalBtnText)
        // The tag carries the status string ("up", "down" or "none") for the button's click
        // handler.
        helper.setTag(R.id.vParkingLotItemBtn, btnStatus)
        helper.setAlpha(R.id.vParkingLotItemBtn, btnAlpha)
        //点击事件
        helper.addOnClickListener(R.id.vParkingLotItemVehiclePic)
        helper.addOnClickListener(R.id.vParkingLotItemBtn)
    }

    private fun bindDriverInfo(helper: BaseViewHolder, item: Vehicle) {
        val vParkingLotItemDriverAvatarBg = helper.getView<View>(R.id.vParkingLotItemDriverAvatarBg) as FrameLayout
        vParkingLotItemDriverAvatarBg.setBackgroundResource(R.drawable.base_bg_red_circle)
        val avatar = helper.getView<View>(R.id.vParkingLotItemDriverAvatar) as ImageView
        ImageLoadUtils.loadUserCircle(avatar, ImageUrlUtils.getSmallImageUrl(item.avatar))
        helper.setText(R.id.vParkingLotItemDriverName, item.userName)
        helper.setTextColor(R.id.vParkingLotItemVehicleName, mContext.resources.getColor(R.color.base_common_color5))
        helper.setText(R.id.vParkingLotItemVehicleName, item.decName)
        val vParkingLotItemDriverLevel = helper.getView<View>(R.id.vParkingLotItemDriverLevel) as WealthLevelFrameLayout
        vParkingLotItemDriverLevel.updateIcons(
            WealthLevelUtils.getWealthLevelIcon(item.wealthGrade, true),
            WealthLevelUtils.getWealthLevelSubIcon(item.wealthGrade, true), -1, -1
        )
        val vehicle = helper.getView<View>(R.id.vParkingLotItemVehiclePic) as ImageView
        ImageLoadUtils.load(vehicle, ImageUrlUtils.getMediumImageUrl(item.decIconUrl) as Any?)
        helper.addOnClickListener(R.id.vParkingLotItemDriverAvatar)
    }

    /**
     * 更新车辆信息接口
     * @param vehicle Vehicle
     */
    fun updateVehicle(vehicle: Vehicle) {
        // index is reassigned on every pass, so after the break it holds the first matching
        // position.
        var find = false
        var index: Int? = null
        for ((i, item) in data.withIndex()) {
            index = i
            if (item.parkId == vehicle.parkId) {
                find = true
                break
            }
        }
        if (!find) {
            return
        }
        if (index != null) {
            data[index] = vehicle
            notifyItemRangeChanged(index, 1, "")
        }
    }

    /**
     * 移除车辆接口
     * @param parkId String?
     */
    fun removeVehicle(parkId: String?): Int {
        // The return value is the item count whether or not a match was found.
        var find = false
        var index: Int? = null
        var target: Vehicle? = null
        for ((i, item) in data.withIndex()) {
            target = item
            index = i
            if (item.parkId == parkId) {
                find = true
                break
            }
        }
        if (!find) {
            return data.size
        }
        if (index != null) {
            // remove matches by equality with the found item, and the removal is announced only if
            // it succeeded.
            if (data.remove(target)) {
                notifyItemRangeRemoved(index, 1)
            }
        }
        return data.size
    }

    /**
     * 插入或更新接口
     * @param preParkId String？
     * @param vehicle Vehicle
     * @return Int
     */
    fun upsertVehicle(preParkId: String?, vehicle: Vehicle?): Int {
        // For example, with data [A, B, C], preParkId B and a new D, the result is [A, B, D, C]
        // and the method returns 4. If D's parkId is already present, that row is replaced in
        // place.
        var find = false
        var index: Int? = null
        for ((i, item) in data.withIndex()) {
            index = i
            if (item.parkId == vehicle?.parkId) {
                find = true
                break
            }
        }
        //包含item则替换
        if (find) {
            if (index != null) {
                // Removing and then re-adding at the same index keeps the row's position.
                data.removeAt(index)
                data.add(index, vehicle)
                notifyItemRangeChanged(index, 1, "")
            }
            return data.size
        }
        //如果前一项是空的那就成为头一项
        if ((TextUtils.isEmpty(preParkId))) {
            insertVehicle(0, vehicle)
            return data.size
        }
        //把新加上的item加在指定item的下一项
        find = false
        // This second scan reuses index, which after the break points at the predecessor.
        for ((i, item) in data.withIndex()) {
            index = i
            if (item.parkId == preParkId) {
                find = true
                break
            }
        }
        //找不到前一个的仍然视为头一项
        if (!find){
            insertVehicle(0, vehicle)
            return data.size
        }
        // find is true here, so index is set, and the fallback 0 is never reached.
        insertVehicle((index ?: 0) + 1, vehicle)
        return data.size
    }

    private fun insertVehicle(index: Int, vehicle: Vehicle?) {
        // index equal to size appends. Only an index past the end is refused.
        if (index > data.size) {
            return
        }
        data.add(index, vehicle)
        notifyItemRangeInserted(index, 1)
    }
}
