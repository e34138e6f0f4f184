/*
 * Callback for applying a new head decoration by its image URL, which may be null.
 */
package com.velviria.feelsowarm.mine.presenter

interface IChangeHeadWear {
    /**
     * 使用新的头部饰品
     */
    fun newHeadWear(url: String?)
}
