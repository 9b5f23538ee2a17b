/*
 * EditText subclass that checks its text as the user types and shows a check or cross drawable at
 * the right edge. One setup call picks the length filters, the input type and a TextWatcher for
 * the field type. The watchers update the shared isChecked flag and call the optional callback.
 * For password fields, setCallbackAndPassword links a second StoveEditText so a watcher can
 * compare the two texts and set the other field's flag and icon. The email and password watchers
 * also remove spaces after each change.
 */
package com.fenvozo.stovesdkcore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.regex.Pattern;

/**
 * Suppresses the lint warning for extending the framework EditText directly.
 */
@SuppressLint("AppCompatCustomView")
public class StoveEditText extends EditText {

    /**
     * onChecked carries no value; the receiver reads isChecked() to learn the current state.
     */
    public interface StoveEditTextCallback {
        public void onChecked();
    }

    public static final int TYPE_EMAIL = 0;
    /**
     * TYPE_PASSWORD and TYPE_PASSWORD_CONFIRM are matched only in setCallbackAndPassword;
     * setTypeAndCallback sends both to its plain-password branch.
     */
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_PASSWORD_CONFIRM = 2;
    public static final int TYPE_SAFE_PASSWORD = 3;
    public static final int TYPE_EMAIL_WITH_ENG_NUM = 4;
    public static final int PASSWD_SAFE_MIN_LENGTH = 8;
    private static final int PASSWD_MIN_LENGHT = 6;
    public static final int PASSWD_MAX_LENGHT = 64;

    public static final int SENDING_EMAIL_MAX_LENGTH = 50;
    public static final int EMAIL_MIN_LENGTH = 9;
    /**
     * Static and shared by every instance; mFilterEmailLength reads it when an instance is built,
     * so setEmailMaxLength affects only fields created after the call.
     */
    public static int emailMaxLength = 47;

    private final InputFilter mFilterEmailLength = new InputFilter.LengthFilter(emailMaxLength);
    private final InputFilter mFilterMaxLength = new InputFilter.LengthFilter(PASSWD_MAX_LENGHT);
    private final InputFilter mFilterSendingEmailTypeLength = new InputFilter.LengthFilter(SENDING_EMAIL_MAX_LENGTH);

    /**
     * Set only by the two-argument constructor; it selects validateSendingEmail and the
     * 50-character filter in place of the registration rules.
     */
    private boolean mIsSendingEmailType = false;

    public static void setEmailMaxLength(int emailMaxLength) {
        StoveEditText.emailMaxLength = emailMaxLength;
    }

    public static int getEmailMaxLength() {
        return emailMaxLength;
    }

    public StoveEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StoveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoveEditText(Context context) {
        super(context);
    }

    public StoveEditText(Context context, boolean mIsSendingEmailType) {
        super(context);
        this.mIsSendingEmailType = mIsSendingEmailType;
    }

