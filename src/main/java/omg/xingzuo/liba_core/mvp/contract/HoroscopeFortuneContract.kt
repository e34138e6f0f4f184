/*
 * Links a horoscope fortune screen to its presenter. The presenter requests fortune data and can
 * render a card into a layout. The View hears back through a success or an error callback.
 */
package omg.xingzuo.liba_core.mvp.contract

import android.widget.LinearLayout
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import omg.xingzuo.liba_core.base.basemvp.BaseContract
import omg.xingzuo.liba_core.base.basemvp.BasePresenterImpl

/**
 * 星座运势
 */
interface HoroscopeFortuneContract {

    interface View : BaseContract.BaseView {

        fun requestFortuneDataSuccess(fortuneBean: FortuneBean)

        /**
         * The empty default body lets a view skip error handling, and calling it then does
         * nothing.
         */
        fun requestFortuneDataError(msg: String?) {

        }

        fun shareDetail()

    }

    abstract class HoroscopePresenter : BasePresenterImpl<View>() {
        abstract fun requestFortuneData()
        /**
         * The layout is nullable, so implementations must cope with having no target to draw into.
         */
        abstract fun showFortuneCard(layout: LinearLayout?)
    }

}
