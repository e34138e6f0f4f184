package omg.xingzuo.liba_core.bean

import java.io.Serializable

/**
 * 地址信息
 */
data class AddressBean(
        val province: List<AddressProvince>
) : Serializable
