/*
 * Lets the user edit one piece of text and returns it to the caller as the "data" extra with
 * RESULT_OK. The title, starting text and length limit come in through the intent. initHook reads
 * the extras and fills in defaults, initData binds the views and the confirm handler, and
 * initViews fills the editor and picks the input filter. When the title equals the mine_name
 * string, the text is treated as a nickname: the limit is doubled and enforced by
 * ByteLengthFilter, and confirm strips whitespace and rejects empty text. Any other title uses
 * ToastLengthFilter with the plain limit and shows the tips view.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.ui.ByteLengthFilter;
import com.velviria.feelsowarm.base.ui.ToastLengthFilter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.Locale;

public class EditActivity extends BaseWarmFeelingActivity {
    private Toolbar toolbar;
    private TextView titleView;
    private TextView confirmView;
    private EditText contentView;
    private TextView currentCountView;
    private TextView totalCountView;
    private View tipsView;

    /**
     * Compared with the mine_name string to choose nickname mode, so it must not be null; initHook
     * turns a null into "".
     */
    private String title;
    /**
     * Starting text for the editor; the caret is placed after its last character.
     */
    private String hitText;
    /**
     * Length limit; it defaults to 20 when the extra is absent and is doubled once in nickname
     * mode, before the filter and checkContent read it.
     */
    private int wordCount;

    /**
     * Set only in initViews. It makes checkContent reject empty text and makes confirm strip
     * whitespace.
     */
    private boolean isNickname;

    @Override
    protected void initHook() {
        // Without an intent, the strings stay null until they are replaced below and the limit
        // stays at its field default of 0.
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(KEY_TITLE);
            hitText = intent.getStringExtra(KEY_DATA);
            wordCount = intent.getIntExtra(KEY_COUNT, 20);
        }
        if (title == null) {
            title = "";
        }
        if (hitText == null) {
            hitText = "";
        }
    }

    /**
     * These keys are shared by start and initHook, so both sides must use the same names.
     */
    private static final String KEY_TITLE = "key_title_";
    private static final String KEY_DATA = "key_content_";
    private static final String KEY_COUNT = "key_wordcount_";
    /**
     * Launches the editor for a result, which arrives in onActivityResult with the given
     * requestCode and the text under "data". A null title or data becomes "" on arrival.
     */
    public static void start(Activity activity, String title, String data, int wordCount, int requestCode) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra(KEY_TITLE, title).putExtra(KEY_DATA, data).putExtra(KEY_COUNT, wordCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Resolves titleRes to text before launching, so passing R.string.mine_name selects nickname
     * mode.
     */
    public static void startWithTitleRes(Activity activity, int titleRes, String data, int wordCount, int requestCode) {
        String title = activity.getString(titleRes);
        start(activity, title, data, wordCount, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_edit_activity;
    }

    @Override
    protected void initViews() {
        titleView.setText(title);
        showTotalCount();

        //content
        contentView.setText(hitText);
        // The selection index equals the length, so the caret lands after the last character; for
        // "abc" it is at 3.
        contentView.setSelection(hitText.length());
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        // For empty text the counter view is left as it is; afterTextChanged keeps it current
        // after each edit.
        if (!TextUtils.isEmpty(hitText)) {
            currentCountView.setText(String.valueOf(hitText.length()));
        }

        // showTotalCount has already run, so the total label shows the value before doubling. A
        // limit of 10 shows "10", while the filter and checkContent use 20.
        if (getString(R.string.mine_name).equals(title)) {
            isNickname = true;
            wordCount *= 2;
            contentView.setFilters(new InputFilter[]{new ByteLengthFilter(this, wordCount)});
        } else {
            contentView.setFilters(new InputFilter[]{new ToastLengthFilter(wordCount)});
            tipsView.setVisibility(View.VISIBLE);
        }
        // Keeps the soft keyboard open so typing can start without a tap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // onKey takes over Enter; the watcher below recounts after every change, including
        // newlines that onKey inserts.
        contentView.setOnKeyListener(this::onKey);
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = contentView.getText().toString();
                currentCountView.setText(String.valueOf(text.length()));
            }
        });
    }

    /**
     * On key-up, Enter inserts a newline at the selection start and returns true, which stops
     * default handling. Key-down and all other keys return false. Any selected text stays in
     * place, and the newline goes before it.
     */
    private boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            final int selectionStart = contentView.getSelectionStart();
            Editable editable = contentView.getText();
            editable.insert(selectionStart, "\n");
            return true;
        }
        return false;
    }

    /**
     * Returns true when the text may be sent back. Nickname text must not be empty, and any text
     * longer than wordCount triggers a toast and is refused; in nickname mode a passed limit of 10
     * is checked as 20.
     */
    private boolean checkContent(String content) {
        if (isNickname && TextUtils.isEmpty(content)) {
            showToast("昵称不能为空");
            return false;
        } else {
            if (content.length() > wordCount) {
                String msg = String.format(Locale.CHINA, "字数不能超过%d啦", wordCount);
                ToastUtils.getInstance().show(this, msg);
                return false;
            }

        }
        return true;
    }

    private void showTotalCount() {
        totalCountView.setText(String.valueOf(wordCount));
    }

    @Override
    protected void initData() {
        // initViews writes into these views, so this binding must run before it.
        toolbar = findViewById(R.id.mine_release_edit_titlebar);
        titleView = findViewById(R.id.mine_release_edit_title);
        confirmView = findViewById(R.id.mine_release_edit_confirm);
        contentView = findViewById(R.id.mine_release_edit_content);
        currentCountView = findViewById(R.id.mine_release_edit_current_text);
        totalCountView = findViewById(R.id.mine_release_edit_total_text);
        tipsView = findViewById(R.id.mine_release_edit_tips);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                String content = contentView.getText().toString();
                if (isNickname) {
                    // strip all whitespace
                    content = content.replaceAll("\\s", "");
                }
                if (!checkContent(content)) {
                    return;
                }
                // The result key is "data", not KEY_DATA.
                Intent intent = new Intent();
                intent.putExtra("data", content);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
