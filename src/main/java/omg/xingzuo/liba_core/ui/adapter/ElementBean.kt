package omg.xingzuo.liba_core.ui.adapter

import java.io.Serializable

/**
 * 元素分析的实体
 */
data class ElementBean(val element: String, val score:Int, val planetList:List<String>): Serializable
