/*
 * Lets the user edit a record's name and pick one tag from a four-column grid, then returns both
 * to the caller as an activity result. The launcher starts it for a result, passing the current
 * name and the name of the current tag. initData fills the name field, keeps that tag name and
 * wires up the adapter and listeners. initViews builds the tag list and preselects the tag whose
 * name matches. Confirming checks the input, puts the trimmed name and the selected TagBean into
 * the result intent and finishes.
 */
package omg.xingzuo.liba_core.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import kotlinx.android.synthetic.main.constellaction_activity_change_tab_name.*
import omg.xingzuo.liba_core.AppKeys
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.TagBean
import omg.xingzuo.liba_core.ui.adapter.RecordTagAdapter
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DensityUtils
import omg.xingzuo.liba_core.util.DividerGridItemDecoration
import omg.xingzuo.liba_core.util.SingleClickListener
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult

class ChangeTagNameActivity : BaseWarmFeelingActivity() {

    /**
     * Filled in initViews from AstroUtil, and adapter positions index straight into it, so the
     * confirm handler reads the selected tag from here.
     */
    private val tagList = arrayListOf<TagBean>()
    private var tagAdapter: RecordTagAdapter? = null
    private var originalName=""
    override fun isActionBarEnabled() = false
    companion object ChangeTagNameLauncher {
        fun launch(activity: Activity?, name:String?,tag:String?){
            if(activity!=null){
                // Does nothing when activity is null; the caller's onActivityResult must check for
                // AppKeys.ResultCode.code to receive the result.
                activity.startActivityForResult<ChangeTagNameActivity>(AppKeys.ResultCode.code,AppKeys.UserInfoKeys.nameKey to name,AppKeys.UserInfoKeys.tagKey to tag)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.constellaction_activity_change_tab_name
    }

    override fun initData() {
        StatusBarUtil.setStatusBarTransparent(this, true)
        StatusBarUtil.setStatusBarPadding(this, find<View>(R.id.vRootLayout))
        intent.getStringExtra(AppKeys.UserInfoKeys.nameKey)?.let {
            et_name.setText(it)
            val tempStr = et_name.text.toString()
            if (tempStr.isNotEmpty()) {
                et_name.setSelection(tempStr.length)
            }
        }
        intent.getStringExtra(AppKeys.UserInfoKeys.tagKey)?.let {
            originalName=it
        }
        rv_tag.layoutManager = GridLayoutManager(this, 4)
        rv_tag.addItemDecoration(
                DividerGridItemDecoration(
                        this@ChangeTagNameActivity,
                        DensityUtils.dpToPx(10f),
                        R.color.transparent
                )
        )
        tagAdapter = RecordTagAdapter()
        rv_tag.adapter = tagAdapter
        tv_enter?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View?) {
                val myAdapter = tagAdapter
                if (myAdapter != null) {
                    // A name that is blank after trimming, or a negative selectedPosition meaning
                    // no tag is picked, is rejected before the length check. A name such as "
                    // abcdefghi " trims to nine characters and gets the length toast instead.
                    if (et_name.text.toString().trim().isEmpty() || myAdapter.selectedPosition < 0) {
                        showToast(getString(R.string.constellation_name_tag_not_empty))

                    } else if (et_name.text.toString().trim().length > 8) {
                        showToast(getString(R.string.constellation_hint_record_name))
                    } else {
                        val intent = Intent()
                        intent.putExtra(
                                AppKeys.UserInfoKeys.nameKey,
                                et_name.text.toString().trim()
                        )
                        intent.putExtra(
                                AppKeys.UserInfoKeys.tagKey,
                                tagList[myAdapter.selectedPosition]
                        )
                        setResult(RESULT_OK, intent)
                        finish()
                    }

                } else {
                    showToast(getString(R.string.constellation_name_tag_not_empty))
                }
            }

        })
        tagAdapter?.setOnItemClickListener { _, _, position ->
            val myAdapter = tagAdapter
            // Position 0 is locked both ways. If it is already selected, clicks elsewhere only
            // show a toast and keep it; if it is not, clicking it only shows a toast. For example,
            // with tag 2 selected, clicking 0 shows a toast and clicking 5 moves the selection to
            // 5.
            if(myAdapter!=null && myAdapter.selectedPosition==0){
                if(position!=0){
                    showToast(getString(R.string.constellation_self_no_change))
                }

            }else{
                if(position==0){
                    showToast(getString(R.string.constellation_not_change_self))
                }else{
                    tagAdapter?.selectedPosition = position
                }
            }


        }

    }

    override fun initViews() {
        val tagNames = AstroUtil.getRecordTagNames()
        val tagIds = AstroUtil.getRecordTagIds()
        if (tagNames.size == tagNames.size) {
            // Pairs each id with the name at the same index, so tagNames needs at least as many
            // entries as tagIds or this throws.
            tagIds.forEachIndexed { index, it ->
                tagList.add(TagBean(tagNames[index], it))
            }
        }
        // Only takes effect if initData has already created tagAdapter and read originalName. With
        // duplicate names the last match wins, and with no match selectedPosition keeps the
        // adapter's own initial value.
        tagList.forEachIndexed { index, tag ->
            if (tag.name == originalName){
                tagAdapter?.selectedPosition=index
            }
        }

        tagAdapter?.setNewData(tagList)
    }


}
