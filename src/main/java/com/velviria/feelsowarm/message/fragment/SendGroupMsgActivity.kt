/*
 * Composes one private message for a list of fans that arrives in the intent as a FansListModel
 * under "SEND_USER_LIST". initViews hands that list to the presenter, which answers through
 * setSendUserNames and setSendNumText. Text is sent when Enter is pressed, after an empty check
 * and a sensitive-word check. An image is sent as soon as the picture selector returns it. The
 * presenter can show toasts through toast, and through gotoSystemMsgPage it can open the system
 * message page and close this screen.
 */
package com.velviria.feelsowarm.message.fragment

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.luojilab.component.componentlib.router.ui.UIRouter
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.titlebar.CommonTitleBar
import com.velviria.feelsowarm.base.ui.ByteLengthFilter
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.LayoutHelper2
import com.velviria.feelsowarm.message.R
import com.velviria.feelsowarm.message.fans.FansListModel
import com.velviria.feelsowarm.message.presenter.SendGroupMsgPresenter
import com.velviria.feelsowarm.message.presenter.SendGroupMsgProtocol
import com.velviria.feelsowarm.service.listen.ListenService
import kotlinx.android.synthetic.main.message_send_group.*
import java.io.File

class SendGroupMsgActivity : BaseWarmFeelingMvpActivity<BasePresenter>(), SendGroupMsgProtocol.View {

    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    fun newPresenter(): SendGroupMsgProtocol.Presenter {
        return SendGroupMsgPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.message_send_group
    }

    override fun isActionBarEnabled(): Boolean {
        return false
    }

    override fun initViews() {
        StatusBarUtil.setTranslucent(getActivity(), true)
        StatusBarUtil.setTitleBarPadding(getActivity(), vSendGroupTitleBar)
        LayoutHelper2.apply(vSendGroupRoot)
        // The cast throws if the extra is missing or is not a FansListModel, so every caller must
        // supply it.
        val fansListModel: FansListModel = intent.extras?.get("SEND_USER_LIST") as FansListModel
        (presenter as SendGroupMsgProtocol.Presenter).initSendUserNameStr(fansListModel.list)
    }

    override fun initData() {
        //限制输入字数
        vInputEd.filters = arrayOf<InputFilter>(ByteLengthFilter(this, 150))
        vPicIv.setOnClickListener {
            openPictureSelector()
        }

        vSendGroupTitleBar.setOnTitleClickListener(object : CommonTitleBar.OnTitleBarClickListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                // Only action 2 closes the screen; every other title bar action is ignored.
                if (action == 2) {
                    finishActivity()
                }
            }
        })
    }

    private fun openPictureSelector(){
        // Allows a single image, and tags the request with REQUEST_SELECT_PIC so that
        // onActivityResult can recognise the result.
        val builder = PictureSelector.Builder()
                .setMaxCount(1)
                .setRequestCode(REQUEST_SELECT_PIC)
        PictureSelector.from(this).start(builder)
    }

    override fun setSendUserNames(str: String) {
        vSendToUserNameTv.text = str
    }

    override fun setSendNumText(num: Int) {
        // Html.fromHtml renders the count in red; for example, num 12 shows a red 12 inside the
        // sentence.
        vSendToNumTv.text = Html.fromHtml("你将发送私信给<font color='#FF0000'>${num}</font>位粉丝")
    }

    /**
     * Sends the trimmed text. Whitespace-only input is rejected with a toast. Input that
     * ListenService flags as containing a sensitive word is also rejected, and neither case
     * reaches the presenter.
     */
    private fun sendTextMessage() {
        val src = vInputEd.text.toString()
        val input = src.trim()
        if (TextUtils.isEmpty(input)) {
            ToastUtils.getInstance().show(getActivity(), R.string.message_no_empty)
            return
        }

        val listenService = ServiceRouter.getService<ListenService>(ListenService::class.java)
        val isContainsSensitiveWord = listenService.isContainsSensitiveWord(input)
        if (isContainsSensitiveWord) {
            ToastUtils.getInstance().show(getActivity(), R.string.input_contain_sensitive)
            return
        }

        (presenter as SendGroupMsgProtocol.Presenter).sendImMessage(input)
    }

    override fun toast(msg: String?) {
        ToastUtils.getInstance().show(this, msg)
    }

    override fun gotoSystemMsgPage() {
        // Opens the message main page with openFrom=system_msg and then finishes, so Back does not
        // return here.
        val uriStr = "NL://message/main?openFrom=system_msg"
        UIRouter.getInstance().openUri(getActivity(), uriStr, null)
        finish()
    }

    /**
     * Enter sends on key-down but then still falls through to super, so the key is not consumed
     * here. Back on key-down finishes the screen and consumes the event. Both paths assume event
     * is non-null.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event!!.getAction() == KeyEvent.ACTION_DOWN) {
                sendTextMessage()
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.getAction() == KeyEvent.ACTION_DOWN) {
                finishActivity()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each returned path becomes its own picture message; with a max count of 1, that is
        // normally one file.
        if (requestCode == REQUEST_SELECT_PIC && resultCode == Activity.RESULT_OK && data != null) {
            val mediaPaths = PictureSelector.extractPaths(data)

            for (path in mediaPaths) {
                val file = File(path)
                (presenter as SendGroupMsgProtocol.Presenter).sendPicMessage(file)
            }
        }
    }

    private fun finishActivity() {
        finish()
    }

    companion object {
        /**
         * Must match the request code that openPictureSelector sets, because onActivityResult
         * filters on it.
         */
        private const val REQUEST_SELECT_PIC = 188
    }
}
