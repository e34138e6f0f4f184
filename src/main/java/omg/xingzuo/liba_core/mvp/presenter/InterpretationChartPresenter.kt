/*
 * Fetches an astrology chart interpretation for either a saved record or the signed-in user, then
 * lays it out as seven stacked cards inside a LinearLayout that the caller supplies.
 * loadChartRecord sends gender, birth place, name and birthday to ConstellationApi. Only when the
 * response is non-null does it store both the record and the response, and then it tells the view
 * that the request succeeded. drawChartView runs seven card builders in a fixed order; each one
 * inflates its layout once, caches it in a field, appends it to the layout and fills it from the
 * stored response. If drawChartView runs before a successful load, it still adds the cards but
 * leaves them unfilled; if it runs again after a new load, it rebinds the same views and adds no
 * new ones.
 */
package omg.xingzuo.liba_core.mvp.presenter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velviria.feelsowarm.base.network.ToastErrorObserver
import com.velviria.feelsowarm.base.util.ImageLoadUtils

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.api.ConstellationApi
import omg.xingzuo.liba_core.bean.InterpretationChartBean
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.InterpretationChartContract
import omg.xingzuo.liba_core.ui.adapter.ElementAdapter
import omg.xingzuo.liba_core.ui.adapter.ElementBean
import omg.xingzuo.liba_core.ui.adapter.PlanetAdapter
import omg.xingzuo.liba_core.ui.adapter.PowerAdapter
import omg.xingzuo.liba_core.ui.adapter.PowerBean
import omg.xingzuo.liba_core.ui.widget.AnnulusView
import omg.xingzuo.liba_core.ui.widget.ModeRatioCircleBean
import omg.xingzuo.liba_core.ui.widget.ModeRatioCircleView
import omg.xingzuo.liba_core.ui.widget.QuadrantBgView
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.DensityUtils
import omg.xingzuo.liba_core.util.DividerGridItemDecoration
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.UserInfoManager

import oms.mmc.util.LogUtil

/**
 * desc: 解盘  包括下面7部分
 * 1 定制八宫图和命主星
 * 2 月亮星座
 * 3 星座上升
 * 4 元素
 * 5 模式
 * 6 星体
 * 7 象限
 */
class InterpretationChartPresenter : InterpretationChartContract.InterpretationChartPresenter() {
    /**
     * Record whose chart was last loaded successfully. Null means the chart belongs to the
     * signed-in user, so the header name and the avatars come from UserInfoManager instead.
     */
    private var recordData: RecordData? = null
    /**
     * Response from the last successful load. Every card builder skips all of its binding while
     * this is null.
     */
    private var chartBean: InterpretationChartBean? = null
    /**
     * Cached card roots. Each one is inflated and added to the layout only the first time its
     * builder runs, so later drawChartView calls update these views instead of stacking duplicate
     * cards. A later call with a different LinearLayout does not add them there.
     */
    private var mainView: View? = null
    private var moonView: View? = null
    private var riseView: View? = null
    private var elementView: View? = null
    private var modeView: View? = null
    private var quadrantView: View? = null
    private var planetView: View? = null

