package omg.xingzuo.liba_core.base.basemvp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.velviria.feelsowarm.base.core.mvp.BasePresenter

/**
 * Presenter base of the constellation module. BaseMvpActivity creates the presenter, attaches
 * itself as activity and view before initData, forwards onActivityResult, and clears it in
 * onDestroy; after that activity and view are null, so presenters reach them with ?.
 */
abstract class BasePresenterImpl<V : BaseContract.BaseView> : BasePresenter {

    var view: V? = null
        private set

    var activity: Activity? = null
        private set

    private var finished = false

    /**
     * The view must implement this presenter's View interface; the cast is unchecked, so a
     * mismatch shows up on the first call through view.
     */
    @Suppress("UNCHECKED_CAST")
    fun attach(activity: Activity, view: BaseContract.BaseView) {
        this.activity = activity
        this.view = view as V
        finished = false
    }

    /**
     * Results the attached activity receives, passed on unchanged.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun clear() {
        activity = null
        view = null
        finished = true
    }

    override fun reset() {
        finished = false
    }

    override fun isFinished(): Boolean = finished
}
