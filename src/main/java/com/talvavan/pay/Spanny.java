/*
 * Extends SpannableStringBuilder with chainable appends that style only the text just added, all
 * with exclusive-exclusive flags so later text inserted at either edge stays unstyled.
 */
package com.talvavan.pay;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class Spanny extends SpannableStringBuilder {
	private int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

	public Spanny() {
		super("");
	}

	public Spanny(CharSequence sequence) {
		super(sequence);
	}

	public Spanny appendSpans(CharSequence sequence, Object... spans) {
		this.append(sequence);

		for (Object span : spans) {
			// The range runs from length minus the sequence length to length: appending "cd" to
			// "ab" gives 2 to 4, and each span gets that same range.
			applySpan(span, this.length() - sequence.length(), this.length());
		}

		return this;
	}

	public interface GetSpan {
		Object getSpan();
	}

	public Spanny appendSpan(CharSequence sequence, Object span) {
		this.append(sequence);
		applySpan(span, this.length() - sequence.length(), this.length());
		return this;
	}

	@Override
	public Spanny append(CharSequence sequence) {
		super.append(sequence);
		return this;
	}

	public void applySpan(Object span, int start, int end) {
		this.setSpan(span, start, end, flags);
	}
}
