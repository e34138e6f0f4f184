/*
 * Shows a dialog that lists live rooms fetched page by page from ListenRepository and lets the
 * user pick one to link mics with. When the start button is pressed, it passes the chosen
 * LiveModel to the callback. loadData requests the current page, and its observer appends each
 * non-empty page to both liveModels and the adapter. filterByName narrows the list locally from
 * liveModels, so a search covers only rooms already loaded. PkSelectAdapter holds the chosen row
 * index; item clicks set it and each filter change clears it.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.support.v4.app.BaseDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.PlatLoadStateView
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.R.id.dialog_pk_select_item_avatar
import com.velviria.feelsowarm.listen_component.R.id.dialog_pk_select_item_name
import com.velviria.feelsowarm.listen_component.R.id.dialog_pk_select_item_pking
import com.velviria.feelsowarm.listen_component.R.id.dialog_pk_select_item_selected
import com.velviria.feelsowarm.listen_component.R.id.dialog_pk_select_item_sign
import com.velviria.feelsowarm.listen_component.R.id.vPkSelectRcv
import com.velviria.feelsowarm.listen_component.R.id.vPkSelectSearchInput
import com.velviria.feelsowarm.listen_component.R.id.vPkSelectStart
import com.velviria.feelsowarm.listen_component.R.id.vPkSelectState
import com.velviria.feelsowarm.listen_component.bean.ListenDataModel
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.service.user.UserService

class PkSelectDialog : BaseDialogFragment() {

    private lateinit var selectAdapter: PkSelectAdapter
    /**
     * Room category passed to fetchLiveMicList. It is read from the "data" argument in initViews
     * and stays 0 when there are no arguments.
     */
    private var dataType: Int = 0
    private var callBack: BaseCallBack<LiveModel>? = null
    private var stateView: PlatLoadStateView? = null
    private lateinit var startBtn: View
    private var recyclerView: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.listen_dialog_pk_select
    }

    fun setCallBack(mCallBack: BaseCallBack<LiveModel>) {
        callBack = mCallBack
    }

    override fun initViews(view: View?) {

        var bundle = arguments
        if (bundle != null) {
            dataType = bundle.getInt("data")
        }

        view?.let {
            startBtn = it.findViewById(vPkSelectStart)
            recyclerView = it.findViewById(vPkSelectRcv)
            stateView = it.findViewById(vPkSelectState)


            selectAdapter = PkSelectAdapter()

            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = selectAdapter


            // With no row chosen, the user gets a toast and the dialog stays open. Otherwise the
            // chosen room goes to the callback, if one was set, and the dialog closes.
            startBtn.setOnClickListener {
                val selected = selectAdapter.getSelectedItem()
                if (selected == null) {
                    ToastUtils.getInstance().show(R.string.please_select_link_mic)
                } else {
                    callBack?.call(selected)
                    dismiss()
                }
            }

            // Rows whose is_pking is above 1 are ignored silently, with a null item counting as 0.
            // The user's own room, matched by wf_id, is refused with a toast. Only a room passing
            // both checks becomes the selection and enables the start button.
            selectAdapter.setOnItemClickListener { _, _, position ->

                // 判断是否连麦中
                val item: LiveModel? = selectAdapter.getItem(position) as LiveModel?
                if ((item?.is_pking ?: 0) > 1) return@setOnItemClickListener

                // 判断是否是自己直播间
                val userService = ServiceRouter.getService(UserService::class.java)
                if (userService.checkSelfByWfId(item?.wf_id ?: "")) {
                    ToastUtils.getInstance().show(R.string.no_select_self_room_link_mic)
                    return@setOnItemClickListener
                }

                selectAdapter.setSelectedPosition(position)
                startBtn.isEnabled = true
            }

            // Each load-more request fetches the page number held in page, which advances only
            // after a non-empty response.
            selectAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadData()
                }
            }, recyclerView)

            it.findViewById<EditText>(vPkSelectSearchInput).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Filters on every keystroke rather than after editing ends.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    filterByName(s?.toString())
                }
            })
        }
        loadData()
    }

    private fun filterByName(s: String?) {
        // Clears the choice first, because the same index points at a different room once the list
        // is swapped.
        selectAdapter.setSelectedPosition(-1)
        if (s == null || s.isEmpty()) {
            // An empty query restores a copy of every loaded room and turns paging back on.
            selectAdapter.setEnableLoadMore(true)
            stateView?.showContent(recyclerView)
            selectAdapter.setNewData(ArrayList(liveModels))
        } else {
            // Paging stays off while a query is active, so no unfiltered page gets appended to the
            // results.
            selectAdapter.setEnableLoadMore(false)

            // 搜索
            val result = liveModels.filter {
                // This is a case-sensitive substring match: the query "an" keeps "Hannah" but not
                // "Anna".
                return@filter if (it.userName == s) {
                    true
                } else {
                    it.userName.contains(s)
                }
            }
            // With no match, the empty state is shown and the adapter keeps its previous rows
            // behind it.
            if (result.isEmpty()) {
                stateView?.showEmpty(recyclerView)
            } else {
                stateView?.showContent(recyclerView)
                selectAdapter.setNewData(result)
            }
        }

    }

    /**
     * Next page to request, starting at 1. Page 1 uses the full-screen loading, fail and empty
     * states, and later pages use the adapter's load-more footer.
     */
    private var page = 1
    /**
     * Every room loaded so far, in load order. filterByName searches this list and restores from
     * it.
     */
    private val liveModels = ArrayList<LiveModel>()

    private fun loadData() {
        if (page == 1) {
            stateView?.showLoading(recyclerView)
        }

        ListenRepository
                .fetchLiveMicList(page, dataType)
                .subscribe(object : ResultObserver<Any>() {

                    // A failed first page shows a fail view whose retry calls loadData again. A
                    // failed later page marks load-more as failed. In both cases page is
                    // unchanged, so the same page is requested next time.
                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        if (page == 1) {
                            stateView?.showFail(recyclerView) { loadData() }
                        } else {
                            selectAdapter.loadMoreFail()
                        }
                    }
                    override fun onNext(obj: Any) {
                        // Expects the payload to be a ListenDataModel.
                        handleResult(obj as ListenDataModel)
                    }

                    private fun handleResult(result: ListenDataModel) {
                        // Content is shown first so the empty state below can replace it when the
                        // page has no rooms.
                        stateView?.showContent(recyclerView)
                        if (result.liveModel == null || result.liveModel!!.isEmpty()) {
                            if (page == 1) {
                                stateView?.showEmpty(recyclerView)
                            } else {
                                // An empty later page ends paging, and page stays where it is.
                                selectAdapter.loadMoreEnd()
                            }
                        } else {
                            // Page 1 replaces the adapter data, and later pages close the
                            // load-more footer and append. Both paths add the same rooms to
                            // liveModels, so it matches the adapter's order until a filter swaps
                            // the list.
                            if (page == 1) {
                                liveModels.addAll(result.liveModel ?: emptyList())
                                selectAdapter.setNewData(result.liveModel)
                                // Moving from 1 to 2 here means page 1's states are never used
                                // again once any rooms arrive.
                                page++
                            } else {
                                selectAdapter.loadMoreComplete()
                                liveModels.addAll(result.liveModel ?: emptyList())
                                selectAdapter.addData(result.liveModel ?: emptyList())
                                page++
                            }
                        }
                    }

                })
    }

    /**
     * Row adapter that draws each room and marks at most one row as chosen.
     */
    class PkSelectAdapter : BaseQuickAdapter<LiveModel, BaseViewHolder>(R.layout.dialog_pk_select_item) {

        /**
         * Index of the chosen row in the adapter's current data; -1 means none is chosen.
         */
        private var selectedPosition = -1

        fun getSelectedItem(): LiveModel? {
            return getItem(selectedPosition) as LiveModel?
        }

        override fun convert(helper: BaseViewHolder, item: LiveModel) {
            val position = helper.layoutPosition
            // Both branches set alpha, the indicator and the label, because recycled rows keep the
            // values from the room they last showed. A room with is_pking above 1 is dimmed to 0.3
            // and shows the in-PK label in place of the selection indicator.
            if (item.is_pking > 1) {
                helper.itemView.alpha = 0.3f
                val selectedView = helper.getView<ImageView>(dialog_pk_select_item_selected)
                selectedView.visibility = View.GONE
                val pkingView = helper.getView<TextView>(dialog_pk_select_item_pking)
                pkingView.visibility = View.VISIBLE
            } else {
                helper.itemView.alpha = 1.0f
                val selectedView = helper.getView<ImageView>(dialog_pk_select_item_selected)
                // The indicator is selected only on the row whose layout position equals
                // selectedPosition.
                selectedView.isSelected = position == selectedPosition
                selectedView.visibility = View.VISIBLE
                val pkingView = helper.getView<TextView>(dialog_pk_select_item_pking)
                pkingView.visibility = View.GONE
            }
            val avatarIv = helper.getView<ImageView>(dialog_pk_select_item_avatar)
            // A missing avatar is passed as an empty string.
            ImageLoadUtils.loadUserCircle(avatarIv, item.avatar ?: "")
            helper.setText(dialog_pk_select_item_name, item.userName)
            helper.setText(dialog_pk_select_item_sign, item.signature)
        }

        fun setSelectedPosition(position: Int) {
            // Repeating the current index does nothing. Otherwise every row is rebound, so both
            // the old and the new row update their indicator.
            if (position == selectedPosition) return
            selectedPosition = position
            notifyDataSetChanged()
        }
    }
}
