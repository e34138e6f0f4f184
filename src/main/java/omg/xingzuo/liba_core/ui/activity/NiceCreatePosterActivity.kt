/*
 * Builds a shareable poster screen: one of four layouts is chosen from an integer type in the
 * launching intent, a remote screenshot is loaded into it, and a QR code is drawn on a worker
 * thread. initData reads the intent extras first, then configures views for that type, then fills
 * the share-way list and wires its clicks. loadData fills the image views. A click on a share item
 * asks for permissions, renders either vIvShareScreen (type 0) or vFlLong (other types) to an
 * image file via ShotImageUtils, and then keeps it or passes its path to ShareHelper. The
 * companion Starter packs the extras that parseIntent later reads back.
 */
package omg.xingzuo.liba_core.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.ThreadPoolManager
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.PermissionRequester

import java.io.File

import kotlinx.android.synthetic.main.constellaction_activity_create_poster_nice.*

import omg.xingzuo.liba_core.AppKeys
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.CreatePosterContract
import omg.xingzuo.liba_core.mvp.presenter.CreatePosterPresenter
import omg.xingzuo.liba_core.ui.adapter.ShareAdapter
import omg.xingzuo.liba_core.ui.adapter.ShareBean
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.QrCodeUtils
import omg.xingzuo.liba_core.util.ShareHelper
import omg.xingzuo.liba_core.util.ShotImageUtils
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.StringUtil
import omg.xingzuo.liba_core.util.UserInfoManager

import oms.mmc.pay.OrderAsync
import oms.mmc.util.LogUtil

import org.jetbrains.anko.startActivity

/**
 * Activity in the MVP base structure whose presenter comes from newPresenter, so a different
 * CreatePosterPresenter can be supplied by overriding that one method.
 */
class NiceCreatePosterActivity : BaseMvpActivity(), CreatePosterContract.View {
    override fun createPresenter(): BasePresenter {
        return this.newPresenter()
    }

    override fun getLayoutId(): Int = R.layout.constellaction_activity_create_poster_nice
    fun newPresenter(): CreatePosterContract.CreatePosterPresenter = CreatePosterPresenter()

    /**
     * Stays null until initShareWays runs, so the item-click wiring in initData depends on that
     * call coming first.
     */
    private var shareAdapter: ShareAdapter? = null
    /**
     * Remote image address from the intent; Glide loads it in loadData and the result fills the
     * poster views.
     */
    private var imageUrl: String? = null
    private var recordData: RecordData? = null
    private var shareType = 0 // 0默认海报，1星图，2运势，3 行运
    private val shareBeans = ArrayList<ShareBean>()
    /**
     * Key passed to AstroUtil.getProjectValue to find the gradient colours for type 3; keeps its
     * empty default when the extra is absent.
     */
    private var projectKey: String = ""
    /**
     * Overwritten by parseIntent only when the intent carries the matching extra.
     */
    private var shareSource: String = "share_source"
    @SuppressLint("SetTextI18n")
    override fun initData() {
        StatusBarUtil.setTransparent(this)
        parseIntent()
        vTvDate.text = "${DateUtils.formatNow("yyyy/MM/dd")} ${DateUtils.getWeekDayName()}"
        when (shareType) {
            // 0=默认海报
            0 -> {
                vIvShareScreen.visibility = View.VISIBLE
                vNslLong.visibility = View.GONE
                vRealtimeBlurView.visibility = View.VISIBLE
                setRoundedOutline(vIvShareScreen)
            }

            // 1=星盘
            1 -> {
                vTvCodeDesc.text =
                    getString(R.string.constellation_create_astrolabe_code)
                vRvShare.visibility = View.GONE
                vLlShareBig.visibility = View.VISIBLE
                vIvBg.setImageResource(R.drawable.xz_login_bg)
                vFlLong.setBackgroundResource(R.color.constellation_color_2a2b37)
                vIvIcon.visibility = View.GONE
                vRlLongTitle.visibility = View.VISIBLE
                vIvShareScreen.visibility = View.GONE
                vNslLong.visibility = View.VISIBLE
                vRealtimeBlurView.visibility = View.VISIBLE
                setRoundedOutline(vFlLong)
                // Without a record there is no name for the title, so the whole title row is
                // hidden.
                if (recordData != null) {
                    vTvTitle.text = getString(
                        R.string.constellation_format_share_star_chart,
                        recordData?.name
                    )
                } else {
                    vRlLongTitle.visibility = View.GONE
                }
            }
            // 2=运势
            2 -> {
                vTvCodeDesc.text =
                    getString(R.string.constellation_fortune_all_code)
                vRvShare.visibility = View.GONE
                vLlShareBig.visibility = View.VISIBLE
                vRlLongTitle.visibility = View.GONE
                vIvShareScreen.visibility = View.GONE
                vNslLong.visibility = View.VISIBLE
                vRealtimeBlurView.visibility = View.GONE
                setRoundedOutline(vFlLong)
            }
            // 3=行运
            3 -> {
                // The project value's colour field is a comma-separated list, e.g.
                // "#FF0000,#0000FF" becomes a two-stop gradient from top to bottom behind vFlLong.
                val projectValue = AstroUtil.getProjectValue(projectKey)
                try {
                    if (projectValue != null) {
                        // An empty split keeps the existing background rather than building a
                        // gradient with no colours.
                        val split = StringUtil.split(projectValue.color, ",")
                        if (split.isNotEmpty()) {

                            val colors = IntArray(split.size)
                            split.forEachIndexed { index, colorStr ->
                                colors[index] = Color.parseColor(colorStr)
                            }
                            val drawable =
                                GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
                            drawable.gradientType = GradientDrawable.LINEAR_GRADIENT //设置绘制的渐变类型
                            vFlLong.background = drawable
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val fo = UserInfoManager.instance.userInfo
                // With no logged-in user the title row keeps its layout visibility and the avatar
                // is not loaded.
                if (fo != null) {
                    vRlLongTitle.visibility = View.VISIBLE
                    vTvTitle.text = getString(R.string.constellation_format_today_fortune, fo.nickName)
                    // Gender 0 gets the woman placeholder avatar; every other value, including
                    // unknown ones, gets the man placeholder.
                    if (fo.gender == 0) {
                        ImageLoadUtils.loadCircle(vIvIcon, fo.avatar, R.drawable.xz_woman)
                    } else {
                        ImageLoadUtils.loadCircle(vIvIcon, fo.avatar, R.drawable.xz_man)
                    }
                }
                vIvShareScreen.visibility = View.GONE
                vNslLong.visibility = View.VISIBLE
                vRealtimeBlurView.visibility = View.GONE
                setRoundedOutline(vFlLong)
            }
        }
        // The adapter must exist before the click listener is assigned, or the safe call below
        // would silently skip the assignment.
        initShareWays()
        vIvClose?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(view: View?) {
                finish()
            }
        })
        // The clicked position i becomes the share way: 0 saves and 1 to 5 share through
        // ShareHelper, following the order of the entries added in initShareWays. Type 0 captures
        // the plain screenshot view; every other type captures the long container.
        shareAdapter?.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
                    if (shareType == 0) {
                        shareView(vIvShareScreen, i)
                    } else {
                        shareView(vFlLong, i)
                    }
                }
    }

