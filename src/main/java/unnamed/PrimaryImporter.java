/*
 * Exposes ConfigDialog's steps one to one: begin builds the dialog view, addItem fills the form
 * from a JSON object, setListener attaches the save listener and end shows the dialog. The public
 * constructor passes ConfigDialog a count of 25.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

// Entry form of the primary kind (see ConfigDialog) under the names its callers use.
public class PrimaryImporter extends ConfigDialog {
    public PrimaryImporter(Context context) {
        this(context, 25);
    }

    protected PrimaryImporter(Context context, int count) {
        super(context, count);
    }

    public void begin() {
        createDialogView();
    }

    public void addItem(JSONObject item) {
        loadFormFromJson(item);
    }

    public void setListener(OnSaveListener listener) {
        setActionListeners(listener);
    }

    public void end() {
        showDialog();
    }
}
