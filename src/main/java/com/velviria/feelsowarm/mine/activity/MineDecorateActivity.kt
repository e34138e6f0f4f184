/*
 * Shows the decoration screen: a two-tab strip over a two-page ViewPager, with the driver list on
 * page 0 and the head-wear list on page 1, above the user's avatar. initData reads the avatar URL
 * and the start page from the launching intent, loads the avatar, and wires up the tabs, page
 * changes and clicks, while initViews builds the pages. Picking a tab moves the pager and shows
 * the head-wear overlay only on page 1, and swiping selects the matching tab. The head-wear
 * fragment calls newHeadWear on this activity to preview an item on top of the avatar.
 */
package com.velviria.feelsowarm.mine.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.tablayout.TabLayout
import com.velviria.feelsowarm.base.ui.fragment.BaseFragmentAdapter
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.TabLayoutUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.fragment.MineDecorateDriverFragment
import com.velviria.feelsowarm.mine.fragment.MineDecorateHeadFragment
import com.velviria.feelsowarm.mine.presenter.IChangeHeadWear
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import com.scwang.smartrefresh.layout.util.DensityUtil
import kotlinx.android.synthetic.main.mine_activity_mine_decorate.*

/**
 * 装饰首页
 */
class MineDecorateActivity : BaseWarmFeelingActivity(), View.OnClickListener, IChangeHeadWear {

    // Avatar URL taken from the "data" extra; it stays null when the extra is absent.
    private var mData: String? = null //头像
    private lateinit var mAdapter: BaseFragmentAdapter
    // Start page read from the "data1" extra in initData; 1 opens the head-wear page, and any
    // other value leaves page 0.
    private var mNavPosition = 0
    // Tab labels; their index order must match the page order in setupFragments, because a tab's
    // position goes straight to setCurrentItem.
    private val mData1 = arrayOf("座驾", "头饰")

    override fun getLayoutId(): Int {
        return R.layout.mine_activity_mine_decorate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //顶部状态栏透明
        StatusBarUtil.setTranslucentStatus(window)
    }

    override fun initViews() {
        mAdapter = BaseFragmentAdapter(supportFragmentManager,applicationContext)
        setupFragments(mAdapter)

        vMineNavViewpager.adapter = mAdapter
        // The limit equals the page count (2), so neither page is destroyed while the other is
        // shown.
        vMineNavViewpager.offscreenPageLimit = mAdapter.count
        // mNavPosition is only filled in initData, so this jump takes effect only if initData has
        // already run.
        if (mNavPosition == 1) {
            vMineNavViewpager?.setCurrentItem(1, false) //跳头饰列表
        }
    }

    override fun initData() {
        val intent = intent
        if (intent != null) {
            mNavPosition = intent.getIntExtra("data1", 0)
            mData = intent.getStringExtra("data")
        }
        ImageLoadUtils.load(this@MineDecorateActivity, vMineUserAvatar, mData)

        setupTabs()

        // Keeps the tab strip in step with swipes: the page that comes into view selects its tab,
        // which restyles the tab and runs showPage.
        vMineNavViewpager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val tabAt = vMineLayoutTab.getTabAt(position)
                tabAt?.select()
            }
        })

        vMineCenterRecord?.setOnClickListener(this) //查看兑换记录
        vMineTitleBarBack?.setOnClickListener(this)
    }

    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewClick(v)
        // v!! throws if a click arrives with a null view.
        if (v!! == vMineTitleBarBack) {
            finish()
        } else if (v == vMineCenterRecord) { //查看兑换记录
            startActivity(Intent(this, DecorateBuyRecordActivity::class.java))
        }
    }

    private fun setupTabs() {
        for (i in mData1.indices) {
            vMineLayoutTab.addTab(vMineLayoutTab.newTab().setCustomView(createTabView(i)))
        }
        // dp2px turns the dp sizes into pixels for the current screen density.
        TabLayoutUtils.setTabSpacing(vMineLayoutTab, DensityUtil.dp2px(12f), DensityUtil.dp2px(10f))
        vMineLayoutTab.setSelectedTabIndicatorWidth(DensityUtil.dp2px(20f))
        vMineLayoutTab.setSelectedTabIndicatorHeight(DensityUtil.dp2px(4f))
        vMineLayoutTab.setSelectedTabIndicatorRadius(DensityUtil.dp2px(2f).toFloat(), DensityUtil.dp2px(2f).toFloat())
        vMineLayoutTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // as? skips restyling for custom views that are not TextViews; such tabs still
                // switch pages.
                val tabView = tab.customView as? TextView
                if (tabView != null) {
                    styleTab(tabView, selected = true)
                }
                showPage(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView = tab.customView as? TextView
                if (tabView != null) {
                    styleTab(tabView, selected = false)
                }
            }

            // Left empty, so selecting an already-selected tab does not restyle it or switch pages
            // again.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    // Switching is unanimated, and positions other than 0 and 1 do nothing; the head-wear overlay
    // is hidden on the driver page, so a previewed head wear shows only beside its own list.
    private fun showPage(position: Int) {
        when (position) {
            0 -> {
                vMineNavViewpager.setCurrentItem(0, false) //跳驾驶列表
                vMineUserHeadWear?.visibility = View.GONE
            }
            1 -> {
                vMineNavViewpager.setCurrentItem(1, false) //跳头饰列表
                vMineUserHeadWear?.visibility = View.VISIBLE
            }
        }
    }

    private fun createTabView(position: Int): View {
        val tabView = TextView(activity)
        tabView.text = mData1[position]
        // Only the first tab starts styled as selected, which matches the pager's default page 0.
        styleTab(tabView, position == 0)
        return tabView
    }

    private fun styleTab(tabView: TextView, selected: Boolean) {
        tabView.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Selected tabs are bold black and unselected tabs regular gray 0xFF555555; 14f is in sp.
        tabView.setTextColor(if (selected) Color.BLACK else 0xFF555555.toInt())
        tabView.textSize = 14f
    }

    private fun setupFragments(adapter: BaseFragmentAdapter) {
        adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(vMineLayoutTab.id, 0), MineDecorateDriverFragment::class.java, Bundle(), null)
        // The head-wear page must be added before the next line, which fetches index 1, casts it
        // to MineDecorateHeadFragment and registers this activity for newHeadWear callbacks.
        adapter.addPage(BaseFragmentAdapter.makeSwitcherTag(vMineLayoutTab.id, 1), MineDecorateHeadFragment::class.java, Bundle(), null)
        (adapter?.getFragmentAt(1) as MineDecorateHeadFragment).setHeadWearListener(this)
    }

    // A null or empty URL clears the overlay with a transparent drawable instead of loading an
    // image; otherwise the image is loaded into vMineUserHeadWear with size argument 0.
    override fun newHeadWear(url: String?) {
        if (url == null || url.isEmpty()) {
            val colorDrawable = ColorDrawable(Color.TRANSPARENT) //透明
            vMineUserHeadWear?.setImageDrawable(colorDrawable)
        } else
            ImageLoadUtils.loadWithSize(vMineUserHeadWear, url, 0)
    }

    override fun isActionBarEnabled() = false
}