    /**
     * Each string extra falls back to the field's current value when it is missing, so the
     * defaults declared on the fields survive.
     */
    private fun parseIntent() {
        imageUrl = intent.getStringExtra(AppKeys.UserInfoKeys.screenKey) ?: imageUrl
        projectKey = intent.getStringExtra(AppKeys.UserInfoKeys.tagKey) ?: projectKey
        shareSource =
                intent.getStringExtra(AppKeys.UserInfoKeys.keyPointMsgKey) ?: shareSource
        // A missing extra or one of another type yields null here, and the earlier recordData is
        // then kept.
        val data = intent.getSerializableExtra(AppKeys.UserInfoKeys.recordDataKey) as? RecordData
        if (data != null) {
            recordData = data
        }
        // 获取类型，默认0
        shareType = intent.getIntExtra(AppKeys.UserInfoKeys.typeKey, 0)
    }

    /**
     * The list order fixes the meaning of each click position: save, 微信, 朋友圈, QQ, QQ空间, 微博 map to
     * positions 0 to 5. Reordering these adds changes which action shareView runs.
     */
    private fun initShareWays() {
        vRvShareWay.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        shareBeans.add(
            ShareBean(
                R.drawable.xz_share_save,
                "保存"
            )
        )
        shareBeans.add(ShareBean(R.drawable.xz_share_wechat, "微信"))
        shareBeans.add(ShareBean(R.drawable.xz_share_moments, "朋友圈"))
        shareBeans.add(ShareBean(R.drawable.xz_share_qq, "QQ"))
        shareBeans.add(ShareBean(R.drawable.xz_share_qzone, "QQ空间"))
        shareBeans.add(ShareBean(R.drawable.xz_share_weobo, "微博"))
        shareAdapter = ShareAdapter()
        vRvShareWay.adapter = shareAdapter
        shareAdapter?.setNewData(shareBeans)
    }


