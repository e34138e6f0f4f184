/*
 * Pairs an integer icon value with a title; being Serializable, it can be written to a Bundle or
 * object stream.
 */
package omg.xingzuo.liba_core.ui.adapter

import java.io.Serializable

data class ShareBean(val icon:Int,val title:String):Serializable{
}
