/*
 * EditText for the feed writer whose behaviour is enabled only by init(), which the constructors
 * do not call. After each change, the edit listener is told whether the trimmed text is non-empty.
 * The URL listener gets the first URL that is followed by whitespace, unless isDetectingUrl()
 * returns true. The IME Done action calls the edit listener's done().
 */
package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Text field of the feed writer. It tells its listener whether there is text to post and when the
 * user is done, and hands over the first URL typed (once followed by a space or a new line) for a
 * preview, unless one is already previewed.
 */
public class EditTextTag extends EditText {

    /**
     * When isDetectingUrl() returns true, the text is not scanned for URLs at all.
     */
    public interface DetecteUrlListener {
        boolean isDetectingUrl();

        void detectUrl(String urlString);
    }

    public interface EditTextTagListener {
        void onEditing(boolean isEditing);

        void done();
    }

    private DetecteUrlListener detectListener;
    private EditTextTagListener editListener;

    public EditTextTag(Context context) {
        super(context);
    }

    public EditTextTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDetectListener(DetecteUrlListener listener) {
        detectListener = listener;
    }

    public void setEditListener(EditTextTagListener listener) {
        editListener = listener;
    }

    /**
     * Each call adds another TextWatcher, so calling init twice doubles every callback.
     */
    public void init() {
        // Multi-line input combined with a Done action button on the keyboard.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; for any other action it returns false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE && editListener != null) {
                    editListener.done();
                    return true;
                }
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editListener != null) {
                    // Text that is only whitespace, such as "   ", reports false.
                    editListener.onEditing(s.toString().trim().length() > 0);
                }
                if (detectListener != null && !detectListener.isDetectingUrl()) {
                    Matcher matcher = Patterns.WEB_URL.matcher(s);
                    while (matcher.find()) {
                        // A match counts only if a character follows it and that character is
                        // whitespace. "see a.com" gives nothing, while "see a.com " passes
                        // "a.com". A URL at the very end of the text waits for a space or new
                        // line.
                        if (matcher.end() < s.length() && Character.isWhitespace(s.charAt(matcher.end()))) {
                            detectListener.detectUrl(matcher.group());
                            // Only the first completed URL is passed per change. It is passed
                            // again on later edits until isDetectingUrl() returns true.
                            break;
                        }
                    }
                }
            }
        });
    }
}
