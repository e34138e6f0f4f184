/*
 * Runs the screen for composing and publishing a post with text, topic tags, photos or a voice
 * recording, acting as the view side of an MVP pair with ReleaseDynamicPresenter. The presenter
 * owns the state and reports changes back through the show, update and notify methods, which only
 * refresh widgets. initData wires the title bar, the record-delete button and the photo grid;
 * initViews limits the text and asks the presenter for tags. Leaving the page, by back press or
 * title bar, goes through presenter.checkExit first. A successful release opens the user page and
 * then finishes.
 */
package com.velviria.feelsowarm.discover.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.velviria.core.action.view.FlowLayout
import com.velviria.core.action.view.TagFlowLayout
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpActivity
import com.velviria.feelsowarm.base.titlebar.CommonTitleBar
import com.velviria.feelsowarm.base.ui.ToastLengthFilter
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.discover.R
import com.velviria.feelsowarm.discover.adapter.PhotoEditAdapter
import com.velviria.feelsowarm.discover.adapter.DynamicTagAdapter
import com.velviria.feelsowarm.discover.model.DynamicTagModel
import com.velviria.feelsowarm.discover.presenter.ReleaseDynamicProtocol
import com.velviria.feelsowarm.discover.presenter.ReleaseDynamicPresenter
import com.velviria.feelsowarm.discover.ui.DynamicRotateCircleLayout
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.user.UserService

/**
 * @description: 发布圈子的界面
 */

class ReleaseDynamicActivity : BaseWarmFeelingMvpActivity<ReleaseDynamicProtocol.Presenter>(), ReleaseDynamicProtocol.View {

    /**
     * Assigned only in showTagList and only when the tag list is non-empty.
     */
    private lateinit var tagAdapter: DynamicTagAdapter
    /**
     * Assigned in initData; the notify methods use it, so the presenter must not call them before
     * initData has run.
     */
    private lateinit var photoAdapter: PhotoEditAdapter

    /**
     * Returning false turns off the system action bar; the layout's CommonTitleBar takes its
     * place.
     */
    override fun isActionBarEnabled(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = R.layout.dynamic_activity_release_edit

    override fun initData() {
        // Title bar action codes: 2 goes through onBackPressed so the exit check still applies,
        // and 3 logs the event and asks the presenter to publish. Other codes do nothing.
        findViewById<CommonTitleBar>(R.id.vDynamicTitleBar).setOnTitleClickListener(object : CommonTitleBar.OnTitleBarClickListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                if (action == 2) {
                    onBackPressed()
                } else if (action == 3) {
                    PageLoadTracker.onEvent("V110_My_Senddynamic_Releasebutton_click")
                    presenter.releaseDynamic()
                }
            }

        })

        findViewById<ImageView>(R.id.vDeleteRecord).setOnClickListener {
            presenter.deleteRecord()
        }

