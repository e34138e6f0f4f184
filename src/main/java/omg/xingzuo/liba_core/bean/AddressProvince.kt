/*
 * One province: its name and cities, listed under AddressBean's province field.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class AddressProvince(
        val city: List<AddressCity>,
        val name: String
) : Serializable
