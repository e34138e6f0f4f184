// Replacement for the unserved library flexbox (com.google.android.flexbox) 1.0: the justify-content values (where the items of a line sit along it).
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JustifyContent {
    int FLEX_START = 0;

    int FLEX_END = 1;

    int CENTER = 2;

    int SPACE_BETWEEN = 3;

    int SPACE_AROUND = 4;

    int SPACE_EVENLY = 5;
}
