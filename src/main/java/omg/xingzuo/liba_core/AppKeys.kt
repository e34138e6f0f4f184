/*
 * Holds fixed keys and codes in nested singleton objects, so tables, record fields and preference
 * entries are referred to by name instead of by repeated string literals.
 */
package omg.xingzuo.liba_core

object AppKeys {

    private val constantId = "2062"

    object ResultCode {
        val code = 10002
    }

    /**
     * Groups a table name with the field keys for its records; every value except userIdKey is
     * lowercase snake_case.
     */
    object UserInfoKeys {

        /**
         * 用户信息数据表名
         */
        val userInfoTable = "user_info"

        /**
         * 名字
         */
        val nameKey = "name"

        /**
         * 标签
         */
        val tagKey = "tag"

        /**
         * 记录数据
         */
        val recordDataKey = "record_data"

        /**
         * 类型
         */
        val typeKey = "type"

        /**
         * 屏幕
         */
        val screenKey = "screen"

        /**
         * 是否第一次进入
         */
        val isFirstKey = "is_first"

        /**
         * 讲解提示信息
         */
        val keyPointMsgKey = "key_point_msg"

        /**
         * This key is uppercase, unlike the others here, so any lookup must match that exact case.
         */
        val userIdKey = "USER_ID"
    }

    /**
     * Holds preference keys; the private ones can be read only inside PrefKeys.
     */
    object PrefKeys {

        /**
         * 是否前往引导创建星盘的标识
         */
        val guideCreateXingpanFlag: String = "is_go_to_guide_create_xingpan"
        /**
         * 前往选择次数的key
         */
        private val goToPickCountKey: String = "go_to_pick_count"

        /**
         * 项目数据
         */
        private val projectDataKey = "project_data"

        /**
         * 项目运势数据
         */
        private val projectDataFortuneKey = "project_data_fortune"

        /**
         * 朋友Weather页面的背景图路径
         */
        val friendWeatherBgPath = "friend_weather_bg_path"

    }
}
