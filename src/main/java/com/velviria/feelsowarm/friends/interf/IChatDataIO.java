/*
 * Generic contract for a chat list's data: read, replace or append items, and expose its list and
 * text views.
 */
package com.velviria.feelsowarm.friends.interf;

import java.util.List;

public interface IChatDataIO<T, V, S> {
    List<T> getData();

    void setNewData(List<T> data);

    void addData(List<T> data);

    void addData(T data);

    V getListView();

    S getTextView();
}
