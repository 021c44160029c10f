/*
 * Builds a scrolling form with one EditText per key and returns the edited values as a JSONObject.
 * keys and fields are parallel arrays, so index i ties a field's hint, the value loaded from JSON
 * and the output key. The form is built lazily by whichever of loadFormFromJson or showDialog runs
 * first. The listener must be set before OK is pressed, because the button calls it with no null
 * check.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONException;
import org.json.JSONObject;

// Entry form: one field per entry key; OK hands the edited fields as a JSONObject to the listener.
public class ConfigDialog {

    public interface OnSaveListener {
        void onSave(JSONObject item);
    }

    public final Context context;
    public final String[] keys;
    public final EditText[] fields;
    public LinearLayout form;
    public OnSaveListener listener;

    public ConfigDialog(Context context) {
        // Defaults to 13 keys.
        this(context, 13);
    }

    public ConfigDialog(Context context, int count) {
        this.context = context;
        keys = new String[count];
        fields = new EditText[count];
        for (int i = 0; i < count; i++) keys[i] = StringDecoder.decode("", "");
    }

    public void createDialogView() {
        form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new EditText(context);
            fields[i].setHint(keys[i]);
            form.addView(fields[i]);
        }
    }

    public void loadFormFromJson(JSONObject item) {
        if (form == null) createDialogView();
        // optString gives an empty string for a missing key, so an absent value clears the field
        // rather than keeping its old text.
        for (int i = 0; i < keys.length; i++) fields[i].setText(item.optString(keys[i]));
    }

    public void setActionListeners(OnSaveListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        if (form == null) createDialogView();
        ScrollView scroll = new ScrollView(context);
        scroll.addView(form);
        new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onSave(toJson()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public JSONObject toJson() {
        JSONObject item = new JSONObject();
        try {
            // When two keys are equal, the later field's text overwrites the earlier one. A
            // JSONException stops the loop, and the values put so far are still returned.
            for (int i = 0; i < keys.length; i++) item.put(keys[i], fields[i].getText().toString());
        } catch (JSONException ignored) {}
        return item;
    }
}