    /**
     * Outlines and clipToOutline exist only from Lollipop on; on older devices the view keeps
     * square corners.
     */
    private fun setRoundedOutline(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view?.outlineProvider = RoundedOutlineProvider()
            view?.clipToOutline = true
        }
    }

    /**
     * The loading indicator is shown once and hidden only by the image request's callbacks, not by
     * the QR code task.
     */
    override fun loadData() {
        showLoading("")
        // QR encoding and icon decoding run off the main thread; the finished bitmap is posted
        // back with runOnUiThread because views may only be touched on the UI thread.
        ThreadPoolManager.getInstance().getFixedThreadExecutor().execute {
            val output = BitmapFactory.decodeResource(resources, R.drawable.base_app_icon_share)
            val qrCode = if (shareType == 1) {
                QrCodeUtils.createQrCode(
                    "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.poster",
                    150, Color.BLACK, output
                )
            } else {
                QrCodeUtils.createQrCode(
                    "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.poster",
                    150, Color.BLACK, output
                )
            }
            runOnUiThread(Runnable {
                vIvShareCode.setImageBitmap(qrCode)
                vIvShareCode2.setImageBitmap(qrCode)
            })

        }
        // Memory and disk caching are both disabled, so each visit fetches the image from imageUrl
        // again.
        val requestOptions = RequestOptions()
        Glide.with(this).asBitmap().load(imageUrl)
            .apply(requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    hideLoading()
                    LogUtil.d("resource:${resource.width}/${resource.height} byteCount:${resource.byteCount}")
                    // Type 0 also uses the image as the background, and vRealtimeBlurView was made
                    // visible for that type in initData. Types 1 to 3 show it in the long
                    // scrolling view.
                    when (shareType) {
                        0 -> {
                            vIvShareScreen.setImageBitmap(resource)
                            vIvBg.setImageBitmap(resource)
                        }
                        1 -> vIvShareScreenLong.setImageBitmap(resource)
                        2 -> vIvShareScreenLong.setImageBitmap(resource)
                        3 -> vIvShareScreenLong.setImageBitmap(resource)
                        else -> {
                        }
                    }
                }
            })
    }

    /**
     * Returns the absolute path of DCIM/Camera on external storage. When storage is not mounted or
     * the public directory is null, it returns an empty string.
     */
    private fun getSavePath(): String {
        var dir = ""
        if (ShotImageUtils.isExternalStorageMounted()) {
            val externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (externalStoragePublicDirectory != null) {
                dir = externalStoragePublicDirectory.absolutePath + File.separator + "Camera"
            }
            return dir
        } else {
            return dir
        }
    }

    /**
     * Nothing happens unless all permissions are granted; a false or null result ends the call
     * without any message.
     */
    private fun shareView(view: View, way: Int) {
        // 0保存
        PermissionRequester.requestAllPermissions(
            activity as FragmentActivity,
            object : OrderAsync.OnDataCallBack<Boolean> {
                override fun onCallBack(granted: Boolean?) {
                    if (granted == true) {
                        // Way 0 writes into the camera folder from getSavePath and only shows a
                        // toast, while the other ways save with a null path plus
                        // ShotImageUtils.getFolderName() and then share the file.
                        if (way == 0) {
                            ShotImageUtils.saveImage(
                                this@NiceCreatePosterActivity,
                                view,
                                getSavePath(),
                                object : ShotImageUtils.SaveImageListener {
                                    override fun startSave() {
                                        showLoading("")
                                    }

                                    override fun saveSuccess(path: String) {
                                        showToast(getString(R.string.constellation_save_photo_success))
                                    }

                                    override fun saveFail(error: String) {
                                        showToast(error)
                                    }

                                    override fun finishSave() {
                                        hideLoading()
                                    }
                                })
                        } else {
                            ShotImageUtils.saveImage(
                                this@NiceCreatePosterActivity,
                                view,
                                null,
                                object : ShotImageUtils.SaveImageListener {
                                    override fun startSave() {
                                        showLoading("")
                                    }

                                    override fun saveSuccess(path: String) {
                                        // Click position is translated to the integer code
                                        // ShareHelper expects, for example position 3 passes code
                                        // 1. Any position outside 1..5 saves the file but shares
                                        // nothing.
                                        when (way) {
                                            1 -> ShareHelper.share(
                                                this@NiceCreatePosterActivity,
                                                3,
                                                null,
                                                path
                                            )
                                            2 -> ShareHelper.share(
                                                this@NiceCreatePosterActivity,
                                                4,
                                                null,
                                                path
                                            )
                                            3 -> ShareHelper.share(
                                                this@NiceCreatePosterActivity,
                                                1,
                                                null,
                                                path
                                            )
                                            4 -> ShareHelper.share(
                                                this@NiceCreatePosterActivity,
                                                2,
                                                null,
                                                path
                                            )
                                            5 -> ShareHelper.share(
                                                this@NiceCreatePosterActivity,
                                                5,
                                                null,
                                                path
                                            )
                                        }
                                    }

                                    override fun saveFail(error: String) {
                                        showToast(error)
                                    }

                                    override fun finishSave() {
                                        hideLoading()
                                    }
                                }, ShotImageUtils.getFolderName()
                            )
                        }
                    }
                }
            })
    }

    /**
     * Only mPointMsg is required. Omitted arguments are sent as null extras, or as type 0 for
     * action, which parseIntent turns back into its field defaults. A null context starts nothing.
     */
    companion object Starter {
        fun startActivity(mPointMsg: String, context: Context?, screenUrl: String? = null,  action: Int = 0,
                              recordData: RecordData? = null, tag: String? = null) {
            context?.startActivity<NiceCreatePosterActivity>(
                    AppKeys.UserInfoKeys.keyPointMsgKey to mPointMsg,
                    AppKeys.UserInfoKeys.screenKey to screenUrl,
                    AppKeys.UserInfoKeys.recordDataKey to recordData,
                    AppKeys.UserInfoKeys.typeKey to action,
                    AppKeys.UserInfoKeys.tagKey to tag)
        }
    }
}
