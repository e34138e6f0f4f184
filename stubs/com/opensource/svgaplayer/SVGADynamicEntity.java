// Stand-in for the unserved SVGAPlayer (com.opensource.svgaplayer, 2.x): a renderer stand-in that
// reads an animation's size, frame rate and frame count but draws none of its frames; the images, texts and drawers that replace parts of an animation by key
// (kept, not drawn).
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function2;

public class SVGADynamicEntity {
    private final Map<String, String> dynamicImageUrls = new HashMap<>();
    private final Map<String, String> dynamicTexts = new HashMap<>();
    private final Map<String, TextPaint> dynamicTextPaints = new HashMap<>();
    private final Map<String, Function2<Canvas, Integer, Boolean>> dynamicDrawers = new HashMap<>();

    public void setDynamicImage(String url, String forKey) {
        dynamicImageUrls.put(forKey, url);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        dynamicTexts.put(forKey, text);
        dynamicTextPaints.put(forKey, textPaint);
    }

    public void setDynamicDrawer(Function2<Canvas, Integer, Boolean> drawer, String forKey) {
        dynamicDrawers.put(forKey, drawer);
    }

    public void clearDynamicObjects() {
        dynamicImageUrls.clear();
        dynamicTexts.clear();
        dynamicTextPaints.clear();
        dynamicDrawers.clear();
    }
}
