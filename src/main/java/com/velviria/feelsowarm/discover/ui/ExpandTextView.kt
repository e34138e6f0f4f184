package com.velviria.feelsowarm.discover.ui

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet

/**
 * Text of a dynamic card, collapsed to a few lines. When the text needs more lines it is cut at the
 * end of the last shown line and "...全文" is put there, telling the user that a tap (handled by
 * the click listener the list sets) opens the whole post.
 */
class ExpandTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Lines shown before the text is cut.
     */
    var collapsedLines = 4
        set(value) {
            field = value
            applyFullText()
        }

    /**
     * The text as set, before any cut. Nullable because TextView's constructor calls setText
     * before this class's fields are set up.
     */
    private var fullText: CharSequence? = null
    private var cutting = false

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!cutting) {
            fullText = text
        }
        super.setText(text, type)
    }

    private fun applyFullText() {
        fullText?.let { text = it }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val full = fullText ?: return
        val textLayout = layout ?: return
        if (cutting || textLayout.lineCount <= collapsedLines) {
            return
        }
        // Room for the suffix is made by dropping as many characters from the end of the last
        // shown line as the suffix has.
        val lineEnd = textLayout.getLineEnd(collapsedLines - 1)
        val keep = (lineEnd - SUFFIX_ELLIPSIS.length - SUFFIX_MORE.length).coerceIn(0, full.length)
        val cut = SpannableStringBuilder(full.subSequence(0, keep))
        // A line break inside the kept part would push the suffix to a line of its own.
        while (cut.isNotEmpty() && cut[cut.length - 1] == '\n') {
            cut.delete(cut.length - 1, cut.length)
        }
        cut.append(SUFFIX_ELLIPSIS)
        val start = cut.length
        cut.append(SUFFIX_MORE)
        cut.setSpan(ForegroundColorSpan(MORE_COLOR), start, cut.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        cutting = true
        try {
            setText(cut, BufferType.SPANNABLE)
        } finally {
            cutting = false
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val SUFFIX_ELLIPSIS = "..."
        private const val SUFFIX_MORE = "全文"
        private val MORE_COLOR = Color.parseColor("#477EFC")
    }
}
