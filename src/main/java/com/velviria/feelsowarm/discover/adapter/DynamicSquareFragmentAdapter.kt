/*
 * Binds a mixed feed list in which live, audio and normal posts sit beside a top header, a
 * friend-weather item and a warm word card. Incoming data is mutated by setNewData before the base
 * adapter sees it, so the header entities sit at fixed indices 0, 1 and 3. updateWarmCard relies
 * on that fixed index. Each attached post row gets a comment queue keyed by its layout position;
 * appendComment later feeds that queue, and detaching releases it. Binding goes from convert to
 * convertItem, which dispatches by view type to one of the per-type binders or to the
 * XingZuoService.
 */
package com.velviria.feelsowarm.discover.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velviria.feelsowarm.base.bean.WarmCardModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicCommentModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ImageUrlUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.RouterUtil
import com.velviria.feelsowarm.base.view.AccompanyTagsView
import com.velviria.feelsowarm.base.view.BannerLayout
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.discover.model.DynamicMultiItemEntity
import com.velviria.feelsowarm.discover.model.DynamicWarmWordEntity
import com.velviria.feelsowarm.discover.ui.DynamicListCommentLayout
import com.velviria.feelsowarm.discover.ui.DynamicListCommentQueue
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.discover.ui.DynamicRotateCircleLayout
import com.velviria.feelsowarm.discover.ui.ExpandTextView
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager
import com.velviria.feelsowarm.discover.util.TeacherTagBuilder
import com.velviria.feelsowarm.dynamic.R
import com.velviria.feelsowarm.service.warmword.WarmWordService
import com.velviria.feelsowarm.service.xingzuo.XingZuoService
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker

/**
 * Starts with no data; rows appear only after setNewData. The context is used when building the
 * hot and recommend spans for post text.
 */
class DynamicSquareFragmentAdapter(private val context: Context) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null as List<MultiItemEntity>?) {

    /**
     * Invoked at the end of every bind of the warm word row, not just once.
     */
    private var warmWordCallBack: (() -> Unit)? = null
    /**
     * Once set, it stays set, and later warm card models are ignored.
     */
    private var hasWarmCardList = false
    /**
     * Holds the banner from the most recent warm word bind.
     */
    private var warmBannerLayout: BannerLayout? = null

    /**
     * Shared with DynamicSquareItemBinder.bindSquareItem on every post bind.
     */
    private val expandedIds = HashSet<String>()

    /**
     * Keyed by layout position, not by post id. An entry is overwritten when another row attaches
     * at the same position.
     */
    private val commentQueues = HashMap<Int, DynamicListCommentQueue>()

    init {
        // Must run before any view holder is created, because the base adapter picks layouts by
        // these type ids.
        registerItemLayouts()
    }

    // View types: 0 live, 1 audio, 2 normal, 3 top, 4 warm word, 5/6 friend weather (untested/tested)
    private fun registerItemLayouts() {
        addItemType(3, R.layout.discover_dynamic_top_view)
        addItemType(0, R.layout.discover_dynamic_item_live_layout)
        addItemType(2, R.layout.discover_dynamic_item_normal)
        addItemType(1, R.layout.discover_dynamic_item_audio)
        addItemType(4, R.layout.discover_dynamic_item_warm_layout)
        // Both weather layouts are provided by the service rather than this module's resources.
        addItemType(5, RouterUtil.getServer<XingZuoService>(XingZuoService::class.java).unTestedLayoutId)
        addItemType(6, RouterUtil.getServer<XingZuoService>(XingZuoService::class.java).testedLayoutId)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        onItemAttached(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        onItemDetached(holder)
    }

    /**
     * Public so callers can trigger the same work as a real attach. Top and warm rows have no
     * comment layout, so they return early. Any other row without mDynamicSquareCommentLayout also
     * returns, through the elvis.
     */
    fun onItemAttached(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == 3 || holder.itemViewType == 4) {
            return
        }
        val layout = holder.getView<DynamicListCommentLayout>(R.id.mDynamicSquareCommentLayout) ?: return

        // A fresh queue is made on every attach. The comments are reloaded from the bean, so the
        // queue's contents come from comment_list, not from an earlier queue.
        val queue = DynamicListCommentQueue()
        commentQueues[holder.layoutPosition] = queue
        queue.attachLayout(layout)

        if (data != null) {
            // Safe cast: a non-post entity at this position leaves the queue attached but empty.
            val bean = data!![holder.layoutPosition] as? DynamicSquareModel.ListBean
            if (bean != null) {
                queue.setComments(bean.comment_list)
            }
        }
    }

