/*
 * Builds share requests and passes them to the ShareService found through ServiceRouter. share and
 * shareWeb replace an empty title or content with app string resources, and share also falls back
 * to fallbackUrl when url is null or empty. The star chart and daily fortune helpers build their
 * title and url from the shared user info in UserInfoManager, and they do nothing for a null
 * activity. Results from the share and shareWeb calls come back as strings and are shown in a
 * toast.
 */
package omg.xingzuo.liba_core.util

import android.app.Activity
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.util.HttpUtil
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.service.share.ShareService
import omg.xingzuo.liba_core.R

object ShareHelper {

    /**
     * With the default arguments, title and content are empty and become the app name and share
     * sign strings. A null url falls back to fallbackUrl, which may itself be null and is then
     * passed on as null.
     */
    fun share(
        activity: Activity?,
        platform: Int,
        url: String? = null,
        fallbackUrl: String? = null,
        title: String? = "",
        content: String? = ""
    ) {
        val shareTitle = if (title.isNullOrEmpty()) {
            ResourceUtil.getString(R.string.app_name)
        } else {
            title
        }
        val shareContent = if (content.isNullOrEmpty()) {
            ResourceUtil.getString(R.string.constellation_share_sign)
        } else {
            content
        }
        val shareUrl = if (url.isNullOrEmpty()) {
            fallbackUrl
        } else {
            url
        }
        ServiceRouter.getService(ShareService::class.java)
            .share(activity, platform, shareTitle, shareContent, shareUrl, ShareCallback)
    }

    /**
     * Uses the same title and content fallback as share, but passes the url on unchanged.
     */
    fun shareWeb(
        activity: Activity?,
        platform: Int,
        mShareUrl: String,
        title: String?,
        content: String?
    ) {
        val shareTitle = if (title.isNullOrEmpty()) {
            ResourceUtil.getString(R.string.app_name)
        } else {
            title
        }
        val shareContent = if (content.isNullOrEmpty()) {
            ResourceUtil.getString(R.string.constellation_share_sign)
        } else {
            content
        }
        ServiceRouter.getService(ShareService::class.java)
            .shareWeb(activity, platform, shareTitle, shareContent, mShareUrl, ShareWebCallback)
    }


    /**
     * Does nothing for a null activity. Otherwise it shares the complete-info page for userId,
     * passing platform 3 as is, with a fixed title and content taken from resources.
     */
    fun shareAddRecord(activity: Activity?, userId: String?, extra: String?) {
        if (activity != null) {
            shareWeb(
                activity, 3,
                HttpUtil.getConstellationCompleteInfoUrl(userId),
               ResourceUtil
                    .getString(R.string.constellation_format_share_add_record_title),
                ResourceUtil
                    .getString(R.string.constellation_format_share_add_record)
            )
        }
    }

    fun shareStarChart(activity: Activity?) {
        if (activity != null) {
            // Uses the shared user info, which holds its placeholder values until updateUserInfo
            // has run.
            val userInfo = UserInfoManager.sharedInstance.userInfo
            val url = HttpUtil.getConstellationUnscrambleUrl(userInfo.userId)
            // This overload gets the title, text, url, avatar and a trailing true. No callback is
            // passed, so no toast follows the share.
            ServiceRouter.getService(ShareService::class.java)
                .share(
                    activity,
                    userInfo.nickName + "的专属星盘解读",
                    "月亮星座，上升星座全知道，这是我的星盘运势，你也快来测测吧～",
                    url, userInfo.avatar, true
                )
        }
    }

    fun shareDailyFortune(activity: Activity?) {
        if (activity != null) {
            val userInfo = UserInfoManager.sharedInstance.userInfo
            // Same shape as shareStarChart, but it uses the today url and the fortune texts.
            val url = HttpUtil.getConstellationTodayUrl(userInfo.userId)
            ServiceRouter.getService(ShareService::class.java)
                .share(
                    activity,
                    userInfo.nickName + "的专属今日运势",
                    "恋爱运、事业财运和其他运势全解析,我觉得很准，你也快来测测吧～",
                    url, userInfo.avatar, true
                )
        }
    }

    /**
     * Shows whatever string the share service returns, or an empty toast for null.
     */
    private object ShareCallback : BaseCallBack<String> {
        override fun call(data: String?) {
            showToast(data)
        }

        private fun showToast(msg: String?) {
            ToastUtils.getInstance().show(msg ?: "")
        }
    }

    /**
     * Behaves exactly like ShareCallback, but serves the shareWeb path.
     */
    private object ShareWebCallback : BaseCallBack<String> {
        override fun call(data: String?) {
            showToast(data)
        }

        private fun showToast(msg: String?) {
            ToastUtils.getInstance().show(msg ?: "")
        }
    }

}
