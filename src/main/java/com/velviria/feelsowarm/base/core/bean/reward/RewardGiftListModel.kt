/*
 * Gift list response: an HTTP base model that carries a version number and the gifts, which Gson
 * reads from the JSON key "list". Each GiftBean mixes server fields with fields the app fills in
 * locally, such as the shared send id, count and duration. Its two nested beans hold the sender's
 * and receiver's names and avatars, one set for the svga animation text and one for local
 * messages. The nested beans are Serializable with fixed serialVersionUIDs. GiftBean.copy builds a
 * partial copy of a gift so it can be reused.
 */
package com.velviria.feelsowarm.base.core.bean.reward

import com.google.gson.annotations.SerializedName
import com.velviria.feelsowarm.base.http.HttpBaseModel
import java.io.Serializable

/**
 * des:直播间礼物列表
 */
open class RewardGiftListModel : HttpBaseModel() {
    /**
     * 直播礼物
     */
    @SerializedName("list")
    var giftList: List<GiftBean>? = null

    /**
     * 版本号
     */
    var version = 0

    /**
     * Fields without SerializedName are matched by their Kotlin names, for example id, coin,
     * combo, category and version. isNegative and isNewVersion are Int flags rather than Booleans,
     * so they read 0 when the key is absent.
     */
    class GiftBean : Serializable {
        /**
         * 礼物id
         */
        var id = 0

        /**
         * 是否为负面礼物
         */
        @SerializedName("is_negative")
        var isNegative = 0

        /**
         * 礼物对应的硬币数
         */
        var coin = 0


        /**
         * 礼物名称
         */
        @SerializedName("gift_name")
        var giftName: String? = null

        /**
         * 礼物图标地址
         */
        @SerializedName("icon_url")
        var iconUrl: String? = null

        /**
         * svga地址
         */
        @SerializedName("svga_url")
        var svgaUrl: String? = null

        /**
         * 最大连击数
         */
        var combo = 0

        /**
         * 实时静态数据
         */
        @SerializedName("svga_key_value")
        var svgaKeyValue: SvgaKeyValueBean? = null

        /**
         * 本地消息
         */
        @SerializedName("local_value")
        var localValue: LocalValueBean? = null

        /**
         * 礼物类型
         */
        var category: String? = null

        /**
         * 礼物颜色
         */
        var color: String? = null

        /**
         * 操作
         */
        var option: String? = null

        /**
         * 多个不同的礼物，使用同一个id发送，该id为本次发送的id
         */
        var giftMsgId: String? = null

        /**
         * 自己本地使用，列表为连击数目，队列礼物可重复
         */
        var num = 0

        /**
         * 持续时间
         */
        var duration = 0

        /**
         * 是否为新版本的礼物
         */
        var isNewVersion = 0

        /**
         * 礼物来源：1,公园2，直播间，3，游玩页
         */
        @SerializedName("source_type")
        var sourceType = 0

        class LocalValueBean : Serializable {
            /**
             * 送礼人的名字
             */
            var rewarder_name: String? = null

            /**
             * 收礼人的uid
             */
            var receiver_uid: String? = null

            /**
             * 送礼人的头像
             */
            var rewarder_avatar: String? = null

            /**
             * 收礼人的名字
             */
            var receiver_name: String? = null

            /**
             * 收礼人的头像
             */
            var receiver_avatar: String? = null

            companion object {
                /**
                 * A fixed value keeps streams written before a compatible change to this class
                 * readable, instead of failing on a computed id mismatch.
                 */
                private const val serialVersionUID = 5168979543205352018L
            }
        }

        /**
         * 实时静态数据
         */
        class SvgaKeyValueBean : Serializable {
            /**
             * 送礼人的名字
             */
            var rewarder_name: String? = null

            /**
             * 收礼人的名字
             */
            var receiver_name: String? = null

            /**
             * 送礼人的头像
             */
            var rewarder_avatar: String? = null

            /**
             * 收礼人的头像
             */
            var receiver_avatar: String? = null

            /**
             * svga的礼物名字
             */
            var gift_name: String? = null

            companion object {
                private const val serialVersionUID = -5494828441949678853L
            }
        }

        companion object {
            private const val serialVersionUID = -1384219620274786088L

            /**
             * Copies id, coin, name, icon and svga URLs, combo, category, color and option into a
             * new bean. isNegative, giftMsgId, num, duration, isNewVersion and sourceType keep
             * their defaults (0 or null), so a caller that needs them must set them again.
             */
            fun copy(giftBean: GiftBean): GiftBean {
                val resultBean = GiftBean()
                resultBean.id = giftBean.id
                resultBean.coin = giftBean.coin
                resultBean.giftName = giftBean.giftName
                resultBean.iconUrl = giftBean.iconUrl
                resultBean.svgaUrl = giftBean.svgaUrl
                resultBean.combo = giftBean.combo
                // The nested beans are shared by reference, not cloned, so changing a name on the
                // copy also changes it on the original.
                resultBean.svgaKeyValue = giftBean.svgaKeyValue
                resultBean.localValue = giftBean.localValue
                resultBean.category = giftBean.category
                resultBean.color = giftBean.color
                resultBean.option = giftBean.option
                return resultBean
            }
        }
    }

    companion object {
        private const val serialVersionUID = -1619953316292968534L
    }
}
