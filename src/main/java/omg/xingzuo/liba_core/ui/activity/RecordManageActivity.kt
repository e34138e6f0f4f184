/*
 * Lists the user's own record followed by friend records, and lets the user edit, delete, reorder
 * by dragging, add and invite. records always holds ChangeRecordActivity.createDefaultRecord() at
 * index 0. initViews builds the list that way, and refreshRecords rebuilds it that way whenever
 * FriendListManager reports a new friend list to the listener registered in initData. Index 0 is
 * protected: deleting it only shows a toast, and drag moves that involve it are ignored. The
 * listener is registered under the class name and removed in onDestroy.
 */
package omg.xingzuo.liba_core.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService

import kotlinx.android.synthetic.main.constellaction_activity_record_manage.*

import org.jetbrains.anko.find

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.MyContract
import omg.xingzuo.liba_core.mvp.presenter.RecordPresenter
import omg.xingzuo.liba_core.ui.adapter.RecordManageAdapter
import omg.xingzuo.liba_core.util.FriendListManager
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.UpdateFriendListListener
import omg.xingzuo.liba_core.util.UserInfoManager

/**
 * 档案管理
 */
class RecordManageActivity : BaseMvpActivity(), MyContract.View
 {
    // Backing list handed to the adapter; click callbacks use their position as an index into it,
    // so it has to stay in the adapter's order.
    private val records = ArrayList<RecordData>()
    private var adapter: RecordManageAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.constellaction_activity_record_manage
    }

    override fun initData() {
        StatusBarUtil.setStatusBarMode(this, true)
        StatusBarUtil.fitStatusBar(this, find<View>(R.id.vRootLayout))
        initRecyclerView()
        // Click positions index records directly: 0 is the user's own record, and later positions
        // are friends.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val recordData = records[position]
            when (view.id) {
                R.id.ll_item, R.id.iv_edit -> {
                    // Records with a friend_user_id belong to a linked friend and only produce a
                    // toast here; only records with an empty id open ChangeRecordActivity.
                    if (recordData.friend_user_id.isEmpty()) {
                        ChangeRecordActivity.start(this@RecordManageActivity, recordData)
                    } else {
                        ToastUtils.getInstance().show("不能编辑对方信息")
                    }
                }
                R.id.iv_delete -> {
                    // Position 0 holds the user's own record, so it is never passed to the
                    // presenter.
                    if(position == 0){
                        showToast(getString(R.string.constellation_canot_delete_self))
                    }else {
                        (presenter as MyContract.MyPresenter?)?.saveRecord(recordData)
                    }
                }
            }
            // Closes the row's swipe menu after every click this listener receives, so the menu
            // does not stay open.
            rv.smoothCloseMenu()
        }

        // Keyed by the class name; onDestroy passes the same key to removeListener.
        FriendListManager.addListener(RecordManageActivity::class.java.name, object : UpdateFriendListListener {
            override fun updateEasyFriendListSuccess(mFriendListDetailList: List<RecordData>, isRefresh: Boolean) {
                refreshRecords(mFriendListDetailList)
            }

            override fun updateEasyFriendListFail(errorMsg: String?) {
                showToast(errorMsg)
            }

            // startUpdateFriendList and updateEasyFriendListFinish bracket each list request with
            // the loading indicator.
            override fun startUpdateFriendList() {
                showLoading("")
            }

            override fun updateEasyFriendListFinish() {
                hideLoading()
            }
        })

        vIvClose.setOnClickListener(actionListener)
        vTvAdd.setOnClickListener(actionListener)
        vTvAboutAdd.setOnClickListener(actionListener)
        vTvAboutJoin.setOnClickListener(actionListener)
    }

    // The property initializer runs when the activity is constructed, so this listener exists
    // before initData attaches it. A single listener serves the buttons by branching on view id.
    private val actionListener = object :SingleClickListener(){
        override fun onSingleClick(v: View?) {
            when (v?.id) {
                R.id.vIvClose -> finish()
                R.id.vTvAdd -> ChangeRecordActivity.start(this@RecordManageActivity, null)
                // Opens the message-center friend picker, passing this activity and the "xz_yq"
                // argument.
                R.id.vTvAboutAdd -> ServiceRouter.getService(MsgCenterService::class.java).chooseFriend(this@RecordManageActivity, "xz_yq")
                R.id.vTvAboutJoin -> (presenter as MyContract.MyPresenter?)?.shareAddRecord()
            }
        }
    }

    private fun initRecyclerView(){
        adapter = RecordManageAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // Only up and down drags are enabled; the swipe directions are 0, so onSwiped has nothing
        // to do.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Moves that start at or land on position 0 are dropped, so the user's own record
                // stays first. For example, dragging row 3 over row 2 swaps them, while dragging
                // row 1 over row 0 does nothing.
                if (0 != viewHolder.adapterPosition && 0 != target.adapterPosition) {
                    adapter?.swapItems(viewHolder.adapterPosition, target.adapterPosition)
                }
                // Returning false tells ItemTouchHelper that this callback did not accept the
                // move; the visible reorder comes only from swapItems.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
        itemTouchHelper?.attachToRecyclerView(rv)
    }

    // Appends without clearing, so it seeds records only once; later updates go through
    // refreshRecords, which clears first.
    override fun initViews() {
        UserInfoManager.instance.userInfo
        records.add(ChangeRecordActivity.createDefaultRecord())
        records.addAll(FriendListManager.getRecords())
        adapter?.setNewData(records)
    }

    // Rebuilds the list in the same shape as initViews: the default record first, then the given
    // friends in their given order.
    private fun refreshRecords(records: List<RecordData>){
        this.records.clear()
        this.records.add(ChangeRecordActivity.createDefaultRecord())
        this.records.addAll(records)
        adapter?.setNewData(this.records)
    }

    // Unregisters before super.onDestroy, so the manager stops calling back into this screen's
    // views once it is destroyed.
    override fun onDestroy() {
        FriendListManager.removeListener(RecordManageActivity::class.java.name)
        super.onDestroy()
    }

    override fun createPresenter(): BasePresenter? {
        return newPresenter()
    }

    fun newPresenter(): MyContract.MyPresenter {
        return RecordPresenter()
    }
}
