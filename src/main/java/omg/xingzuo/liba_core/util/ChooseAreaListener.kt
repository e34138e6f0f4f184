/*
 * Receives the province, city and area chosen from a picker.
 */
package omg.xingzuo.liba_core.util

interface ChooseAreaListener {
    fun onChooseAreaResult(province: String, city: String, area: String)
}
