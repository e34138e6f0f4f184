/*
 * Turns each AttributeModel into a small white-text tag view for a FlowLayout, backed by a
 * StateListDrawable of rounded rectangles. The constructor converts fixed dp sizes to pixels once,
 * and every view built later reuses those pixel values. The unchecked look uses the caller's color
 * and the checked look uses light gray.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.core.action.view.FlowLayout;
import com.velviria.core.action.view.TagAdapter;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AttributeModel;

import java.util.List;

public class CheckableTagAdapter extends TagAdapter<AttributeModel> {

    private int tagColor;
    private int grayColor;

    private float cornerRadius;
    private int strokeWidth;

    /**
     * Converts a 3dp corner radius and a 1dp stroke to pixels for the current density. At density
     * 2.0 that gives a 6.0f px radius and a 2 px stroke; the int cast truncates any fractional
     * stroke.
     */
    public CheckableTagAdapter(Context context, List<AttributeModel> datas, int color) {
        super(datas);
        tagColor = color;
        grayColor = Color.LTGRAY;
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(FlowLayout parent, int position, AttributeModel attributeModel) {
        return createTagView(parent, attributeModel);
    }


    private View createTagView(ViewGroup parent, AttributeModel tag) {
        TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.accompany_tag_item_small, parent, false);
        tv.setTextColor(Color.WHITE);
        // Gray is passed as the checked color and the tag color as the color for every other
        // state, so a checked tag turns light gray and an unchecked one shows the tag color.
        tv.setBackground(createStateDrawable(grayColor, tagColor));
        tv.setText(tag.getName());
        return tv;
    }

    /**
     * The first color is used for the checked state, the second one for all other states;
     * -1 leaves the state without a drawable.
     */
    public StateListDrawable createStateDrawable(int checkedCondition, int normalCondition) {
        StateListDrawable bg = new StateListDrawable();

        Drawable checkedDrawable = checkedCondition == -1 ? null :
                createRoundDrawable(checkedCondition);
        Drawable normalDrawable = normalCondition != -1 ?
                createRoundDrawable(normalCondition) : null;
        // The empty state set matches any state, and StateListDrawable uses the first entry that
        // matches, so the checked entry must be added before it.
        bg.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        bg.addState(new int[]{}, normalDrawable);
        return bg;
    }

    private Drawable createRoundDrawable(int color) {
        GradientDrawable frame = new GradientDrawable();
        frame.setShape(GradientDrawable.RECTANGLE);
        frame.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Stroke and fill share one color, so the border does not show as a separate outline.
        frame.setStroke(strokeWidth, color);
        frame.setColor(color);
        frame.setCornerRadius(cornerRadius);
        return frame;
    }

}
