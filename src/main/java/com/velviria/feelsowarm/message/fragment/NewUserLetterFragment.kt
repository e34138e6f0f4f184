/*
 * Shows a paged list of new-user letters in a `SmartRefreshLayout`, with pull-down refresh,
 * pull-up load-more and a `PlatLoadStateView` for the loading, empty and failure states.
 * `initViews` finds the views, builds the adapter from `presenter.getPresenterData()` and wires
 * the listeners. `initData` then asks the presenter for the first page. The presenter answers
 * through the `View` callbacks below, which switch the state view, end the refresh or load
 * animations and turn load-more on or off. The back key and the back icon both switch the host
 * `MessageDisplayActivity` to `MsgCenterFragment`.
 */
package com.velviria.feelsowarm.message.fragment

import android.view.KeyEvent
import android.view.View
import android.support.v7.widget.RecyclerView
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.ui.ClassicsWarmFooter
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.base.view.PlatLoadStateView
import com.velviria.feelsowarm.message.MessageDisplayActivity
import com.velviria.feelsowarm.message.R
import com.velviria.feelsowarm.message.adapter.NewUserLetterAdapter
import com.velviria.feelsowarm.message.presenter.NewUserLetterPresenter
import com.velviria.feelsowarm.message.presenter.NewUserLetterProtocol
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.message_new_user_letter.*
import java.util.Objects

class NewUserLetterFragment : BaseWarmFeelingMvpFragment<NewUserLetterProtocol.Presenter>(),
        NewUserLetterProtocol.View {


    /**
     * These fields are assigned only in `initViews`. Any callback that runs before then throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var vRefreshLayout: SmartRefreshLayout
    private lateinit var vListView: RecyclerView
    private lateinit var mNewUserLetterAdapter: NewUserLetterAdapter
    private lateinit var vStateView: PlatLoadStateView

    /**
     * Casts the host activity without a check, so this fragment only works inside
     * `MessageDisplayActivity`.
     */
    private fun returnToMsgCenter(){
        (activity as MessageDisplayActivity).switchFragment(NewUserLetterFragment::class.java, MsgCenterFragment::class.java, true)
    }

    override fun createPresenter(): NewUserLetterProtocol.Presenter = NewUserLetterPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.message_new_user_letter
    }

    override fun initViews(view: View?) {
        StatusBarUtil.setTranslucent(activity,true)
        StatusBarUtil.setStatusBarPadding(context, vTopBar)

        vRefreshLayout = findView(R.id.base_list_refresh) as SmartRefreshLayout
        vListView = findView(R.id.base_list_rv) as RecyclerView
        vStateView = findView(R.id.base_list_wait) as PlatLoadStateView

        val layoutManager = VirtualLayoutManager(Objects.requireNonNull(context))
        vListView.layoutManager = layoutManager

        // The adapter gets the presenter's data object once. `notifyListView` only calls
        // `notifyDataSetChanged` and never passes in new data.
        val presenterData = presenter.getPresenterData()
        mNewUserLetterAdapter = NewUserLetterAdapter(activity, presenterData)
        vListView.adapter = mNewUserLetterAdapter

        vRefreshLayout.setEnableLoadMore(true)

        // 上拉加载
        vRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // The first load, an empty-view click and a failure retry all call
            // `reqNewUserLetterData(true, true)`. Pull-down refresh passes `(true, false)` and
            // load-more passes `(false, false)`.
            presenter.reqNewUserLetterData(false, false)
        })

        // 下拉刷新
        vRefreshLayout.setOnRefreshListener(OnRefreshListener {
            presenter.reqNewUserLetterData(true, false)
        })

        // 设置
        vRefreshLayout.setRefreshHeader(ClassicsWarmHeader(activity!!))
        vRefreshLayout.setRefreshFooter(ClassicsWarmFooter(activity!!))


        vBackIv.setOnClickListener {
            returnToMsgCenter()
        }

        vStateView.setEmptyClickListener {
            presenter.reqNewUserLetterData(true, true)
        }
    }

    override fun showLoading() {
        vStateView.showLoading(vRefreshLayout)
    }

    override fun loadFinish(isRefresh: Boolean) {
        // `true` ends the header refresh animation and `false` ends the footer load-more
        // animation.
        if (isRefresh) {
            vRefreshLayout.finishRefresh()
        } else {
            vRefreshLayout.finishLoadMore()
        }
    }

    override fun loadMoreEnd() {
        // Load-more stays off after this until `onLoadingDataSuccess` turns it back on.
        // `onDataIsEmpty` also turns it off.
        vRefreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        presenter.reqNewUserLetterData(true, true)
    }

    override fun notifyListView() {
        mNewUserLetterAdapter.notifyDataSetChanged()
    }

    override fun onLoadingDataSuccess() {
        vStateView.showContent(vRefreshLayout)
        vRefreshLayout.setEnableLoadMore(true)
    }

    override fun onLoadingDataFailure(errorMsg: String) {
        // `errorMsg` is not shown. The retry lambda repeats the first-load request.
        vStateView.showFail(vRefreshLayout) { presenter.reqNewUserLetterData(true, true) }
    }

    override fun onDataIsEmpty() {
        vStateView.showEmpty(vRefreshLayout)
        vRefreshLayout.setEnableLoadMore(false)
    }

    override fun usesBaseLayout(): Boolean {
        return false
    }

    override fun onFragmentKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Only `ACTION_DOWN` of the back key is consumed. The matching `ACTION_UP` goes to
            // `super`. A null event with the back key code throws at the `!!`.
            if(event!!.action == KeyEvent.ACTION_DOWN){
                returnToMsgCenter()
                return true
            }
        }
        return super.onFragmentKeyDown(keyCode, event)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
