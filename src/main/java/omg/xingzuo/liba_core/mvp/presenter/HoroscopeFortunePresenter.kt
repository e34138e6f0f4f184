/*
 * Builds and refreshes a fortune card inside a LinearLayout handed in by the view, and fetches the
 * data that fills it. The card has four sections: a summary, two trend cards fed from the bean's
 * love and cause fields, and a list from its weather field. requestFortuneData stores a successful
 * FortuneBean in fortuneBean and tells the view. showFortuneCard inflates each section once and
 * re-binds all of them from that cached bean; called before any data arrives, it binds only the
 * static parts. Share actions capture a section as an image and open NiceCreatePosterActivity with
 * the saved path, while planet-row taps open a tips dialog from the same bean.
 */
package omg.xingzuo.liba_core.mvp.presenter

import android.app.Dialog
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneCause
import com.velviria.feelsowarm.base.network.ToastErrorObserver
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.api.ConstellationApi
import omg.xingzuo.liba_core.mvp.contract.HoroscopeFortuneContract
import omg.xingzuo.liba_core.ui.activity.NiceCreatePosterActivity
import omg.xingzuo.liba_core.ui.adapter.FortuneLuckyAdapter
import omg.xingzuo.liba_core.ui.adapter.FortuneLuckyOtherAdapter
import omg.xingzuo.liba_core.ui.widget.ProgressHorizontalAndNumberView
import omg.xingzuo.liba_core.ui.widget.TrendView
import omg.xingzuo.liba_core.ui.widget.TrendViewBean
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.DensityUtils
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.ShotImageUtils
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.StringUtil
import omg.xingzuo.liba_core.util.UserInfoManager
import omg.xingzuo.liba_core.util.WeekDay

class HoroscopeFortunePresenter : HoroscopeFortuneContract.HoroscopePresenter() {

    /**
     * Target layout for all four sections. It is replaced on each showFortuneCard call, but
     * sections are added to it only when first inflated, so a different container passed later
     * does not receive sections that already exist.
     */
    private var container: LinearLayout? = null
    /**
     * Section roots are cached after first inflation so repeated showFortuneCard calls rebind the
     * same views instead of adding duplicates to the container.
     */
    private var mainView:View?=null
    private var luckyView:View?=null
    private var causeView:View?=null
    private var otherView:View?=null

    /**
     * Last non-null result from requestFortuneData. Every bind, the tips dialog and the poster
     * start read it, and while it is null they skip their data-dependent parts.
     */
    private var fortuneBean:FortuneBean?=null

    /**
     * Inflation order fixes the vertical order on the first call, because addView appends:
     * summary, love card, cause card, then the weather list.
     */
    override fun showFortuneCard(llHoroscopeFortuneContainer: LinearLayout?) {
        container = llHoroscopeFortuneContainer
        inflateMainView()
        inflateLuckyView()
        inflateCauseView()
        inflateOtherView()

    }

    private fun inflateMainView() {
        // With no container set, nothing is inflated or bound.
        container?.let {
            if (null === mainView) {
                mainView =  LayoutInflater.from(activity).inflate(R.layout.constellation_layout_horoscope_fortune_main, container, false)
                    .apply {
                        it.addView(this)
                    }
            }
            // The close handler and user header are rebound on every call; the avatar and nickname
            // come from UserInfoManager at bind time, not from the fortune data.
            mainView?.let {view->
                view.findViewById<View>(R.id.vFlMainClose).setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View?) {
                        activity?.finish()
                    }
                })

                val fo = UserInfoManager.instance.userInfo
                ImageLoadUtils.loadUserCircle(view.findViewById<ImageView>(R.id.vIvMainIcon), fo.avatar)
                view.findViewById<TextView>(R.id.vTvMainName).text = ResourceUtil.getFormattedString(R.string.constellation_format_today_fortune,fo.nickName)

