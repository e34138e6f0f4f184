/*
 * Shows two gift grids in a swipeable pager under the tabs 小铜锤 and 小银锤, with a back button and two
 * buttons that open web pages. initViews creates one SmashingGoldenRankAdapter per page and hosts
 * each in a four-column RecyclerView. It links tab and pager selection both ways, then fetches the
 * egg gifts, giving the copper list to the first page and the silver list to the second. Views are
 * found through findCachedView, whose map of findViewById results is emptied in onDestroyView so a
 * new view hierarchy is not served old views.
 */
package com.velviria.feelsowarm.listen_component.view.smash

import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.coorchice.library.SuperTextView
import com.velviria.feelsowarm.base.adpter.BaseViewPagerAdapter
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.tablayout.TabLayout
import com.velviria.feelsowarm.base.util.ColorUtils
import com.velviria.feelsowarm.base.util.HttpUtil
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.view.SlidingViewPager
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggGiftModel
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.service.mine.MineService

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import oms.mmc.util.DensityUtils

class SmashingGoldenRankFragment : BaseWarmFeelingFragment() {

    /**
     * Assigned in initViews before the fetch is started, since onNext fills both.
     */
    lateinit var tongAdapter: SmashingGoldenRankAdapter;
    lateinit var tieAdapter: SmashingGoldenRankAdapter;
    override fun usesBaseLayout(): Boolean = false;

    override fun getLayoutId(): Int = R.layout.dialog_smashing_gkideb_eggs_rank;

    /**
     * Indexed by page position when tabs are added, so it needs an entry for every page.
     */
    private val tabTitles = arrayOf("小铜锤", "小银锤")

    override fun initData() {

    }

    // Every click is handled by the listeners set in initViews.
    override fun onClick(v: View?) {
    }

    override fun initViews(view: View) {
        (findCachedView(R.id.vDialogSmashRankBack) as ImageView).setOnClickListener {
            // Hides rather than removes the fragment, with no enter animation and a slide-out
            // exit, so its view and cached lookups stay alive.
            fragmentManager?.beginTransaction()
                    ?.setCustomAnimations(0, R.anim.base_slide_out_right)
                    ?.hide(this)
                    ?.commit()
        }
        (findCachedView(R.id.vDialogSmashGlodenEggsMeRank) as SuperTextView).setOnClickListener {
            openWebView(HttpUtil.getEggRecord())
        }
        (findCachedView(R.id.vDialogSmashGlodenEggsAllRank) as SuperTextView).setOnClickListener {
            openWebView(HttpUtil.getEggRank())
        }
        // Order sets positions: 0 holds the copper grid and 1 the silver grid; an entry is null if
        // the fragment has no context.
        val pages = ArrayList<View?>()
        tongAdapter = SmashingGoldenRankAdapter()
        tieAdapter = SmashingGoldenRankAdapter()
        pages.add(createRankPage(tongAdapter))
        pages.add(createRankPage(tieAdapter))
        (findCachedView(R.id.vDialogSmashGlodenEggsVp) as SlidingViewPager).adapter = BaseViewPagerAdapter(pages);
        
        (findCachedView(R.id.vDialogSmashGlodenEggsTabLayout) as TabLayout?)?.run {
            setTabTextColors(ColorUtils.getColor(R.color.white), ColorUtils.getColor(R.color.base_btn_color_yellow_fc36))
            setSelectedTabIndicatorColor(ColorUtils.getColor(R.color.base_btn_color_yellow_fc36))
            // The indicator is 20dp wide and 2dp high, converted to pixels for this context.
            setSelectedTabIndicatorWidth(DensityUtils.dpToPx(context, 20f))
            setSelectedTabIndicatorHeight(DensityUtils.dpToPx(context, 2f))
            for (i in 0 until pages.size) {
                addTab(newTab().setText(tabTitles[i]))
            }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                // Tab selection moves the pager; the page listener below does the reverse, keeping
                // both on the same index.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.run {
                        (findCachedView(R.id.vDialogSmashGlodenEggsVp) as SlidingViewPager).currentItem = getPosition()
                    }

                }
            })
        }

        (findCachedView(R.id.vDialogSmashGlodenEggsVp) as SlidingViewPager?)?.run {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    (findCachedView(R.id.vDialogSmashGlodenEggsTabLayout) as TabLayout?)?.run {
                        getTabAt(position)?.let {
                            it.select()
                        }
                    }
                }
            })
        }

        ListenRepository.fetchEggGift().doOnSubscribe(DisposableConsumer)
                .subscribe(object : ResultObserver<Any>() {
                    // Errors are ignored, so both grids keep whatever data they had.
                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    }

                    override fun onNext(any: Any) {
                        (any as SmashGoldenEggGiftModel.DataBean).run {
                            tongAdapter.setNewData(copper ?: emptyList())
                            tieAdapter.setNewData(silver ?: emptyList())
                        }
                    }
                })
    }

    private fun openWebView(url: String) {
        // Without an attached activity the click does nothing.
        activity?.run {
            ServiceRouter.getService(MineService::class.java).goWebViewActivity(this, "", url)
        }
    }

    private fun createRankPage(adapter: SmashingGoldenRankAdapter): View? {
        return context?.run {
            // This return exits createRankPage directly with the new grid.
            return RecyclerView(this).apply {
                // Four columns: ten gifts lay out as rows of 4, 4 and 2.
                layoutManager = GridLayoutManager(context, 4)
                overScrollMode = View.OVER_SCROLL_NEVER
                this.adapter = adapter
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cache = viewCache!![id]
        // A null entry counts as a miss, so an id that is not found is looked up again on each
        // call.
        if (cache == null) {
            // Before the view is created or after it is destroyed, this returns null and caches
            // nothing.
            val rootView = view ?: return null

            cache = rootView.findViewById(id)
            viewCache!![id] = cache
        }

        return cache
    }

    /***
     * 清除view的缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private object DisposableConsumer : Consumer<Disposable> {
        /**
         * The Disposable is received but not kept.
         */
        override fun accept(t: Disposable) {

        }
    }

}
