/*
 * Shows a bottom-anchored dialog with one text field and an OK button, and streams what the user
 * types to the UnityPlayer. The constructor builds the views with createSoftInputView, configures
 * the field through setupEditText, and wires the focus, click and editor-action listeners. Each
 * edit is reported through afterTextChanged with state 0. The OK button, the Done action and the
 * back key all end in finishInput, which reports the trimmed text with state 1 and a cancel flag.
 * Both views are found by fixed ids that createSoftInputView assigns and the other methods look
 * up.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SoftInputDialog extends Dialog implements TextWatcher, View.OnClickListener {
    /**
     * These static styling values are shared by every instance and are read while each dialog
     * builds its views.
     */
    private static int hintColor = 1627389952;
    private static int backgroundColor = Color.WHITE;
    private static int translucentNavigationFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    private static int translucentStatusFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    private static int textColor = -570425344;
    public static float textSize;
    /**
     * The value -1 leaves both views at their default text size; any other value is passed as the
     * unit to setTextSize together with textSize.
     */
    public static int textSizeUnit = -1;
    private Context context;
    private UnityPlayer unityPlayer;

    public SoftInputDialog(final Context context, UnityPlayer player, String initialText, final int inputType, final boolean autoCorrect, final boolean allowMultiline, final boolean asPassword, boolean clearTextOnFocus, String hint) {
        super(context);
        this.context = null;
        this.unityPlayer = null;
        this.context = context;
        this.unityPlayer = player;
        getWindow().setGravity(Gravity.BOTTOM);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(createSoftInputView());
        // Called after the content is set so the dialog spans the full screen width while its
        // height wraps the input row.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (WindowFlags.supportsTranslucentBars) {
            getWindow().clearFlags(translucentNavigationFlag);
            getWindow().clearFlags(translucentStatusFlag);
        }
        // These lookups succeed only because setContentView has already attached the views that
        // carry these ids.
        EditText text = (EditText) findViewById(1057292289);
        Button ok = (Button) findViewById(1057292290);
        setupEditText(text, initialText, inputType, autoCorrect, allowMultiline, asPassword, hint);
        ok.setOnClickListener(this);
        // Each time the field gains focus, the soft input mode is set to keep the keyboard
        // visible.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    SoftInputDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the flag set from the booleans: auto-correct or no-suggestions, plus optional
     * multiline and password flags, and then merges it with a table entry picked by inputType.
     */
    private static int computeInputType(int inputType, boolean autoCorrect, boolean multiline, boolean password) {
        int INPUT_TYPE_FLAG_MULTI_LINE;
        int INPUT_TYPE_FLAG_AUTO_CORRECT;
        int INPUT_TYPE_FLAG_PASSWORD = 0;
        if (autoCorrect) {
            INPUT_TYPE_FLAG_AUTO_CORRECT = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else {
            INPUT_TYPE_FLAG_AUTO_CORRECT = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        if (multiline) {
            INPUT_TYPE_FLAG_MULTI_LINE = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            INPUT_TYPE_FLAG_MULTI_LINE = 0;
        }
        if (password) {
            INPUT_TYPE_FLAG_PASSWORD = InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        int newInputType = INPUT_TYPE_FLAG_AUTO_CORRECT | INPUT_TYPE_FLAG_MULTI_LINE | INPUT_TYPE_FLAG_PASSWORD;
        // Example: inputType 4 maps to 2, which has bit 2 set, so 2 is returned and the flags are
        // ignored. inputType 0 maps to 1, so the result is 1 OR-ed with the flags. An index
        // outside 0..10 returns only the flags.
        if (inputType >= 0 && inputType <= 10) {
            int[] inputTypesMap = {1, 16385, 12290, 17, 2, 3, 8289, 33, 1, 16417, 17};
            if ((inputTypesMap[inputType] & 2) != 0) {
                return inputTypesMap[inputType];
            }
            return inputTypesMap[inputType] | newInputType;
        }
        return newInputType;
    }

    /**
     * Returns the field's text with surrounding whitespace removed, or null when the dialog has no
     * field with that id.
     */
    private String getText() {
        EditText text = (EditText) findViewById(1057292289);
        if (text == null) {
            return null;
        }
        return text.getText().toString().trim();
    }

    private void setupEditText(EditText text, String def_text, int inputType, boolean autoCorrect, boolean allowMultiline, boolean asPassword, String hint) {
        // The first options value is overwritten by the later setImeOptions, which keeps only
        // IME_FLAG_NO_FULLSCREEN.
        text.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        text.setText(def_text);
        text.setHint(hint);
        text.setHintTextColor(hintColor);
        text.setInputType(computeInputType(inputType, autoCorrect, allowMultiline, asPassword));
        text.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The listener is added after setText, so the initial text is not reported to the player
        // as an edit.
        text.addTextChangedListener(this);
        text.setClickable(true);
        // For single-line input the whole initial text is selected, so the first keystroke
        // replaces it.
        if (!allowMultiline) {
            text.selectAll();
        }
    }

    /**
     * Collapses the selection to the start, then sends the final text with state 1 and the cancel
     * flag.
     */
    private void finishInput(String text, boolean didCancel) {
        EditText edit = (EditText) findViewById(1057292289);
        edit.setSelection(0, 0);
        this.unityPlayer.reportSoftInputStr(text, 1, didCancel);
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
        // Runs on every change, including text set by setSoftInputStr, and sends the full current
        // text with state 0.
        this.unityPlayer.reportSoftInputStr(s.toString(), 0, false);
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    protected View createSoftInputView() {
        RelativeLayout layout = new RelativeLayout(this.context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(backgroundColor);
        EditText edit = new EditText(this.context) {
            @Override // android.view.KeyEvent.Callback
            public final boolean onKeyPreIme(int keyCode, KeyEvent evt) {
                // Back is caught before the keyboard handles it, so it finishes input as cancelled
                // and is consumed. Search is consumed and does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SoftInputDialog.this.finishInput(SoftInputDialog.this.getText(), true);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return super.onKeyPreIme(keyCode, evt);
                }
            }

            @Override // android.widget.TextView, android.view.View
            public final void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus) {
                    ((InputMethodManager) SoftInputDialog.this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
                }
            }
        };
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Placing the field left of the OK button lets it take the remaining width beside the
        // button.
        lp.addRule(RelativeLayout.LEFT_OF, 1057292290);
        edit.setLayoutParams(lp);
        edit.setTextColor(textColor);
        if (textSizeUnit != -1) {
            edit.setTextSize(textSizeUnit, textSize);
        }
        edit.setId(1057292289);
        layout.addView(edit);
        Button ok = new Button(this.context);
        // The button label is the platform's own "ok" string, looked up by name in the android
        // package.
        ok.setText(this.context.getResources().getIdentifier("ok", "string", "android"));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ok.setLayoutParams(lp2);
        ok.setId(1057292290);
        ok.setBackgroundColor(Color.TRANSPARENT);
        if (textSizeUnit != -1) {
            ok.setTextSize(textSizeUnit, textSize);
        }
        ok.setTextColor(textColor);
        layout.addView(ok);
        EditText edit2 = (EditText) layout.findViewById(1057292289);
        edit2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done reports the final text as not cancelled. Returning false still lets the
                // default editor action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SoftInputDialog.this.finishInput(SoftInputDialog.this.getText(), false);
                }
                return false;
            }
        });
        // Padding values are raw pixels, so the spacing does not scale with screen density.
        layout.setPadding(16, 16, 16, 16);
        return layout;
    }

    @Override // android.app.Dialog
    public void onBackPressed() {
        finishInput(getText(), true);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        finishInput(getText(), false);
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * str must be non-null because its length is read to place the cursor at the end. The change
     * also fires afterTextChanged, which reports the text back to the player.
     */
    public void setSoftInputStr(String str) {
        EditText edit = (EditText) findViewById(1057292289);
        if (edit != null) {
            edit.setText(str);
            edit.setSelection(str.length());
        }
    }
}
