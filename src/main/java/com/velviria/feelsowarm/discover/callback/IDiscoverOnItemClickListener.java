/*
 * Callback for item taps in the discover lists: one by position and type, one for news items.
 */
package com.velviria.feelsowarm.discover.callback;

public interface IDiscoverOnItemClickListener {
    void onItemClick(int pos, String type);
    void onItemNewsClick(String msgType, int pos, String title);
}
