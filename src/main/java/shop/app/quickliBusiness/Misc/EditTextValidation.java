package shop.app.quickliBusiness.Misc;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Input helpers for the forms.
 */
public class EditTextValidation {

    /**
     * Watcher for a phone field: once it holds 10 digits the keyboard is hidden and the focus moves
     * on to nextField.
     */
    public static TextWatcher dismissKeypad(final Activity activity, final EditText nextField) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires only at exactly 10 characters, also when pasted. It fires again
                // whenever the length returns to 10, and longer text never fires it.
                if (s.length() == 10) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // nextField's window token identifies the same window as the phone field, so
                    // the keyboard is hidden for the whole form.
                    imm.hideSoftInputFromWindow(nextField.getWindowToken(), 0);
                    nextField.requestFocus();
                }
            }
        };
    }
}
