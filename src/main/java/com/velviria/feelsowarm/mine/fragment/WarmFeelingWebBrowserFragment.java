/*
 * Subclasses WebBrowserFragment as it is, adding no fields or overrides.
 */
package com.velviria.feelsowarm.mine.fragment;

import oms.mmc.app.fragment.WebBrowserFragment;

public class WarmFeelingWebBrowserFragment extends WebBrowserFragment {
}
