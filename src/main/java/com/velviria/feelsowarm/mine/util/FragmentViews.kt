package com.velviria.feelsowarm.mine.util

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view; throws before onCreateView and after onDestroyView. Support Fragment 28
 * has no requireView, so the Me pages' fragments get it here.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view now")
