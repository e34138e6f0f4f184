// Replacement for the unserved library SmartRefreshLayout 1.1.0: how a header/footer moves while the content is pulled.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** moves with the content */
    Translate,
    /** stretches its height with the pull */
    Scale,
    /** stays behind the content, which slides over it */
    FixedBehind,
    /** stays in front of the content */
    FixedFront,
    /** fills the layout (second-floor style) */
    MatchLayout
}
