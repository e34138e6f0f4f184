/*
 * Shows a dynamic's photos in a four-column grid that supports pull-to-refresh and paging. Both
 * gestures ask the presenter for the list, with true for a refresh and false for the next page.
 * The presenter then calls back showPhotos, empty or loadEnd to update the grid and the load state
 * view. Tapping a photo opens the full-screen preview with every loaded URL and the tapped
 * position.
 */
package com.velviria.feelsowarm.discover.activity

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity
import com.velviria.feelsowarm.base.util.StatusBarUtil
import com.velviria.feelsowarm.base.pictureselector.PicturePreviewV2Activity
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.adapter.DynamicPhotosAdapter
import com.velviria.feelsowarm.discover.presenter.DynamicPhotosPresenter
import com.velviria.feelsowarm.discover.protocol.DynamicPhotosProtocol
import android.support.v7.widget.GridLayoutManager
import kotlinx.android.synthetic.main.discover_dynamic_activity_dynamic_photos.*

class DynamicPhotosActivity : BaseWarmFeelingMvpActivity<DynamicPhotosProtocol.Presenter>(), DynamicPhotosProtocol.View {
    // The id from the "data" extra, which identifies the dynamic whose photos are requested; null
    // becomes an empty string at each request.
    private var dataId: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.discover_dynamic_activity_dynamic_photos
    }

    override fun createPresenter(): DynamicPhotosProtocol.Presenter {
        return DynamicPhotosPresenter(this)
    }

    override fun initData() {
        StatusBarUtil.setStatusBarStyle(this, true)
        StatusBarUtil.adjustTitleBar(this, vDynamicPhotosTitleBar)
        vDynamicPhotosSrf.run {
            setRefreshHeader(ClassicsWarmHeader(context))
            // Paging is done by the adapter's load-more, so the refresh layout only handles
            // pull-to-refresh.
            setEnableLoadMore(false)
            setOnRefreshListener {
                presenter.requestDynamicPictureList(true, dataId ?: "")
            }
        }
        vDynamicPhotosLsv.run {

            layoutManager = GridLayoutManager(context, 4)
            mDynamicPhotosAdapter = DynamicPhotosAdapter()
            adapter = mDynamicPhotosAdapter
            mDynamicPhotosAdapter.run {
                // The adapter asks for the next page when the grid scrolls near its end.
                setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { presenter.requestDynamicPictureList(false, dataId ?: "") }, vDynamicPhotosLsv)
                setOnItemClickListener { _, view, position ->
                    val views = SparseArray<ImageView>(1)
                    views.put(position, view.findViewById(R.id.mDynamicPhotoItemIv))
                    PicturePreviewV2Activity.start(this@DynamicPhotosActivity.getActivity(), view.findViewById<ImageView>(R.id.mDynamicPhotoItemIv), views, position, ArrayList(mDynamicPhotosAdapter.getPicUrls()), "photoList")
                }
            }
        }
    }

    override fun initViews() {
        // The listeners read dataId only when they fire, so setting it here before the first
        // request is enough.
        dataId = intent?.getStringExtra("data")
        vPlatLoadStateView.showLoading(vDynamicPhotosSrf)
        presenter.requestDynamicPictureList(true, dataId ?: "")
    }

    override fun isActionBarEnabled() = false

    // A refresh replaces the grid and ends the spinner, while a page appends to the grid and
    // releases the load-more footer so the next page can be requested.
    override fun showPhotos(isRefresh: Boolean, list: List<DynamicPhotosModel.DynamicPhotosItem>) {
        if (isRefresh) {
            vDynamicPhotosSrf.finishRefresh()
            vPlatLoadStateView.showContent(vDynamicPhotosSrf)
            mDynamicPhotosAdapter.setNewData(list)
        } else {
            mDynamicPhotosAdapter.loadMoreComplete()
            mDynamicPhotosAdapter.addData(list)
        }
    }

    // An empty first page shows the empty view, while an empty later page ends paging.
    override fun empty(isRefresh: Boolean) {
        if (isRefresh) {
            vDynamicPhotosSrf.finishRefresh()
            vPlatLoadStateView.showEmpty(vDynamicPhotosSrf)
        } else {
            mDynamicPhotosAdapter.loadMoreComplete()
            mDynamicPhotosAdapter.loadMoreEnd()
        }
    }

    override fun loadEnd() {
        mDynamicPhotosAdapter.loadMoreEnd()
    }

    // It is assigned in initData, so any presenter callback that runs before that throws
    // UninitializedPropertyAccessException.
    lateinit var mDynamicPhotosAdapter: DynamicPhotosAdapter
}
