/*
 * Declares the view and presenter contract for the dynamic post detail screen. The presenter loads
 * a post by id, pages comments, submits plain or reward comments, starts a countdown and opens the
 * comment, reward, more-actions and private-message flows. The view receives the loaded post, the
 * comment list, the submit result and a request to close the page.
 */
package com.velviria.feelsowarm.discover.protocol

import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.ICommentItem
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView

interface DynamicDetailProtocol {

    /**
     * The comment list argument is nullable, so implementations must handle a null list as well as
     * an empty one.
     */
    interface View : BaseView {


        /**
         * 请求数据成功
         * @param data DynamicSquareModel.ListBean
         */
        fun showUI(data: DynamicSquareModel.ListBean)

        /**
         * 显示评论列表
         * @param list List<ICommentItem>
         */
        fun showCommentList(list: List<ICommentItem>?)


        /**
         * 评论提交成功
         *
         * @param msg String
         */
        fun responseAddDynamicComment(msg: String)

        /**
         * 关闭页面
         */
        fun closePage()

    }

    interface Presenter : BasePresenter {

        /**
         * 开始倒计时
         *
         * @param totalDuration Int
         */
        fun startCown(totalDuration: Int)

        /**
         * 加载更多评论
         */
        fun loadMoreComment()

        /**
         * 私信
         */
        fun gotoPrivateMessage()

        /**
         * 加载帖子详情
         */
        fun requestDynamicDetail(dynamicId: String)

        /**
         * 添加评论
         */
        fun requestAddDynamicComment(comment: String, isRewardComment: Boolean)

        /**
         * 显示评论弹窗
         */
        fun showEditCommentDialog()

        /**
         * 显示打赏弹窗
         */
        fun showRewardDialog()

        /**
         * 显示更多弹窗操作
         */
        fun showMoreDialog()
    }

}