        // The grid adapter is built from the presenter's list; later changes reach the grid only
        // through the notify methods below.
        photoAdapter = PhotoEditAdapter(presenter.getPresenterData())
        // Three columns laid out vertically, with staggered heights.
        findViewById<RecyclerView>(R.id.vPhotoGrid).layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.vPhotoGrid).adapter = photoAdapter
        findViewById<RecyclerView>(R.id.vPhotoGrid).itemAnimator = DefaultItemAnimator()

        // The listener's position carries an action code, not a list index: 1 picks photos, 2
        // records, 3 opens the large image at imagePath, and 4 deletes the picture at pictureIndex.
        photoAdapter.setListener(IOnItemClickListener { view, action, pictureIndex, imagePath ->
            when (action) {
                1 -> {// 照片
                    presenter.choosePhoto(this)
                }
                2 -> {// 录音
                    presenter.startRecord(activity)
                }
                3 -> {// 大图
                    ServiceRouter.getService(MineService::class.java).openViewImageActivity(activity, imagePath as String, false)
                }
                4 -> {// 删除
                    presenter.deletePicItem(pictureIndex as Int)
                }
            }
        })

    }
    

    override fun initViews() {
        // Caps the post body at 140 characters through ToastLengthFilter.
        findViewById<EditText>(R.id.vContentTextEd).filters = arrayOf<InputFilter>(ToastLengthFilter(140))
        findViewById<EditText>(R.id.vContentTextEd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Reads the field itself rather than s, then hands the text to the presenter,
                // which computes the counter and calls updateNumText.
                findViewById<EditText>(R.id.vContentTextEd).text?.let { presenter.checkNumText(it.toString()) }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // The reply arrives asynchronously in showTagList.
        presenter.reqDynamicTags()
    }

    override fun createPresenter(): ReleaseDynamicProtocol.Presenter {
        return ReleaseDynamicPresenter(this)
    }

    override fun updateNumText(content: String) {
        findViewById<TextView>(R.id.vContentNumTv).text = content
    }

    override fun showTagList(tags: MutableList<DynamicTagModel.DynamicTag>) {
        // With no tags, the tag title stays hidden and tagAdapter is never set.
        if (tags.isEmpty()) {
            return
        }

        findViewById<TextView>(R.id.vTagTitleTv).visibility = View.VISIBLE
        tagAdapter = DynamicTagAdapter(tags)
        findViewById<TagFlowLayout>(R.id.vTagView).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                try {
                    PageLoadTracker.onEvent("V110_My_Senddynamic_everyonetalking_click")
                    // Wraps the name in hash marks; for a tag named "travel", "#travel# " is
                    // appended to the existing text.
                    val tagName: String = "#" + tags[position].tag_name + "#"
                    findViewById<EditText>(R.id.vContentTextEd).setText(findViewById<EditText>(R.id.vContentTextEd).text.toString() + tagName + " ")
                    // setText leaves the cursor at the start, so it is moved to the end of the new
                    // text; any exception from this block is swallowed.
                    findViewById<EditText>(R.id.vContentTextEd).setSelection(findViewById<EditText>(R.id.vContentTextEd).text.length)
                } catch (e: Exception) {
                }
                // True marks the click as handled by this listener.
                return true
            }

        })
        findViewById<TagFlowLayout>(R.id.vTagView).setAdapter(tagAdapter)
    }

    override fun notifyPhotoGrid(photoList: MutableList<String>) {
        // Redraws the whole grid from the adapter's own data; the passed list is not read.
        photoAdapter.notifyDataSetChanged()
    }

    override fun notifyDeleteItem(position: Int) {
        photoAdapter.notifyItemRemoved(position)
    }

    override fun notifyAddItem(position: Int) {
        photoAdapter.notifyItemInserted(position)
    }

    /**
     * Closes the dialog and nothing else, so choosing this option keeps the user on the page.
     */
    private class DismissCallback(private val dialog: AccompanyCloseTipsDialog) : BaseCallBack<Any> {
        override fun call(o: Any?) {
            dialog.dismiss()
        }
    }

    /**
     * The page closes only when the presenter allows it; otherwise the back press is swallowed.
     */
    override fun onBackPressed() {
        if (presenter.checkExit()) {
            super.onBackPressed()
        }
    }

    override fun showRecordResult(isSuccess: Boolean, url: String) {
        // On success, the photo grid is swapped for the recording view, given the user's avatar
        // when user info is present and the audio URL. On failure, the grid comes back and an
        // upload-failure toast is shown.
        if (isSuccess) {
            findViewById<RecyclerView>(R.id.vPhotoGrid).visibility = View.GONE
            findViewById<FrameLayout>(R.id.vRecordResultLayout).visibility = View.VISIBLE
            val userService = ServiceRouter.getService(UserService::class.java!!).getUserInfo(activity)
            if (userService != null) {
                findViewById<DynamicRotateCircleLayout>(R.id.vRecordResult).setImageView(userService.avatar)
            }

            findViewById<DynamicRotateCircleLayout>(R.id.vRecordResult).setAudioUrl(url)
        } else {
            findViewById<RecyclerView>(R.id.vPhotoGrid).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.vRecordResultLayout).visibility = View.GONE
            ToastUtils.getInstance().show(R.string.upload_fail)
        }
    }

    /**
     * Undoes the success branch of showRecordResult and stops the rotation animation of the
     * recording view.
     */
    override fun deleteRecordResult() {
        findViewById<RecyclerView>(R.id.vPhotoGrid).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.vRecordResultLayout).visibility = View.GONE
        findViewById<DynamicRotateCircleLayout>(R.id.vRecordResult).stopRotation()
    }

    override fun showExitDialog() {
        val dialog = AccompanyCloseTipsDialog(this)
        // The tips dialog gets a dismiss-only callback, while its cancel callback finishes the
        // activity whatever Boolean it receives.
        dialog.showTips(8, DismissCallback(dialog))
        dialog.setCancelCallback(object : BaseCallBack<Boolean> {
            override fun call(o: Boolean?) {
                finish()
            }
        })

    }

    /**
     * After a release, the user's info page is opened and this screen is finished, so back does
     * not return to the editor.
     */
    override fun releaseClosePage(userId: String) {
        ServiceRouter.getService(MineService::class.java).openUserInfoActivity(this, userId)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 188, RESULT_OK and non-null data are passed to the
        // presenter; everything else is ignored.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK && data != null) {
            presenter.parseChooseResult(activity, data)
        }
    }

}
