// Replacement for the unserved library Android-PickerView 4.1: set up a picker's own layout once inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