                fortuneBean?.simple?.let {simpleItem->
                    //幸运色
                    try {
                        // Color.parseColor throws IllegalArgumentException for a value it cannot
                        // parse; catching it lets the rest of the summary bind, with the icon's
                        // tint left unchanged.
                        view.findViewById<ImageView>(R.id.vIvMainColorLucy).setColorFilter(Color.parseColor(simpleItem.color_value))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    view.findViewById<TextView>(R.id.vTvMainColor).text = ResourceUtil.getFormattedString(R.string.constellation_format_lucky_color,simpleItem.color)

                    //today
                    view.findViewById<TextView>(R.id.vTvMainDay).text = DateUtils.getDayOfMonthPadded()
                    view.findViewById<TextView>(R.id.vTvMainDate).text = DateUtils.formatTwoDigits(DateUtils.getMonth()) + " / " + DateUtils.getYear()

                    //运势
                    view.findViewById<TextView>(R.id.vTvMainStory).text = simpleItem.ch_title
                    view.findViewById<TextView>(R.id.vTvMainStoryEn).text = StringUtil.join(StringUtil.split(simpleItem.en_title, ""), "")

                    //幸运星座
                    view.findViewById<TextView>(R.id.vTvMainConstellationLucy).text = ResourceUtil.getFormattedString(R.string.constellation_format_constellaction_zuo,AstroUtil.getSignDesc(simpleItem.constellation))
                    //幸运食物
                    if (simpleItem.food.isNotEmpty()) {
                        // Only the first food is shown; an empty list leaves whatever text the
                        // view already had.
                        view.findViewById<TextView>(R.id.vTvMainFoodLucy).text = simpleItem.food[0]
                    }

                    view.findViewById<TextView>(R.id.vTvMainTitle).text = simpleItem.ys_title

                    view.findViewById<TextView>(R.id.vTvMainContent).text = simpleItem.ys_content

                    view.findViewById<TextView>(R.id.vTvMainTag).text = simpleItem.ys_tag

                    //运势影响
                    view.findViewById<TextView>(R.id.vTvMainAffect).text = simpleItem.planets
                    val planetIcon = simpleItem.planet_icon
                    // Both planet icons are shown only when at least two names exist, and only the
                    // first two are used; with zero or one name, both icons are hidden.
                    if (planetIcon.size >= 2) {
                        view.findViewById<ImageView>(R.id.vIvMainPlanetOne).setImageResource(AstroUtil.getPlanetImage(planetIcon[0]))
                        view.findViewById<ImageView>(R.id.vIvMainPlanetTwo).setImageResource(AstroUtil.getPlanetImage(planetIcon[1]))
                        view.findViewById<ImageView>(R.id.vIvMainPlanetOne).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.vIvMainPlanetTwo).visibility = View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.vIvMainPlanetOne).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.vIvMainPlanetTwo).visibility = View.GONE
                    }


                    //进度
                    if (simpleItem.ys_surplus_day==0) {
                        // No days left, so the format gets elapsed and total days, which are equal
                        // here; a total of 10 gives "10" and "10".
                        view.findViewById<TextView>(R.id.vTvMainProgress).text =
                            activity?.getString(R.string.constellation_format_fortune_day_no, (simpleItem.ys_total_day - simpleItem.ys_surplus_day).toString(), simpleItem.ys_total_day.toString())
                    } else {
                        // Days remain, so elapsed, total and remaining are passed; a total of 10
                        // with 3 remaining gives "7", "10" and "3".
                        view.findViewById<TextView>(R.id.vTvMainProgress).text =
                            activity?.getString(R.string.constellation_format_fortune_day, (simpleItem.ys_total_day - simpleItem.ys_surplus_day).toString(), simpleItem.ys_total_day.toString(), simpleItem.ys_surplus_day.toString())
                    }

                    // The tag text is compared with localized string resources, so it must equal
                    // one of the three exactly; with no match, the tag background and bar colors
                    // stay as they were. After this, the bar is set to the elapsed share of total
                    // days as a percentage truncated by toInt, so 7 of 10 gives 70. A total of 0
                    // makes the Double division NaN, which toInt turns into 0.
                    when (simpleItem.ys_tag) {
                        ResourceUtil.getString(R.string.constellation_tag_lianghao) -> {
                            view.findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_langhao)
                            //设置进度条颜色
                            view.findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("")
                            //设置进度条背景颜色
                            view.findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("")
                        }
                        ResourceUtil.getString(R.string.constellation_tag_tiaozhan) -> {
                            view.findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_tianzhan)
                            //设置进度条颜色
                            view.findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("")
                            //设置进度条背景颜色
                            view.findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("")
                        }
                        ResourceUtil.getString(R.string.constellation_tag_pingwen) -> {
                            view.findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_chart)
                            //设置进度条颜色
                            view.findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("")
                            //设置进度条背景颜色
                            view.findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("")
                        }
                    }

                    //进度
                    view.findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain)
                        .setProgress((((simpleItem.ys_total_day - simpleItem.ys_surplus_day).toDouble() / simpleItem.ys_total_day.toDouble()) * 100).toInt(), true)

                    // The listener is set again on every bind; tapping the planet row opens the
                    // tips dialog built from the cached bean.
                    view.findViewById<View>(R.id.vLlMainPlanet).setOnClickListener(FortuneTipsClickListener(view,this))
                }
            }
        }

    }

    /**
     * Forwards a planet-row click to the presenter's showTipsDialog.
     */
    class FortuneTipsClickListener(private val mainView: View, private val presenter: HoroscopeFortunePresenter) : SingleClickListener() {
        override fun onSingleClick(v: View?) {
            presenter.showTipsDialog()
        }
    }

    /**
     * Uses the same layout resource as inflateCauseView but its own instance, so each card has its
     * own RecyclerView and adapter.
     */
    private fun inflateLuckyView() {
        container?.let {
            if (null === luckyView) {
                luckyView = LayoutInflater.from(activity).inflate(R.layout.constellation_layout_horoscope_fortune_lucy, container, false)
                    .apply {
                        it.addView(this)
                    }
            }

            luckyView?.let {
                //标题
                it.findViewById<TextView>(R.id.vTvLuckyTitle).text = ResourceUtil.getString(R.string.constellation_love_lucky)
                //分享
                it.findViewById<TextView>(R.id.vTvLucyShare).text = ResourceUtil.getString(R.string.constellation_love_lucky_share)

                it.findViewById<TrendView>(R.id.vTrendLucky).visibility = View.VISIBLE
                // Visibility and trend style are set before the data check, so they apply even
                // when love is null.
                it.findViewById<TrendView>(R.id.vTrendLucky).setFreestyle(TrendView.getDefaultStyle())
                fortuneBean?.love?.let { love->
                    //星
                    val ratingBar = it.findViewById<RatingBar>(R.id.vRatingBarLucky)
                    // The score becomes stars by dividing by 20 and rounding half up: 73 gives
                    // 3.65 and so 4 stars, and 70 gives 3.5, also 4.
                    ratingBar.rating = Math.round(love.score / 20.00).toFloat()
                    bindLuckyContent(it,love,"share_source:恋爱运")
                }
            }
        }

    }

    /**
     * Mirrors inflateLuckyView but binds from cause, with its own title, share text and share
     * source message.
     */
    private fun inflateCauseView() {
        container?.let {
            if (null === causeView) {
                causeView = LayoutInflater.from(activity).inflate(R.layout.constellation_layout_horoscope_fortune_lucy, container, false)
                    .apply {
                        it.addView(this)
                    }
            }

            causeView?.let {view->
                //标题
                view.findViewById<TextView>(R.id.vTvLuckyTitle).text = ResourceUtil.getString(R.string.constellation_cause_lucky)
                //分享
                view.findViewById<TextView>(R.id.vTvLucyShare).text = ResourceUtil.getString(R.string.constellation_cause_lucky_share)
                view.findViewById<TrendView>(R.id.vTrendLucky).visibility = View.VISIBLE
                view.findViewById<TrendView>(R.id.vTrendLucky).setFreestyle(TrendView.getDefaultStyle())
                fortuneBean?.cause?.let { cause->
                    //星星
                    val ratingBar = view.findViewById<RatingBar>(R.id.vRatingBarLucky)
                    ratingBar.rating = Math.round(cause.score / 20.00).toFloat()

                    bindLuckyContent(view,cause,"share_source:事业运")
                }
            }
        }
    }

    /**
     * Fills one trend card's chart, list and share button from a FortuneCause; both the love and
     * the cause cards go through here.
     */
    private fun bindLuckyContent(luckyView: View, cause: FortuneCause, shareSource:String) {
        val data = ArrayList<TrendViewBean>()
        val week: List<WeekDay> = DateUtils.getWeekDays()
        // Points are plotted only when their count equals the number of week days from DateUtils;
        // on a mismatch, an empty list goes to the chart.
        if (week.size == cause.point_list.size) {
            for (i in cause.point_list.indices) {
                // Today is labeled with the "today" string even when it falls at either end.
                // Otherwise only the first and last days get their day label, and middle points
                // get empty labels. With seven points and today at index 3, the labels are day 0,
                // blank, blank, today, blank, blank, day 6.
                if (week[i].isToday) {
                    data.add(TrendViewBean(ResourceUtil.getString(R.string.constellation_today), cause.point_list[i].toFloat(), week[i].isToday))
                } else if (i == 0 || i == cause.point_list.size - 1) {
                    data.add(TrendViewBean(week[i].day, cause.point_list[i].toFloat(), week[i].isToday))
                } else {
                    data.add(TrendViewBean("", cause.point_list[i].toFloat(), week[i].isToday))
                }
            }
        }

        val vRvLucky = luckyView.findViewById<RecyclerView>(R.id.vRvLucky)
        // The layout manager and adapter are created on the first bind only; later binds swap the
        // list in with setNewData.
        if (null == vRvLucky.adapter) {
            vRvLucky.layoutManager = LinearLayoutManager(activity)
            vRvLucky.adapter = FortuneLuckyAdapter(cause.house_content_list.toMutableList(), DensityUtils.dpToPx(10f))
        } else {
            // If the existing adapter is some other type, the safe cast yields null and the list
            // is left unchanged.
            val adapter = vRvLucky.adapter as? FortuneLuckyAdapter
            adapter?.setNewData(cause.house_content_list)
        }

        luckyView.findViewById<TrendView>(R.id.vTrendLucky).setXData(data, true)
        // The listener is replaced on every bind so that it captures this card's view and its
        // shareSource.
        luckyView.findViewById<TextView>(R.id.vTvLucyShare).setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                // The share button is set GONE just before shareView and back to VISIBLE right
                // after it returns, so it is hidden only while that call runs.
                v?.visibility = View.GONE
                // Type 3 and the source message are passed on to the poster screen.
                shareView(luckyView, 3, shareSource)
                v?.visibility = View.VISIBLE
            }
        })
    }

    private fun inflateOtherView() {
        container?.let {
            if (null === otherView) {
                otherView = LayoutInflater.from(activity).inflate(R.layout.constellation_layout_horoscope_fortune_lucy_other, container, false)
                    .apply {
                        it.addView(this)
                    }
            }

            otherView?.let {view->
                view.findViewById<TextView>(R.id.vTvLuckyTitle).text = ResourceUtil.getString(R.string.constellation_other_lucky)
                // A null or empty weather list hides the whole section; otherwise the section is
                // made visible and bound.
                fortuneBean?.weather?.let { weather->
                    if (weather.isEmpty()){
                        otherView?.visibility=View.GONE
                    }else{
                        otherView?.visibility=View.VISIBLE
                    }

                    val vRvLucky = view.findViewById<RecyclerView>(R.id.vRvLucky)
                    if (null == vRvLucky.adapter) {
                        vRvLucky.layoutManager = LinearLayoutManager(activity)
                        val adapter = FortuneLuckyOtherAdapter(weather.toMutableList(), DensityUtils.dpToPx(10f))
                        vRvLucky.adapter = adapter
                        // The child-click listener is attached only when the adapter is first
                        // created; later binds keep it.
                        adapter.setOnItemChildClickListener(FortuneLuckyOtherClickListener(vRvLucky, view, this@HoroscopeFortunePresenter))
                    } else {
                        val adapter = vRvLucky.adapter as? FortuneLuckyOtherAdapter
                        adapter?.setNewData(weather)
                    }
                }?:run{
                    otherView?.visibility=View.GONE
                }
            }
        }
    }


    /**
     * Turns a child click in the weather list into a share of the RecyclerView child at the
     * clicked position, with type 3 and an empty source message.
     */
    class FortuneLuckyOtherClickListener(private val recyclerView: RecyclerView, private val otherView: View, private val presenter: HoroscopeFortunePresenter) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, *>?, view: View?, position: Int) {
            val childAt = recyclerView.getChildAt(position)
            presenter.shareView(childAt, 3, "")
        }
    }

    /**
     * Sends the stored user's gender text, birth place, nickname and compact birthday, with a null
     * place or name sent as an empty string; results arrive through the observer below.
     */
    override fun requestFortuneData() {
        val fo = UserInfoManager.instance.userInfo
        ConstellationApi.fetchFortune(
             AstroUtil.getGenderText(fo.gender)
            , fo.birth_place?:""
            , fo.nickName?:""
            , DateUtils.formatCompact(fo.birthday)
            , ""
        ).subscribe(object :ToastErrorObserver<FortuneBean?>(){
            override fun onData(bean: FortuneBean?) {
                // A null body is handled like a failure: the view gets a toast and the error
                // callback, and the cached bean keeps its previous value.
                if (null!=bean){
                    // Cached before notifying the view, so a rebind triggered by the callback sees
                    // the new data.
                    fortuneBean=bean
                    view?.requestFortuneDataSuccess(bean)
                }else{
                    view?.showToast(ResourceUtil.getString(R.string.constellation_error_json))
                    view?.requestFortuneDataError(ResourceUtil.getString(R.string.constellation_error_json))
                }
            }

            override fun onError(errorCode: Int, subCode: Int, message: String?) {
                view?.showToast(ResourceUtil.getString(R.string.constellation_error_json))
                view?.requestFortuneDataError(ResourceUtil.getString(R.string.constellation_error_json))
            }

            // Hides the loading indicator after the base onFinally runs.
            override fun onFinally() {
                super.onFinally()
                view?.hideLoading()
            }
        })
    }

    /**
     * Opens a dialog with up to three tip entries, and does nothing when the bean, its simple part
     * or its tips are null. The dialog is shown before the texts are set: slot 1 takes
     * tipsList.bm, slot 2 xy and slot 3 xw. A null entry leaves that slot with the layout's own
     * text.
     */
    fun showTipsDialog() {
        fortuneBean?.simple?.tips?.let { tipsList ->
            val bottomDialog = Dialog(activity, R.style.BaseDialog)
            bottomDialog.setContentView(R.layout.constellation_dialog_tip_knowledge)
            bottomDialog.show()
            val xw = tipsList.bm
            xw?.let {
                bottomDialog.findViewById<TextView>(R.id.vTvTitle1).text = xw.title
                bottomDialog.findViewById<TextView>(R.id.vTvContent1).text = xw.desc
            }
            val xy = tipsList.xy
            xy?.let {
                bottomDialog.findViewById<TextView>(R.id.vTvTitle2).text = xy.title
                bottomDialog.findViewById<TextView>(R.id.vTvContent2).text = xy.desc
            }
            val zx = tipsList.xw
            zx?.let {
                bottomDialog.findViewById<TextView>(R.id.vTvTitle3).text = zx.title
                bottomDialog.findViewById<TextView>(R.id.vTvContent3).text = zx.desc
            }
        }
    }

    /**
     * Saves an image of mShareView into ShotImageUtils' folder. On success it starts
     * NiceCreatePosterActivity with the message, file path, type and the cached tag value. Loading
     * is shown at startSave and hidden at finishSave, and a failed save becomes a toast.
     */
    fun shareView(mShareView: View, type: Int, mPointMsg:String) {
        ShotImageUtils.saveImage(activity, mShareView, null, object : ShotImageUtils.SaveImageListener {
            override fun startSave() {
                view?.showLoading( "")
            }

            override fun saveSuccess(path: String) {
                NiceCreatePosterActivity.startActivity(mPointMsg, activity, path, type, null,fortuneBean?.simple?.ys_tag_value)
            }

            override fun saveFail(error: String) {
                view?.showToast(error)
            }

            override fun finishSave() {
                view?.hideLoading()
            }
        }, ShotImageUtils.getFolderName())
    }

}
