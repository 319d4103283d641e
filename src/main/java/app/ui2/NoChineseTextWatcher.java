package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches a password field and takes out any Chinese characters typed or pasted into it.
 * Subclasses react to the cleaned text in afterTextChanged.
 */
public class NoChineseTextWatcher implements TextWatcher {

    private final EditText editText;

    public NoChineseTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        String cleaned = text.replaceAll("[\\u4e00-\\u9fa5]", "");
        if (!cleaned.equals(text)) {
            editText.setText(cleaned);
            editText.setSelection(cleaned.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
