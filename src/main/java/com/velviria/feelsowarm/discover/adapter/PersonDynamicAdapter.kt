/*
 * Shows a person's posts as a multi-type list: a header row of type 3, live posts of type 0, and
 * posts of types 1 and 2 that carry audio or a picture grid. setNewData puts the header at the
 * top, and convert sends each row by its view type to a bind method. bindPassState then hides or
 * shows the action views by the post's isPass flag. Each post row gets a comment queue, kept by
 * position, when it is attached; addComment later feeds that queue and copies its comments back
 * into the post.
 */
package com.velviria.feelsowarm.discover.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velviria.feelsowarm.base.bean.dynamic.DynamicCommentModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.discover.model.DynamicMultiItemEntity
import com.velviria.feelsowarm.discover.ui.DynamicListCommentLayout
import com.velviria.feelsowarm.discover.ui.DynamicListCommentQueue
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.discover.ui.DynamicRotateCircleLayout
import com.velviria.feelsowarm.discover.ui.ExpandTextView
import com.velviria.feelsowarm.dynamic.R

class PersonDynamicAdapter(mContext: Context) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

    companion object

    private val context: Context = mContext
    private var enabled: Boolean = true
    /**
     * Comment queues keyed by layout position, filled in onViewAttachedToWindow and read by
     * addComment; a position has a queue only after its row has been attached.
     */
    private val commentQueues = HashMap<Int, DynamicListCommentQueue>()

    init {
        initItemLayouts()
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The header row (type 3) has no comment layout and no post behind it.
        if (holder.itemViewType == 3) return
        // A new queue is made on each attach and replaces any queue kept for the same position; it
        // then takes the row's comment layout and the post's comment_list.
        val queue = DynamicListCommentQueue()
        commentQueues[holder.layoutPosition] = queue
        val layout: DynamicListCommentLayout = holder.getView(R.id.mDynamicSquareCommentLayout)
        queue.attachLayout(layout)
        if (data != null) {
            // Every non-header row holds a ListBean, as convert also casts it; the header is
            // skipped above, so this cast only sees posts.
            val listBean = data[holder.layoutPosition] as DynamicSquareModel.ListBean
            queue.setComments(listBean.comment_list)
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    private fun initItemLayouts() {
        // Type 1 uses the audio layout and is bound by bindNormalItem, and type 2 uses the normal
        // layout and is bound by bindNineGridItem. Each layout must contain the ids its bind
        // method looks up.
        addItemType(
            3,
            R.layout.discover_dynamic_top_view
        )
        addItemType(0, R.layout.person_dynamic_item_live_layout)
        addItemType(
            2,
            R.layout.person_dynamic_item_normal
        )
        addItemType(
            1,
            R.layout.person_dynamic_item_audio
        )
    }

    /**
     * Calls the base setNewData directly, so unlike setNewData it adds no header row.
     */
    fun setItems(list: MutableList<MultiItemEntity>?) {
        super.setNewData(list)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun setNewData(list: MutableList<MultiItemEntity>?) {
        // Changes the caller's list in place before showing it: [a, b] becomes [header, a, b], so
        // post a is then at position 1.
        ensureHeaderItem(list)
        super.setNewData(list)
    }

    /**
     * 列表非空时在顶部插入头部项
     */
    private fun ensureHeaderItem(list: MutableList<MultiItemEntity>?) {
        // A null or empty list gets no header, so the list then shows no rows at all.
        if (list == null || list.isEmpty()) return
        list.add(0, DynamicMultiItemEntity(3))
    }

    override fun onCreateDefViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(group, viewType)
        // Header rows and type 4 get no child click listeners; every other row reports taps on
        // these views through the base adapter's child click callback.
        if (viewType != 3 && viewType != 4) {
            holder.addOnClickListener(R.id.mDynamicSquareReward)
            holder.addOnClickListener(R.id.mDynamicSquareComment)
            holder.addOnClickListener(R.id.mDynamicSquareMessage)
            holder.addOnClickListener(R.id.mDynamicSquareGuestAttention)
            holder.addOnClickListener(R.id.mDynamicSquareMore)
            holder.addOnClickListener(R.id.mDynamicSquareUserIv)
            holder.addOnClickListener(R.id.mDynamicSquareUserName)
            holder.addOnClickListener(R.id.mDynamicSquareListTags)
        }
        return holder
    }

    /**
     * 用于给 list 提供数据
     * @param helper VH
     * @param item model
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // The type is read from the adapter at the holder's position. Types 0, 1 and 2 are all
        // posts and go through convertListItem, and a type with no branch binds nothing.
        when (getItemViewType(helper.layoutPosition)) {
            3 -> {
                DynamicTopViewBinder.refreshTopView(helper, item)
            }
            0 -> {
                convertListItem(helper, item as DynamicSquareModel.ListBean)
            }
            2 -> {
                convertListItem(helper, item as DynamicSquareModel.ListBean)
            }
            1 -> {
                convertListItem(helper, item as DynamicSquareModel.ListBean)
            }
        }
    }

    fun convertListItem(helper: BaseViewHolder, item: DynamicSquareModel.ListBean) {
        when (getItemViewType(helper.layoutPosition)) {
            0 -> {
                bindLiveItem(helper, item)
            }
            1 -> {
                bindNormalItem(helper, item)
            }
            2 -> {
                bindNineGridItem(helper, item)
            }
        }
    }

    /*
     * 绑定音频点滴
     */
    @SuppressLint("SetTextI18n")
    private fun bindNormalItem(holder: BaseViewHolder, bean: DynamicSquareModel.ListBean) {
        // Binds a type 1 row: time, read count, text, the audio URL and avatar on the rotating
        // view, and the comment count, then the isPass state.
        val rotateCircleLayout = holder.getView<DynamicRotateCircleLayout>(R.id.mDynamicSquareRotateView)
        val expandTextView = holder.getView<ExpandTextView>(R.id.mDynamicSquareGuestExpandText)
        val commentNumber = holder.getView<TextView>(R.id.mDynamicSquareCommentNumber)
        val listCommentLayout = holder.getView<DynamicListCommentLayout>(R.id.mDynamicSquareCommentLayout)
        // Registered on each bind, so taps on the expandable text also reach the child click
        // callback.
        holder.addOnClickListener(R.id.mDynamicSquareGuestExpandText)
        holder.setText(R.id.mDynamicSquareTime, bean.created_at)
        holder.setText(R.id.mDynamicSquareLookTv, "${bean.read_num}看过")
        expandTextView.text = bean.content
        rotateCircleLayout.setAudioUrl(bean.audio_url)
        rotateCircleLayout?.setImageView(bean.user_info?.avatar)
        // The comment area shows only when comment_list has at least one entry; when it is null or
        // empty the area is GONE and takes no space.
        if (bean.comment_list != null && !bean.comment_list!!.isEmpty()) {
            listCommentLayout.setVisibility(View.VISIBLE)
        } else {
            listCommentLayout.setVisibility(View.GONE)
        }
        commentNumber.text = bean.comment_num
        bindPassState(holder, bean)
    }

    /*
     * 绑定直播item
     */
    @SuppressLint("SetTextI18n")
    private fun bindLiveItem(holder: BaseViewHolder, bean: DynamicSquareModel.ListBean) {
        // The prefix is colored by an HTML font tag, and Html.fromHtml turns the whole string into
        // styled text.
        val text = "<font color=\"#FE4278\">正在直播中: </font>" + bean.content
        val userIconIv = holder.getView<RoundedImageView>(R.id.mDynamicSquareLiveIv)
        val userNameTv = holder.getView<TextView>(R.id.mDynamicSquareLiveTv)
        val commentNumber = holder.getView<TextView>(R.id.mDynamicSquareCommentNumber)
        val listCommentLayout = holder.getView<DynamicListCommentLayout>(R.id.mDynamicSquareCommentLayout)
        userNameTv.text = Html.fromHtml(text)
        ImageLoadUtils.load(userIconIv, bean.user_info?.avatar)
        holder.setText(R.id.mDynamicSquareTime, bean.created_at)
        holder.setText(R.id.mDynamicSquareLookTv, "${bean.read_num}看过")
        if (bean.comment_list != null && !bean.comment_list!!.isEmpty()) {
            listCommentLayout.setVisibility(View.VISIBLE)
        } else {
            listCommentLayout.setVisibility(View.GONE)
        }
        // Live rows skip bindPassState, so their time, count and action views keep the visibility
        // their layout gives them.
        commentNumber.text = bean.comment_num
    }

    /*
     * 绑定九宫格点滴
     */
    @SuppressLint("SetTextI18n")
    private fun bindNineGridItem(holder: BaseViewHolder, bean: DynamicSquareModel.ListBean) {
        val gridLayout = holder.getView<DynamicNineGridView>(R.id.mDynamicSquareNineGrid)
        val expandTextView = holder.getView<ExpandTextView>(R.id.mDynamicSquareGuestExpandText)
        val commentNumber = holder.getView<TextView>(R.id.mDynamicSquareCommentNumber)
        val listCommentLayout = holder.getView<DynamicListCommentLayout>(R.id.mDynamicSquareCommentLayout)
        holder.addOnClickListener(R.id.mDynamicSquareGuestExpandText)
        holder.setText(R.id.mDynamicSquareTime, bean.created_at)
        holder.setText(R.id.mDynamicSquareLookTv, "${bean.read_num}看过")
        commentNumber.text = bean.comment_num
        expandTextView.text = bean.content
        // When img_list is null the grid calls are skipped. Otherwise the grid gets the pictures,
        // a spacing of 15, the post id and its isPass flag.
        if (bean.img_list != null) {
            gridLayout.setPictureList(bean.img_list!!)
            gridLayout.setSpace(15f)
            gridLayout.setDynamicId(bean.dynamic_id)
            gridLayout.setStatus(bean.isPass)
        }
        if (bean.comment_list != null && !bean.comment_list!!.isEmpty()) {
            listCommentLayout.setVisibility(View.VISIBLE)
        } else {
            listCommentLayout.setVisibility(View.GONE)
        }
        bindPassState(holder, bean)
    }

    /**
     * setGone shows a view when its flag is true and makes it GONE otherwise. A passed post shows
     * time, counts and actions and hides vWaitPassTv, and an unpassed post does the reverse. The
     * more button uses setVisible instead, so when hidden it is INVISIBLE and still keeps its
     * space.
     */
    fun bindPassState(helper: BaseViewHolder, item: DynamicSquareModel.ListBean) {
        helper.setGone(R.id.mDynamicSquareTime, item.isPass)
        helper.setGone(R.id.mDynamicSquareCommentNumber, item.isPass)
        helper.setGone(R.id.mDynamicSquareReward, item.isPass)
        helper.setGone(R.id.mDynamicSquareMessage, item.isPass)
        helper.setGone(R.id.mDynamicSquareComment, item.isPass)
        helper.setGone(R.id.mDynamicSquareLookTv, item.isPass)
        helper.setVisible(R.id.mDynamicSquareMore, item.isPass)
        helper.setGone(R.id.vWaitPassTv, !item.isPass)
    }

    fun releasePlayer(layout: DynamicRotateCircleLayout?) {
        // Stops rotation only when getPlayerStae returns true; a null layout does nothing.
        if (layout?.getPlayerStae() == true) {
            layout.stopRotation()
        }
    }

     fun addComment(position: Int, model: DynamicSquareModel.ListBean, dynamicCommentModel: DynamicCommentModel) {
        // Does nothing for a position with no queue, that is, a row that has never been attached.
        if (commentQueues.containsKey(position)) {
            val queue = commentQueues[position] as DynamicListCommentQueue
            queue.addComment(dynamicCommentModel)
            // The post's comment_list is replaced by the queue's comments, so the model and the
            // queue hold the same list.
            model.comment_list = queue.getComments()

            // Only the first comment sets comment_num to "1" and redraws every row, which turns
            // the comment area from GONE to VISIBLE in the bind methods. With two or more
            // comments, comment_num is left as it is here.
            if (model.comment_list.size==1) {
                model.comment_num = "1"
                notifyDataSetChanged()
            }
        }
    }
}
