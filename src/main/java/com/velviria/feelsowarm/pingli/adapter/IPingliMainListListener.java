/*
 * Callbacks a topic list row sends by topic id: tap, more button, and red or blue picks.
 */
package com.velviria.feelsowarm.pingli.adapter;

import android.view.View;

public interface IPingliMainListListener {
    void onItemClick(View view, int id);
    void onItemMore(int id);
    void onItemRedClick(int id);
    void onItemBlueClick(int id);
}
