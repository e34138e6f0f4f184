/*
 * A stack that silently ignores pushes once it holds maxSize items; with the default maxSize of 0
 * it accepts nothing until setMaxSize is called.
 */
package com.velviria.feelsowarm.user.view.codeinputview;

import java.util.Stack;

public class FixedStack<T> extends Stack<T> {
    int maxSize = 0;

    @Override
    public T push(T object) {
        if (maxSize > this.size())
            return super.push(object);
        else
            return object;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

}
