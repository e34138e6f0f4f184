package com.velviria.feelsowarm.base.util;

/**
 * Asks the room for a gift's full-screen effect: posts a RewardEffect (gift category and colour)
 * on the event bus for the room that shows it.
 */
public class RewardEffectHelper {

    private static final RewardEffectHelper INSTANCE = new RewardEffectHelper();

    private RewardEffectHelper() {
    }

    public static RewardEffectHelper getInstance() {
        return INSTANCE;
    }

    public void showEffect(String category, String color) {
        EventBusUtils.post(new RewardEffect(category, color));
    }

    /**
     * A gift effect to show.
     */
    public static class RewardEffect {
        public final String category;
        public final String color;

        public RewardEffect(String category, String color) {
            this.category = category;
            this.color = color;
        }
    }
}
