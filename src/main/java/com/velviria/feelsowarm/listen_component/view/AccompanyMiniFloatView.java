/*
 * Wraps an inflated mini-player layout and hands out its avatar image and time text for callers to
 * fill in.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.listen_component.R;

public class AccompanyMiniFloatView extends FrameLayout {

    private View contentView;
    private ImageView userImageView;
    private TextView timeTextView;

    public AccompanyMiniFloatView(@NonNull Context context) {
        this(context, null);
    }

    public AccompanyMiniFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccompanyMiniFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view itself, so contentView is this
        // FrameLayout holding the inflated children.
        contentView = inflater.inflate(R.layout.listen_component_miniplay, this, true);
    }

    public ImageView getUserImageView() {
        // Each call looks the view up again and stores it in the field; the result is null if the
        // layout has no view with that id.
        userImageView = contentView.findViewById(R.id.listen_component_user_img);
        return userImageView;
    }

    public TextView getTimeTextView() {
        // Same lookup-and-store as the image getter; the id is used exactly as the layout resource
        // spells it.
        timeTextView = contentView.findViewById(R.id.listen_component_tiem);
        return timeTextView;
    }
}
