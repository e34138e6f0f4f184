/*
 * Shows a chart reading for the record passed in the launching intent, or for the signed-in user
 * when no record is passed. initData reads the record, sets the title, wires the buttons and asks
 * the presenter to draw into vLlMain. initViews asks the presenter to load that record. The
 * presenter answers through requestInterpretationChartDataSuccess, which redraws and hides
 * vFlNoError, or through requestFail, which shows that layer so the retry button can reload the
 * same recordData.
 */
package omg.xingzuo.liba_core.ui.activity

import android.app.Activity
import android.view.View

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.SpUtils

import kotlinx.android.synthetic.main.constellaction_activity_interpretation_chart.*

import org.jetbrains.anko.startActivity

import omg.xingzuo.liba_core.AppKeys
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.bean.InterpretationChartBean
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.InterpretationChartContract
import omg.xingzuo.liba_core.mvp.presenter.InterpretationChartPresenter
import omg.xingzuo.liba_core.util.ShareHelper
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.UserInfoManager

class InterpretationChartActivity : BaseMvpActivity(),
        InterpretationChartContract.View {

    /**
     * Null when the activity was started without a record; the title then falls back to the user's
     * nickname, and the presenter is asked to load with null.
     */
    private var recordData: RecordData? = null

    override fun getLayoutId(): Int {
        return R.layout.constellaction_activity_interpretation_chart
    }

    override fun initData() {
        StatusBarUtil.setStatusBarMode(this, true)
        // Read under the same key that start puts the record under; a missing extra casts to null
        // rather than throwing.
        recordData = intent.getSerializableExtra(AppKeys.UserInfoKeys.recordDataKey) as RecordData?
        if (recordData != null) {
            vTvTitle.text = getString(R.string.constellation_format_reading, recordData?.name)
        } else {
            UserInfoManager.instance.userInfo?.apply {
                vTvTitle.text = getString(R.string.constellation_format_reading, nickName)
            }
        }
        (presenter as InterpretationChartContract.InterpretationChartPresenter?)?.drawChartView(vLlMain)
        // Per-user flag: the chart guide has been handled
        SpUtils.putBoolean(UserInfoManager.instance.userInfo!!.userId + AppKeys.PrefKeys.guideCreateXingpanFlag, true)
        vIvBack.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                finish()
            }
        })
        vIvShare.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                ShareHelper.shareStarChart(getActivity())
            }
        })
        // Runs the same share action as vIvShare, so both entry points share the star chart in the
        // same way.
        vTvGoShare.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                ShareHelper.shareStarChart(getActivity())
            }
        })
        vTvGoMain.setOnClickListener(GoMainClickListener())
        // Retry reuses the recordData read in initData, so it asks again for the same record that
        // failed.
        vTvRetry.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                (presenter as InterpretationChartContract.InterpretationChartPresenter?)?.loadChartRecord(recordData)
            }
        })
    }

    /**
     * recordData is only assigned in initData, so this load passes null unless initData has
     * already run.
     */
    override fun initViews() {
        (presenter as InterpretationChartContract.InterpretationChartPresenter?)?.loadChartRecord(recordData)
    }

    /**
     * The base class keeps this as presenter, and every call site here casts it back to
     * InterpretationChartPresenter, so newPresenter must return that contract type.
     */
    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    fun newPresenter(): InterpretationChartContract.InterpretationChartPresenter {
        return InterpretationChartPresenter()
    }

    private class GoMainClickListener : SingleClickListener() {

        override fun onSingleClick(v: View?) {

        }
    }

    /**
     * The bean is not read here; drawing goes through the presenter again into the same container,
     * and then the error layer is hidden.
     */
    override fun requestInterpretationChartDataSuccess(chartBean: InterpretationChartBean) {
        (presenter as InterpretationChartContract.InterpretationChartPresenter?)?.drawChartView(vLlMain)
        vFlNoError.visibility = View.GONE
    }

    override fun requestFail(msg: String?) {
        vFlNoError.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Omitted arguments apply the defaults: data null shows the user's own chart and isFirst
         * is false. A null activity means nothing is started.
         */
        fun start(activity: Activity?, data: RecordData? = null, isFirst: Boolean = false) {
            activity?.startActivity<InterpretationChartActivity>(AppKeys.UserInfoKeys.isFirstKey to isFirst
                    , AppKeys.UserInfoKeys.recordDataKey to data)
        }
    }
}
