package omg.xingzuo.liba_core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import omg.xingzuo.liba_core.util.DensityUtils

/**
 * Frosted glass with round corners: before each frame it draws the window content behind its
 * own bounds into a bitmap at 1/DOWNSAMPLE size, blurs it (three box-blur passes, about a
 * Gaussian), and draws that back scaled up inside a rounded rectangle under a light overlay.
 * It skips itself while capturing, so it never blurs its own picture.
 */
class RoundBlurView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr)

    private val cornerRadius = DensityUtils.dpToPx(10f).toFloat()
    private val overlayColor = Color.parseColor("#33FFFFFF")

    private var blurred: Bitmap? = null
    private var capturing = false
    private var lastHash = 0
    private val location = IntArray(2)
    private val rootLocation = IntArray(2)
    private val rect = RectF()
    private val shaderMatrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = overlayColor }

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isShown && width > 0 && height > 0) {
            capture()
        }
        true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        blurred?.recycle()
        blurred = null
        super.onDetachedFromWindow()
    }

    private fun capture() {
        val root = rootView ?: return
        val w = Math.max(1, width / DOWNSAMPLE)
        val h = Math.max(1, height / DOWNSAMPLE)
        var bitmap = blurred
        if (bitmap == null || bitmap.width != w || bitmap.height != h) {
            bitmap?.recycle()
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            blurred = bitmap
        }
        bitmap!!.eraseColor(Color.TRANSPARENT)
        getLocationInWindow(location)
        root.getLocationInWindow(rootLocation)
        val canvas = Canvas(bitmap)
        canvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE)
        canvas.translate(
            (rootLocation[0] - location[0]).toFloat(),
            (rootLocation[1] - location[1]).toFloat()
        )
        capturing = true
        try {
            root.draw(canvas)
        } catch (e: RuntimeException) {
            // a view that refuses to draw into an offscreen canvas leaves the glass plain
            e.printStackTrace()
        } finally {
            capturing = false
        }
        // Redrawn only when the picture behind changed, so a still screen costs no extra frames.
        val hash = boxBlur(bitmap, BLUR_RADIUS)
        if (hash != lastHash) {
            lastHash = hash
            invalidate()
        }
    }

    override fun draw(canvas: Canvas) {
        if (capturing) return
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        blurred?.let { bitmap ->
            val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            shaderMatrix.setScale(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            shader.setLocalMatrix(shaderMatrix)
            paint.shader = shader
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, overlayPaint)
    }

    companion object {
        private const val DOWNSAMPLE = 8
        private const val BLUR_RADIUS = 3

        /**
         * Three horizontal-then-vertical box passes of the given radius, in place; returns a
         * hash of the result.
         */
        private fun boxBlur(bitmap: Bitmap, radius: Int): Int {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            val tmp = IntArray(w * h)
            repeat(3) {
                blurPass(pixels, tmp, w, h, radius, true)
                blurPass(tmp, pixels, w, h, radius, false)
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return pixels.contentHashCode()
        }

        private fun blurPass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
            val lines = if (horizontal) h else w
            val len = if (horizontal) w else h
            for (line in 0 until lines) {
                for (i in 0 until len) {
                    var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                    for (k in Math.max(0, i - r)..Math.min(len - 1, i + r)) {
                        val p = if (horizontal) src[line * w + k] else src[k * w + line]
                        a += p ushr 24; red += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
                        n++
                    }
                    val out = ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
                    if (horizontal) dst[line * w + i] = out else dst[i * w + line] = out
                }
            }
        }
    }
}