    /**
     * Builds the header card from the loaded record or the signed-in user, plus the response's
     * element, mode, master star and sun sign.
     */
    private fun addMainCard(vLlMain: LinearLayout) {
        if (mainView == null) {
            // Inflating with vLlMain as parent but attachToRoot false gives the card the
            // LinearLayout's layout params, while the addView below does the single attachment.
            mainView = LayoutInflater.from(activity)
                .inflate(
                    R.layout.constellaction_adapter_interpretation_main,
                    vLlMain,
                    false
                )
            vLlMain.addView(mainView)
        }
        mainView?.let { holder ->
            chartBean?.let {
                val userInfo = UserInfoManager.instance.userInfo
                // A loaded record takes priority for name and avatar; otherwise the signed-in
                // user's profile fills the header.
                if (recordData != null) {
                    holder.findViewById<TextView>(R.id.tv_name).text = recordData?.name
                    ImageLoadUtils.loadUserCircle(holder.findViewById<ImageView>(R.id.iv_icon), recordData!!.avatar)
                } else {
                    holder.findViewById<TextView>(R.id.tv_name).text = userInfo.nickName
                    ImageLoadUtils.loadUserCircle(holder.findViewById<ImageView>(R.id.iv_icon), userInfo.avatar)
                }
                // The mode icon, the element name and image, and the master star text and image
                // each come from one code in the response (pattern, element, master_star), mapped
                // by AstroUtil.
                holder.findViewById<ImageView>(R.id.iv_mode)
                    ?.setImageResource(AstroUtil.getModeIconRes(chartBean!!.pattern))

                holder.findViewById<TextView>(R.id.tv_property).text =
                    ResourceUtil.getFormattedString(
                        R.string.constellation_format_constellaction_xiang,
                        AstroUtil.getElementName(chartBean!!.element)
                    )
                holder.findViewById<ImageView>(R.id.iv_property)
                    .setImageResource(AstroUtil.getElementImage(chartBean!!.element))
                holder.findViewById<TextView>(R.id.tv_mode).text =
                    ResourceUtil.getFormattedString(
                        R.string.constellation_format_pattern,
                        AstroUtil.getModeText(chartBean!!.pattern)
                    )
                holder.findViewById<TextView>(R.id.tv_lord).text =
                    AstroUtil.getPlanetText(chartBean!!.master_star)
                holder.findViewById<ImageView>(R.id.iv_lord)
                    .setImageResource(AstroUtil.getPlanetImage(chartBean!!.master_star))

                // When sun_set is missing this block is skipped, so on a redraw these views keep
                // whatever a previous bind put in them.
                chartBean!!.sun_set?.let {
                    holder.findViewById<ImageView>(R.id.iv_xz)
                        .setImageResource(AstroUtil.getSignPhotoIcon(it.constellation))
                    holder.findViewById<TextView>(R.id.tv_xz_name).text =
                        AstroUtil.getSignDesc(it.constellation)
                    holder.findViewById<TextView>(R.id.tv_describe_tittle).text = it.constellation_title
                    holder.findViewById<TextView>(R.id.tv_describe_content).text = it.constellation_desc
                }
                // Each card passes its own index to getExpressionText: 1 here, 2 for the moon card
                // and 3 for the rising card.
                holder.findViewById<TextView>(R.id.tv_meaning).text = AstroUtil.getExpressionText(1)
            }
        }
    }

    /**
     * Fills the moon-sign card from moon_set; without moon_set the card stays inflated but
     * unbound.
     */
    private fun addMoonCard(vLlMain: LinearLayout) {
        if (moonView == null) {
            moonView = LayoutInflater.from(activity)
                .inflate(
                    R.layout.constellaction_adapter_interpretation_moon,
                    vLlMain,
                    false
                )
            vLlMain.addView(moonView)
        }

        moonView?.let { holder ->
            chartBean?.let {
                it.moon_set?.let {
                    holder.findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(AstroUtil.getSignYellowIcon(it.constellation))
                    holder.findViewById<TextView>(R.id.tv_name).text =
                        ResourceUtil.getFormattedString(
                            R.string.constellation_format_moon,
                            AstroUtil.getSignDesc(it.constellation)
                        )
                    holder.findViewById<TextView>(R.id.tv_emotion).text = it.tag
                    holder.findViewById<TextView>(R.id.tv_content).text = it.constellation_desc
                    holder.findViewById<TextView>(R.id.tv_meaning).text = AstroUtil.getExpressionText(2)
                }
            }
        }
    }

