/*
 * One city in the address tree: its name and district list.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class AddressCity(
        val district: List<AddressDistrict>,
        val name: String
) : Serializable
