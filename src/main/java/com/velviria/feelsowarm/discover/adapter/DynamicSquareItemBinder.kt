/*
 * Binds rows of the dynamic square list held in a BaseViewHolder. The top row's
 * DynamicSquareTopView is refreshed on demand. An ordinary post row gets its avatar, status label
 * and border, expert badge, counters, comment preview and follow button from a
 * DynamicSquareModel.ListBean. Every part's visibility is recomputed from the item on each bind,
 * and the caller's set of followed user IDs is merged into the item's follow flag. Two helpers
 * build SpannableStringBuilder titles: one prefixed with hot/recommend icons and one plain.
 */
package com.velviria.feelsowarm.discover.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.core.helper.NewUserWindow
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.SpanUtils
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.discover.model.DynamicMultiItemEntity
import com.velviria.feelsowarm.discover.ui.DynamicListCommentLayout
import com.velviria.feelsowarm.discover.ui.DynamicSquareTopView
import com.velviria.feelsowarm.dynamic.R

/**
 * 动态广场列表项的绑定逻辑，按 item 类型提供独立的绑定入口。
 *
 * - TOP：需要刷新时刷新顶部视图
 * - SQUARE：绑定普通动态列表项（头像、标签、评论数、关注按钮等）
 */
object DynamicSquareItemBinder {

 // ---------------- TOP ----------------

 /** 需要刷新时刷新顶部视图 */
 @JvmStatic
 fun refreshTopView(helper: BaseViewHolder, item: MultiItemEntity) {
  // The public entry only delegates; DynamicTopViewBinder.refreshTopView runs the same check,
  // refresh and notify steps.
  applyTopViewRefresh(helper, item)
 }

 private fun applyTopViewRefresh(helper: BaseViewHolder, item: MultiItemEntity) {
  // Only a DynamicMultiItemEntity whose isRefresh is true triggers work; any other
  // MultiItemEntity, or an entity with isRefresh false, is ignored.
  if (item is DynamicMultiItemEntity && item.isRefresh) {
   // The cast requires this row's itemView to be a DynamicSquareTopView; any other view throws
   // ClassCastException, and hasRefresh is reached only after refresh() returns.
   val view = helper.itemView as DynamicSquareTopView
   view.refresh()
   item.hasRefresh()
  }
 }

 // ---------------- SQUARE ----------------

 /**
  * 绑定普通动态列表项
  * @param attentionUserIds 已关注用户 ID 集合，用于隐藏关注按钮
  */
 @JvmStatic
 fun bindSquareItem(helper: BaseViewHolder, item: DynamicSquareModel.ListBean, attentionUserIds: HashSet<String>) {
  fillSquareItem(helper, item, attentionUserIds)
 }

