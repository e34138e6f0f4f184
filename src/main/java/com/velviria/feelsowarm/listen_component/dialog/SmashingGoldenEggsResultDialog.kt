/*
 * Shows a centered dialog listing the results of a golden-egg smash. The caller passes the result
 * list and a FragmentManager through Launcher.show, which sets them directly as fields on the new
 * instance rather than in an arguments bundle. initViews attaches the shared adapter to the
 * RecyclerView and binds the list. The button closes this dialog and uses the stored manager to
 * open the smashing dialog again through FriendsService.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.annotation.SuppressLint
import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.coorchice.library.SuperTextView
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.adapter.SmashingGoldenResultAdapter
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggResultModel
import com.velviria.feelsowarm.service.friends.FriendsService

@SuppressLint("SetTextI18n")
class SmashingGoldenEggsResultDialog : BaseDialogFragment() {

    companion object Launcher {

        fun show(manager: FragmentManager?, list:List<SmashGoldenEggResultModel.DataBean.ListBean>?) {
            // A null manager shows nothing. The fields are assigned before show, so they are in
            // place when initViews runs.
            manager?.let {
                val dialog = SmashingGoldenEggsResultDialog()
                dialog.fragmentManager = it
                dialog.resultList = list
                dialog.show(manager,SmashingGoldenEggsResultDialog::class.java.simpleName)
            }
        }
    }

    private var resultList: List<SmashGoldenEggResultModel.DataBean.ListBean>? = null
    private var fragmentManager: FragmentManager? = null

    /**
     * Created with the instance, so bindResultList can fill it whether or not the RecyclerView was
     * found.
     */
    private val adapter = SmashingGoldenResultAdapter()

    override fun getLayoutId() = R.layout.dialog_smashing_gloden_eggs_result

    override fun initViews(view: View?) {
        findViewById<SuperTextView>(R.id.vSmashGoldenRankResultBtn).setOnClickListener {
            // The dialog dismisses before routing, so the next dialog opens with this one already
            // leaving.
            dismiss()
            ServiceRouter.getService(FriendsService::class.java).showSmashingGoldenEggsDialog(fragmentManager)
        }
        findViewById<RecyclerView>(R.id.vSmashGoldenRankResultRcv)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        bindResultList()
    }

    override fun setBackgroundAttrs() {
        setCenterStyle(ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun bindResultList() {
        // A null list skips setNewData, leaving the adapter empty.
        resultList?.let { adapter.setNewData(it) }
    }
}
