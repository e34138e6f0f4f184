/*
 * Base fragment for screens with a presenter: onCreate builds the presenter and passes it the
 * arguments, and onDestroy clears it, so it outlives any single view. It serves as the BaseView
 * with a lazily made loading dialog tied to the host activity, and it wires click listeners to
 * itself.
 */
package com.velviria.feelsowarm.base.core.mvp

import android.content.Context
import android.os.Bundle
import android.view.View
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.LoadingDialog

abstract class BaseWarmFeelingMvpFragment<P : BasePresenter> : BaseWarmFeelingFragment(), BaseView {
    protected lateinit var presenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate; BasePresenterImpl reads getContext, here activity!!, in its
        // constructor, which works because the fragment is attached by onCreate.
        presenter = createPresenter()
        arguments?.let { presenter.initData(it) }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Runs once, when the fragment itself is destroyed; the presenter lives as long as the fragment.
        presenter.clear()
        super.onDestroy()
    }

    abstract fun createPresenter(): P

    override fun getContext(): Context = activity!!

    private val mLoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog.create(activity)
    }

    override fun showLoading(loadingMsg: String) {
        activity?.let {
            // Skips the dialog when the host activity is missing, finishing or destroyed.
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

    /**
     * Passing this as the listener relies on the base fragment implementing View.OnClickListener.
     */
    fun setClickListeners(vararg views: View?) {
        for (view in views) {
            // Null views are skipped.
            view?.setOnClickListener(this)
        }
    }
}
