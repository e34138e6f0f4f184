// Replacement for the unserved library flexbox (com.google.android.flexbox) 1.0: the align-items values (where the items sit across their line).
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlignItems {
    int FLEX_START = 0;

    int FLEX_END = 1;

    int CENTER = 2;

    int BASELINE = 3;

    int STRETCH = 4;
}
