/*
 * Holds relative API paths as interface constants, which MessageApi turns into full URLs through
 * UrlUtils.getApiUrl before each request.
 */
package com.velviria.feelsowarm.message.http;

public interface MessageUrls {
    /**
     * 最近访问
     * /company/teacher/visit/history
     */

    /**
     * 留言列表 (评论)
     * /interaction/commented/list
     */

    /**
     * 点赞列表
     * /interaction/praised/list
     */

    /**
     * 获取提下数字
     * /user/notice/num
     */

    /**
     * 用户id
     * /user/user_id
     */

    /**
     * 朋友列表
     * /interaction/friend/list
     */


    String GET_VISIT_HISTORY = "/company/teacher/visit/history";
    String GET_COMMENTED_LIST = "/interaction/commented/list";
    String GET_PRAISED_LIST = "/interaction/praised/list";
    String GET_NOTICE_NUM = "/user/notice/num";
    /**
     * Shared by the callback-based getUserId and the blocking requestUserInfo, both of which send
     * the wf_id parameter.
     */
    String GET_USER_ID = "/user/user_id";
    String GET_FOLLOWED_LIST = "/interaction/followed/list";
    String GET_FRIEND_LIST = "/interaction/friend/list";
}
