/*
 * A dialog for smashing golden eggs: it fetches a server config, lets the user pick one of two
 * hammers and one of three multiples, and checks the stored recharge balance against the price
 * before sending a smash request. initViews wires the clicks and starts the config fetch.
 * loadConfig fills the labels, restores the saved hammer, starts the idle swing, loads the balance
 * and finally sets ready. A multiple tap goes through selectBottomOption to the request, then to
 * the hammer swing, then the SVGA egg animation, whose finish dismisses this dialog and opens the
 * result dialog. While a request is pending, the buttons and cancelling are disabled, and only the
 * error path turns them back on.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.bean.NcoinData
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.RouterUtil
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.view.BuyGunDialog
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggConfigModel
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggResultModel
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager
import com.velviria.feelsowarm.listen_component.view.CustomSvgaImageView
import com.velviria.feelsowarm.listen_component.view.smash.SmashingGoldenRankFragment
import com.velviria.feelsowarm.service.ncoin.NcoinService
import com.velviria.feelsowarm.service.user.UserService

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import oms.mmc.pay.OrderAsync

/**
 * 砸蛋主弹窗：负责砸蛋交互、余额判断与余额不足拦截。
 */
@SuppressLint("SetTextI18n")
class SmashingGoldenEggsDialog : BaseDialogFragment() {

    companion object {

        /**
         * 创建并显示弹窗。
         */
        fun show(fragmentManager: FragmentManager?) {
            // The FragmentManager is named context here; a null manager means nothing is shown.
            val context = fragmentManager ?: return
            val dialog = SmashingGoldenEggsDialog()
            // The manager is kept on the instance so the result dialog can still be shown on it
            // after this dialog has dismissed itself.
            dialog.fragmentManager = context
            dialog.show(context, SmashingGoldenEggsDialog::class.java.simpleName)
        }
    }

    /**
     * The manager the dialog was shown on, read in the SVGA finish callback to open the result
     * dialog.
     */
    private var fragmentManager: FragmentManager? = null

    /**
     * Stays false until loadConfig has finished, so earlier multiple taps only change how the
     * buttons look and send nothing.
     */
    private var ready = false
    private var selectedIndex = 0 // 0-铜锤 1-铁锤
    private var bottomChoice = 0 // 0-x1 1-x10 2-x100
    /**
     * Kept so the request can look up the hammer type by selectedIndex and the multiple by
     * bottomChoice.
     */
    private var config: SmashGoldenEggConfigModel.DataBean? = null

    /**
     * Balance compared with price × times; it is seeded from cached user info, then replaced by
     * the network callback, and becomes 0 when either source is null.
     */
    private var rechargeBalance = 0

    /**
     * The idle-swing animator, created once and reused; it is cancelled by resetHammer and
     * released in onDestroyView.
     */
    private var hammerAnimator: ObjectAnimator? = null

