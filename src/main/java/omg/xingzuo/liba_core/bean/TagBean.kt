/*
 * Pairs a tag's name with its id as a Java-serializable value.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

class TagBean(val name: String, val id: String) : Serializable
