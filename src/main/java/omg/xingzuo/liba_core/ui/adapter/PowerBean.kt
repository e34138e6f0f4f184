/*
 * Holds a title paired with an integer power value as an immutable record.
 */
package omg.xingzuo.liba_core.ui.adapter

data class PowerBean(val title:String,val power:Int) {
}
