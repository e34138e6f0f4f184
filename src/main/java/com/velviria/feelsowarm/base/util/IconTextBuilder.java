/*
 * Fluent builder that fills a TextView with an optional award icon, then an optional original
 * icon, then plain text, in that order. The setters only store values, and nothing reaches the
 * view until applyTo. applyTo clears the view first, so the same builder can be applied to a view
 * again.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.ui.ScalableImageSpan;
import com.velviria.plat.base.R;

import oms.mmc.util.DensityUtils;

public class IconTextBuilder {

    private boolean showOriginal;
    private boolean showAward;
    private Context context;
    private String text;

    /**
     * Integer.MIN_VALUE marks that no size was set, which leaves each ScalableImageSpan at its own
     * default height.
     */
    private int iconSize = DEFAULT_SIZE;

    private static final int DEFAULT_SIZE = Integer.MIN_VALUE;

    private IconTextBuilder(Context context) {
        this.context = context;
    }

    public static IconTextBuilder create(Context context) {
        return new IconTextBuilder(context);
    }

    public IconTextBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public IconTextBuilder setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        return this;
    }

    public IconTextBuilder setShowAward(boolean showAward) {
        this.showAward = showAward;
        return this;
    }

    public void applyTo(TextView textView) {
        textView.setText("");
        if (showAward) {
            textView.append(awardIconSpan());
        }
        if (showOriginal) {
            textView.append(originalIconSpan());
        }
        if (!TextUtils.isEmpty(text)) {
            textView.append(text);
        }
    }

    public IconTextBuilder setIconSize(int size) {
        // Takes dp and stores pixels, converted through DensityUtils with the application context
        // rather than the builder's context. It must be called before applyTo to affect the icons.
        iconSize = DensityUtils.dp2px(BaseApplication.getApplication(), size);
        return this;
    }

    private SpannableString originalIconSpan() {
        ScalableImageSpan imageSpan = new ScalableImageSpan(context, R.drawable.base_icon_original);
        if (iconSize != DEFAULT_SIZE) {
            imageSpan.setTargetHeight(iconSize);
        }

        // The image span covers the four characters of "icon", so the trailing space stays as a
        // gap before whatever is appended next.
        SpannableString span = new SpannableString("icon ");
        span.setSpan(imageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private SpannableString awardIconSpan() {
        ScalableImageSpan awardSpan = new ScalableImageSpan(context, R.drawable.base_icon_awrd);
        if (iconSize != DEFAULT_SIZE) {
            awardSpan.setTargetHeight(iconSize);
        }

        SpannableString span = new SpannableString("icon ");
        span.setSpan(awardSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