 private fun fillSquareItem(helper: BaseViewHolder, item: DynamicSquareModel.ListBean, attentionUserIds: HashSet<String>) {
  val userIcon = helper.getView<RoundedImageView>(R.id.mDynamicSquareUserIv)
  val statusLabel = helper.getView<TextView>(R.id.mDynamicSquareItemLabel)
  val darenLabel = helper.getView<TextView>(R.id.mDynamicSquareDarenLevel)
  val guestAttention = helper.getView<Button>(R.id.mDynamicSquareGuestAttention)
  val commentCountView = helper.getView<TextView>(R.id.mDynamicSquareCommentNumber)
  val newUserIv = helper.getView<ImageView>(R.id.mDynamicSquareNewUser)
  val dynamicSquareCommentLayout = helper.getView<DynamicListCommentLayout>(R.id.mDynamicSquareCommentLayout)
  val lookTv = helper.getView<TextView>(R.id.mDynamicSquareLookTv)

  // A missing user_info or created_at is passed on as an empty string, so the new-user badge check
  // runs without a null.
  newUserIv.visibility = if (NewUserWindow.isWithinWindowOf(item.user_info?.created_at ?: "")) View.VISIBLE else View.GONE
  helper.setText(R.id.mDynamicSquareDarenLevel, "达人LV ${item.user_info?.level}")
  helper.setText(R.id.mDynamicSquareUserName, item.user_info?.user_name)
  helper.setText(R.id.mDynamicSquareTime, item.created_at)

  // Live posts never show the view count; other posts hide it only when read_num is exactly "0".
  // Example: read_num "12" on a non-live post renders "12看过".
  if (item.type != "live" && !TextUtils.equals(item.read_num, "0")) {
   lookTv.visibility = View.VISIBLE
   helper.setText(R.id.mDynamicSquareLookTv, item.read_num + "看过")
  } else {
   lookTv.visibility = View.GONE
  }

  ImageLoadUtils.loadUserCircle(userIcon, item.user_info?.avatar)

  // The comment count follows the same rule: comment_num "5" on a non-live post shows "5", while
  // "0" or type "live" hides the count.
  if (item.type != "live" && !TextUtils.equals(item.comment_num, "0")) {
   commentCountView.text = item.comment_num
   commentCountView.visibility = View.VISIBLE
  } else {
   commentCountView.visibility = View.GONE
  }

  // Only the container's visibility is set here, and a null or empty comment_list hides it.
  if (item.comment_list.isNullOrEmpty()) {
   dynamicSquareCommentLayout.visibility = View.GONE
  } else {
   dynamicSquareCommentLayout.visibility = View.VISIBLE
  }

  // A null user_info or status_type becomes an empty string, which matches none of the three
  // branches below, so none of them touches the label or the border.
  val statusType = item.user_info?.status_type ?: ""
  if (statusType == "online") {
   // 在线
   userIcon.setBorderWidth(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(2f).toFloat())
   userIcon.setBorderColor(Color.parseColor("#2FDDB6"))
   statusLabel.visibility = View.VISIBLE
   statusLabel.text = "在线"
   statusLabel.setBackgroundResource(R.drawable.dynamic_top_list_item_accompany_bg)
  }
  if (statusType == "live") {
   // 直播
   statusLabel.visibility = View.VISIBLE
   statusLabel.text = "直播"
   statusLabel.setBackgroundResource(R.drawable.dynamic_top_list_item_label_bg)
   userIcon.setBorderWidth(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(2f).toFloat())
   userIcon.setBorderColor(Color.parseColor("#FE4278"))
  }
  if (statusType == "offline") {
   statusLabel.visibility = View.GONE
   userIcon.setBorderWidth(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(2f).toFloat())
   // Offline keeps the same 2dp border width but parses an eight-digit ARGB value with zero alpha,
   // so the border draws transparent.
   userIcon.setBorderColor(Color.parseColor("#00000000"))
  }

  // 达人等级
  if (item.user_info?.type == 2) {
   darenLabel.visibility = View.VISIBLE
   darenLabel.text = "达人LV ${item.user_info?.level}"
  } else {
   darenLabel.visibility = View.GONE
  }

  val id = item.user_info?.id
  // A user found in attentionUserIds gets is_followed = 1 written into the item itself, so the
  // flag stays on the model after this bind. A null id is looked up as an empty string.
  if (attentionUserIds.contains(id ?: "")) {
   item.user_info?.is_followed = 1
  }

  // 是否关注
  if (item.user_info?.is_followed == 1) {
   guestAttention.visibility = View.GONE
  } else {
   guestAttention.visibility = View.VISIBLE
  }
 }

 /**
  * 构建带“热 / 推”图标前缀的标题 Span。
  */
 @SuppressLint("ResourceType")
 @JvmStatic
 fun buildHotRecommSpan(context: Context, title: String, hasHot: Boolean, hasBoth: Boolean): SpannableStringBuilder {
  val span = SpanUtils(context)
  val resources = context.resources
  // Exactly one branch runs: hasBoth wins over hasHot, and when both flags are false the recommend
  // icon is used alone. Each call decodes new bitmaps with openRawResource on drawable IDs; the
  // ResourceType lint warning for that is suppressed.
  return if (hasBoth) {
   // 热
   val hotIcon = BitmapFactory.decodeStream(resources.openRawResource(R.drawable.discover_ic_dynamic_hot))
   // 推
   val recommIcon = BitmapFactory.decodeStream(resources.openRawResource(R.drawable.discover_ic_dynamic_recomm))
   // 热、推同时存在时先推后热
   span.appendImage(recommIcon, 2, 44, 15).append(" ").appendImage(hotIcon, 2, 44, 16).append(" $title").create()
  } else if (hasHot) {
   // 热
   span.appendImage(BitmapFactory.decodeStream(resources.openRawResource(R.drawable.discover_ic_dynamic_hot)), 2, 44, 15).append(" $title").create()
  } else {
   // 推
   span.appendImage(BitmapFactory.decodeStream(resources.openRawResource(R.drawable.discover_ic_dynamic_recomm)), 2, 44, 15).append(" $title").create()
  }
 }

 /** 构建普通文本 Span */
 @JvmStatic
 fun buildPlainSpan(title: String): SpannableStringBuilder {
  // No Context is passed and no image is appended, so the title is the whole span.
  return SpanUtils().append(title).create()
 }
}
