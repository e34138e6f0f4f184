/*
 * Shows a two-page decoration screen in which a custom TabLayout and a SlidingViewPager are kept
 * in step. DecorateDriverFragment is on page 0 and DecorateHeadFragment on page 1, with the user's
 * avatar and a head-wear overlay image above them. initViews reads the user id and avatar from the
 * launching intent before setupFragments copies them into the fragments' Bundle, so that order
 * inside initViews matters. initData then builds the tabs and links the two widgets: a swipe
 * selects the tab, and a tab selection moves the pager and shows or hides the overlay. The
 * head-wear fragment reports chosen items back through newHeadWear, which redraws the overlay.
 */
package com.velviria.feelsowarm.mine.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.tablayout.TabLayout
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.TabLayoutUtils
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.base.view.SlidingViewPager
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.fragment.DecorateDriverFragment
import com.velviria.feelsowarm.mine.fragment.DecorateHeadFragment
import com.velviria.feelsowarm.mine.presenter.IChangeHeadWear
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import com.scwang.smartrefresh.layout.util.DensityUtil

class DecorateCenterActivity : BaseWarmFeelingActivity(), View.OnClickListener, IChangeHeadWear {

    companion object

    /**
     * Read from the "data" extra in initViews and only forwarded to the fragments; it stays null
     * when the extra is absent.
     */
    private var userId: String? = null
    /**
     * Read from the "data1" extra, shown as the avatar and passed to both fragments, but forwarded
     * under the "data" key when MineDecorateActivity is opened.
     */
    private var userAvatar: String? = null
    private var adapter: BaseFragmentAdapter? = null
    // 页签名称
    private val tabName: Array<String> = arrayOf("座驾", "头饰")

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_decorate_center
    }

    override fun initData() {
        setupTabs()
        val vPager = findViewById<SlidingViewPager>(R.id.vMineNavViewpager)
        if (vPager != null) {
            // A swipe changes the page without touching the tabs, so this listener selects the tab
            // with the same index; that selection in turn runs the tab listener added in
            // setupTabs.
            vPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    val tabAt = findViewById<TabLayout>(R.id.vMineLayoutTab).getTabAt(position)
                    tabAt?.select()
                }
            })
        }
        findViewById<TextView>(R.id.vMineCenterMine).setOnClickListener(this)
        findViewById<ImageView>(R.id.vMineTitleBarBack).setOnClickListener(this)
    }

    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewOnClick(v)
        // Views are matched by identity against fresh findViewById lookups, so a click from any
        // other view does nothing.
        if (v === findViewById<TextView>(R.id.vMineCenterMine)) {
            PageLoadTracker.onEvent("V115_My_DressMall_Mydress_click")
            val intent = Intent(getActivity(), MineDecorateActivity::class.java)
            // The avatar travels under the "data" key here, although this activity itself reads it
            // from "data1".
            intent.putExtra("data", userAvatar)
            startActivity(intent)
        } else if (v === findViewById<ImageView>(R.id.vMineTitleBarBack)) {
            finish()
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTransparent(window)
        userId = intent.getStringExtra("data")
        userAvatar = intent.getStringExtra("data1")
        //用户头像
        ImageLoadUtils.load(this, findViewById<RoundedImageView>(R.id.vMineUserAvatar), userAvatar)
        //导航填充
        adapter = BaseFragmentAdapter(supportFragmentManager, applicationContext)
        //添加Fragment
        setupFragments(adapter)
        //填充至ViewPager
        adapter?.run {
            val vPager = findViewById<SlidingViewPager>(R.id.vMineNavViewpager)
            vPager.adapter = this
            // The limit equals the page count (2 with the two pages added in setupFragments), so
            // both fragments stay alive beside the current page instead of being torn down on each
            // switch.
            vPager.offscreenPageLimit = this.getCount()
        }

    }

    /**
     * 创建Tab页签
     */
    private fun setupTabs() {
        val cnt = tabName.size
        // One tab is added per tabName entry, in array order, so tab index i matches pager page i
        // only while setupFragments adds its pages in the same order.
        for (i in 0 until cnt) {
            findViewById<TabLayout>(R.id.vMineLayoutTab).addTab(
                    findViewById<TabLayout>(R.id.vMineLayoutTab).newTab().setCustomView(createTabView(i)))
        }
        TabLayoutUtils.setTabSpacing(findViewById<TabLayout>(R.id.vMineLayoutTab), DensityUtil.dp2px(12f), DensityUtil.dp2px(10f))
        // The indicator is 20 dp wide and 4 dp tall with 2 dp corner radii, each converted to
        // pixels for the current screen density.
        findViewById<TabLayout>(R.id.vMineLayoutTab).setSelectedTabIndicatorWidth(DensityUtil.dp2px(20f))
        findViewById<TabLayout>(R.id.vMineLayoutTab).setSelectedTabIndicatorHeight(DensityUtil.dp2px(4f))
        findViewById<TabLayout>(R.id.vMineLayoutTab).setSelectedTabIndicatorRadius(DensityUtil.dp2px(2f).toFloat(), DensityUtil.dp2px(2f).toFloat())
        findViewById<TabLayout>(R.id.vMineLayoutTab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Restyles the tab text and then drives the pager, so a tap and a swipe both end in
            // switchTab.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val v = tab.customView
                if (v is TextView) {
                    styleTab(v, selected = true)
                }
                switchTab(tab.position)
            }

            // Only the style is reverted here; the pager is moved by the newly selected tab.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val v = tab.customView
                if (v is TextView) {
                    styleTab(v, selected = false)
                }
            }

            // Tapping the current tab again does nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Moves the pager without animation and sets the overlay: hidden on page 0, visible on page 1,
     * and any other position is ignored. The ?. skips the visibility change if the overlay view is
     * not in the layout.
     */
    private fun switchTab(pos: Int) {
        when (pos) {
            0 -> {
                PageLoadTracker.onEvent("V100_ornament_head_click")
                findViewById<SlidingViewPager>(R.id.vMineNavViewpager).setCurrentItem(0, false)
                findViewById<ImageView>(R.id.vMineUserHeadWear)?.setVisibility(View.GONE)
            }
            1 -> {
                PageLoadTracker.onEvent("V100_ornament_Vehicle_click")
                findViewById<SlidingViewPager>(R.id.vMineNavViewpager).setCurrentItem(1, false)
                findViewById<ImageView>(R.id.vMineUserHeadWear)?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Only index 0 starts in the selected style, matching the first tab; later tabs start plain
     * until the selection listener restyles them.
     */
    private fun createTabView(i: Int): View {
        val tab = TextView(getActivity())
        tab.text = tabName[i]
        styleTab(tv = tab, selected = i == 0)
        return tab
    }

    /**
     * Selected tabs get bold black text, unselected ones default-weight grey; both use 14, which
     * the textSize setter reads as sp.
     */
    private fun styleTab(tv: TextView, selected: Boolean) {
        // Tab状态处理
        val styleTypeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // -0xAAAAAB is 0xFF555555 (grey).
        val styleTextColor = if (selected) Color.BLACK else -0xAAAAAB
        tv.setTypeface(styleTypeface)
        tv.setTextColor(styleTextColor)
        tv.textSize = 14f
    }

    /**
     * Both pages get the same Bundle, with "data" = userId and "data1" = userAvatar. Each tag
     * combines the TabLayout id with the page index. The fragment at index 1 receives this
     * activity as its IChangeHeadWear listener, which is how newHeadWear gets called.
     */
    private fun setupFragments(adapter: BaseFragmentAdapter?) {
        val bundle = Bundle()
        bundle.putString("data", userId)
        bundle.putString("data1", userAvatar)
        adapter?.addPage(BaseFragmentAdapter.makeSwitcherTag(this@DecorateCenterActivity.findViewById<TabLayout>(R.id.vMineLayoutTab).id, 0), DecorateDriverFragment::class.java, bundle, null)
        adapter?.addPage(BaseFragmentAdapter.makeSwitcherTag(this@DecorateCenterActivity.findViewById<TabLayout>(R.id.vMineLayoutTab).id, 1), DecorateHeadFragment::class.java, bundle, null)

        (adapter?.getFragmentAt(1) as DecorateHeadFragment).setHeadWearListener(this)
    }

    /**
     * A null or empty URL clears the overlay with a fully transparent ColorDrawable(0), so
     * removing head wear leaves no old image behind; otherwise the URL is loaded into the same
     * view.
     */
    override fun newHeadWear(url: String?) {
        if (url.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.vMineUserHeadWear)?.setImageDrawable(ColorDrawable(0))
        } else {
            ImageLoadUtils.loadWithSize(findViewById<ImageView>(R.id.vMineUserHeadWear), url, 0)
        }
    }

    override fun isActionBarEnabled(): Boolean {
        return false
    }

}
