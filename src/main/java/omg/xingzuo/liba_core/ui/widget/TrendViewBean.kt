package omg.xingzuo.liba_core.ui.widget

import android.graphics.PointF

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * One trend point: label, score, selection flag and its drawn position.
 */
data class TrendViewBean(
    val xContent: String,
    val score: Float,
    var isCheck: Boolean = false,
    @Transient var pointF: PointF = PointF()
) : Serializable {
    // PointF is not serializable, so the position is written as its x and y.
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeFloat(pointF.x)
        out.writeFloat(pointF.y)
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        pointF = PointF(input.readFloat(), input.readFloat())
    }
}
