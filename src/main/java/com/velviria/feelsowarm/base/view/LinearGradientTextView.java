/*
 * Paints a rounded rectangle filled with a linear gradient behind ordinary TextView text. The
 * setters store the colors, the orientation and a max-ems limit. onSizeChanged turns the stored
 * colors into a shader sized to the view, plus a matching rect, and onDraw paints that rect before
 * the text.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class LinearGradientTextView extends AppCompatTextView {
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int viewWidth = 0;
  private int viewHeight = 0;
  private RectF rect;
  private float radius;
  private boolean hasGradient;
  private int[] colors;
  private int orientation;

  public LinearGradientTextView(Context context) {
    super(context);
    initRadius(context, null);
  }

  public LinearGradientTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initRadius(context, null);
  }

  public LinearGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initRadius(context, null);

  }


  private void initRadius(Context context, AttributeSet attributeSet) {
    // The corner radius is fixed at 2dp converted to pixels, and the attribute set is not read.
    radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
  }


  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    // The shader depends on the view's width or height, so it is built only here. Colors set later
    // take effect at the next size change.
    if (colors != null && colors.length > 0) {
      hasGradient = true;
      // LinearGradient needs at least two colors, so a single color is doubled into a flat
      // two-stop gradient, e.g. {red} becomes {red, red}.
      int[] gradientColors = colors.length == 1 ? new int[] { colors[0], colors[0] } : colors;
      if (orientation == LinearLayout.HORIZONTAL) {
        LinearGradient mLinearGradient = createHorizontalGradient(viewWidth, gradientColors);
        paint.setShader(mLinearGradient);
      } else {
        LinearGradient mLinearGradient = createVerticalGradient(viewHeight, gradientColors);
        paint.setShader(mLinearGradient);
      }
      if (rect == null) {
        rect = new RectF(0, 0, w, h);
      } else {
        rect.set(0, 0, w, h);
      }
    } else {
      hasGradient = false;
    }

  }

  @Override protected void onDraw(Canvas canvas) {
    if (hasGradient) {
      canvas.drawRoundRect(rect, radius, radius, paint);
    }
    // The gradient is drawn first so that super.onDraw paints the text on top of it.
    super.onDraw(canvas);
  }

  public void setHorizontal(String[] hexColors) {
    setHorizontal(parseColors(hexColors));
  }

  public void setHorizontal(int[] colors) {
    setGradient(colors, LinearLayout.HORIZONTAL, 100);
  }

  public void setVertical(int[] colors) {
    // maxEms 1 makes the text wrap about one character per line, so it reads top to bottom. The
    // horizontal setter allows 100 ems instead.
    setGradient(colors, LinearLayout.VERTICAL, 1);
  }

  private void setGradient(int[] colors, int orientation, int maxEms) {
    this.colors = colors;
    this.orientation = orientation;
    setMaxEms(maxEms);
  }

  public void setGradientColors(boolean horizontal, String[] hexColors) {
    setGradientOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL, hexColors);
  }

  public void setGradientOrientation(int orientation, String[] hexColors) {
    if (orientation == LinearLayout.HORIZONTAL) {
      setHorizontal(hexColors);
    } else {
      setVertical(hexColors);
    }
  }

  public void setVertical(String[] hexColors) {
    setVertical(parseColors(hexColors));
  }

  private int[] parseColors(String[] hexColors) {
    int[] colors = new int[hexColors.length];
    for (int i = 0; i < hexColors.length; i++) {
      // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so one bad
      // entry aborts the whole array.
      colors[i] = Color.parseColor(hexColors[i]);
    }
    return colors;
  }

  private LinearGradient createHorizontalGradient(int width, @NonNull int[] colors) {
    // A null positions array spreads the colors evenly, and CLAMP repeats the edge colors beyond
    // the span.
    return new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);
  }

  private LinearGradient createVerticalGradient(int height, @NonNull int[] colors) {
    return new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
  }
}