    // 铜锤和铁锤的钻石价格，初始化后再设置
    private var copperPrice = 0
    private var ironPrice = 0
    /**
     * Data from the last successful smash, read only when the egg animation finishes.
     */
    private var result: SmashGoldenEggResultModel.DataBean? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_smashing_gloden_eggs
    }

    override fun initViews(view: View) {
        // 查看金榜
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopRankBtn).setOnClickListener {
            // The fragment's class name serves as both its tag and the class to instantiate, so
            // repeated taps show the existing rank page instead of adding another copy.
            val tag = SmashingGoldenRankFragment::class.java.name
            val fragment = childFragmentManager.findFragmentByTag(tag)
            val beginTransaction = childFragmentManager.beginTransaction()
            // Slide-in enter animation with no exit animation.
            beginTransaction.setCustomAnimations(R.anim.base_slide_in_right, 0)
            if (fragment == null) {
                val smashGoldenRankFragment = Fragment.instantiate(it.context, tag)
                beginTransaction.add(R.id.vDialogSmashGlodenEggsRankContainer,
                        smashGoldenRankFragment,
                        tag
                ).commit()
            } else {
                beginTransaction.show(fragment).commit()
            }
        }

        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopCopper).setOnClickListener {
            selectedIndex = 0
            // The choice is persisted so loadConfig can restore it the next time the dialog opens;
            // picking a hammer does not send a request.
            SpUtils.putInt("aggs_select_key", selectedIndex)
            setHammerStyle(1.0f, true, 0.3f, false, R.drawable.ic_smash_glod_tong)
        }

        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopIron).setOnClickListener {
            selectedIndex = 1
            SpUtils.putInt("aggs_select_key", selectedIndex)
            setHammerStyle(0.3f, false, 1.0f, true, R.drawable.ic_smash_glod_tie)
        }

        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomLeft).setOnClickListener {
            // The times value passed here is used only for the balance check; the request sends
            // config.multiple[bottomChoice].
            bottomChoice = 0
            selectBottomOption(left = true, middle = false, right = false, times = 1)
        }

        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomMid).setOnClickListener {
            bottomChoice = 1
            selectBottomOption(left = false, middle = true, right = false, times = 10)
        }

        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomRight).setOnClickListener {
            bottomChoice = 2
            selectBottomOption(left = false, middle = false, right = true, times = 100)
        }

        requireView().findViewById<CustomSvgaImageView>(R.id.vDialogSmashGlodenEggsDan).setOnSvgaFinishedCallback(object : CustomSvgaImageView.OnSvgaFinishedCallback {

            // Dismisses first, then shows results only if both the result and its list are
            // non-null.
            override fun onFinished() {
                dismiss()
                val data = result ?: return
                // 显示结果弹窗
                SmashingGoldenEggsResultDialog.show(fragmentManager, data.list ?: return)
            }
        })

        // A config error dismisses the dialog, because without a config there is nothing to price
        // or send.
        ListenRepository.fetchEggConfig()
                .doOnSubscribe { }
                .subscribe(object : ResultObserver<SmashGoldenEggConfigModel.DataBean>() {
                    override fun onNext(data: SmashGoldenEggConfigModel.DataBean) {
                        loadConfig(data)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        dismiss()
                    }
                })
    }

    // 载入配置，初始化弹框信息
    private fun loadConfig(data: SmashGoldenEggConfigModel.DataBean) {
        // Hammer indices 0 and 1 and multiple indices 0 to 2 are read directly, so a shorter list
        // throws. Example: a one-entry hammer list throws IndexOutOfBounds, the catch at 169
        // handles it, and the dialog dismisses before ready is ever set.
        config = data
        try {
            // 设置锤子的价格
            data.hammer?.let { list ->
                setPriceLabels(list[0].name, list[0].price.toInt(), list[1].name, list[1].price.toInt())
            }

            // 设置次数
            data.multiple?.let {
                setMultipleLabels(it[0], it[1], it[2])
            }

            // 设置金榜信息
            data.show?.let {
                requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopRankGiftName).text = it.title
                requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopRankGiftPrice).text = it.desc
                val vDialogSmashGlodenEggsTopRankGiftImg = requireView().findViewById<ImageView>(R.id.vDialogSmashGlodenEggsTopRankGiftImg)
                ImageLoadUtils.loadWithSize(vDialogSmashGlodenEggsTopRankGiftImg, it.icon_url.orEmpty(), 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dismiss()
            return
        }

        // 设置选定的锤子
        selectedIndex = SpUtils.getIntOrDefault("aggs_select_key", 0)
        // Only 0 and 1 restyle the hammer; any other saved value leaves the button styles
        // untouched.
        when (selectedIndex) {
            0 -> {
                setHammerStyle(1.0f, true, 0.3f, false, R.drawable.ic_smash_glod_tong)
            }
            1 -> {
                setHammerStyle(0.3f, false, 1.0f, true, R.drawable.ic_smash_glod_tie)
            }
        }

        //设置锤子的旋转中心
        requireView().findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui).post {
            // Posted so the view is measured first; the pivot at the bottom-right corner makes the
            // hammer swing around that corner rather than its centre.
            requireView().findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui).pivotX = requireView().findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui).width.toFloat()
            requireView().findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui).pivotY = requireView().findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui).height.toFloat()
        }

        startIdleAnimation()

        loadRechargeBalance()

        // Set last, so a multiple tap can only send a request once the prices, config and balance
        // are in place.
        ready = true
    }

    /**
     * 载入充值余额。
     */
    private fun loadRechargeBalance() {
        // The cached value lets the balance check work before the network reply arrives.
        val userService = RouterUtil.getServer(UserService::class.java)
        val data = userService.userInfo
        rechargeBalance = data?.rechargeCionBalance ?: 0

        HttpApi.fetchNcoinData(context, javaClass.simpleName, object : OrderAsync.OnDataCallBack<NcoinData> {

            override fun onCallBack(data: NcoinData?) {
                rechargeBalance = data?.rechargeCionBalance ?: 0
            }
        })
    }

    private fun startIdleAnimation() {
        if (hammerAnimator == null) {
            // Rotates 0→30° in even steps and snaps back to 0 every 1000 ms, repeating forever;
            // later calls restart the same instance.
            hammerAnimator = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui),
                    "rotation", 0f, 7.5f, 15f, 22.5f, 30f, 0f)
            hammerAnimator?.interpolator = LinearInterpolator()
            hammerAnimator?.duration = 1000
            hammerAnimator?.repeatCount = ObjectAnimator.INFINITE
        }
        hammerAnimator?.start()
    }

    private fun setPriceLabels(copperName: String, copperCost: Int, ironName: String, ironCost: Int) {
        // Stored for the balance check in selectBottomOption.
        this.copperPrice = copperCost
        this.ironPrice = ironCost
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopCopper).text = copperName
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopIron).text = ironName
    }

    private fun setMultipleLabels(leftTimes: Int, midTimes: Int, rightTimes: Int) {
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomLeft).text = "砸${leftTimes}次"
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomMid).text = "砸${midTimes}次"
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomRight).text = "砸${rightTimes}次"
    }

    /**
     * Sets the visual state first, even before ready, then validates the balance and sends the
     * request.
     */
    private fun selectBottomOption(left: Boolean, middle: Boolean, right: Boolean, times: Int) {
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomLeft).isSelected = left
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomLeft).alpha = if (left) 1.0f else 0.3f
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomMid).isSelected = middle
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomMid).alpha = if (middle) 1.0f else 0.3f
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomRight).isSelected = right
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomRight).alpha = if (right) 1.0f else 0.3f

        if (!ready) {
            return
        }

        //计算钻石，如果余额不够就弹窗
        val isTop = requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopCopper).isSelected
        val price = if (isTop) copperPrice else ironPrice
        val diamond = price * times
        if (rechargeBalance < diamond) {
            //提示去充值
            activity?.let {
                val buyGunDialog = BuyGunDialog(it)
                buyGunDialog.listener = IOnItemClickListener { _, _, _, _ ->
                    goToRecharge()
                }
                buyGunDialog.show()
            }
            return
        }

        //发送砸蛋请求
        val cfg = config ?: return
        val getRoomId = RoomEntryManager.getInstance().getRoomId().toString()
        val getRoomTag = RoomEntryManager.getInstance().getRoomTag().toString()
        // A null hammer list sends an empty type, and a null multiple list sends 1; the indices
        // are in range because loadConfig already read those entries.
        val getType = cfg.hammer?.get(selectedIndex)?.type ?: ""
        val getMultiple = cfg.multiple?.get(bottomChoice) ?: 1

        // Disabling before the request stops repeated taps from sending duplicate smashes and
        // stops the dialog from closing mid-smash; on success the buttons stay off until the
        // dialog dismisses.
        setButtonsEnabled(false)

        ListenRepository.startEggSmash(getRoomId, getRoomTag, getType, getMultiple)
                .doOnSubscribe(object : Consumer<Disposable> {

                    override fun accept(it: Disposable) {
                        // Collected so onDetach can dispose a pending smash, and its callbacks do
                        // not run against a detached fragment.
                        disposables.add(it)
                    }
                })
                .subscribe(object : ResultObserver<SmashGoldenEggResultModel.DataBean>() {

                    override fun onNext(data: SmashGoldenEggResultModel.DataBean) {
                        result = data
                        startSmashAnimation()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        setButtonsEnabled(true)
                    }
                })
    }

    /**
     * Also controls back-press and outside-touch dismissal, so the whole dialog is locked while a
     * request is pending.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomLeft).isEnabled = enabled
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomMid).isEnabled = enabled
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsBottomRight).isEnabled = enabled
        isCancelable = enabled
        dialog?.setCanceledOnTouchOutside(enabled)
    }

    private fun startSmashAnimation() {
        // Stops the idle swing and zeroes the rotation so the strike starts from rest.
        resetHammer()
        // One pass of 0→48°, then -12°, over 1200 ms; its end triggers the egg animation.
        val hammer = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui),
                "rotation", 0f, 9.6f, 19.2f, 28.8f, 38.4f, 48f, -12f)
        hammer.interpolator = LinearInterpolator()
        hammer.duration = 1200
        hammer.addListener(animatorListener)
        hammer.start()
    }

    /**
     * Only the end callback matters; it hands off from the hammer swing to the SVGA egg.
     */
    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            playDanSvga()
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationRepeat(animation: Animator?) {

        }
    }

    /**
     * 执行余额不足跳转充值。
     */
    private fun goToRecharge() {
        val ncoinService = Router.getInstance().getService(NcoinService::class.java.simpleName) as NcoinService
        // Launches the recharge screen and closes this dialog; the user has to reopen it
        // afterwards.
        ncoinService.goRechargeActivity(activity, 11)
        dismiss()
    }

    private fun playDanSvga() {
        // When playback finishes, CustomSvgaImageView calls the callback registered in initViews,
        // which leads to the result dialog.
        view?.findViewById<CustomSvgaImageView>(R.id.vDialogSmashGlodenEggsDan)?.setListItem(true)
        view?.findViewById<CustomSvgaImageView>(R.id.vDialogSmashGlodenEggsDan)?.loadSvga("zadan.svga", R.drawable.ic_smash_glod_dan, false, 1)
    }

    private fun resetHammer() {
        // Cancelling only while it runs leaves the animator instance free for startIdleAnimation
        // to reuse.
        if (hammerAnimator?.isRunning == true) {
            hammerAnimator?.cancel()
        }
        view?.findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui)?.rotation = 0f
    }

    /**
     * 设置锤子样式。
     */
    private fun setHammerStyle(topAlpha: Float, topSelected: Boolean, bottomAlpha: Float, bottomSelected: Boolean, res: Int) {
        // The copper button's selected flag set here decides which price selectBottomOption uses.
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopCopper).alpha = topAlpha
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopIron).alpha = bottomAlpha
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopCopper).isSelected = topSelected
        requireView().findViewById<TextView>(R.id.vDialogSmashGlodenEggsTopIron).isSelected = bottomSelected
        requireView().findViewById<ImageView>(R.id.vDialogSmashGlodenEggsChui).setImageResource(res)
    }

    override fun autoHide(): Boolean {
        return false
    }

    override fun onDestroyView() {
        // Cancelled and nulled so a later startIdleAnimation builds a new animator on the new view
        // instead of the destroyed one.
        hammerAnimator?.cancel()
        hammerAnimator = null
        super.onDestroyView()
    }

    override fun setBackgroundAttrs() {
        // Converts 516 dp to pixels for setBottomStyle; at a density of 2.0 this gives 1032 px.
        val bottomStyle = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 516f, resources.displayMetrics)
        setBottomStyle(bottomStyle.toInt())
    }

    private val disposables = CompositeDisposable()

    override fun onDetach() {
        super.onDetach()
        // clear disposes every pending request but leaves the composite usable, so a re-attached
        // fragment can still add subscriptions.
        disposables.clear()
    }
}
