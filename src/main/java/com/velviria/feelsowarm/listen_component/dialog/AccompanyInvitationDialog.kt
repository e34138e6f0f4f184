/*
 * Shows a 1v1 room invitation dialog in one of two modes, picked by the type argument:
 * "invitation" asks the sender whether to invite, and any other value lets the receiver accept or
 * decline. newInstance packs the arguments into a Bundle, initArgs copies them into fields, and
 * initViews uses those fields for the avatar, the text, the button labels and the click handlers.
 * Each click that sends something builds a BaseMessageModel of type 31. Its msg is a JSON object
 * holding conversationId and an action of "invitation", "agree" or "refuse", and it goes
 * point-to-point to wfId through LiveService before the dialog closes.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.BaseDialogFragment
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.service.live.LiveService
import oms.mmc.util.DensityUtils
import org.json.JSONObject

class AccompanyInvitationDialog : BaseDialogFragment(false) {
    /**
     * These fields are filled only by initArgs and are all nullable. When one is null, the step
     * that needs it is skipped without any error.
     */
    private var userName:String?=null
    private var type:String?=null
    private var conversationId:String?=null
    private var avatarUrl:String?=null
    private var wfId:String?=null

    override fun getLayoutId(): Int {
        return R.layout.listen_component_accompany_invitation
    }

    override fun initViews(view: View?) {
        // html stays null when type is null, so the text view keeps whatever the layout gives it.
        var html:String?=null
        avatarUrl?.let {
            ImageLoadUtils.loadUserCircle(requireView().findViewById<RoundedImageView>(R.id.vAccompanyInvitationAvatar),it)
        }
        // Only the exact string "invitation" picks the sender mode. Every other non-null type,
        // including unknown ones, gets the receiver labels.
        type?.let {
            when(it){
                "invitation"->{
                    // htmlEncode escapes characters such as < or & in the name so Html.fromHtml
                    // does not read them as markup. userName.toString() shows a null name as the
                    // text "null".
                    html="是否立即邀请<font color=\"#FE4278\">${TextUtils.htmlEncode(userName.toString())}</font>进入陪聊1v1房间呢？"
                    requireView().findViewById<Button>(R.id.vAccompanyInvitationGo).text="发出邀请"
                    requireView().findViewById<TextView>(R.id.vAccompanyInvitationCancel).text="取消"
                }
                else->{
                    html="<font color=\"#FE4278\">${TextUtils.htmlEncode(userName.toString())}</font>想邀请你前往1v1房间"
                    requireView().findViewById<Button>(R.id.vAccompanyInvitationGo).text="接受邀请"
                    requireView().findViewById<TextView>(R.id.vAccompanyInvitationCancel).text="忙碌中"
                }
            }
        }
        html?.let {
            requireView().findViewById<TextView>(R.id.vAccompanyInvitationText).text=Html.fromHtml(it)
        }
        // The Go button sends "invitation" in sender mode and "agree" in receiver mode.
        requireView().findViewById<Button>(R.id.vAccompanyInvitationGo).setOnClickListener {
            type?.let {
                when(it){
                    "invitation"->{
                        // If conversationId or wfId is null, nothing is sent, but the dialog is
                        // still dismissed below.
                        conversationId?.let {
                            val model= BaseMessageModel()
                            val params= JSONObject()
                            params.put("conversationId",it)
                            params.put("action","invitation")
                            model.type=31
                            // For conversationId "c1", msg becomes
                            // {"conversationId":"c1","action":"invitation"}. The whole model is
                            // then serialized by GsonHolder.
                            model.msg=params.toString()
                            wfId?.let {
                                // Here the innermost it is wfId, which shadows the conversationId
                                // it above. wfId is the recipient.
                                ServiceRouter.getService(LiveService::class.java).sendPoint2PointNewMessage(it, GsonHolder.toJson(model))
                            }
                        }
                    }
                    else->{
                        conversationId?.let {
                            val model= BaseMessageModel()
                            val params= JSONObject()
                            params.put("conversationId",it)
                            params.put("action","agree")
                            model.type=31
                            model.msg=params.toString()
                            wfId?.let {
                                ServiceRouter.getService(LiveService::class.java).sendPoint2PointNewMessage(it, GsonHolder.toJson(model))
                            }
                        }
                    }
                }
            }
            dismiss()
        }
        // In sender mode, cancel only closes the dialog. In receiver mode it first sends a
        // "refuse" message built the same way as the Go messages. With a null type, nothing is
        // sent.
        requireView().findViewById<TextView>(R.id.vAccompanyInvitationCancel).setOnClickListener {
            type?.let {
                when(it){
                    "invitation"->{
                        dismiss()
                    }
                    else->{
                        conversationId?.let {
                            val model = BaseMessageModel()
                            val params = JSONObject()
                            params.put("conversationId", it)
                            params.put("action", "refuse")
                            model.type = 31
                            model.msg = params.toString()
                            wfId?.let {
                                ServiceRouter.getService(LiveService::class.java).sendPoint2PointNewMessage(it, GsonHolder.toJson(model))
                            }
                        }
                    }
                }
            }
            dismiss()
        }
    }

    /**
     * The keys must match the ones newInstance writes. A null Bundle leaves every field null, so
     * initViews shows no text and sends nothing.
     */
    override fun initArgs(args: Bundle?){
        args?.let {
            userName=it.getString("data")
            type=it.getString("data1")
            conversationId=it.getString("data2")
            avatarUrl=it.getString("data3")
            wfId=it.getString("data4")
        }

    }

    override fun setBackgroundAttrs() {
            // Sets the enter/exit animation, a width of 260dp converted to pixels, content-wrapped
            // height and a transparent window background. The modified attributes are assigned
            // back at the end so the window applies them.
            val window = dialog.window
            window?.let {
                // 如果不需要进入、退出动画可以不写
                it.setWindowAnimations(R.style.GuideDialogAnimation)
                val attributes = it.attributes
                // 宽高
                attributes.width= DensityUtils.dpToPx(ApplicationHolder.getContext(), 260f)
                attributes.height= ViewGroup.LayoutParams.WRAP_CONTENT
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.attributes = attributes
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        /**
         * The parameter order differs from the key order: name is stored under "data" and type
         * under "data1".
         */
        fun newInstance(type:String,name: String,conversationId: String,avatar:String,wfId:String) =
                AccompanyInvitationDialog().apply {
                    arguments = Bundle().apply {
                        putString("data",name)
                        putString("data1",type)
                        putString("data2",conversationId)
                        putString("data3",avatar)
                        putString("data4",wfId)
                    }
                }
    }
}