    /**
     * Fills the rising-sign card from asc_set, including where the master star sits by house and
     * by sign.
     */
    private fun addRiseCard(vLlMain: LinearLayout) {
        if (riseView == null) {
            riseView = LayoutInflater.from(activity)
                .inflate(R.layout.constellaction_adapter_interpretation_rise, vLlMain, false)
            vLlMain.addView(riseView)
        }
        riseView?.let { holder ->
            chartBean?.let {
                it.asc_set?.let {
                    holder.findViewById<ImageView>(R.id.iv_mingzhu_in)
                        .setImageResource(AstroUtil.getSignCircleIcon(it.constellation))
                    holder.findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(AstroUtil.getSignYellowIcon(it.constellation))
                    // The heading uses asc_set_constellation, while both icons and the master-star
                    // "in" line use constellation, so the two sign fields of asc_set drive
                    // different parts of this card.
                    holder.findViewById<TextView>(R.id.tv_name).text =
                        ResourceUtil.getFormattedString(
                            R.string.constellation_format_rise,
                            AstroUtil.getSignDesc(it.asc_set_constellation)
                        )
                    holder.findViewById<TextView>(R.id.tv_emotion).text = it.tag
                    holder.findViewById<TextView>(R.id.tv_content).text = it.constellation_desc

                    // houses is used twice: as the format argument of the house line and as the
                    // key for the palace icon.
                    holder.findViewById<TextView>(R.id.tv_mingzhu_at).text =
                        ResourceUtil.getFormattedString(
                            R.string.constellation_format_mingzhugongwei,
                            it.houses
                        )
                    holder.findViewById<ImageView>(R.id.iv_mingzhu_at)
                        .setImageResource(AstroUtil.getPalaceIconRes(it.houses))
                    holder.findViewById<TextView>(R.id.tv_mingzhu_at_content).text = it.master_start_houses_desc

                    holder.findViewById<TextView>(R.id.tv_mingzhu_in).text = ResourceUtil.getFormattedString(
                        R.string.constellation_format_mingzhu_in,
                        AstroUtil.getSignDesc(it.constellation)
                    )
                    holder.findViewById<TextView>(R.id.tv_mingzhu_in_content).text = it.master_start_constellation_desc
                    holder.findViewById<TextView>(R.id.tv_meaning).text = AstroUtil.getExpressionText(3)
                }
            }
        }
    }

    /**
     * Shows how the four elements are distributed and names the strongest one.
     */
    private fun addElementCard(vLlMain: LinearLayout) {
        if (elementView == null) {
            elementView = LayoutInflater.from(activity)
                .inflate(
                    R.layout.constellaction_adapter_interpretation_element,
                    vLlMain,
                    false
                )
            vLlMain.addView(elementView)
        }
        elementView?.let { holder ->
            var maxName = ""
            // Running maximum over the element list. Because it starts at 0 with an empty name,
            // maxName stays empty when compose lists no elements, and that empty name is what
            // reaches getElementName.
            var maxScore = 0
            // After raising maxScore, any element equal to the new maximum takes the name, so on a
            // tie the later element wins. Example: fire 30, soil 30, wind 20, water 20 gives soil;
            // all four at 0 gives water.
            fun judgeNameScore(elementBean: ElementBean) {
                maxScore = Math.max(maxScore, elementBean.score)
                if (maxScore == elementBean.score) {
                    maxName = elementBean.element
                }
            }

            chartBean?.let {
                it.element_set?.let {
                    holder.findViewById<TextView>(R.id.tv_content).text = it.element_desc
                    it.compose?.let {
                        val vRvElement = holder.findViewById<RecyclerView>(R.id.rv_element)
                        val listData = arrayListOf<ElementBean>()

                        // Elements absent from compose are skipped, so the list holds zero to four
                        // entries in fire, soil, wind, water order. That order also decides ties
                        // in judgeNameScore.
                        it.fire?.let {
                            val elementBean =
                                ElementBean("fire", parseRatio(it.ratio), it.planets)
                            listData.add(elementBean)
                        }
                        it.soil?.let {
                            val elementBean =
                                ElementBean("soil", parseRatio(it.ratio), it.planets)
                            listData.add(elementBean)
                        }
                        it.wind?.let {
                            val elementBean =
                                ElementBean("wind", parseRatio(it.ratio), it.planets)
                            listData.add(elementBean)
                        }
                        it.water?.let {
                            val elementBean =
                                ElementBean("water", parseRatio(it.ratio), it.planets)
                            listData.add(elementBean)
                        }

                        // The layout manager and adapter are set up only on the first bind; later
                        // binds just replace the adapter's data. A span count of 4 lets all four
                        // possible elements share one row.
                        if (vRvElement.adapter == null) {
                            vRvElement.layoutManager = GridLayoutManager(activity, 4)
                            val adapter = ElementAdapter()
                            vRvElement.adapter = adapter
                            adapter.setNewData(listData)
                        } else {
                            // If some other adapter type is attached, this list is not refreshed.
                            val adp = vRvElement.adapter
                            if (adp is ElementAdapter) {
                                adp.setNewData(listData)
                            }
                        }
                        // Runs after the list is bound. The winning element key is mapped to its
                        // display name for the summary line.
                        listData.forEach(::judgeNameScore)
                        holder.findViewById<TextView>(R.id.tv_element).text =
                            ResourceUtil.getFormattedString(
                                R.string.constellation_format_element_property,
                                AstroUtil.getElementName(maxName)
                            )
                    }
                }
            }
        }
    }

