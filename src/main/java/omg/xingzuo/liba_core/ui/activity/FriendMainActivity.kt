/*
 * Shows a list of RecordData rows with pull-to-refresh and load-more, headed by a record that
 * carries the user's own FortuneBean. Loading starts in initViews through the presenter. When the
 * fortune arrives, the header record is built and FriendListManager.reset() is called. List pages
 * come back through the UpdateFriendListListener registered in initData, which hands them to
 * showRecords. Refresh, load-more and retry go through the shared RefreshListener,
 * LoadMoreListener and RetryClickListener objects. The listener is added under the class's simple
 * name and removed under the same key in onDestroy.
 */
package omg.xingzuo.liba_core.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import kotlinx.android.synthetic.main.constellaction_activity_friend_main.*
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.NiceFriendWeatherContract
import omg.xingzuo.liba_core.mvp.presenter.FriendWeatherPresenter
import omg.xingzuo.liba_core.ui.adapter.NiceFriendWeatherAdapter
import omg.xingzuo.liba_core.util.FriendListManager
import omg.xingzuo.liba_core.util.UpdateFriendListListener
import org.jetbrains.anko.startActivity

class FriendMainActivity : BaseMvpActivity(), NiceFriendWeatherContract.View {
    private lateinit var mAdapter: NiceFriendWeatherAdapter
    /**
     * Built in requestFortuneDataSuccess. Because showRecords prepends it on every list delivery,
     * once it is set it always sits at position 0.
     */
    private var headerRecord: RecordData? = null
    override fun createPresenter(): NiceFriendWeatherContract.NiceFriendWeatherPresenter = FriendWeatherPresenter()
    override val presenter get() = super.presenter as NiceFriendWeatherContract.NiceFriendWeatherPresenter

    override fun getLayoutId(): Int = R.layout.constellaction_activity_friend_main

    override fun initData() {
        titleBar.setOnTitleClickListener { _, position, typeEnum ->
            when (position) {
                3 ->
                    //管理
                    startActivity<RecordManageActivity>()
                2 ->
                    //返回
                    finish()
            }
        }
        vIvRuKou.setOnClickListener {
            presenter.handleViewClick(it)
        }

        vRcvLayout.layoutManager = LinearLayoutManager(this)
        mAdapter = NiceFriendWeatherAdapter()
        vRcvLayout.adapter=mAdapter
        FriendListManager.addListener(this.javaClass.simpleName, object : UpdateFriendListListener {
            override fun startUpdateFriendList() {
            }

            // A refresh result ends the pull-to-refresh and swaps the loading or fail view for
            // content. A load-more result only closes the adapter's load-more footer.
            override fun updateEasyFriendListSuccess(mFriendListDetailList: List<RecordData>, isRefresh: Boolean) {
                showRecords(mFriendListDetailList)
                if (isRefresh) {
                    vPlsView.showContent(vSrfLayout)
                    vSrfLayout.finishRefresh()
                } else {
                    mAdapter.loadMoreComplete()
                }
            }

            override fun updateEasyFriendListFail(errorMsg: String?) {
                // The fail view's retry calls FriendListManager.refresh() through
                // RetryClickListener.
                vPlsView.showFail(vSrfLayout, RetryClickListener)
            }

            override fun updateEasyFriendListFinish() {
                vSrfLayout.finishRefresh()
            }

            override fun loadEnd() {
                super.loadEnd()
                // Tells the adapter there are no more pages, so its load-more footer stops
                // requesting.
                mAdapter.loadMoreEnd()
            }

        })
        mAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    val mRecordData = mAdapter.getItem(position)
                    if (mRecordData != null) {
                       // Row 0 is the header record, and it opens the detail screen only when a
                       // fortune is attached. Any other row always opens it.
                       if(position==0){
                           if(mRecordData.fortuneBean != null){
                               FriendWeatherDetailActivity.start(activity, mRecordData)
                           }
                       }else {
                           FriendWeatherDetailActivity.start(activity, mRecordData)
                       }
                    }
                }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val mRecordData = mAdapter.getItem(position)
            if (mRecordData != null) {
                // The header row passes true as the second argument and every other row passes
                // false.
                if (position == 0) {
                    presenter?.updateRecordVisibility(mRecordData,true)

                }else{
                    //保密，修改记录是否可见
                    presenter?.updateRecordVisibility(mRecordData,false)
                }

            }

        }
        vSrfLayout.setOnRefreshListener(RefreshListener)
        mAdapter.setOnLoadMoreListener(LoadMoreListener,vRcvLayout)
    }

    override fun initViews() {
        vPlsView.showLoading(vSrfLayout)
        presenter.loadFriendWeather()
    }

    override fun requestFortuneDataSuccess(fortuneBean: FortuneBean?) {
        // Example: with ten friend rows already shown, the header is inserted at index 0, giving
        // eleven rows. With no rows shown it is not inserted here and is left for showRecords to
        // prepend.
        headerRecord = ChangeRecordActivity.createDefaultRecord()
        headerRecord?.fortuneBean = fortuneBean
        headerRecord?.let {
            if (mAdapter.data != null && mAdapter.data.isNotEmpty()) {
                mAdapter.addData(0, it)//加一个首页记录
            }
        }
        vPlsView.showContent(vSrfLayout)
        // Called only after headerRecord is set, so any list shown from here on gets the header
        // row.
        FriendListManager.reset()

    }

    private fun showRecords(mData: List<RecordData>) {

        // Copies the list so that prepending the header leaves the caller's list unchanged.
        val data = ArrayList(mData)

        headerRecord?.run { data.add(0, this) }
        mAdapter.setNewData(data)
        // The entry button becomes visible once any list has been shown.
        vIvRuKou.visibility = View.VISIBLE

    }

    override fun onDestroy() {
        super.onDestroy()
        FriendListManager.removeListener(this.javaClass.simpleName)
    }
}
