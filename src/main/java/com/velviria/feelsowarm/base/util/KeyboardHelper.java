/*
 * Detects the soft keyboard by measuring the window's visible height on every global layout of
 * rootView and comparing it with the height seen at the first layout; a drop of more than 200 px
 * counts as shown. When an input view is given, it is lifted by the keyboard height through its
 * bottom margin and hidden again at margin 0, and the message list is scrolled to its last item.
 * Each change goes to a single listener. bindEditText opens the keyboard and installs a listener
 * that stops tracking once the keyboard closes, and release detaches the helper and stores the
 * last height.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private View rootView;
    private boolean firstLayout = true; // onGlobalLayout第一次执行，记录初始可见高度
    private int initialHeight;
    private int keyboardHeight;
    /**
     * Starts at 0, so the first layout always passes the unchanged-height check unless the visible
     * height is 0.
     */
    private int lastHeight;
    private boolean keyboardShowing;
    private boolean enabled = true;

    private View inputView;
    private RecyclerView recyclerView;

    private OnKeyboardChangeListener listener;

    public interface OnKeyboardChangeListener {
        void change(boolean show);
    }

    /**
     * Created once by bindEditText and then reused, so repeated binds do not create new listeners.
     */
    private OnKeyboardChangeListener editTextListener;

    public KeyboardHelper(View rootView) {
        this.rootView = rootView;
        // The listener is registered only for a non-null root, which keeps getVisibleHeight from
        // being reached with a null rootView.
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * @param rootView
     * @param inputView   输入区域的子view
     * @param recyclerView 消息列表
     */
    public KeyboardHelper(View rootView, View inputView, RecyclerView recyclerView) {
        this.rootView = rootView;
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        this.inputView = inputView;
        this.recyclerView = recyclerView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onGlobalLayout() {
        updateKeyboardState();
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    private void updateKeyboardState() {
        if (!enabled) {
            return;
        }

        int currentHeight = getVisibleHeight();
        if (firstLayout) {
            initialHeight = currentHeight;
            firstLayout = false;
        }
        // Global layout fires on every layout pass; skipping unchanged heights keeps the listener
        // from being called repeatedly for the same state.
        if (currentHeight == lastHeight) {
            return;
        }

        lastHeight = currentHeight;
        // With an initial height of 1920 and a current height of 1100, 1300 < 1920, so the
        // keyboard counts as shown with keyboardHeight 820. The listener runs before
        // keyboardShowing is updated on show but after it on hide, so isKeyboardShowing inside the
        // listener reads the old value on show.
        if (currentHeight + 200 < initialHeight) { // 被键盘顶上去了
            onKeyboardShown(currentHeight);
            if (listener != null) listener.change(true);
            keyboardShowing = true;
        } else {
            setBottomMargin(0);
            keyboardShowing = false;
            if (listener != null) listener.change(false);
        }
    }

    private void onKeyboardShown(int currentHeight) {
        // 如果没有作用区域，直接返回
        if (inputView == null) {
            return;
        }

        // 设置margin，位置向上移动
        keyboardHeight = initialHeight - currentHeight;
        setBottomMargin(keyboardHeight);

        // 消息列表滚动到底部
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * @params bottomMargin 位置
     * @desc 设置底部距离
     */
    private void setBottomMargin(int bottomMargin) {
        if (inputView == null) {
            return;
        }

        // The input view's layout params must be MarginLayoutParams or this cast throws. Work
        // happens only when the margin changes: at 0 the view becomes INVISIBLE and keeps its
        // layout space, and any other margin makes it VISIBLE.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inputView.getLayoutParams();
        if (params.bottomMargin != bottomMargin) {
            params.bottomMargin = bottomMargin;
            inputView.requestLayout();
            if (bottomMargin == 0) {
                inputView.setVisibility(View.INVISIBLE);
            } else {
                inputView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @desc 获取根布局可见区域高度
     *
     * @return
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // The height in px of the window area not covered by system UI such as the keyboard.
        return r.bottom - r.top;
    }

    /**
     * 释放内存
     */
    public void release() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        // Saves the last measured height under keyboardHeight in the NotchScreenManager store, or
        // removes that entry if no height was measured.
        if (keyboardHeight == 0) {
            SpUtils.edit("NotchScreenManager").remove("keyboardHeight").apply();
        } else {
            SpUtils.edit("NotchScreenManager").putInt("keyboardHeight", keyboardHeight).apply();
        }
    }

    /**
     * 显示键盘
     * @param editText
     */
    public static void showKeyboard(View editText) {
        Context context = editText.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // A view that is not focusable ignores requestFocus, so both flags are set first;
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 强制关闭键盘
     *
     * @param activity 当前activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in, and its window token is null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 强制关闭键盘. Close keyboard without edit text.
     *
     * @param view
     */
    public static void hideKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void bindEditText(EditText editText) {
        if (editText == null || rootView == null) {
            return;
        }

        // Removing before adding keeps the listener from being registered twice, and re-attaches
        // it after handleKeyboardChange has detached it.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        if (editTextListener == null) {
            editTextListener = this::handleKeyboardChange;
            // This replaces any listener set earlier through setOnKeyboardChangeListener.
            setOnKeyboardChangeListener(editTextListener);
        }
        // Re-enabled because handling a previous hide turned tracking off.
        setEnabled(true);

        showKeyboard(editText);

        if (inputView != null) {
            inputView.setVisibility(View.VISIBLE);
        }

        try {
            String content = editText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                editText.setSelection(content.length()); // set edit text cursor
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleKeyboardChange(boolean isShow) {
        // On hide, tracking is turned off and the layout listener removed, so the next
        // bindEditText must restore both; a show changes nothing here.
        if (!isShow) {
            if (rootView != null) {
                setEnabled(false);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

}
