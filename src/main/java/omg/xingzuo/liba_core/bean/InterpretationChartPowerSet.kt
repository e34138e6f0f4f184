/*
 * Serializable value holding a beast_planet string, seven per-body ratio strings and one power
 * description; ratios must be parsed before any arithmetic.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class InterpretationChartPowerSet(
    val beast_planet: String,
    val jupiter_ratio: String,
    val mars_ratio: String,
    val mercury_ratio: String,
    val moon_ratio: String,
    val power_desc: String,
    val saturn_ratio: String,
    val sunlight_ratio: String,
    val venus_ratio: String
) : Serializable
