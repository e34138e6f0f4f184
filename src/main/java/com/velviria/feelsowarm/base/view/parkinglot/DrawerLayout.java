package com.velviria.feelsowarm.base.view.parkinglot;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * 停车场抽屉：support 库的 DrawerLayout，把右侧拖拽手柄放在本类自己的 mRightDragger 字段里，
 * 以便调用方按本类反射调整边缘拖拽宽度。
 * <p>
 * mRightDragger is the very ViewDragHelper the support DrawerLayout uses for the right edge, so a
 * change made through it (such as a wider edge) takes effect; it is null if the support class has
 * no such field.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    /** Listener with empty callbacks; override the ones needed. */
    public abstract static class SimpleDrawerListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private final ViewDragHelper mRightDragger;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRightDragger = readRightDragger();
    }

    private ViewDragHelper readRightDragger() {
        try {
            Field field = android.support.v4.widget.DrawerLayout.class.getDeclaredField("mRightDragger");
            field.setAccessible(true);
            return (ViewDragHelper) field.get(this);
        } catch (Exception e) {
            return null;
        }
    }
}
