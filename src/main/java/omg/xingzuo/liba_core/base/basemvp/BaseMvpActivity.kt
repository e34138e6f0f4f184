package omg.xingzuo.liba_core.base.basemvp

import android.content.Intent
import android.os.Bundle
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.view.LoadingDialog

/**
 * Base of the constellation screens. onCreate runs, in order: the layout, createPresenter (the
 * presenter is attached to this activity and gets the intent extras), initData, initViews, then
 * loadData. Results are passed on to the presenter; onDestroy closes the loading dialog and
 * clears the presenter. Each screen draws its own title row, so the action bar stays hidden.
 */
abstract class BaseMvpActivity : BaseWarmFeelingActivity(), BaseContract.BaseView {

    private var mPresenter: BasePresenter? = null

    /**
     * The presenter createPresenter returned; a screen may narrow the type by overriding this.
     */
    open val presenter: BasePresenter?
        get() = mPresenter

    @JvmName("presenterOrNull")
    fun getPresenter(): BasePresenter? = mPresenter

    abstract fun createPresenter(): BasePresenter?

    /**
     * Built by the first showLoading, from the UI thread only.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun isActionBarEnabled() = false

    override fun initHook() {
        super.initHook()
        mPresenter = createPresenter()
        (mPresenter as? BasePresenterImpl<*>)?.attach(this, this)
        mPresenter?.initData(intent?.extras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadData()
    }

    override fun initViews() {
    }

    /**
     * Runs once, after initViews.
     */
    open fun loadData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (mPresenter as? BasePresenterImpl<*>)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        hideLoading()
        mPresenter?.clear()
        super.onDestroy()
    }

    override fun showLoading(msg: String) {
        if (!isFinishing) {
            val dialog = loadingDialog ?: LoadingDialog.create(this).also { loadingDialog = it }
            // Dismissed first, so a dialog already showing takes the new message.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            dialog.setMessage(msg).show()
        }
    }

    override fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) {
            super.showToast(msg)
        }
    }
}
