package unnamed;

import android.content.Context;

import org.json.JSONObject;

// Entry form of the secondary kind (see ConfigDialog) under the names its callers use.
public class SecondaryImporter extends ConfigDialog {
    public SecondaryImporter(Context context) {
        super(context, 16);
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