    /**
     * Email watcher: the icon follows the validator, and the callback fires only when the checked
     * state changes or the text becomes empty.
     */
    private TextWatcher twEmail = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String replaceString = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(replaceString)) {
                    // setText inside afterTextChanged runs the watchers again; that second pass
                    // finds no space, so it does not loop.
                    setText(replaceString);
                    setSelection(replaceString.length());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            boolean isCorrectEmail = false;

            if (mIsSendingEmailType) {
                isCorrectEmail = StoveUtils.validateSendingEmail(s.toString());
            } else {
                isCorrectEmail = StoveUtils.validateRegistrationEmail(s.toString());
            }

            if (isCorrectEmail) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.edit_check, 0);
                // Fires only on a change from unchecked to checked, not on each keystroke that
                // keeps the email valid.
                if (!isChecked) {
                    isChecked = true;
                    if (editTextCallback != null) {
                        try {
                            editTextCallback.onChecked();
                        } catch (Exception e) {
                            StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                        }
                    }
                }
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.edit_x, 0);
                if (isChecked) {
                    isChecked = false;
                    if (editTextCallback != null) {
                        try {
                            editTextCallback.onChecked();
                        } catch (Exception e) {
                            StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                        }
                    }
                }
            }

            // Empty text replaces the cross set above with no icon and always fires the callback,
            // even when the field was already unchecked.
            if (s.length() == 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;
                if (editTextCallback != null) {
                    try {
                        editTextCallback.onChecked();
                    } catch (Exception e) {
                        StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                    }
                }
            }
        }

        ;
    };

    /**
     * No format check and no icon: any non-empty text counts as checked, and the callback fires on
     * every change.
     */
    private TextWatcher twEmailWithEngNum = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String replaceString = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(replaceString)) {
                    setText(replaceString);
                    setSelection(replaceString.length());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (s.length() == 0) {
                isChecked = false;
                if (editTextCallback != null) {
                    try {
                        editTextCallback.onChecked();
                    } catch (Exception e) {
                        StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                    }
                }
            } else {
                isChecked = true;
                if (editTextCallback != null) {
                    try {
                        editTextCallback.onChecked();
                    } catch (Exception e) {
                        StoveLogger.e("StoveEditText", e.getLocalizedMessage());
                    }
                }
            }
        }

        ;
    };

    // Rejects input when the inspected character contains Hangul.
    private InputFilter passwdFilter = new InputFilter() {
        // Returns null to keep the inserted text, or an empty string to drop all of it; startPos
        // is not read.
        public CharSequence filter(CharSequence source, int startPos,
                                   int endPos, Spanned dest, int dstart, int dend) {
            // endPos of 0 means nothing is being inserted, as in a deletion, so the change is
            // kept.
            if (endPos == 0)
                return null;
            boolean keepOriginal;
            int endPos2;
            // Only one character is inspected: for endPos 1 it is index 0; for endPos 5, endPos2
            // becomes 4 and endPos 3, so index 3 is checked and the last inserted character is
            // not.
            if (endPos == 1) {
                endPos = 0;
                endPos2 = endPos + 1;
            } else {
                endPos2 = endPos - 1;
                endPos = endPos2 - 1;

            }
            keepOriginal = containsNoHangul(source.subSequence(endPos, endPos2));
            if (keepOriginal)
                return null;
            return "";
        }
    };

    /**
     * True only when no character lies in the Hangul jamo or syllable ranges; an empty sequence
     * gives false.
     */
    public boolean containsNoHangul(CharSequence charSequence) {
        // An empty slice returns false, so the filter would drop the insertion; the index
        // arithmetic above always takes a one-character slice.
        if (charSequence.length() == 0)
            return false;
        // Deletes every character outside the compatibility jamo and syllable ranges; anything
        // left over is Hangul.
        Pattern ps = Pattern.compile("[^ㄱ-ㅣ가-힣]*");
        CharSequence cs = ps.matcher(charSequence.toString()).replaceAll("");

        return (cs.length() < 1);
    }

    /**
     * Safe password rule: at least 8 characters, at least one digit, at least one ASCII letter,
     * and only characters from the allowed set. For example, "abc12345" passes and "abcdefgh"
     * fails for lack of a digit.
     */
    private TextWatcher mTwSafePasswd = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();

            if (length == 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;
            } else if (length < PASSWD_SAFE_MIN_LENGTH) {
                isChecked = false;
                setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.edit_x, 0);
            } else {
                // This local hides the field; setChecked below copies the result into the field.
                boolean isChecked = true;

                // Removing every non-digit leaves nothing when the text has no digit.
                if (s.toString().replaceAll("[\\D]", "").length() < 1) isChecked = false;
                if (s.toString().replaceAll("[^a-zA-Z]", "").length() < 1) isChecked = false;
                // Inside the character class the commas are literal, so a comma also counts as an
                // allowed character.
                if (s.toString().replaceAll("[a-zA-Z0-9!,@,#,$,%,^,&,*,?,_,~,(,),+,\\-,/,=,:,;]", "").length() > 0)
                    isChecked = false;
                setChecked(isChecked);

                if (isChecked) {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.edit_check, 0);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.edit_x, 0);
                }
            }

            // With the link set, editing this field also updates the linked field: it gets a check
            // only when this text is valid and equal to its text, and it is unchecked when its
            // text is empty.
            if (mEtPasswd != null && !TextUtils.isEmpty(s.toString())) {
                String password = mEtPasswd.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    mEtPasswd.setChecked(false);
                } else if (isChecked() && s.toString().equals(password)) {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.edit_check, 0);
                    mEtPasswd.setChecked(true);
                } else {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.edit_x, 0);
                    mEtPasswd.setChecked(false);
                }
            }

            // Fires on every change; exceptions from the callback are swallowed.
            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String replaceString = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(replaceString)) {
                    setText(replaceString);
                    setSelection(replaceString.length());
                }
            }
        }
    };

    private TextWatcher twPassword = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String replaceString = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(replaceString)) {
                    setText(replaceString);
                    setSelection(replaceString.length());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Plain password rule is length only: 5 characters show the cross and 6 or more show the
        // check.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = s.length();

            if (length == 0) {
                isChecked = false;
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (length < PASSWD_MIN_LENGHT) {
                isChecked = false;
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
            } else {
                isChecked = true;
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
            }

            if (mEtPasswd != null && !TextUtils.isEmpty(s.toString())) {
                String password = mEtPasswd.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    mEtPasswd.setChecked(false);
                } else if (isChecked() && s.toString().equals(password)) {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
                    mEtPasswd.setChecked(true);
                } else {
                    mEtPasswd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
                    mEtPasswd.setChecked(false);
                }
            }

            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {
                }
            }
        }
    };

    private TextWatcher twPasswordConfirm = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String replaceString = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(replaceString)) {
                    setText(replaceString);
                    setSelection(replaceString.length());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Confirmation is checked when its text equals the linked field's text. mEtPasswd must be
        // set through setCallbackAndPassword before any text arrives, because it is read here
        // without a null check.
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() == 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                isChecked = false;
            } else if (mEtPasswd.getText().toString().equals(s.toString()) && s.toString().length() > 0) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_check, 0);
                if (!isChecked) {
                    isChecked = true;
                }
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_x, 0);
                if (isChecked) {
                    isChecked = false;
                }
            }

            // Repeats the comparison and clears the flag when the texts differ, so a confirm field
            // is checked only while both texts match.
            if (mEtPasswd != null && !TextUtils.isEmpty(s)) {
                String password = mEtPasswd.getText().toString();
                if (isChecked() && !s.toString().equals(password)) {
                    isChecked = false;
                }
            }

            if (editTextCallback != null) {
                try {
                    editTextCallback.onChecked();
                } catch (Exception e) {
                }
            }
        }

    };

    /**
     * Written by this field's watchers and also by a linked field's watcher through setChecked.
     */
    private boolean isChecked;
    private StoveEditTextCallback editTextCallback;

    /**
     * Each call replaces the filters but adds another watcher without removing earlier ones.
     */
    public void setTypeAndCallback(int type, StoveEditTextCallback callback) {
        editTextCallback = callback;
        setSingleLine();

        if (type == TYPE_EMAIL) {
            if (mIsSendingEmailType) {
                setFilters(new InputFilter[]{mFilterSendingEmailTypeLength});
            } else {
                setFilters(new InputFilter[]{mFilterEmailLength});
            }
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The filter and watcher above are the only ones for the email type; no Hangul filter
            // is applied.
            addTextChangedListener(twEmail);
        } else if (type == TYPE_SAFE_PASSWORD) {
            setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
            setImeOptions(0x10000000);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            addTextChangedListener(mTwSafePasswd);
        } else if (type == TYPE_EMAIL_WITH_ENG_NUM) {
            if (mIsSendingEmailType) {
                setFilters(new InputFilter[]{mFilterSendingEmailTypeLength});
            } else {
                // Outside the sending mode this type is capped at the 64-character password
                // length, not emailMaxLength.
                setFilters(new InputFilter[]{mFilterMaxLength});
            }
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            addTextChangedListener(twEmailWithEngNum);
        } else {
            setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
            setImeOptions(0x10000000);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            addTextChangedListener(twPassword);
        }
    }

    /**
     * The other field in a password pair; the watchers read its text and set its flag and icon.
     */
    private StoveEditText mEtPasswd;

    public void setCallbackAndPassword(int type, StoveEditTextCallback callback, StoveEditText etPasswd) {
        editTextCallback = callback;
        mEtPasswd = etPasswd;

        // A type other than these three adds no watcher, but the password filters and input type
        // below still apply.
        if (type == TYPE_PASSWORD) addTextChangedListener(twPassword);
        else if (type == TYPE_SAFE_PASSWORD) addTextChangedListener(mTwSafePasswd);
        else if (type == TYPE_PASSWORD_CONFIRM) addTextChangedListener(twPasswordConfirm);

        setSingleLine();
        setFilters(new InputFilter[]{mFilterMaxLength, passwdFilter});
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The keyboard app decides how to read this private option string.
        setPrivateImeOptions("defaultInputmode=english;");
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sets only the flag; the icon and the callback are not updated.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
