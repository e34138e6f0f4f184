/*
 * Links a friend detail screen to its presenter. The presenter loads weather and fortune data,
 * edits or deletes records, changes the cover and handles clicks, and results come back through
 * View callbacks. Every View method has an empty default body, so a view overrides only the events
 * it reacts to. Both types use the contract's own View, so Android's view class is written out in
 * full where it is needed.
 */
package omg.xingzuo.liba_core.mvp.contract

import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import omg.xingzuo.liba_core.base.basemvp.BaseContract
import omg.xingzuo.liba_core.base.basemvp.BasePresenterImpl
import omg.xingzuo.liba_core.bean.FriendWeatherDetailBean
import omg.xingzuo.liba_core.bean.MusicDataX
import omg.xingzuo.liba_core.bean.RecordData

/**
 * Contract
 */
interface NiceFriendWeatherContract {

    interface View : BaseContract.BaseView {

        /**
         * Fortune data may arrive null here, so a view must check it before use.
         */
        fun requestFortuneDataSuccess(fortuneBean: FortuneBean?) {

        }

        fun requestFortuneDataError(string: String) {

        }

        fun changeCoverSuccess(cropPath: String) {

        }

        fun requestFriendWeatherSuccess(data: FriendWeatherDetailBean) {

        }

        fun requestMusicFromScoreSuccess(it: MusicDataX) {

        }

        fun deleteRecordSuccess(recordData: RecordData) {

        }

        fun changeDefaultCover() {

        }

        fun showBlur(isShow: Boolean) {

        }

        /**
         * Gives progress together with a visibility flag, so a single call can update or hide the
         * indicator.
         */
        fun showVideoProgress(progress: Int, isShow: Boolean) {

        }

    }

    abstract class NiceFriendWeatherPresenter : BasePresenterImpl<View>() {
        abstract fun loadFriendWeather()

        abstract fun showGetAlongGuide(
            weather: FriendWeatherDetailBean
        )

        abstract fun showRecommendations(weather: FriendWeatherDetailBean)

        abstract fun cropCover(cropPath: String)

        abstract fun changeCover(cropPath: String)

        abstract fun updateRecordVisibility(mRecordData: RecordData, hidden: Boolean)

        abstract fun deleteRecord(recordData: RecordData)

        /**
         * gender is nullable, so implementations must handle a missing value.
         */
        abstract fun showWeatherDetail(gender: Int?, weather: FriendWeatherDetailBean)

        /**
         * The full android.view.View name is needed because the bare View here means this
         * contract's nested interface.
         */
        abstract fun handleViewClick(v: android.view.View)

    }
}
