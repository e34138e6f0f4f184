package com.velviria.feelsowarm.warmword.manager;

/**
 * How the warm-word card stack looks: how many cards show, and how much each card under the top
 * one shrinks per level. OverLayCardLayoutManager lays the stack out with it and
 * WarmWordCustomCallback grows the cards back while the top card is swiped away, so both read the
 * same values (the gap and step names are the same numbers).
 */
public final class CardStackScale {

    /** cards shown at once: the top card and two under it */
    private static final int MAX_SHOW_COUNT = 3;

    /** width lost per level under the top card: 0.05 makes the card two levels down 0.9 wide */
    public static final float scaleXGap = 0.05f;
    public static final float scaleXStep = scaleXGap;

    /** height change per level under the top card */
    public static final float scaleYGap = 0.05f;
    public static final float scaleYStep = scaleYGap;

    /** false: cards under the top one are also shorter; true: they are taller */
    public static final boolean scaleYGrows = false;
    public static final boolean reverseOrder = scaleYGrows;

    private CardStackScale() {
    }

    public static int getMaxShowCount() {
        return MAX_SHOW_COUNT;
    }

    public static int getVisibleCount() {
        return MAX_SHOW_COUNT;
    }
}
