/*
 * Callback for item taps in the guess-you-like list: one by type and id, one for news items.
 */
package com.velviria.feelsowarm.discover.callback;

public interface IGuessOnItemClickListener {
    void onItemClick(String type, String id);
    void onItemNewsClick(String msgType, int pos, String title);
}
