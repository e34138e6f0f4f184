/*
 * Draws a guard badge made of a level label, a name label and an image behind the name, inflated
 * from a layout into this ConstraintLayout. The constructor reads styled attributes for the mode,
 * text sizes and colors. Callers then pass a gmid and texts through setGuardHead,
 * setGuardWithLevel or setGuard. The gmid picks one of six drawable sets, and any other value
 * hides the view.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.plat.base.R;

public class GuardianCorpsView extends ConstraintLayout {
    private TextView levelView;
    private TextView nameView;
    private ImageView nameBgView;

    public GuardianCorpsView(Context context) {
        this(context, null);
    }

    public GuardianCorpsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuardianCorpsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // three findViewById lookups below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.base_guard_corps_view, this, true);
        levelView = findViewById(R.id.tv_level);
        nameView = findViewById(R.id.tv_name);
        nameBgView = findViewById(R.id.iv_name_bg);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuardianCorpsView);
        // guard_mode defaults to 0 when the attribute is absent. It sets the default level text
        // size (10 for mode 0, 9 for any other value) and, through setMode, the initial texts.
        int mode = typedArray.getInt(R.styleable.GuardianCorpsView_guard_mode, 0);
        float levelSize;
        if (mode == 0) {
            levelSize = 10;
        } else {
            levelSize = 9;
        }
        float levelTextSize = typedArray.getFloat(R.styleable.GuardianCorpsView_guard_level_text_size, levelSize);
        float nameTextSize = typedArray.getFloat(R.styleable.GuardianCorpsView_guard_name_text_size, 9);
        int levelColor = typedArray.getColor(R.styleable.GuardianCorpsView_guard_level_text_color, Color.WHITE);
        int nameColor = typedArray.getColor(R.styleable.GuardianCorpsView_guard_name_text_color, Color.WHITE);
        setMode(mode);
        // TextView.setTextSize(float) reads the value as sp, so the default of 10 renders as 10sp.
        levelView.setTextSize(levelTextSize);
        nameView.setTextSize(nameTextSize);
        levelView.setTextColor(levelColor);
        nameView.setTextColor(nameColor);
        // Recycling comes last because every attribute value has already been copied into locals,
        // and the TypedArray must not be read after this.
        typedArray.recycle();
    }

    private void setMode(int mode) {
        // Only mode 0 writes default texts. Other modes keep whatever the inflated layout shows
        // until setGuard is called.
        if (mode == 0) {
            setParams("团长");
        }
    }

    private void setBackground(int gmid) {
        // Each listed gmid maps to three drawables: one for the level label, one for the name
        // label and one for the image behind the name. 0 is not listed, so like any value outside
        // -1..5 it falls to default and hides the whole view.
        switch (gmid) {
            case -1:
                setBackgrounds(R.drawable.base_ic_sht_fy1, R.drawable.base_ic_sht_fy2, R.drawable.base_ic_sht_fy3);
                break;
            case 1:
                setBackgrounds(R.drawable.base_ic_sht_pt1, R.drawable.base_ic_sht_pt2, R.drawable.base_ic_sht_pt3);
                break;
            case 2:
                setBackgrounds(R.drawable.base_ic_sht_yz1, R.drawable.base_ic_sht_yz2, R.drawable.base_ic_sht_yz3);
                break;
            case 3:
                setBackgrounds(R.drawable.base_ic_sht_dj1, R.drawable.base_ic_sht_dj2, R.drawable.base_ic_sht_dj3);
                break;
            case 4:
                setBackgrounds(R.drawable.base_ic_sht_cs1, R.drawable.base_ic_sht_cs2, R.drawable.base_ic_sht_cs3);
                break;
            case 5:
                setBackgrounds(R.drawable.base_ic_sht_sh1, R.drawable.base_ic_sht_sh2, R.drawable.base_ic_sht_sh3);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }

    //设置背景图片
    private void setBackgrounds(int levelResId, int nameResId, int nameBgResId) {
        levelView.setBackgroundResource(levelResId);
        nameView.setBackgroundResource(nameResId);
        nameBgView.setBackgroundResource(nameBgResId);
    }

    //设置守护等级文案
    private void setParams(String level) {
        // The level view always gets the fixed character 守 here, and only the name view takes the
        // argument.
        levelView.setText("守");
        nameView.setText(level);
    }

    //设置名称文案
    private void setTexts(String level, String name) {
        nameView.setText(name);
        levelView.setText(level);
    }

    //设置守护团徽章
    public void setGuardHead(int gmid) {
        setBackground(gmid);
    }

    //设置守护团背景和文案
    public void setGuardWithLevel(int gmid, int level, String name) {
        // Turns the numeric level into text before delegating, e.g. level 12 becomes "12".
        setGuard(gmid, String.valueOf(level), name);
    }

    //设置守护团背景和文案
    public void setGuard(int gmid, String level, String name) {
        setBackground(gmid);
        // Texts are written only for gmid 0 to 5. For -1 the background changes but the previous
        // texts stay, and out-of-range values have already made the view GONE. Example:
        // setGuard(3, "12", name) applies the dj drawables, then shows "12" and the name.
        if (gmid >= 0 && gmid < 6) {
            setTexts(level, name);
        }
    }
}
