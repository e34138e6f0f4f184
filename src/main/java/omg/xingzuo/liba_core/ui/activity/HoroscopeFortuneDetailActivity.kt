/*
 * Shows the daily fortune screen. initViews asks the presenter for fortune data. On success the
 * background is painted with a gradient built from the fortune's colour list, and the presenter
 * then fills vLiMain with the fortune card. One click listener serves the close, share, friends
 * and chart buttons, switching on the view id.
 */
package omg.xingzuo.liba_core.ui.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import com.velviria.feelsowarm.base.util.StatusBarUtil
import kotlinx.android.synthetic.main.constellaction_activity_horoscope_fortune_detail.*
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.mvp.contract.HoroscopeFortuneContract
import omg.xingzuo.liba_core.mvp.presenter.HoroscopeFortunePresenter
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.ShareHelper
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.StringUtil
import omg.xingzuo.liba_core.util.UserInfoManager
import org.jetbrains.anko.startActivity

class HoroscopeFortuneDetailActivity : BaseMvpActivity(), HoroscopeFortuneContract.View {
    override fun createPresenter(): HoroscopeFortuneContract.HoroscopePresenter = HoroscopeFortunePresenter()
    /**
     * The cast is nullable, so every presenter call here goes through ?. and is skipped when the
     * base presenter is null.
     */
    override val presenter get() = super.presenter as HoroscopeFortuneContract.HoroscopePresenter?
    override fun getLayoutId() = R.layout.constellaction_activity_horoscope_fortune_detail

    override fun initData() {
        StatusBarUtil.setupStatusBar(this)
        vFlMainClose.setOnClickListener(clickListener)
        vShareContainer.setOnClickListener(clickListener)
        vFriendContainer.setOnClickListener(clickListener)
        vXingPan.setOnClickListener(clickListener)
    }

    override fun initViews() {
        presenter?.requestFortuneData()
    }

    /**
     * The colour entry comes from AstroUtil.getProjectValue for the fortune's simple.ys_tag_value.
     * When that lookup yields null the background is left unchanged, but the card is still shown.
     */
    override fun requestFortuneDataSuccess(fortuneBean: FortuneBean) {
        //设置渐变色背景
        AstroUtil.getProjectValue(fortuneBean.simple?.ys_tag_value)?.let { projectObjValue ->
            try {

                //获取对应的颜色列表
                val bgColors = StringUtil.split(projectObjValue.color, "")

                if (bgColors.isNotEmpty()) {
                    val colors = IntArray(bgColors.size)
                    // Each string is parsed with Color.parseColor. A single bad colour string
                    // throws, the catch below swallows it, and no gradient is set.
                    bgColors.forEachIndexed { index, s -> colors[index] = Color.parseColor(s) }

                    // Colours run top to bottom in list order, with the first entry at the top.
                    val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
                    gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
                    vLlParent.background = gradientDrawable
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs whether or not the gradient was applied.
        presenter?.showFortuneCard(vLiMain)
    }

    override fun shareDetail() {
        ShareHelper.shareDailyFortune(activity)
    }


    /**
     * Shared by all four buttons registered in initData.
     */
    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(v: View?) {
            when (v?.id) {
                R.id.vFlMainClose ->//关闭
                    finish()
                R.id.vShareContainer ->//分享
                    shareDetail()
                R.id.vFriendContainer ->//好友气场
                    startActivity<FriendMainActivity>()
                // The chart button does nothing until the user info holds a user id.
                R.id.vXingPan ->//解读星盘
                    if (UserInfoManager.instance.userInfo.userId != null) {
                        InterpretationChartActivity.start(activity, null, false)
                    }
            }

        }


    }
}
