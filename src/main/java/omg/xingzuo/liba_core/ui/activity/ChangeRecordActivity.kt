/*
 * An add-or-edit screen for a birth record. initData reads a RecordData from the launching Intent,
 * or starts from an empty one when none is passed, and fills the name, relation, birthday,
 * birthplace, gender and avatar views. Taps go through one ClickListener, which hands the time,
 * place and photo pickers to the presenter. Their results return through chooseBornTimeSuccess,
 * chooseBornLocation and choosePhotoSuccess, and name and relation return through
 * onActivityResult; each writes into recordData before redrawing. Saving passes recordData to the
 * presenter, and saveRecordSuccess closes the screen.
 */
package omg.xingzuo.liba_core.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.ExecutorUtil
import com.velviria.feelsowarm.base.util.ImageLoadUtils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.constellaction_activity_change_record.*

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

import omg.xingzuo.liba_core.AppKeys
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.bean.TagBean
import omg.xingzuo.liba_core.mvp.contract.MyContract
import omg.xingzuo.liba_core.mvp.presenter.RecordPresenter
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.ShareHelper
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.StringUtil
import omg.xingzuo.liba_core.util.UserInfoManager

class ChangeRecordActivity : BaseMvpActivity(), MyContract.View {

    companion object Launcher {

        /**
         * The record goes in under recordDataKey; passing null makes initData open the screen in
         * add-friend mode.
         */
        fun start(activity: Activity?, data: RecordData?) {
            activity?.startActivity<ChangeRecordActivity>(AppKeys.UserInfoKeys.recordDataKey to data)
        }

        //创建默认档案信息
        fun createDefaultRecord(): RecordData {
            // Relation takes the first RecordTagName entry only when that array has entries;
            // otherwise it keeps the RecordData default.
            val recordData = RecordData()
            if (ResourceUtil.getStringArray(R.array.RecordTagName).isNotEmpty()) {
                recordData.relation = ResourceUtil.getStringArray(R.array.RecordTagName)[0]
            }
            val userInfo = UserInfoManager.instance.userInfo
            val tempUser = userInfo.clone()
            recordData.run {
                name = tempUser.nickName
                // A null birth_place becomes an empty string, which updateViews treats as "nothing
                // to show".
                home_place = tempUser.birth_place ?: ""
                gender = tempUser.gender
                timezone = tempUser.timezone
                avatar = tempUser.avatar
                // Birthday is stored in the compact form, and updateViews converts it back for
                // display with formatBirthday.
                birthday = DateUtils.formatCompact(tempUser.birthday)
            }
            return recordData
        }
    }

    /**
     * Null only until initData runs, which sets it from the Intent or to a new RecordData, so
     * later ?. calls reach the record.
     */
    private var recordData: RecordData? = null

    private val clickListener = ClickListener()

    private val contract: MyContract.MyPresenter?
        get() {
            return presenter as MyContract.MyPresenter?
        }

    override fun getLayoutId(): Int {
        return R.layout.constellaction_activity_change_record
    }

    override fun createPresenter(): BasePresenter {
        return createContractPresenter()
    }

    fun createContractPresenter(): MyContract.MyPresenter {
        return RecordPresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for AppKeys.ResultCode.code is handled. A returned tag updates the
        // relation, but the views are redrawn only when a name also comes back.
        if (resultCode == Activity.RESULT_OK && requestCode == AppKeys.ResultCode.code) {
            val tag: TagBean? = data?.getSerializableExtra(AppKeys.UserInfoKeys.tagKey) as? TagBean?
            if (tag != null) {
                recordData?.relation = tag.name
            }
            val name = data?.getStringExtra(AppKeys.UserInfoKeys.nameKey)
            if (name != null) {
                recordData?.name = name
                updateViews()
            }
        }
    }

