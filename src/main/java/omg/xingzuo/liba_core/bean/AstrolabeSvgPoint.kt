/*
 * Holds chart drawing data as plain values: coordinate lists of doubles, nested lists for repeated
 * elements, string lists for glyph and point entries, plus view box and title strings, with no
 * behaviour of its own.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

/**
 * Equality, hashCode, toString and copy are generated from all twenty properties; Java
 * serialization also needs every list instance held here to be serializable.
 */
data class AstrolabeSvgPoint (
    val h_sys: String?,
    val line_ASC: List<Double>,
    val line_DES: List<Double>,
    val line_IC: List<Double>,
    val line_MC: List<Double>,
    val line_circle_1: List<Double>,
    val line_circle_2: List<Double>,
    val line_circle_3: List<Double>,
    val line_house: List<List<Double>>,
    val line_house_num: List<List<Double>>,
    val line_sign_12: List<List<Double>>,
    val line_spoke: List<List<Double>>,
    val pan_planets_aspect_lines: List<List<String>>,
    val pan_planets_glyph: List<List<String>>,
    val pan_planets_points: List<List<String>>,
    val pan_planets_lines: List<List<Double>>,
    val pan_sign_glyph: List<List<String>>,
    val pan_sign_ruler_glyph: List<List<String>>,
    val setViewBox: String,
    val title: String
) : Serializable
