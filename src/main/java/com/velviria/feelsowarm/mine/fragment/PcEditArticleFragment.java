package com.velviria.feelsowarm.mine.fragment;

import oms.mmc.app.fragment.WebBrowserFragment;

/**
 * PC端文章编辑
 *
 */
public class PcEditArticleFragment extends WebBrowserFragment {
}
