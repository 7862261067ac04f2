package com.bq.camera3.camera.tuning

import android.support.v4.app.Fragment
import android.view.View

/**
 * The tuning fragments call requireView(), which the support Fragment 28 does not have: returns
 * the fragment's root view, or throws if onCreateView() has not returned one yet.
 */
internal fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
