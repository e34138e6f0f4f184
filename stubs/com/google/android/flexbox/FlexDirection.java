// Replacement for the unserved library flexbox (com.google.android.flexbox) 1.0: the flex-direction values (the main axis and its direction).
package com.google.android.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FlexDirection {
    int ROW = 0;

    int ROW_REVERSE = 1;

    int COLUMN = 2;

    int COLUMN_REVERSE = 3;
}
