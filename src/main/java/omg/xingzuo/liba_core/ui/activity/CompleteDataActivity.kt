/*
 * Collects a user's profile (name, avatar, birth time, birth place, gender) by editing the
 * TalvavanUserInFo passed in the intent, then asks the presenter to save it. Taps go through
 * ClickListener to the presenter or, for the name, to ChangeTagNameActivity. The presenter reports
 * picked times, places and photos back through the WelcomeContract.View callbacks, which write
 * into userInfo and call refreshBirthInfo to redraw. A successful save with a non-null user opens
 * the XingZuo module and closes this screen.
 */
package omg.xingzuo.liba_core.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.xingzuo.XingZuoService
import kotlinx.android.synthetic.main.constellaction_activity_complete_data.*
import omg.xingzuo.liba_core.AppKeys
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.bean.TalvavanUserInFo
import omg.xingzuo.liba_core.mvp.contract.WelcomeContract
import omg.xingzuo.liba_core.mvp.presenter.WelcomePresenter
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.StringUtil
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class CompleteDataActivity :
        BaseMvpActivity(),
        WelcomeContract.View {
    private var userInfo: TalvavanUserInFo? = null
    private var friendUid: String = ""


    private inner class ClickListener : SingleClickListener() {
        override fun onSingleClick(v: View?) {
            when (v?.id) {
                R.id.iv_back -> {
                    finish()
                }
                R.id.tv_born_location -> { //选择地区
                    presenter()?.chooseBornLocation()
                }
                R.id.vFlPhoto -> { //选择头像
                    presenter()!!.takePhoto()
                }
                R.id.tv_born_time -> { //选择出生时间
                    presenter()?.chooseBornTime()
                }
                R.id.tv_name -> {
                    // Passes the fixed tag string so ChangeTagNameActivity preselects the tag with
                    // that name; only the returned name is used in onActivityResult.
                    ChangeTagNameActivity.ChangeTagNameLauncher.launch(this@CompleteDataActivity,userInfo?.nickName,"自己")
                }
                R.id.tv_next_step -> { //完成
                    presenter()?.saveUserInfo(true, userInfo, friendUid)
                }
            }
        }
    }

    private val clickListener = ClickListener()

    override fun getLayoutId() = R.layout.constellaction_activity_complete_data

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the result code and the request code used by ChangeTagNameActivity.launch must
        // match; the returned tag extra is ignored and only nickName is updated.
        if(resultCode== RESULT_OK && requestCode==AppKeys.ResultCode.code){
            data?.getStringExtra(AppKeys.UserInfoKeys.nameKey)?.let {
                userInfo?.nickName=it
                tv_name.text= userInfo?.nickName.toString()
            }
        }
    }
    override fun createPresenter(): WelcomeContract.WelcomePresenter = WelcomePresenter()

    override fun takePhotoSuccess(cropPath: String) {
        super.takePhotoSuccess(cropPath)
        // Stores the local cropped image path on userInfo; it is only sent to the presenter when
        // the user later taps the next-step button.
        userInfo?.avatar = cropPath
        ImageLoadUtils.loadUserCircle(vIvPhoto, cropPath)
    }

    override fun isActionBarEnabled() = false

    override fun initData() {
        StatusBarUtil.setStatusBarTransparent(this, true)
        StatusBarUtil.setStatusBarPadding(this, find<View>(R.id.vRootLayout))
        // When the extra is missing, userInfo stays null: every userInfo?. update in this class
        // does nothing and saveUserInfo receives null.
        userInfo = intent?.getSerializableExtra(AppKeys.UserInfoKeys.userInfoTable) as TalvavanUserInFo?
        friendUid = intent?.getStringExtra(AppKeys.UserInfoKeys.userIdKey) ?: ""
        refreshBirthInfo()
        ImageLoadUtils.loadUserCircle(vIvPhoto, userInfo?.avatar ?: "")
        tv_name.text= userInfo?.nickName.toString()

        StringUtil.highlightText(
                tv_care,
                ResourceUtil.getString(R.string.constellation_complete_data_care_nice),
                ResourceUtil.getString(R.string.constellation_complete_data_care_nice_center),
                R.color.base_app_color
        )

        tv_born_time.setOnClickListener(clickListener)
        tv_born_location.setOnClickListener(clickListener)
        tv_next_step.setOnClickListener(clickListener)
        vFlPhoto.setOnClickListener(clickListener)
        tv_name.setOnClickListener(clickListener)
        // Maps the radio choice onto the gender codes that refreshBirthInfo reads back, rb_woman
        // to 0 and rb_man to 1; clearing the group leaves the stored gender unchanged.
        rg_sex.setOnCheckedChangeListener { radioGroup, checkId ->
            if (checkId == R.id.rb_woman) {
                userInfo?.gender = 0
            } else if (checkId == R.id.rb_man) {
                userInfo?.gender = 1
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshBirthInfo() {
        userInfo?.let {
            // A birthday of 0 is treated as unset, so the time view keeps whatever text it had.
            if (it.birthday != 0L) {
                tv_born_time.text = DateUtils.formatTimeMillis(it.birthday, "yyyy/MM/dd HH:mm")
            }

            tv_born_location.text = it.birth_place
            // Gender 2 clears both buttons; any value other than 0, 1 or 2 leaves the group as it
            // was.
            when (it.gender) {
                0 -> {
                    rg_sex.check(R.id.rb_woman)
                }
                1 -> {
                    rg_sex.check(R.id.rb_man)
                }
                2 -> {
                    rg_sex.clearCheck()
                }
            }
        }
    }

    override fun initViews() {
    }

    override fun saveUserInfoDataSuccess(userInfo: TalvavanUserInFo?) {
        // A null result does nothing, leaving the user on this screen.
        if (userInfo != null) {
            ServiceRouter.getService(XingZuoService::class.java).goXingZuoModule(this)
            finish()
        }
    }

    override fun chooseBornTimeSuccess(date: String, time: Long, timeZone: Int) {

        userInfo?.let {
            it.birthday = time
            it.timezone = timeZone
            refreshBirthInfo()
        }
    }

    override fun chooseBornLocation(firstText: String, secondText: String, thirdText: String) {
        userInfo?.let {
            // Joins the three levels with hyphens, so "Guangdong", "Shenzhen" and "Nanshan" are
            // stored as "Guangdong-Shenzhen-Nanshan".
            it.birth_place = "${firstText}-${secondText}-${thirdText}"
            refreshBirthInfo()
        }
    }

    /**
     * Casts the base presenter to the contract type; the nullable cast lets the ?. calls in
     * ClickListener do nothing when no presenter exists.
     */
    private fun presenter() = getPresenter() as WelcomeContract.WelcomePresenter?

    companion object CompleteDataLauncher {
        fun start(mContext: Context, mUserInfo: TalvavanUserInFo) {
            mContext.startActivity<CompleteDataActivity>(AppKeys.UserInfoKeys.userInfoTable to mUserInfo)
        }

        fun startWithFriend(mContext: Context, mUserInfo: TalvavanUserInFo, friendUid: String) {
            mContext.startActivity<CompleteDataActivity>(
                    AppKeys.UserInfoKeys.userInfoTable to mUserInfo,
                    AppKeys.UserInfoKeys.userIdKey to friendUid
            )
        }
    }
}
