/*
 * Shows a centered guide dialog with two actions and a stored test count. The "next" action closes
 * the dialog and then fires a message request whose success and error results are both ignored.
 * The "go" action asks the router for the constellation service to open its module, then closes
 * the dialog. The count label shows whatever string is saved under a fixed preferences key.
 */
package omg.xingzuo.liba_core.ui.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.view.BaseGuideDialog
import com.velviria.feelsowarm.service.xingzuo.XingZuoService

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.api.ConstellationApi

class XingZuoTestDialog : BaseGuideDialog() {
    override fun setBackgroundAttrs() {
        setCenterStyle(ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getLayoutId(): Int {
        return R.layout.constellaction_dialog_test
    }

    override fun initViews(contentView: View) {
        // The dialog is dismissed before the request is sent. The request runs on, and nothing in
        // its callbacks touches the dialog.
        contentView.findViewById<View>(R.id.vBtnNext).setOnClickListener {
            dismissAllowingStateLoss()
            ConstellationApi.sendInfoMsg().subscribe(object : ResultObserver<Void>() {
                override fun onNext(data: Void) {
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                }
            })
        }
        contentView.findViewById<View>(R.id.vBtnGo).setOnClickListener {
            // Navigation is started before dismissing, so getContext() is read while the dialog is
            // still attached.
            ServiceRouter.getService<XingZuoService>(XingZuoService::class.java)
                .goXingZuoModule(getContext())
            dismissAllowingStateLoss()
        }
        // This lookup goes through the dialog rather than the inflated contentView passed in.
        val tvTestCount=findViewById<TextView>(R.id.vTvTestCount)
        // The stored text is shown exactly as saved, with no number formatting.
        tvTestCount.text=SpUtils.getString("ConstellationTestNum")


    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
