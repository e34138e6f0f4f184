/*
 * Ties a poster-sharing view to its presenter type, adding no members beyond the base contract
 * types.
 */
package omg.xingzuo.liba_core.mvp.contract

import omg.xingzuo.liba_core.base.basemvp.BaseContract
import omg.xingzuo.liba_core.base.basemvp.BasePresenterImpl

/**
 * 海报分享
 */
interface CreatePosterContract {

    interface View : BaseContract.BaseView

    abstract class CreatePosterPresenter : BasePresenterImpl<View>()

}
