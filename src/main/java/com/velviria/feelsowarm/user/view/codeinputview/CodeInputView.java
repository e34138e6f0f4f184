/*
 * Draws six rounded boxes and collects code characters typed on the soft keyboard without an
 * EditText. Touching the view focuses it and raises the keyboard; because it reports itself as a
 * text editor with input type none, key presses arrive as key events. Key-up events named KEYCODE_
 * followed by one word character push that character onto a FixedStack capped at codeLength, and
 * delete on key-down pops one. Each repaint draws whatever the stack holds. When the stack is
 * full, the CodeReadyListener receives the characters.
 */
package com.velviria.feelsowarm.user.view.codeinputview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.velviria.feelsowarm.user.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeInputView extends View{
    private int codeLength;
    /**
     * Must match the whole key name, so KEYCODE_7 yields '7' while KEYCODE_DEL or KEYCODE_ENTER do
     * not match.
     */
    private static final Pattern KEY_CODE_PATTERN = Pattern.compile("KEYCODE_(\\w)");
    private Paint fillPaint;
    private Paint textPaint;
    private FixedStack<Character> codeStack;
    private CodeReadyListener listener;

    public CodeInputView(Context context) {
        super(context);
        this.listener = null;
        initialize(null);
    }
    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = null;
        initialize(attrs);
    }
    public CodeInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.listener = null;
        initialize(attrs);
    }


    public void setCodeReadyListener(CodeReadyListener listener) {
        this.listener = listener;
    }
    private void initialize(AttributeSet attrs) {
        setDefaults();
        initStack();
        initPaints();
        initPlaceholder();
        setupFocus();
    }

    private void setDefaults() {
        this.codeLength = 6;
    }

    private void initStack() {
        this.codeStack = new FixedStack<Character>();
        // setDefaults must run before this so the cap equals codeLength; the cap stays fixed from
        // then on.
        this.codeStack.setMaxSize(codeLength);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(0x33FFFFFF);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void setupFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, 0);
        imm.viewClicked(this);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public boolean onCheckIsTextEditor () {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        BaseInputConnection conn = new BaseInputConnection(this, false);
        outAttrs.actionLabel = null;
        // Input type none asks the keyboard to send raw key events rather than composed text,
        // which onKeyUp then turns into characters.
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return conn;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Removal happens on key-down, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_DEL && codeStack.size() != 0)
            codeStack.pop();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        String str = KeyEvent.keyCodeToString(keyCode);
        return handleKeyCode(str);
    }

    /**
     * Pops all stored entries first. Then each character goes through handleKeyCode, so non-word
     * characters and any beyond the cap are dropped.
     */
    public void setCode(String code) {
        while (codeStack.size()!= 0)
            codeStack.pop();
        char[] charArray = code.toCharArray();
        for (char tmp: charArray)
            handleKeyCode("KEYCODE_"+tmp);
        // Hides the keyboard only when nothing was accepted, such as an empty string or one made
        // entirely of non-word characters; code must not be null.
        if(codeStack.isEmpty())
            hideKeyboard();
    }

    private boolean handleKeyCode(String str) {
        char tmp;
        Matcher matcher = KEY_CODE_PATTERN.matcher(str);
        if (matcher.matches()) {
            tmp = matcher.group(1).charAt(0);
            codeStack.push(tmp);
            // Fires on every accepted key once full, so a seventh key leaves the stack unchanged
            // but calls the listener again with the same code and still returns true.
            if(codeStack.size() >= codeLength && listener != null) {
                listener.onCodeReady(getCode());
            }
            return true;
        } else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            showKeyboard();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Box width and gap scale with the view width, e.g. 300 px gives (int)(300*0.13333334)=40
        // px boxes and 12 px gaps, so box 1 spans 52 to 92.
        int width = (int)(getMeasuredWidth() * 0.13333334f);
        int spacing = (int)(getMeasuredWidth() * 0.04f);
        for (int i = 0; i < 6; i++) {
            float left = (spacing + width) * i;
            float right = left + width;
            drawBackground(left, right, canvas);
            // A box shows a character only once the stack holds more than i entries, so boxes fill
            // left to right in push order.
            if (codeStack.toArray().length > i && codeStack.size() != 0)
                drawCharacter(left, right, codeStack.get(i), canvas);
        }
        invalidate();
    }
    private void drawBackground(float left, float right, Canvas canvas) {
        Drawable drawable = getResources().getDrawable(R.drawable.user_code_input_rounded_rectangle_bg);
        drawable.setBounds((int)left, 0, (int)right, getMeasuredHeight());
        drawable.draw(canvas);
    }
    private void drawCharacter(float left, float right, Character chr, Canvas canvas) {
        Rect rect = new Rect((int)left, 0, (int)right, getMeasuredHeight());
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically: with a 100 px height, font top -30 and bottom 8, the
        // baseline is (100+0-8+30)/2 = 61.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(chr.toString(), rect.centerX(), baseline, textPaint);
    }

    private void initPlaceholder() {
    }

    public Character[] getCode() {

        // Passing an array of codeLength slots means a partly filled stack returns trailing nulls,
        // e.g. two entries give ['4','2',null,null,null,null].
        return codeStack.toArray(new Character[codeLength]);
    }

    public interface CodeReadyListener {
        void onCodeReady(Character[] code);
    }

}