    /**
     * Shows the cardinal, fixed and mutable ratios as a ring and as a legend, names the strongest
     * mode and shows the avatar.
     */
    private fun addModeCard(vLlMain: LinearLayout) {
        if (modeView == null) {
            modeView = LayoutInflater.from(activity)
                .inflate(
                    R.layout.constellaction_adapter_interpretation_mode,
                    vLlMain,
                    false
                )
            vLlMain.addView(modeView)
        }
        modeView?.let { holder ->
            var maxName = ""
            // Same running-maximum rule as the element card, keyed on mScore and mTitle, so here
            // the winner is a localized title rather than a key.
            var maxScore = 0
            fun judgeNameScore(modeData: ModeRatioCircleBean) {
                maxScore = Math.max(maxScore, modeData.mScore)
                if (maxScore == modeData.mScore) {
                    maxName = modeData.mTitle
                }
            }

            chartBean?.let {
                it.pattern_set?.let {
                    holder.findViewById<TextView>(R.id.tv_content).text = it.pattern_desc
                    // The ring receives ratios in initiation, fixed, change order, while the
                    // legend list below is built in change, fixed, initiation order.
                    holder.findViewById<AnnulusView>(R.id.vAnnulusView).setArcValues(
                        parseRatio(it.initiation_ratio),
                        parseRatio(it.fixed_ratio),
                        parseRatio(it.change_ratio)
                    )
                    val listData = arrayListOf<ModeRatioCircleBean>()
                    // Each bean pairs a localized mode title and its parsed ratio with two colours
                    // from ModeRatioCircleView and a fixed mAngle.
                    val orangeView = ModeRatioCircleBean(
                        ResourceUtil.getString(R.string.constellation_change_mode),
                        parseRatio(it.change_ratio),
                        ModeRatioCircleView.getOrangeColor(),
                        ModeRatioCircleView.getYellowColor(), mAngle = 150
                    )
                    val violetView = ModeRatioCircleBean(
                        ResourceUtil.getString(R.string.constellation_fix_mode),
                        parseRatio(it.fixed_ratio),
                        ModeRatioCircleView.getVioletColor(),
                        ModeRatioCircleView.getLightVioletColor(), mAngle = 270
                    )
                    val blueView = ModeRatioCircleBean(
                        ResourceUtil.getString(R.string.constellation_initiation_mode),
                        parseRatio(it.initiation_ratio),
                        ModeRatioCircleView.getBlueColor(),
                        ModeRatioCircleView.getSkyBlueColor(), mAngle = 30
                    )
                    // Insertion order decides ties. With change 40, fixed 40, initiation 20, the
                    // fixed-mode title wins; with all three equal, the initiation title wins.
                    listData.add(orangeView)
                    listData.add(violetView)
                    listData.add(blueView)
                    listData.forEach(::judgeNameScore)
                    // The winning title is wrapped first in the mode format and then in the same
                    // property format that the element, quadrant and planet summary lines use.
                    holder.findViewById<TextView>(R.id.tv_mode).text = ResourceUtil.getFormattedString(
                        R.string.constellation_format_element_property,
                        ResourceUtil.getFormattedString(R.string.constellation_format_mode, maxName)
                    )
                    // The avatar is bound last, and only when pattern_set exists.
                    bindUserAvatar(holder)
                }
            }
        }
    }

