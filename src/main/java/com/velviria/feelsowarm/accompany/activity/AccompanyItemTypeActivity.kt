/*
 * Shows a pull-to-refresh list of accompany entries for one type, chosen by the "data" intent
 * extra. The list is titled by the "data1" extra. Every fetch goes through the presenter's
 * requestAccompanyType with the current typeId, 0 and -1. Initial loads and pull-to-refresh pass
 * false as the last argument, while the adapter's load-more passes true. The presenter answers
 * through the View callbacks, and onLoadingDataSuccess puts the presenter's list into the adapter.
 * Tapping an item needs a logged-in user.
 */
package com.velviria.feelsowarm.accompany.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bilibili.boxing_impl.view.SpacesItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.adapter.AccompanyItemListAdapter
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model
import com.velviria.feelsowarm.accompany.presenter.AccompanyTypeIProtocol
import com.velviria.feelsowarm.accompany.presenter.AccompanyTypePresenter
import com.velviria.feelsowarm.base.bean.AdvertisementModel
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.main.MainService
import com.velviria.feelsowarm.service.user.UserService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

class AccompanyItemTypeActivity : BaseWarmFeelingMvpActivity<AccompanyTypeIProtocol.Presenter>(), AccompanyTypeIProtocol.View, OnRefreshListener {

    override fun createPresenter(): AccompanyTypeIProtocol.Presenter = AccompanyTypePresenter(this)
    override fun getLayoutId(): Int = R.layout.accompany_activity_item_type

    private var typeId = 0
    private var title: String? = null

    override fun initViews() {
        // Uses whatever typeId holds at this point, which is 0 until initData reads the intent
        // extra.
        presenter.requestAccompanyType(typeId, 0, -1, false)
    }

    override fun initData() {
        StatusBarUtil.setStatusBarMode(this, true)
        // A missing intent or missing extra both leave typeId at 0.
        typeId = intent?.getIntExtra("data", 0) ?: 0
        title = intent?.getStringExtra("data1")
        setTitle(title)
        findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setRefreshHeader(ClassicsWarmHeader(activity!!))
        // Paging comes from the adapter's own load-more listener below, not from the refresh
        // layout, which only handles pull-to-refresh.
        findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).setOnRefreshListener(this)
        with(findViewById<RecyclerView>(R.id.itemTypeRv)) {
            layoutManager = LinearLayoutManager(this@AccompanyItemTypeActivity)
            // This is the first access of the lazy adapter, so it is built with the typeId set
            // just above.
            adapter = this@AccompanyItemTypeActivity.getAdapter()
            addItemDecoration(SpacesItemDecoration(30))
        }
        this.getAdapter().let {
            it.onItemClickListener = createItemClickListener()
            // The adapter fires this when the RecyclerView scrolls near its end. It then waits for
            // loadMoreComplete or loadMoreEnd.
            it.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                this@AccompanyItemTypeActivity.requestAccompanyTypeRefresh()
            }, findViewById(R.id.itemTypeRv))
        }
    }

    // Called when the list asks for more items
    private fun requestAccompanyTypeRefresh() {
        // Passing true here is what separates a load-more request from the initial and
        // pull-to-refresh requests, which pass false.
        presenter.requestAccompanyType(typeId, 0, -1, true)
    }

    private fun createItemClickListener(): BaseQuickAdapter.OnItemClickListener {
        return object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The service is looked up by its class's simple name and cast. The login check
                // runs before the tapped item is read.
                val userService = Router.getInstance().getService(UserService::class.java.simpleName) as UserService
                if (userService.isLogin(getContext())) {
                    val item = getAdapter().getItem(position)
                    // Each item type has its own action. An item of any other type does nothing
                    // even when the user is logged in.
                    when (item) {
                        is AccompanyListV2Model.ListBeanX -> {
                            MobclickAgent.onEvent(getContext(), "V090_company_owner")
                            ServiceRouter.getService(AccompanyService::class.java)
                                    .openAccompanyHomeActivity(activity, item.user_id)
                        }
                        is AdvertisementModel -> {
                            ServiceRouter.getService(MainService::class.java)
                                    .operateIMMessage(activity, item.type, item.link, item.objId)
                        }
                    }
                } else {
                    userService.goLogin(activity)
                }
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.requestAccompanyType(typeId, 0, -1, false)
    }

    /**
     * setNewData swaps in the presenter's current list, whether the request was a refresh or a
     * load-more.
     */
    override fun onLoadingDataSuccess() {
        val data = presenter.getAccompanyTypeData()
        getAdapter().setNewData(data)
    }

    override fun onDataIsEmpty() {

    }

    override fun onRefreshFinish() {
        // Stops the pull-to-refresh header animation once the presenter finishes a refresh.
        findViewById<SmartRefreshLayout>(R.id.vSmartRefresh).finishRefresh()
    }

    override fun onLoadingDataFailure(errorMsg: String) {

    }

    override fun onLoadMoreFinish() {
        // Lets the adapter accept the next load-more trigger.
        this.getAdapter().loadMoreComplete()
    }

    override fun onLoadMoreEnd() {
        // Tells the adapter there is nothing more to load, so further load-more triggers stop.
        getAdapter().loadMoreEnd()
    }

    /**
     * Built on first access from typeId as text. For example, a typeId of 5 gives "5". A later
     * change to typeId does not reach an adapter that already exists.
     */
    private val adapterLazy : AccompanyItemListAdapter by lazy { AccompanyItemListAdapter(typeId.toString()) }

    private fun getAdapter(): AccompanyItemListAdapter {
        return adapterLazy
    }

}
