package omg.xingzuo.liba_core.base.basemvp

/**
 * The base of the constellation module's MVP contracts: each contract's View extends BaseView,
 * and each contract's presenter extends BasePresenterImpl over that View.
 */
interface BaseContract {

    /**
     * What every constellation screen offers its presenter. BaseMvpActivity implements all three.
     */
    interface BaseView {

        /**
         * Shows the loading dialog with msg ("" shows the dialog without text).
         */
        fun showLoading(msg: String)

        fun hideLoading()

        /**
         * A null or empty msg shows nothing.
         */
        fun showToast(msg: String?)
    }
}
