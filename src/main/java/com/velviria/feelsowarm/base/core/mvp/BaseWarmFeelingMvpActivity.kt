/*
 * Base activity for screens with a presenter: the presenter is built during initHook, seeded with
 * the intent extras and cleared in onDestroy. Loading and toast requests go through one lazily
 * created dialog and ToastUtils.
 */
package com.velviria.feelsowarm.base.core.mvp

import android.content.Context
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.LoadingDialog

abstract class BaseWarmFeelingMvpActivity<P : BasePresenter> : BaseWarmFeelingActivity(), BaseView {
    protected lateinit var presenter: P

    override fun initHook() {
        super.initHook()
        // Created after super.initHook. initData is skipped entirely when the intent has no
        // extras, so the presenter then gets no initData call at all.
        presenter = createPresenter()
        intent?.let {
            it.extras?.let {
                presenter.initData(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.clear()
    }

    abstract fun createPresenter(): P

    override fun getContext(): Context = this

    override fun showToasts(msg: String) {
        ToastUtils.getInstance().show(activity, msg)
    }

    private val mLoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog.create(this)
    }

    override fun showLoading(loadingMsg: String) {
        if (!isFinishing) {
            if (mLoadingDialog.isShowing) {
                mLoadingDialog.dismiss()
            }
            mLoadingDialog.setMessage(loadingMsg).show()
        }
    }

    override fun dismissLoading() {
        if (!isFinishing) {
            mLoadingDialog.dismiss()
        }
    }
}