    override fun initData() {
        StatusBarUtil.setTranslucent(this, true)
        StatusBarUtil.setPadding(this, find(R.id.vRootLayout))
        // A missing extra casts to null, which selects add mode below.
        recordData = intent.getSerializableExtra(AppKeys.UserInfoKeys.recordDataKey) as RecordData?
        if (null == recordData) {//添加好友
            recordData = RecordData()
            tv_title.text = getString(R.string.constellation_add_friend_data)
            vTvJoin.visibility = View.VISIBLE
        } else {//修改档案

            tv_title.text = getString(R.string.constellation_edit_born_data)
            vTvJoin.visibility = View.GONE
        }
        // This copies tv_title, so it must run after the title text is chosen above.
        vTitleBar.centerTextView?.run {
            text = tv_title.text
        }
        // Only an empty avatar gets a random default; a null avatar is left as it is.
        recordData?.avatar?.run {
            if (this.isEmpty()) {
                recordData?.avatar = AstroUtil.getRandomDefaultAvatar()
            }
        }
        StringUtil.highlightText(tv_care,
            ResourceUtil.getString(R.string.constellation_complete_data_care_nice),
            ResourceUtil.getString(R.string.constellation_complete_data_care_nice_center),
            R.color.base_app_color)
        // This runs before the gender listener is attached, so the rg_sex.check calls in
        // updateViews don't write gender back through it.
        updateViews()

        vTvJoin.setOnClickListener(clickListener)
        tv_name.setOnClickListener(clickListener)
        tv_born_time.setOnClickListener(clickListener)
        tv_born_location.setOnClickListener(clickListener)
        tv_next_step.setOnClickListener(clickListener)
        vFlPhoto.setOnClickListener(clickListener)

        // Any id other than the two buttons, including the -1 sent after clearCheck, maps to
        // gender 2.
        rg_sex.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_woman -> {//女
                    recordData?.gender = 0
                }
                R.id.rb_man -> {//男
                    recordData?.gender = 1
                }
                else -> {//保密
                    recordData?.gender = 2
                }
            }
        }
    }

    /**
     * A null url is ignored. Otherwise the avatar is stored and loaded straight into vIvPhoto
     * without a full redraw.
     */
    override fun choosePhotoSuccess(url: String?) {
        url?.run {
            recordData?.avatar = this
            ImageLoadUtils.loadUserCircle(vIvPhoto, this)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateViews() {
        recordData?.run {
            // Empty fields leave the view's current text untouched.
            if (this.birthday.isNotEmpty()) {
                tv_born_time.text = DateUtils.formatBirthday(this.birthday)
            }
            if (this.name.isNotEmpty()) {
                // The relation is appended in brackets unless it is empty or the literal "自己"; for
                // example, name "A" with relation "friend" shows "A(friend)".
                if (this.relation.isNotEmpty() && "自己" != this.relation) {
                    tv_name.text = this.name + "(" + this.relation + ")"
                } else {
                    tv_name.text = this.name
                }
            }
            if (this.home_place.isNotEmpty()) {
                tv_born_location.text = this.home_place
            }
            ImageLoadUtils.loadUserCircle(vIvPhoto, this.avatar)
            // The cases mirror the listener's 0/1/2 mapping; any other value leaves the group as
            // it is.
            when (this.gender) {
                0 -> {//女
                    rg_sex.check(R.id.rb_woman)
                }
                1 -> {//男
                    rg_sex.check(R.id.rb_man)
                }
                2 -> {
                    rg_sex.clearCheck()
                }
            }
        }
    }

    override fun chooseBornTimeSuccess(date: String, time: Long, timeZone: Int) {
        recordData?.run {
            // The stored birthday is built from the time value in the compact format, and the
            // picker's time zone is kept with it.
            this.birthday = DateUtils.formatCompact(time)
            this.timezone = timeZone
            updateViews()
        }
    }

    override fun chooseBornLocation(firstText: String, secondText: String, thirdText: String) {
        recordData?.run {
            // The three picker levels are joined with hyphens; "X", "Y", "Z" gives "X-Y-Z".
            this.home_place = "$firstText-$secondText-$thirdText"
            updateViews()
        }
    }

    override fun saveRecordSuccess(mRecordData: RecordData, isEdit: Boolean) {
        // The screen closes after a save whether or not it was an edit.
        finish()
    }

    private inner class ClickListener : SingleClickListener() {
        override fun onSingleClick(view: View?) {
            when (view?.id) {
                R.id.tv_name -> {//关系
                    ChangeTagNameActivity.launch(this@ChangeRecordActivity,
                        recordData?.name,
                        recordData?.relation)
                }
                // The loading indicator is shown while sharing starts and hidden 2000 ms later.
                // The hide is posted back with runOnUiThread because the scheduled executor runs
                // it off the UI thread.
                R.id.vTvJoin -> {//邀请
                    val userInfo = UserInfoManager.instance.userInfo

                    showLoading("")
                    ShareHelper.shareAddRecord(this@ChangeRecordActivity,
                        userInfo.userId,
                        userInfo.nickName)

                    ExecutorUtil.getInstance().scheduledExecutor.schedule(Runnable {
                        runOnUiThread { hideLoading() }
                    }, 2000, TimeUnit.MILLISECONDS)
                }
                R.id.tv_born_time -> {//出生日期
                    contract?.chooseBornTime()
                }
                // choosePhoto gets true when the record has an empty id and false when it already
                // has one.
                R.id.vFlPhoto -> {
                    recordData?.run {
                        if (this.id.isEmpty()) {
                            contract?.choosePhoto(true)
                        } else {
                            contract?.choosePhoto(false)
                        }
                    }
                }
                R.id.tv_born_location -> {//出生地点
                    contract?.chooseBornLocation()
                }

                R.id.tv_next_step -> {//保存个人档案
                    // The edit flag is read from the Intent rather than from recordData, because
                    // recordData is non-null in both modes after initData.
                    val data = intent.getSerializableExtra(AppKeys.UserInfoKeys.recordDataKey)
                    if (data == null) {
                        contract?.saveEditedRecord(recordData, false)
                    } else {
                        contract?.saveEditedRecord(recordData, true)
                    }
                }
            }
        }
    }

    /**
     * All setup happens in initData; this override is left empty.
     */
    override fun initViews() {
    }
}
