package unnamed;

import android.content.Context;

import com.google.android.material.textfield.TextInputEditText;

// The text field that sits inside a TextInputLayout in the credentials dialog.
public class InputField extends TextInputEditText {
    public InputField(Context context) {
        super(context);
    }
}
