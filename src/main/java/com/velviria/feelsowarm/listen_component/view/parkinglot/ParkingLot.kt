/*
 * Shows parked vehicles in a RecyclerView behind a load-state view that switches between loading,
 * empty and content. setData replaces the list and addData appends a page. Both finish the
 * adapter's load-more cycle, and both end paging when the model reports no more data. Single
 * vehicles are then changed in place through the adapter, and the count it returns decides between
 * the empty and content states.
 */
package com.velviria.feelsowarm.listen_component.view.parkinglot

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.view.LoadingHeader
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.adapter.ParkingLotAdapter
import com.velviria.feelsowarm.listen_component.bean.ParkingLotModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import kotlinx.android.synthetic.main.listen_parking_lot.view.*

/**
 * @property adapter 车位信息adapter
 */
class ParkingLot : FrameLayout {

    // Assigned in setupViews, which the constructor calls, so it is set before any public method
    // runs.
    private var adapter: ParkingLotAdapter? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupViews()
    }

    private fun setupViews() {
        LayoutInflater.from(context).inflate(R.layout.listen_parking_lot, this)

        vLiveRoomParkingLoadStateView.setEmptyImage(R.drawable.listen_parking_lot_emptystate)
        vLiveRoomParkingLoadStateView.setEmptyText("还没有座驾停靠哦~")
        vLiveRoomParkingLoadStateView.showLoading(vLiveRoomParkingLotRv)

        vLiveRoomParkingLotSmartRefresh.run {
            setRefreshHeader(LoadingHeader(context))
            // Pull-to-refresh and the refresh layout's own load-more stay off, so paging goes
            // through the adapter's load-more listener instead.
            setEnableLoadMore(false)
            setEnableRefresh(false)
        }

        adapter = ParkingLotAdapter()
        vLiveRoomParkingLotRv.layoutManager = LinearLayoutManager(vLiveRoomParkingLotRv.context)
        vLiveRoomParkingLotRv.adapter = adapter
    }

    fun setParkingLotListener(listener: BaseQuickAdapter.OnItemChildClickListener) {
        adapter?.onItemChildClickListener = listener
    }

    fun setLoadMoreVehicleListener(requestLoadMoreCallBack: () -> Unit) {
        // Passing the RecyclerView lets the adapter watch for scrolling to the end and then call
        // the callback through LoadMoreRequester.
        adapter?.setOnLoadMoreListener(LoadMoreRequester(requestLoadMoreCallBack), vLiveRoomParkingLotRv)
    }

    // Replaces the whole list. A null or empty list empties the adapter and shows the empty state.
    fun setData(parkingLotModel: ParkingLotModel) {
        val list = parkingLotModel.list
        if (list != null && list.isNotEmpty()) {
            adapter?.replaceData(list)
            vLiveRoomParkingLoadStateView.showContent(vLiveRoomParkingLotRv)
        } else {
            adapter?.replaceData(emptyList())
            vLiveRoomParkingLoadStateView.showEmpty(vLiveRoomParkingLotRv)
        }
        vLiveRoomParkingLotSmartRefresh.finishRefresh()
        updateLoadMoreState(parkingLotModel)
    }

    // A null or empty page adds nothing and leaves the load-state view as it was, but the
    // load-more state is still updated.
    fun addData(parkingLotModel: ParkingLotModel) {
        val list = parkingLotModel.list
        if (list != null && list.isNotEmpty()) {
            adapter?.addData(list)
            vLiveRoomParkingLoadStateView.showContent(vLiveRoomParkingLotRv)
        }
        updateLoadMoreState(parkingLotModel)
    }

    private fun updateLoadMoreState(model: ParkingLotModel) {
        // loadMoreComplete closes the current request so another one can fire. loadMoreEnd(false)
        // then keeps the footer visible in its end state.
        adapter?.let { adapter ->
            adapter.loadMoreComplete()
            // Only the model's noMoreData flag ends paging; the page size plays no part.
            if (model.noMoreData) {
                adapter.loadMoreEnd(false)
            }
        }
    }

    fun addVehicle(vehicle: Vehicle) {
        adapter?.updateVehicle(vehicle)
    }

    fun removeVehicle(uid: String?) {
        // A zero result from removeVehicle, or a missing adapter, shows the empty state unless
        // getCurrentState already returns 3.
        if ((adapter?.removeVehicle(uid) ?: 0) == 0 && vLiveRoomParkingLoadStateView.getCurrentState() != 3) {
            vLiveRoomParkingLoadStateView.showEmpty(vLiveRoomParkingLotRv)
        }
    }

    fun updateVehicle(uid: String?, vehicle: Vehicle?) {
        // A non-zero result from upsertVehicle shows the content unless getCurrentState already
        // returns 4. A missing adapter counts as 0.
        if ((adapter?.upsertVehicle(uid, vehicle) ?: 0) != 0 && vLiveRoomParkingLoadStateView.getCurrentState() != 4) {
            vLiveRoomParkingLoadStateView.showContent(vLiveRoomParkingLotRv)
        }
    }
}