    /**
     * Picks the same source as the header card (the loaded record when present, else the signed-in
     * user) and passes its gender and avatar to loadAvatar.
     */
    private fun bindUserAvatar(root: View) {
        val vIv = root.findViewById<ImageView>(R.id.vIvIcon)
        if (recordData != null) {
            loadAvatar(vIv, recordData!!.gender, recordData!!.avatar)
        } else {
            val userInfo = UserInfoManager.instance.userInfo
            loadAvatar(vIv, userInfo.gender, userInfo.avatar)
        }
    }

    /**
     * Gender 0 selects the male placeholder drawable, and any other value selects the female one.
     * The placeholder goes to ImageLoadUtils.loadCircle together with the avatar URL.
     */
    private fun loadAvatar(vIv: ImageView, gender: Int, avatar: String) {
        if (gender == 0) {
            ImageLoadUtils.loadCircle(vIv, avatar, R.drawable.xz_man)
        } else {
            ImageLoadUtils.loadCircle(vIv, avatar, R.drawable.xz_woman)
        }
    }

    /**
     * Highlights the strongest quadrant and lists the planets of each of the four quadrants in its
     * own grid.
     */
    private fun addQuadrantCard(vLlMain: LinearLayout) {
        if (quadrantView == null) {
            quadrantView = LayoutInflater.from(activity)
                .inflate(
                    R.layout.constellaction_adapter_interpretation_quadrant,
                    vLlMain,
                    false
                )
            vLlMain.addView(quadrantView)
        }
        quadrantView?.let { holder ->
            chartBean?.let {
                it.quadrant_set?.let {
                    // beast_quadrant drives both the highlighted position on the background view
                    // and, converted to a string, the summary line.
                    holder.findViewById<QuadrantBgView>(R.id.vQuadrantBgView).setChoosePosition(it.beast_quadrant)
                    holder.findViewById<TextView>(R.id.vTvEmotion).text = ResourceUtil.getFormattedString(
                        R.string.constellation_format_quadrant_best,
                        it.beast_quadrant.toString()
                    )
                    holder.findViewById<TextView>(R.id.vTvElement).text = ResourceUtil.getFormattedString(
                        R.string.constellation_format_element_property,
                        it.quadrant_title
                    )
                    holder.findViewById<TextView>(R.id.vTvContent).text = it.quadrant_desc
                    // compose.one to compose.four each feed their own RecyclerView, vRv1 to vRv4.
                    it.compose?.let {
                        val first = it.one
                        val two = it.two
                        val three = it.three
                        val four = it.four

                        val vRv1 = holder.findViewById<RecyclerView>(R.id.vRv1)
                        // The 2dp divider decoration is added only together with the first
                        // adapter. RecyclerView keeps every decoration it is given, so adding one
                        // on each redraw would stack them.
                        if (vRv1.adapter == null) {
                            vRv1.layoutManager = GridLayoutManager(activity, 3)
                            vRv1.addItemDecoration(
                                DividerGridItemDecoration(
                                    activity,
                                    DensityUtils.dpToPx(2f),
                                    R.color.oms_mmc_transparent
                                )
                            )
                            val adp1 = PlanetAdapter()
                            vRv1.adapter = adp1
                            adp1.setNewData(first)
                        } else {
                            val adp = vRv1.adapter
                            if (adp is PlanetAdapter) {
                                adp.setNewData(first)
                            }
                        }

                        // Same first-bind setup as vRv1, for the second quadrant's planets.
                        val vRv2 = holder.findViewById<RecyclerView>(R.id.vRv2)
                        if (vRv2.adapter == null) {
                            vRv2.layoutManager = GridLayoutManager(activity, 3)
                            vRv2.addItemDecoration(
                                DividerGridItemDecoration(
                                    activity,
                                    DensityUtils.dpToPx(2f),
                                    R.color.oms_mmc_transparent
                                )
                            )
                            val adp2 = PlanetAdapter()
                            vRv2.adapter = adp2
                            adp2.setNewData(two)
                        } else {
                            val adp = vRv2.adapter
                            if (adp is PlanetAdapter) {
                                adp.setNewData(two)
                            }
                        }

                        // Same first-bind setup, for the third quadrant's planets.
                        val vRv3 = holder.findViewById<RecyclerView>(R.id.vRv3)
                        if (vRv3.adapter == null) {
                            vRv3.layoutManager = GridLayoutManager(activity, 3)
                            vRv3.addItemDecoration(
                                DividerGridItemDecoration(
                                    activity,
                                    DensityUtils.dpToPx(2f),
                                    R.color.oms_mmc_transparent
                                )
                            )
                            val adp3 = PlanetAdapter()
                            vRv3.adapter = adp3
                            adp3.setNewData(three)
                        } else {
                            val adp = vRv3.adapter
                            if (adp is PlanetAdapter) {
                                adp.setNewData(three)
                            }
                        }

                        // Same first-bind setup, for the fourth quadrant's planets.
                        val vRv4 = holder.findViewById<RecyclerView>(R.id.vRv4)
                        if (vRv4.adapter == null) {
                            vRv4.layoutManager = GridLayoutManager(activity, 3)
                            vRv4.addItemDecoration(
                                DividerGridItemDecoration(
                                    activity,
                                    DensityUtils.dpToPx(2f),
                                    R.color.oms_mmc_transparent
                                )
                            )
                            val adp4 = PlanetAdapter()
                            vRv4.adapter = adp4
                            adp4.setNewData(four)
                        } else {
                            val adp = vRv4.adapter
                            if (adp is PlanetAdapter) {
                                adp.setNewData(four)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Names the strongest planet and lists the strength ratio of seven planets.
     */
    private fun addPlanetCard(vLlMain: LinearLayout) {
        if (planetView == null) {
            planetView = LayoutInflater.from(activity)
                .inflate(
                    R.layout.constellaction_adapter_interpretation_planet,
                    vLlMain,
                    false
                )
            vLlMain.addView(planetView)
        }
        planetView?.let { holder ->
            chartBean?.let {
                it.power_set?.let {
                    // beast_planet feeds both the headline and, nested inside the person format,
                    // the property line.
                    holder.findViewById<TextView>(R.id.tv_emotion).text = ResourceUtil.getFormattedString(
                        R.string.constellation_format_planet_best,
                        AstroUtil.getPlanetText(it.beast_planet)
                    )
                    holder.findViewById<TextView>(R.id.tv_element).text = ResourceUtil.getFormattedString(
                        R.string.constellation_format_element_property,
                        ResourceUtil.getFormattedString(
                            R.string.constellation_format_person,
                            AstroUtil.getPlanetText(it.beast_planet)
                        )
                    )
                    holder.findViewById<TextView>(R.id.tv_content).text = it.power_desc

                    val rvPower = holder.findViewById<RecyclerView>(R.id.rv_power)
                    // Seven fixed entries are always added in this order. A ratio that cannot be
                    // parsed shows as 0 instead of removing the row.
                    val listData = arrayListOf<PowerBean>()
                    listData.add(PowerBean("sunlight", parseRatio(it.sunlight_ratio)))
                    listData.add(PowerBean("moon", parseRatio(it.moon_ratio)))
                    listData.add(PowerBean("mercury", parseRatio(it.mercury_ratio)))
                    listData.add(PowerBean("venus", parseRatio(it.venus_ratio)))
                    listData.add(PowerBean("mars", parseRatio(it.mars_ratio)))
                    listData.add(PowerBean("jupiter", parseRatio(it.jupiter_ratio)))
                    listData.add(PowerBean("saturn", parseRatio(it.saturn_ratio)))

                    // Vertical list with a 10dp decoration, set up once in the same way as the
                    // quadrant grids so that decorations do not pile up.
                    if (rvPower.adapter == null) {
                        rvPower.layoutManager = LinearLayoutManager(activity)
                        rvPower.addItemDecoration(
                            DividerGridItemDecoration(
                                activity,
                                DensityUtils.dpToPx(10f),
                                R.color.oms_mmc_transparent
                            )
                        )
                        val adapter = PowerAdapter()
                        rvPower.adapter = adapter
                        adapter.setNewData(listData)
                    } else {
                        val adp = rvPower.adapter
                        if (adp is PowerAdapter) {
                            adp.setNewData(listData)
                        }
                    }
                }
            }
        }
    }

    /**
     * These calls set the on-screen order of cards only on first draw. Cards already inflated keep
     * their position, so reordering the calls affects only cards that are not yet added.
     */
    override fun drawChartView(vLlMain: LinearLayout) {
        addMainCard(vLlMain)
        addMoonCard(vLlMain)
        addRiseCard(vLlMain)
        addElementCard(vLlMain)
        addModeCard(vLlMain)
        addQuadrantCard(vLlMain)
        addPlanetCard(vLlMain)
    }

    /**
     * Request fields come from the passed record, or from the signed-in user when data is null.
     * The data argument is kept only if the response arrives non-null.
     */
    override fun loadChartRecord(data: RecordData?) {
        val gender: String
        val name: String
        val birthPlace: String
        val birthDay: String

        if (data != null) {
            gender = AstroUtil.getGenderText(data.gender)
            name = data.name
            birthPlace = data.home_place
            birthDay = data.birthday
        } else {
            val userInfo = UserInfoManager.instance.userInfo
            gender = AstroUtil.getGenderText(userInfo.gender)
            name = userInfo.nickName
            // A missing birth place is sent as an empty string. The user's birthday is reformatted
            // by DateUtils.formatCompact, while a record's birthday is sent as stored.
            birthPlace = userInfo.birth_place ?: ""
            birthDay = DateUtils.formatCompact(userInfo.birthday)
        }
        // The loading indicator is shown before subscribing, and onFinally hides it again.
        view?.showLoading("")
        ConstellationApi.fetchInterpretationChart(gender, birthPlace, name, birthDay)
            .subscribe(object : ToastErrorObserver<InterpretationChartBean>() {
                override fun onData(bean: InterpretationChartBean?) {
                    // A null body is treated as a failure. recordData and chartBean keep their
                    // previous values, so a later drawChartView still shows the last good chart.
                    if (bean == null) {
                        view?.requestFail(ResourceUtil.getString(R.string.constellation_error_json))
                        view?.showToast(ResourceUtil.getString(R.string.constellation_error_json))
                        return
                    }
                    // recordData and chartBean are replaced together only here, so the header's
                    // person and the chart content always come from the same request.
                    recordData = data
                    chartBean = bean
                    LogUtil.d("requestInterpretationChartData:$bean")
                    view?.requestInterpretationChartDataSuccess(chartBean = bean)
                }

                override fun onError(code: Int, innerCode: Int, message: String?) {
                    // A null message is reported as an empty string, both to the failure callback
                    // and in the toast.
                    view?.requestFail(msg = message ?: "")
                    view?.showToast(message ?: "")
                }

                override fun onFinally() {
                    // super.onFinally runs first, and then the loading indicator is hidden.
                    super.onFinally()
                    view?.hideLoading()
                }
            })
    }

    /** 将 "35%" 或 "35" 形式的比例转成整数，无法解析时返回 0 */
    private fun parseRatio(ratio: String) =
        if (ratio.contains("%")) {
            // Only a trailing percent sign is removed. "35%" gives 35, while "35.5%" or "%35"
            // gives 0 because toIntOrNull rejects what remains.
            ratio.removeSuffix("%").toIntOrNull() ?: 0
        } else {
            // No trimming is done, so " 35" with a leading space also gives 0.
            ratio.toIntOrNull() ?: 0
        }
}