    /**
     * Leaving the screen stops the shared audio player for any audio row, whether or not that row
     * is the one playing.
     */
    fun onItemDetached(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == 1) {
            DynamicAudioPlayerManager.getInstance().stop()
        }
        if (holder.itemViewType == 3 || holder.itemViewType == 4) {
            return
        }
        // The queue is released but kept in the map. Because of this, appendComment still finds it
        // until another attach at that position replaces it.
        if (commentQueues.containsKey(holder.layoutPosition)) {
            (commentQueues[holder.layoutPosition] as DynamicListCommentQueue).release()
        }
    }

    /**
     * The caller's list is changed in place before being handed to the base adapter.
     */
    override fun setNewData(data: MutableList<MultiItemEntity>?) {
        addHeaderEntities(data)
        super.setNewData(data)
    }

    // Inserts the top view, the friend weather item and the warm word card into a non-empty list
    private fun addHeaderEntities(list: MutableList<MultiItemEntity>?) {
        // An empty or null list gets no headers, so the warm card can never be placed.
        if (list == null || list.isEmpty()) return
        list.add(0, DynamicMultiItemEntity(3))
        val listItem = RouterUtil.getServer(XingZuoService::class.java).listItem
        list.add(1, listItem)
        // Index 3 is counted after the two inserts above. For example, [A, B] becomes [top,
        // weather, A, warm, B], and [A] becomes [top, weather, A, warm], because inserting at the
        // size appends.
        list.add(3, DynamicWarmWordEntity())
    }

    override fun onCreateDefViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(group, viewType)
        // Child click ids are registered only for post rows. The header, warm and weather rows get
        // no child click ids registered here.
        if (viewType == 3 || viewType == 4
                || viewType == 5 || viewType == 6) {
            return holder
        }
        holder.addOnClickListener(R.id.mDynamicSquareReward)
                .addOnClickListener(R.id.mDynamicSquareComment)
                .addOnClickListener(R.id.mDynamicSquareMessage)
                .addOnClickListener(R.id.mDynamicSquareGuestAttention)
                .addOnClickListener(R.id.mDynamicSquareMore)
                .addOnClickListener(R.id.mDynamicSquareUserIv)
                .addOnClickListener(R.id.mDynamicSquareListTags)
                .addOnClickListener(R.id.mDynamicSquareCons)
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        convertItem(helper, item)
    }

    protected fun convertItem(helper: BaseViewHolder, item: MultiItemEntity) {
        // The type is read from the holder's position rather than from the item. The casts below
        // rely on types 0 to 2 always being ListBean and type 4 always being
        // DynamicWarmWordEntity.
        when (getItemViewType(helper.layoutPosition)) {
            0, 1, 2
            -> convertListBean(helper, item as DynamicSquareModel.ListBean)

            3
            -> DynamicSquareItemBinder.refreshTopView(helper, item)

            4
            -> bindWarmWord(helper, item as DynamicWarmWordEntity)

            5
            -> RouterUtil.getServer(XingZuoService::class.java).bindListItem(helper, item, false)

            6
            -> RouterUtil.getServer(XingZuoService::class.java).bindListItem(helper, item, true)
        }
    }

    private fun bindWarmWord(holder: BaseViewHolder, entity: DynamicWarmWordEntity) {
        // A new listener replaces the old one on each bind. Taps call trackViewOnClick before
        // opening the warm word screen.
        holder.getView<ImageView>(R.id.vDynamicSquareWarm)
                .setOnClickListener(object : View.OnClickListener {
                    @AutoDataInstrumented
                    override fun onClick(view: View) {
                        AutoDataTracker.trackViewOnClick(view)
                        openWarmWordActivity()
                    }

                })
        val warmCardModel = entity.getWarmCardModel()
        if (warmCardModel != null) {
            warmBannerLayout = holder.getView(R.id.vDynamicSquareWarmBanner)
            // The page adapter is installed only once per banner. Later binds just swap the image
            // urls.
            warmBannerLayout?.apply {
                if (hasPageAdapter().not()) {
                    setPageAdapter(BannerImagePageAdapter())
                }
                setImageUrls(warmCardModel.list)
            }
        }
        warmWordCallBack?.invoke()
    }

    private fun openWarmWordActivity() {
        val service = RouterUtil.getServer<WarmWordService>(WarmWordService::class.java)
        val application = BaseApplication.getApplication()
        // Opens on whatever activity the application reports as current, not necessarily the one
        // hosting this list.
        service.showWarmWordActivity(application.getCurrentActivity())

        PageLoadTracker.onEvent("V110_Dynamicsquare_WarmwordCARDS_click")
    }

    /**
     * Result of the warm card request: a card model goes to the warm word item; null (the request
     * failed) changes nothing.
     */
    fun setWarmWordData(warmCardModel: WarmCardModel?) {
        warmCardModel?.let { updateWarmCard(it) }
    }

    /**
     * Replaces any earlier callback, so only the last registered one runs.
     */
    fun setWarmWordCallBack(callBack: () -> Unit) {
        warmWordCallBack = callBack
    }

    fun updateWarmCard(warmCardModel: WarmCardModel) {
        if (hasWarmCardList) {
            return
        }
        // Fewer than 4 items means addHeaderEntities never ran, so there is no warm slot.
        if (data.size < 4) {
            return
        }
        // Only acts when the entity at index 3 is a DynamicWarmWordEntity; otherwise nothing is
        // changed or notified.
        val entity = data[3]
        if (entity is DynamicWarmWordEntity) {
            entity.setWarmCardModel(warmCardModel)
            notifyItemChanged(3)
            val list = warmCardModel.list
            // An empty or null list still updates the row, but it leaves the latch open so a later
            // model can replace it.
            if (list.isNullOrEmpty().not()) {
                hasWarmCardList = true
            }
        }
    }

    /**
     * This is a second dispatch on the same view type. Types outside 0 to 2 bind nothing here.
     */
    fun convertListBean(helper: BaseViewHolder, item: DynamicSquareModel.ListBean) {
        when (getItemViewType(helper.getLayoutPosition())) {
            0 -> convertLiveItem(helper, item)
            1 -> convertAudioItem(helper, item)
            2 -> convertNormalItem(helper, item)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun convertAudioItem(holder: BaseViewHolder, bean: DynamicSquareModel.ListBean) {
        val mDynamicSquareRotateView = holder.getView<DynamicRotateCircleLayout>(R.id.mDynamicSquareRotateView)
        val mDynamicSquareMsg = holder.getView<ExpandTextView>(R.id.mDynamicSquareGuestExpandText)
        val mDynamicSquareListTags = holder.getView<AccompanyTagsView>(R.id.mDynamicSquareListTags)
        // Registered on every bind, on top of the ids added when the holder was created.
        holder.addOnClickListener(R.id.mDynamicSquareGuestExpandText)
        DynamicSquareItemBinder.bindSquareItem(holder, bean, expandedIds)

        var audioText: android.text.SpannableStringBuilder
        // The flags map to arguments like this: hot and sug give (true, true); sug alone gives
        // (false, false); hot alone gives (true, false); neither gives the plain span. Any value
        // other than 1 counts as unset.
        if (bean.is_hot == 1 && bean.is_sug == 1) {
            audioText = DynamicSquareItemBinder.buildHotRecommSpan(context, bean.content, true, true)
        } else if (bean.is_sug == 1) {
            audioText = DynamicSquareItemBinder.buildHotRecommSpan(context, bean.content, false, false)
        } else if (bean.is_hot == 1) {
            audioText = DynamicSquareItemBinder.buildHotRecommSpan(context, bean.content, true, false)
        } else {
            audioText = DynamicSquareItemBinder.buildPlainSpan(bean.content)
        }
        mDynamicSquareMsg.setText(audioText)

        mDynamicSquareRotateView?.setImageView(bean.user_info?.avatar)
        // setAudioUrl is called without a null check, so the layout is assumed present in the
        // audio layout.
        mDynamicSquareRotateView.setAudioUrl(bean.audio_url)

        val teacherClassify = bean.user_info?.company_info?.teacher_classify
        // Tags appear only when teacher_classify is non-empty. Otherwise the view is hidden, so a
        // recycled row never keeps another post's tags.
        if (!teacherClassify.isNullOrEmpty()) {
            val city = "" // DynamicCompanyInfoModel has no city yet, so no location tag
            val tags = TeacherTagBuilder.buildTags(teacherClassify, city, true)
            mDynamicSquareListTags.setVisibility(View.VISIBLE)
            mDynamicSquareListTags.setItems(tags)
        } else {
            mDynamicSquareListTags.setVisibility(View.GONE)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun convertLiveItem(holder: BaseViewHolder, bean: DynamicSquareModel.ListBean) {
        // The colored label and the post content are joined into one HTML string. Html.fromHtml
        // then parses the whole string, content included.
        val content = "<font color=\"#FE4278\">正在直播中: </font>" + bean.content
        val liveIv = holder.getView<RoundedImageView>(R.id.mDynamicSquareLiveIv)
        val liveDesc = holder.getView<TextView>(R.id.mDynamicSquareLiveTv)
        // The live row does not register the expand text click that the audio and normal rows add.
        DynamicSquareItemBinder.bindSquareItem(holder, bean, expandedIds)
        liveDesc.setText(Html.fromHtml(content))
        ImageLoadUtils.load(liveIv, bean.user_info?.avatar)
    }

    @SuppressLint("SetTextI18n")
    private fun convertNormalItem(holder: BaseViewHolder, bean: DynamicSquareModel.ListBean) {
        val iv = holder.getView<DynamicNineGridView>(R.id.mDynamicSquareNineGrid)
        val mDynamicSquareMsg = holder.getView<ExpandTextView>(R.id.mDynamicSquareGuestExpandText)
        val mDynamicSquareListTags = holder.getView<AccompanyTagsView>(R.id.mDynamicSquareListTags)
        holder.addOnClickListener(R.id.mDynamicSquareGuestExpandText)
        DynamicSquareItemBinder.bindSquareItem(holder, bean, expandedIds)

        var normalText: android.text.SpannableStringBuilder
        // This uses the same flag-to-span mapping as the audio row.
        if (bean.is_hot == 1 && bean.is_sug == 1) {
            normalText = DynamicSquareItemBinder.buildHotRecommSpan(context, bean.content, true, true)
        } else if (bean.is_sug == 1) {
            normalText = DynamicSquareItemBinder.buildHotRecommSpan(context, bean.content, false, false)
        } else if (bean.is_hot == 1) {
            normalText = DynamicSquareItemBinder.buildHotRecommSpan(context, bean.content, true, false)
        } else {
            normalText = DynamicSquareItemBinder.buildPlainSpan(bean.content)
        }
        mDynamicSquareMsg.setText(normalText)

        val imgList = bean.img_list
        if (imgList != null) {
            iv.setPictureList(imgList)
            // The image list is only applied when non-null; a null list hides the grid.
            iv.setSpace(15f)
        } else {
            // This branch hides the grid, but the non-null branch never sets it back to visible.
            iv.visibility = View.GONE
        }
        // The dynamic id is set whether or not the grid is shown.
        iv.setDynamicId(bean.dynamic_id)

        val teacherClassify = bean.user_info?.company_info?.teacher_classify
        if (!teacherClassify.isNullOrEmpty()) {
            // Here the city is null, whereas the audio row passes an empty string.
            val city: String? = null // DynamicCompanyInfoModel has no city yet, so no location tag
            val tags = TeacherTagBuilder.buildTags(teacherClassify, city, true)
            mDynamicSquareListTags.setVisibility(View.VISIBLE)
            mDynamicSquareListTags.setItems(tags)
        } else {
            mDynamicSquareListTags.setVisibility(View.GONE)
        }
    }

    /**
     * A null layout, or one that reports not playing, leaves the player alone.
     */
    fun stopAudioIfPlaying(layout: DynamicRotateCircleLayout?) {
        if (layout?.getPlayerStae() == true) {
            DynamicAudioPlayerManager.getInstance().stop()
        }
    }

    /**
     * Redraws every row so that bindSquareItem sees the new id.
     */
    fun addExpandedId(id: String) {
        expandedIds.add(id)
        notifyDataSetChanged()
    }

    /**
     * No notify happens here; rows keep their expanded look until they are next bound.
     */
    fun clearExpandedIds() {
        expandedIds.clear()
    }

    /**
     * Does nothing unless a queue was created for this position by an attach.
     */
    fun appendComment(position: Int, model: DynamicSquareModel.ListBean, comment: DynamicCommentModel) {
        if (commentQueues.containsKey(position)) {
            val queue = commentQueues[position] as DynamicListCommentQueue
            queue.addComment(comment)
            // The model's list is replaced by the queue's list, so the bean reflects what the
            // queue holds.
            model.comment_list = queue.getComments()
            // A full redraw happens only when the first comment arrives, with comment_num set to
            // "1". For later comments, neither comment_num nor the list is notified from here.
            if (model.comment_list!!.size == 1) {
                model.comment_num = "1"
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Fills warm card banner pages with center-cropped images.
     */
    class BannerImagePageAdapter : BannerLayout.BannerPageAdapter() {
        override fun createViewHolder(context: Context, parent: ViewGroup): BannerLayout.BannerPageHolder {
            val holder = BannerLayout.BannerPageHolder(ImageView(parent.context).apply {
                // The pivot is the bottom-left corner, using the parent's height at the moment the
                // page is created.
                pivotY = parent.height.toFloat()
                pivotX = 0F
                scaleType = ImageView.ScaleType.CENTER_CROP
            })

            return holder
        }

        override fun bindViewHolder(view: BannerLayout.BannerPageHolder, data: Any) {
            // Page data of any other type leaves the image view unchanged.
            if (data is WarmCardModel.WarmCardListBean) {
                val itemView = view.getItemView() as ImageView
                // The image uses the large-size url and is loaded with a rounding value of 6.
                ImageLoadUtils.loadRounded(itemView, ImageUrlUtils.getLargeImageUrl(data.img), 6)
            }
        }
    }

    companion object
}
