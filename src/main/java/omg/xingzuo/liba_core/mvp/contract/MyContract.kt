/*
 * Links a record-editing screen to its presenter. The presenter picks a photo, birth time and
 * birth location and saves records, and each result reaches the View through a callback. Every
 * View callback has an empty default body, so a view overrides only those it uses.
 */
package omg.xingzuo.liba_core.mvp.contract

import omg.xingzuo.liba_core.base.basemvp.BaseContract
import omg.xingzuo.liba_core.base.basemvp.BasePresenterImpl
import omg.xingzuo.liba_core.bean.RecordData

/**
 * Contract
 */
interface MyContract {

    interface View : BaseContract.BaseView {

        fun choosePhotoSuccess(url: String?) {

        }

        /**
         * Passes the chosen time as a display string, a Long value and an Int timezone offset
         * together.
         */
        fun chooseBornTimeSuccess(dateStr: String, time: Long, timezoneOffset: Int) {

        }

        fun chooseBornLocation(
            firstText: String,
            secondText: String,
            thirdText: String
        ) {

        }

        fun saveRecordSuccess(mRecordData: RecordData, isEdit: Boolean) {

        }

    }

    abstract class MyPresenter : BasePresenterImpl<View>() {


        abstract fun chooseBornTime()

        abstract fun shareAddRecord()

        abstract fun chooseBornLocation()

        abstract fun saveRecord(recordData: RecordData)

        abstract fun choosePhoto(isNewRecord: Boolean)

        /**
         * Takes a nullable record plus an edit flag, while saveRecord takes a non-null record.
         */
        abstract fun saveEditedRecord(mRecordData: RecordData?, isEdit: Boolean)

    }

}
