/*
 * Links a chart-reading screen to its presenter. The presenter draws into a layout and loads a
 * record, and results come back through View callbacks. Only the interpretation success and
 * requestFail must be implemented, because the three SVG callbacks default to no-ops.
 */
package omg.xingzuo.liba_core.mvp.contract

import android.widget.LinearLayout
import omg.xingzuo.liba_core.base.basemvp.BaseContract
import omg.xingzuo.liba_core.base.basemvp.BasePresenterImpl
import omg.xingzuo.liba_core.bean.AstrolabeBean
import omg.xingzuo.liba_core.bean.InterpretationChartBean
import omg.xingzuo.liba_core.bean.RecordData

/**
 * 解盘
 */
interface InterpretationChartContract {

    interface View : BaseContract.BaseView {


        fun requestInterpretationChartDataSuccess(chartBean: InterpretationChartBean)

        /**
         * Empty default bodies on this and the next two callbacks let a view override only the SVG
         * results it uses.
         */
        fun requestCreateChartSvgSuccess(svg: String) {

        }

        fun requestCreateChartSvgMainSuccess(astrolabeBean: AstrolabeBean) {

        }

        fun requestCreateChartSvgError() {

        }

        fun requestFail(msg: String?)

    }

    abstract class InterpretationChartPresenter : BasePresenterImpl<View>() {
        abstract fun drawChartView(layout: LinearLayout)
        /**
         * Unlike the non-null layout above, the record may be null.
         */
        abstract fun loadChartRecord(mRecordData: RecordData?)
    }
}
