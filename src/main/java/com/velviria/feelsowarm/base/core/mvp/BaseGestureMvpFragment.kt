/*
 * Base for gesture dialog fragments that split into view and presenter: onCreate builds the
 * presenter and feeds it the fragment arguments, and onDestroyView clears it. It also serves as
 * the BaseView, showing toasts and one lazily created loading dialog against the host activity,
 * but only while that activity is neither finishing nor destroyed.
 */
package com.velviria.feelsowarm.base.core.mvp

import android.content.Context
import android.os.Bundle
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.LoadingDialog

abstract class BaseGestureMvpFragment<P : BasePresenter> : BaseGestureFragmentDialog(), BaseView {
    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate, so the presenter already exists for any setup the base
        // class runs there; BasePresenterImpl reads getContext in its constructor, which works
        // because the fragment is attached by onCreate.
        presenter = createPresenter()
        arguments?.let { presenter.initData(it) }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.clear()
    }

    abstract fun createPresenter(): P

    /**
     * Throws if the fragment is not attached, since activity is null then.
     */
    override fun getContext(): Context = activity!!

    private val mLoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog.create(activity)
    }

    override fun showLoading(loadingMsg: String) {
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                if (mLoadingDialog.isShowing) {
                    mLoadingDialog.dismiss()
                }
                mLoadingDialog.setMessage(loadingMsg).show()
            }
        }
    }

    override fun dismissLoading() {
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                mLoadingDialog.dismiss()
            }
        }
    }

    override fun showToasts(msg: String) {
        ToastUtils.getInstance().show(activity, msg)
    }

}
