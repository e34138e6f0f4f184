/*
 * Contract for items that expose a comment string and an avatar string.
 */
package com.velviria.feelsowarm.base.bean.dynamic

interface ICommentItem {
    val comment: String
    val avatar: String
}
