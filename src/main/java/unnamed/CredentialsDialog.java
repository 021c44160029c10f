/*
 * Shows a non-cancelable dialog with two text fields, prefilled from SharedPreferences, for
 * entering a pair of credentials. Save writes both fields back to storage and Reset overwrites the
 * same two entries with fixed values; each then notifies the registered DialogListener. The dialog
 * is built once in the constructor and displayed by show(), and setListener must be called before
 * either button is tapped.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class CredentialsDialog {

    /**
     * Set through setListener; onSave and onReset use it without a null check, so a tap before
     * registration throws NullPointerException.
     */
    public DialogListener listener;

    /**
     * Assigned before the constructor body runs, so the constructor can read stored values into
     * both fields.
     */
    public SharedPreferences prefs = PrideVexApplication.getPreferences();
    
    /**
     * Static, so every new CredentialsDialog replaces it, and onSave and onReset on any instance
     * write through the editor of the most recently constructed one.
     */
    public static SharedPreferences.Editor editor;

    public AlertDialog.Builder dialogBuilder;

    public CredentialsDialog(Context context) {
        editor = prefs.edit();

        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The padding values are pixels, not dp, so the visible inset varies with screen density.
        linearLayout.setPadding(40, 0 , 40 , 0);
        linearLayout.setLayoutParams(params);

        // auth
        TextInputLayout authLayout = new TextInputLayout(context);
        TextInputEditText authField = new TextInputEditText(context);
        authField.setHint(StringResolver.helper(
            "",
            ""
        ));
        // Shows the stored value, or the resolved fallback when nothing is stored under that key
        // yet.
        authField.setText(
            prefs.getString(
                StringResolver.helper(
                    "",
                    ""
                ), StringResolver.helper(
                    "",
                    ""
                )
            )
        );
        authLayout.addView(authField);

        // pass
        TextInputLayout passLayout = new TextInputLayout(context);
        TextInputEditText passField = new TextInputEditText(context);
        passField.setHint(StringResolver.helper(
            "",
            ""
        ));
        passField.setText(
            prefs.getString(
                StringResolver.helper(
                    "",
                    ""
                ), StringResolver.helper(
                    "",
                    ""
                )
            )
        );
        passLayout.addView(passField);

        linearLayout.addView(authLayout);
        linearLayout.addView(passLayout);
        
        // Non-cancelable, so Back and outside taps do nothing; only the three buttons close the
        // dialog.
        dialogBuilder = new AlertDialog.Builder(context)
            .setCancelable(false);

        dialogBuilder.setTitle(StringResolver.helper(
            "",
            ""
        ));
        
        dialogBuilder.setMessage(StringResolver.helper(
            "",
            ""
        ));
        
        dialogBuilder.setView(linearLayout);
        
        dialogBuilder.setPositiveButton(StringResolver.helper(
            "",
            ""
        ), (dialog, which) -> {
            onSave(authField, passField, dialog, which);
        });
        
        // A null listener means Cancel only dismisses the dialog and writes nothing.
        dialogBuilder.setNegativeButton(StringResolver.helper(
            "",
            ""
        ), null);

        dialogBuilder.setNeutralButton(StringResolver.helper(
            "",
            ""
        ), (dialog, which) -> {
            onReset(dialog, which);
        });

    }
    
    public final void onSave(TextInputEditText authField, TextInputEditText passField, DialogInterface dialog, int which) {
        // Each apply() updates the in-memory preferences at once and writes to disk
        // asynchronously, so listeners see the new values immediately.
        editor.putString(StringResolver.helper(
            "",
            ""
        ), authField.getText().toString()).apply();
        editor.putString(StringResolver.helper(
            "",
            ""
        ), passField.getText().toString()).apply();
        listener.onSaved();
    }

    public final void onReset(DialogInterface dialog, int which) {
        // Writes fixed resolved values into two entries rather than removing them.
        editor.putString(StringResolver.helper(
            "",
            ""
        ), StringResolver.helper(
            "",
            ""
        )).apply();
        editor.putString(StringResolver.helper(
            "",
            ""
        ), StringResolver.helper(
            "",
            ""
        )).apply();
        listener.onReset();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        // AlertDialog.Builder.show() creates a new dialog on every call and displays it.
        dialogBuilder.show();
    }

    public interface DialogListener {
        void onReset();
        void onSaved();
    }
    
}
