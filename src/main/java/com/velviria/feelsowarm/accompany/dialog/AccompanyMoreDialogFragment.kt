/*
 * Bottom sheet offering two actions: applying for accompany status and opening the accompany order
 * page in a web view. initContent wires both click handlers. The apply path reads the current user
 * from the routed user service and branches on the label's review and permission flags, then on
 * gender. setupWindow docks the window at the bottom with a fixed height and gives the gesture
 * layout its drag limit and touch range, both derived from screen height.
 */
package com.velviria.feelsowarm.accompany.dialog

import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.ui.TalentAuthActivity
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator
import com.velviria.feelsowarm.accompany.util.SkillAuthUploader
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog
import com.velviria.feelsowarm.base.core.ApplicationHolder
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ScreenUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.user.UserService
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.accompany_dialog_more_layout.*

/**
 * @desc 陪伴更多操作弹窗
 */
class AccompanyMoreDialogFragment : BaseGestureFragmentDialog() {

    override fun getLayoutId(): Int = R.layout.accompany_dialog_more_layout

    override fun initContent(contentView: View) {
        setScrollEnabled(false)
        vAccompanyApply.setOnClickListener {
            AutoDataTracker.trackViewOnClick(it)
            // When showNoNetworkTip reports true, the click ends here, so the dialog stays open
            // and nothing else runs.
            if(AccompanyNavigator.showNoNetworkTip(it)) return@setOnClickListener

            val userService = Router.getInstance().getService(
                UserService::class.java.simpleName
            ) as UserService

            // A null user or a null label falls to the failure toast below without calling
            // dismiss(), so the dialog stays open.
            val userInfo = userService.getUserInfo(context)
            if (userInfo != null && userInfo.label != null) {
                val label = userInfo.label
                // Branch order matters: a pending review (accompany_check 1) wins even if
                // isAccompany is 0, so that user only sees the pending-review toast and the dialog
                // closes.
                if (label.accompany_check == 1) {//待审核状态
                    ToastUtils.getInstance().show(activity, R.string.accompany_vertify_status)
                } else if (label.isAccompany == 0) {//没有陪伴权限
                    // Only gender 0 or 1 may apply; the mode is set on SkillAuthUploader before
                    // starting the activity, so the activity receives the uploader's current step.
                    if (userInfo.gender == 1 || userInfo.gender == 0) {
                        //申请陪伴
                        MobclickAgent.onEvent(context, "V090_company_apply")
                        SkillAuthUploader.setCompanyMode(userInfo.isTalent)
                        TalentAuthActivity.start(context, SkillAuthUploader.currentStep)
                    } else
                    {
                        ToastUtils.getInstance().show(activity, R.string.please_complete_gender_info)
                        // Returning here skips dismiss(), keeping the dialog open so the user can
                        // try again after completing gender info.
                        return@setOnClickListener
                    }
                }
                //其他状态不再处理
                dismiss()
            } else {
                ToastUtils.getInstance().show(activity, R.string.get_user_data_fail_go_to_refresh)
            }
        }

        vAccompanyOrder.setOnClickListener {
            AutoDataTracker.trackViewOnClick(it)
            // Passes an empty string as the second argument along with the order URL, then closes
            // the sheet.
            ServiceRouter.getService(MineService::class.java).goWebViewActivity(activity, "", HttpApi.getCompanyOrderUrl())
            dismiss()
        }
    }

    override fun setupWindow() {
        val dialog = dialog
        dialog.window?.run {
            // Color 0 is fully transparent, so only the layout itself draws the sheet's
            // background.
            setBackgroundDrawable(ColorDrawable(0))
            setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation)
            val lp = attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT

            val screenH = ScreenUtils.getScreenHeight(ApplicationHolder.getContext())
            val backHeight = ScreenUtils.getScreenHeight(ApplicationHolder.getContext())
            // statusHeight is 35% of screen height; for example, a 2000px screen gives 700.
            val statusHeight = (backHeight * 0.35).toInt()
            // The drag limit is half the distance below that offset: if getScreenHeight() also
            // returns 2000, (2000 − 700) / 2 = 650px.
            val maxMoveHeight = getScreenHeight() - statusHeight
            gestureLayout.setMaxMoveHeight(maxMoveHeight / 2)
            val minScreenHeight = (screenH * 0.75).toInt()
            // The gesture range spans the full width, vertically from statusHeight to 75% of
            // screen height, so from 700 to 1500 on a 2000px screen.
            val rect = RectF(
                0f,
                statusHeight.toFloat(),
                resources.displayMetrics.widthPixels.toFloat(),
                minScreenHeight.toFloat()
            )
            gestureLayout.setInRange(rect)

            // The window height is fixed at 185dp regardless of screen size, while the 0.5 dim
            // shades the content behind it.
            lp.height = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(185f)
            lp.dimAmount = 0.5f
            attributes = lp
        }
    }

    // Only delegates to the base class and adds no teardown of its own.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
