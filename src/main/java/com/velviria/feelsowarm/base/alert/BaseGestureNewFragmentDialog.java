/*
 * Shows a bottom sheet built on the support BottomSheetDialogFragment with a custom theme. The
 * subclass layout is inflated directly, with no gesture wrapper, at a fixed height and with a
 * default background. Its root goes straight to initContent. Margins and title are read from
 * arguments in onCreate, and onDialogStart is a hook that runs after each start.
 */
package com.velviria.feelsowarm.base.alert;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.plat.base.R;

public abstract class BaseGestureNewFragmentDialog extends BottomSheetDialogFragment {
    protected int gestureRootMarginTop;
    protected int contentMarginTop;
    private String title;

    protected View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, because readArguments dereferences it.
        readArguments(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context the themed BottomSheetDialog cannot be built, so the default dialog is
        // used.
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        } else {
            return new BottomSheetDialog(getContext(), R.style.mine_release_BottomSheetDialog);
        }
    }

    protected void readArguments(Bundle arguments) {
        gestureRootMarginTop = arguments.getInt("gesture_root_margin_top", 50);
        // The default content margin here is 6, not the 69 used by BaseGestureFragmentDialog.
        contentMarginTop = arguments.getInt("gesture_content_margin_top", 6);
        title = arguments.getString("gesture_title");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        contentView = inflater.inflate(getLayoutId(), container, false);
        // getContentHeight is added in dp before conversion, so overrides must return dp. With the
        // default 0, the height is 345 dp, for example 1035 px at density 3.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(345 + getContentHeight())));
        // Must come after contentView is assigned, since setContainerBackground dereferences it.
        setContainerBackground(R.drawable.dialog_container_bg);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        onDialogStart();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getContentHeight() {
        return 0;
    }

    protected abstract void initContent(View contentView);

    protected int dpToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Final; initContent receives the inflated layout root itself.
        initContent(view);
    }

    /**
     * 设置背景
     * @param backgroundResource 资源背景id值
     */
    public void setContainerBackground(@DrawableRes int backgroundResource) {
        // Calls made before onCreateView have no view to act on.
        contentView.setBackgroundResource(backgroundResource);
    }

    /**
     * Empty hook called after super.onStart(), once the dialog is showing.
     */
    public void onDialogStart() {

    }

}
