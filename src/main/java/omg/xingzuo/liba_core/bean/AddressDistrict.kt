/*
 * The address tree's leaf level: a district holding only its name.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class AddressDistrict(
        val name: String
) : Serializable
