package omg.xingzuo.liba_core.bean

import java.io.Serializable

/**
 * 星盘实体类
 */
data class AstrolabeBean(
        val svg: List<AstrolabeSvgPoint>
): Serializable
