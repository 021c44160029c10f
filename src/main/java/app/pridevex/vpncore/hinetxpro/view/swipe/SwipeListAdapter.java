/*
 * Shows a list of JSON-described entries in a swipeable RecyclerView and lets the user add, edit,
 * delete, filter and copy them to the clipboard. Each ItemEntry carries a JSON string. itemStore
 * keeps the full set, while the base adapter's items hold what is on screen. Every change rebuilds
 * both from a fresh JSONArray, with ids renumbered 0..n-1. New entries arrive through importer or
 * dialog callbacks, and edits come through the popup menu on a row. Each change ends with
 * notifyDataSetChanged and then a call to the ItemActionListener. Binding reads shared preferences
 * and theme values, so what a row shows depends on state stored outside the adapter.
 */
package app.pridevex.vpncore.hinetxpro.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;
import unnamed.FileUtils;
import unnamed.SecondaryImporter;
import unnamed.PrimaryImporter;
import app.pridevex.vpncore.hinetxpro.R;
import unnamed.DeviceUtils;
import unnamed.StringTable;
import unnamed.VpnPreferences;
import unnamed.ConfigDialog;
import unnamed.ItemEntry;

/**
 * The int mode splits the behaviour. Mode 0 edits through the primary importer, shows expiry
 * information and highlights the stored selected position. Other modes show status labels, and
 * only mode 1 highlights the entry whose name matches the selected network.
 */
public class SwipeListAdapter
        extends BaseSwipeAdapter
        implements StringTable {

    /**
     * onItemClicked receives the string from getItemValue for the tapped row, which is null if it
     * cannot be read. onItemChanged receives the index the change concerns: the last index after
     * an append, 0 after a removal, or the edited position after a merge.
     */
    public interface ItemActionListener {
        void onItemClicked(String data);
        void onItemChanged(int position);
    }

    /**
     * Context used for popups, dialogs, importers, asset loading and the clipboard.
     */
    public final Context activity;
    /**
     * itemStore is the adapter's own full copy and the source for filtering. displayedItems is the
     * very list passed to the constructor, so clearing or filling it also changes the caller's
     * list.
     */
    public final ArrayList<ItemEntry> itemStore, displayedItems;
    /**
     * mode selects the display and edit path, and viewRes is the row layout inflated for each
     * holder. dragHandleId is passed to every holder's base constructor.
     */
    public final int mode, viewRes, dragHandleId;
    public final boolean dragOnLongPress;
    /**
     * Must be set through setListener before any add, removal, edit or click, because those paths
     * call it without a null check.
     */
    public ItemActionListener actionListener;
    public final SharedPreferences settings;
    /**
     * A single editor obtained once and reused; each write in toggleStoredMode is applied
     * immediately.
     */
    public final SharedPreferences.Editor settingsEditor;
    public final VpnPreferences themeHelper;
    /**
     * True while a non-empty filter is applied; bindItem hides each row's check container while it
     * is set.
     */
    public boolean searchActive = false;

    /**
     * Sets up shared preferences and theme access once, copies the incoming entries into itemStore
     * and hands the incoming list to the base adapter. dragOnLongPress is set to false here.
     */
    public SwipeListAdapter(
            Context context,
            ArrayList<ItemEntry> dataList,
            int layoutRes,
            int dragHandleId,
            int mode
    ) {
        activity = context;
        settings = PrideVexApplication.getPreferences();
        settingsEditor = settings.edit();
        themeHelper = VpnPreferences.getInstance(activity);
        itemStore = new ArrayList<>();

        this.mode = mode;
        viewRes = layoutRes;
        this.dragHandleId = dragHandleId;
        dragOnLongPress = false;
        // displayedItems aliases dataList, while itemStore receives a copy of its elements.
        // Filtering can therefore clear displayedItems without losing the full set.
        displayedItems = dataList;

        itemStore.addAll(dataList);
        setItems(dataList);
    }

    /**
     * Picks a label from integer fields of the entry. The conditions are tested top to bottom and
     * the first that holds decides; if none holds, the final return is used. getInt throws
     * JSONException when a field is missing or not numeric, and bindItem catches that.
     */
    private String getStatusLabel(JSONObject item) throws JSONException {
        if (item.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (item.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        } else if (item.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        } else if ((item.getInt(StringDecoder.decode("", "")) != 2) &&
                (item.getInt(StringDecoder.decode("", "")) != 3)) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Maps an integer field to one of four labels. The values 0, 1 and 2 each have their own
     * label, and every other value, including negatives, gets the last one.
     */
    private String getLevelLabel(JSONObject item) throws JSONException {
        if (item.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        } else if (item.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (item.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Reports whether a stored expiry moment has passed. The string read is split, and its first
     * part is parsed as epoch milliseconds. Only a positive value that is not later than now
     * yields true. Any lookup or parse failure, such as a non-numeric first part, is caught and
     * reported as not expired.
     */
    private boolean isExpired(JSONObject data) {
        try {
            if (data.has(StringDecoder.decode("", ""))) {
                String expiryData = data.getString(StringDecoder.decode("", ""));
                long timestamp = Long.parseLong(expiryData.split(StringDecoder.decode("", ""))[0]);
                // isLifetime holds only for positive values, so 0 or a negative timestamp makes
                // the method return false without calling isPast.
                boolean isLifetime = (timestamp > 0);
                return isLifetime && isPast(timestamp);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Compares the current time in milliseconds with the timestamp, and equality counts as past. A
     * timestamp of 0 returns false.
     */
    private boolean isPast(long timestamp) {
        if (timestamp == 0) {
            return false;
        }
        Date targetDate = Calendar.getInstance().getTime();
        return targetDate.getTime() >= timestamp;
    }

    /**
     * Builds the remaining-time text shown in a row's status view. It returns "" when the checked
     * key is absent or the timestamp is 0. The stored string is split into a millisecond timestamp
     * and a label part. A string with no second part throws ArrayIndexOutOfBoundsException, and a
     * non-numeric first part throws NumberFormatException; both propagate to the caller.
     */
    public final String getExpiryText(JSONObject data) throws JSONException {
        if (data.has(StringDecoder.decode("", ""))) {
            String expiryData = data.getString(StringDecoder.decode("", ""));
            String[] parts = expiryData.split(StringDecoder.decode("", ""));
            long timestamp = Long.parseLong(parts[0]);
            String label = parts[1];

            if (timestamp != 0) {
                Calendar dayCalendar = Calendar.getInstance();
                long nowMillis = dayCalendar.getTimeInMillis();
                dayCalendar.setTimeInMillis(nowMillis + 24 * 60 * 60 * 1000);
                Format dateFormat = DateFormat.getDateInstance();
                // Integer division truncates toward zero. A timestamp 36 hours ahead gives 1, one
                // 10 hours ahead gives 0, and one 36 hours in the past gives -1.
                long daysRemaining = ((timestamp - nowMillis) / 1000 / 60 / 60 / 24);
                // The days and the locale date text are formatted once only to test the result's
                // prefix. That prefix decides which of the two format strings builds the returned
                // text, and both append the label part.
                String formatted = String.format(StringDecoder.decode("", ""), daysRemaining,
                        dateFormat.format(timestamp));
                if (formatted.startsWith(StringDecoder.decode("", ""))) {
                    return String.format(StringDecoder.decode("", ""), daysRemaining,
                            dateFormat.format(timestamp)) + label;
                } else {
                    return String.format(StringDecoder.decode("", ""), daysRemaining,
                            dateFormat.format(timestamp)) + label;
                }
            }
        }
        return "";
    }
    
    /**
     * Returns the id stored in the ItemEntry. Every rebuild numbers entries from 0, so the id
     * equals the entry's index in the list as it was built.
     */
    @Override
    public long getItemId(int position) {
        return ((ItemEntry) items.get(position)).id;
    }

    public void setListener(ItemActionListener listener) {
        actionListener = listener;
    }

    /**
     * Runs the secondary importer and appends whatever item it returns. The listener is attached
     * between begin() and end(). The entries list created here is handed to appendFromSecondary as
     * the container the rebuilt list is written into.
     */
    public void addItemFromSecondary() {
        ArrayList<ItemEntry> entries = new ArrayList<>();
        SecondaryImporter builder = new SecondaryImporter(activity);
        builder.begin();
        builder.setListener(item -> appendFromSecondary(entries, item));
        builder.end();
    }

    /**
     * Same flow through ConfigDialog: the view is created, the callback attached and the dialog
     * shown. The confirmed item is appended by appendFromConfig.
     */
    public void addItemFromConfig() {
        ArrayList<ItemEntry> entries = new ArrayList<>();

        ConfigDialog builder = new ConfigDialog(activity);
        builder.createDialogView();
        builder.setActionListeners(item -> appendFromConfig(entries, item));
        builder.showDialog();
    }

    /**
     * Same flow through the primary importer, ending in appendFromPrimary.
     */
    public void addItemFromPrimary() {
        ArrayList<ItemEntry> entries = new ArrayList<>();
        PrimaryImporter builder = new PrimaryImporter(activity);
        builder.begin();
        builder.setListener(item -> appendFromPrimary(entries, item));
        builder.end();
    }

    /**
     * Rebuilds the displayed rows from itemStore for a keyword. Matching is a case-insensitive
     * substring test in the default locale against the title and two optional fields. A missing
     * optional field counts as "" and so never matches a non-empty query. For example, the keyword
     * "EU" becomes "eu" and matches a title "Eu-West".
     */
    public void filterItems(String keyword) {
        try {
            final String searchQuery = keyword.toLowerCase(Locale.getDefault());
            // Both displayedItems, which is the caller's list, and the base items are cleared
            // before refilling. An empty keyword restores every stored entry and clears
            // searchActive.
            displayedItems.clear();
            clearItems();

            if (searchQuery.isEmpty()) {
                searchActive = false;
                displayedItems.addAll(itemStore);
            } else {
                searchActive = true;
                for (ItemEntry entry : itemStore) {
                    // Each entry's JSON is parsed anew for every read. A missing title throws
                    // JSONException, which ends the filter with a toast. displayedItems then holds
                    // only the matches found so far, and the base items stay empty.
                    String title = new JSONObject(entry.json).getString(StringDecoder.decode("", ""));
                    String host = new JSONObject(entry.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject(entry.json).getString(StringDecoder.decode("", ""))
                            : "";
                    String server = new JSONObject(entry.json).has(StringDecoder.decode("", ""))
                            ? new JSONObject(entry.json).getString(StringDecoder.decode("", ""))
                            : "";

                    if (title.toLowerCase(Locale.getDefault()).contains(searchQuery) ||
                            server.toLowerCase(Locale.getDefault()).contains(searchQuery) ||
                            host.toLowerCase(Locale.getDefault()).contains(searchQuery)) {
                        displayedItems.add(entry);
                    }
                }
            }

            // The filtered list is handed to the base adapter only after the loop, and then the
            // whole view is refreshed.
            setItems(displayedItems);
            notifyDataSetChanged();
        } catch (Exception ex) {
            DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Reads one string field from the entry at position. It returns null for an out-of-range
     * position such as RecyclerView.NO_POSITION (-1), a missing field or invalid JSON.
     */
    public String getItemValue(int position) {
        try {
            return new JSONObject(((ItemEntry) items.get(position)).json).getString(StringDecoder.decode("", ""));
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Finds the index in the entry list saved in preferences under KEY_ENTRY_LIST whose name
     * equals the selected network, ignoring case. This is the saved list, not the adapter's own.
     * The first match wins. A null or empty selection, no match, or unparseable stored JSON all
     * give 0. Each call re-parses preferences, and bindItem evaluates it for every row that fails
     * the mode-0 check.
     */
    public int findSelectedIndex() {
        try {
            JSONArray nodes = new JSONArray(settings.getString(StringTable.KEY_ENTRY_LIST, StringDecoder.decode("", "")));
            String selected = themeHelper.getSelectedNetwork();

            if (selected == null || selected.isEmpty())
                return 0;

            for (int i = 0; i < nodes.length(); i++) {
                String name = nodes.getJSONObject(i).optString(StringDecoder.decode("", ""), "");
                if (name.equalsIgnoreCase(selected)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Serialises the base adapter's current list into a JSON array string by parsing each entry's
     * stored JSON. On failure it shows a toast and returns null. Every add, removal, edit and
     * popup starts from this string, so the on-screen list is what gets rebuilt.
     */
    public String toJsonString() {
        try {
            JSONArray output = new JSONArray();
            for (ItemEntry entry : (List<ItemEntry>) getItemList()) {
                output.put(new JSONObject(entry.json));
            }
            return output.toString();
        } catch (Exception e) {
            DeviceUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        return null;
    }

    /**
     * Writes integer settings according to mode and returns true only in mode 0. In mode 0, a read
     * value of 0, 4, 1, 2 or 3 is written unchanged under the key given to putInt. In other modes,
     * 0 and 1 become 0, 4 becomes 1, and 2 and 3 are kept; for example, a stored 4 writes 1. For
     * 3, both paths also copy another stored int into a further key. Values outside 0–4 write
     * nothing.
     */
    public boolean toggleStoredMode() {
        if (mode == 0) {
            if (settings.getInt(StringDecoder.decode("", ""), 0) == 0) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (settings.getInt(StringDecoder.decode("", ""), 0) == 4) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            } else if (settings.getInt(StringDecoder.decode("", ""), 0) == 1) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (settings.getInt(StringDecoder.decode("", ""), 0) == 2) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (settings.getInt(StringDecoder.decode("", ""), 0) == 3) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                settingsEditor.putInt(StringDecoder.decode("", ""), settings.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return true;
        } else {
            if ((settings.getInt(StringDecoder.decode("", ""), 0) == 0) || (settings.getInt(StringDecoder.decode("", ""), 0) == 1)) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (settings.getInt(StringDecoder.decode("", ""), 0) == 4) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (settings.getInt(StringDecoder.decode("", ""), 0) == 2) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (settings.getInt(StringDecoder.decode("", ""), 0) == 3) {
                settingsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                settingsEditor.putInt(StringDecoder.decode("", ""), settings.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
        }
        return false;
    }

    /**
     * Appends one item produced by the secondary importer. The current list is serialised, the
     * item is added at the end, and both itemStore and the base items are refilled from the result
     * with ids renumbered 0..n-1. For example, with 3 existing entries the new one gets id 3, and
     * onItemChanged receives 3.
     */
    public final void appendFromSecondary(ArrayList<ItemEntry> entries, JSONObject item) {
        try {
            JSONArray list = new JSONArray(toJsonString());
            list.put(item);

            // The stores are cleared only after the array has been parsed and extended, so a parse
            // failure leaves them as they were.
            itemStore.clear();
            clearItems();
            // entries is the list created by the caller. It is filled here and then becomes the
            // list passed to setItems.
            for (int i = 0; i < list.length(); i++)
                entries.add(new ItemEntry(Long.valueOf(i), list.getJSONObject(i).toString()));
            itemStore.addAll(entries);
            setItems(entries);
            notifyDataSetChanged();
            // The reported index is the appended item's position, list.length() - 1.
            actionListener.onItemChanged(list.length() - 1);
        } catch (JSONException ex) {
            DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Same rebuild as appendFromSecondary, for an item confirmed in ConfigDialog; only
     * JSONException is caught here.
     */
    public final void appendFromConfig(ArrayList<ItemEntry> entries, JSONObject item) {
        try {
            JSONArray list = new JSONArray(toJsonString());
            list.put(item);

            itemStore.clear();
            clearItems();
            for (int i = 0; i < list.length(); i++)
                entries.add(new ItemEntry(Long.valueOf(i), list.getJSONObject(i).toString()));
            itemStore.addAll(entries);
            setItems(entries);
            notifyDataSetChanged();
            actionListener.onItemChanged(list.length() - 1);
        } catch (JSONException ex) {
            DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Same rebuild for an item from the primary importer. Here any Exception is caught and shown
     * as a toast, including one thrown by the listener.
     */
    public final void appendFromPrimary(ArrayList<ItemEntry> entries, JSONObject item) {
        try {
            JSONArray list = new JSONArray(toJsonString());
            list.put(item);

            itemStore.clear();
            clearItems();
            for (int i = 0; i < list.length(); i++)
                entries.add(new ItemEntry(Long.valueOf(i), list.getJSONObject(i).toString()));
            itemStore.addAll(entries);
            setItems(entries);
            notifyDataSetChanged();
            actionListener.onItemChanged(list.length() - 1);
        } catch (Exception ex) {
            DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Row holder. It finds its views once, applies theme colours and fixed text sizes, and routes
     * clicks, menu choices and edit results back into the adapter's lists.
     */
    public class ItemViewHolder extends BaseSwipeAdapter.SwipeViewHolder {
        public LinearLayout cardLayout;
        public RelativeLayout badgeContainer, checkContainer;
        public TextView titleView, statusView, labelView, noteView;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            // Passes the adapter's drag handle id and dragOnLongPress, which the adapter
            // constructor sets to false.
            super(itemView, dragHandleId, dragOnLongPress);
            cardLayout = itemView.findViewById(R.id.card_layout);
            badgeContainer = itemView.findViewById(R.id.badge_container);
            titleView = itemView.findViewById(R.id.title_text);
            statusView = itemView.findViewById(R.id.status_text);
            labelView = itemView.findViewById(R.id.label_text);
            noteView = itemView.findViewById(R.id.note_text);
            iconView = itemView.findViewById(R.id.icon_image);
            checkContainer = itemView.findViewById(R.id.check_container);

            // Colours and sizes are applied once per holder, not on each bind. The title is 11 dip
            // and the status and label are 6 dip. The label is black under the advanced theme and
            // white otherwise.
            titleView.setTextColor(themeHelper.getDefaultIcon());
            labelView.setTextColor(themeHelper.isAdvanced() ? Color.BLACK : Color.WHITE);
            noteView.setTextColor(themeHelper.getPrimaryColor());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            // The menu button opens this row's popup; bindItem decides on each bind whether the
            // button is visible.
            itemView.findViewById(R.id.menu_button).setOnClickListener(v -> {
                showPopupMenu(v);
            });
        }

        /**
         * Passes the value read for the holder's current binding position. A holder that is no
         * longer bound gives position -1 and therefore a null value.
         */
        @Override
        public void onItemClicked(View view) {
            actionListener.onItemClicked(getItemValue(getBindingAdapterPosition()));
        }

        /**
         * Returns true, reporting the long click as handled without taking any action.
         */
        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }

        /**
         * Builds the row's popup from a fresh parse of the current list, so menu actions work on
         * copies rather than on the objects behind itemStore. The chosen id is dispatched to
         * onMenuItemSelected.
         */
        public final void showPopupMenu(View view) {
            PopupMenu popup = new PopupMenu(activity, view);

            try {
                JSONArray list = new JSONArray(toJsonString());
                int index = getBindingAdapterPosition();
                // A position outside the freshly parsed list, including -1 for an unbound holder,
                // only shows a toast.
                if ((index >= 0) && (index < list.length())) {
                    JSONObject item = list.getJSONObject(index);

                    // An item without the checked key gets an empty menu, which is still shown. An
                    // item with it gets id 0 only when a boolean field is true and
                    // KEY_LOCK_ENTRIES is off, id 1 whenever KEY_LOCK_ENTRIES is off, and id 2
                    // always.
                    if (item.has(StringDecoder.decode("", ""))) {
                        boolean entriesLocked = settings.getBoolean(StringTable.KEY_LOCK_ENTRIES, false);

                        if (item.getBoolean(StringDecoder.decode("", "")) && !entriesLocked)
                            popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                        if (!entriesLocked)
                            popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
                        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
                    }

                    // The lambda captures item, list and index as they are now, so the choice acts
                    // on the state at the moment the menu opened.
                    popup.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(item, list, index, menuItem));
                    popup.show();
                } else {
                    DeviceUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            } catch (Exception e) {
                DeviceUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }

        /**
         * Dispatches a popup choice and always returns true. Id 0 opens the matching editor, id 1
         * removes the entry at index, and id 2 places an exported form of the entry on the
         * clipboard. Any other id does nothing.
         */
        public final boolean onMenuItemSelected(JSONObject item, JSONArray list, int index, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case 0:
                    try {
                        if (item.has(StringDecoder.decode("", ""))) {
                            // Mode 0 always edits with the primary importer. In other modes, a
                            // type field of 3, 4 or 5 selects ConfigDialog; any other value,
                            // including a missing one read as 0, selects the secondary importer.
                            if (mode == 0) {
                                if (item.has(StringDecoder.decode("", "")))
                                    importWithPrimary();
                            } else {
                                int itemType = item.optInt(StringDecoder.decode("", ""), 0);
                                if ((itemType == 3) || (itemType == 4) || (itemType == 5)) {
                                    if (item.has(StringDecoder.decode("", "")))
                                        importWithConfig();
                                } else {
                                    if (item.has(StringDecoder.decode("", "")))
                                        importWithSecondary();
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    break;

                case 1:
                    try {
                        // Rebuilds the array without the entry at index and keeps the order of the
                        // rest. For example, removing index 1 from [a,b,c] gives [a,c] with new
                        // ids 0 and 1.
                        JSONArray updated = new JSONArray();
                        for (int j = 0; j < list.length(); j++) {
                            if (j != index)
                                updated.put(list.getJSONObject(j));
                        }

                        ArrayList<ItemEntry> entries = new ArrayList<>();
                        itemStore.clear();
                        
                        clearItems();
                        for (int j = 0; j < updated.length(); j++)
                            entries.add(new ItemEntry(Long.valueOf(j), updated.getJSONObject(j).toString()));

                        itemStore.addAll(entries);
                        setItems(entries);
                        notifyDataSetChanged();

                        // After a removal the listener is told position 0, whichever entry was
                        // removed.
                        actionListener.onItemChanged(0);
                    } catch (Exception ex) {
                        DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
                    }
                    break;

                case 2:
                    // Only the popup's private copy of item changes here, so the stored list keeps
                    // its values. A string field gets a suffix appended unless it already ends
                    // with it, so copying twice never adds it twice. A boolean field is also set
                    // to false before export.
                    if (item.has(StringDecoder.decode("", ""))) {
                        try {
                            if (item.getString(StringDecoder.decode("", ""))
                                    .endsWith(StringDecoder.decode("", ""))) {
                                item.put(StringDecoder.decode("", ""),
                                        item.getString(StringDecoder.decode("", "")));
                            } else {
                                item.put(StringDecoder.decode("", ""),
                                        item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                            }

                            item.put(StringDecoder.decode("", ""), false);
                            // The clipboard text is a fixed prefix followed by the result of
                            // FileUtils.encryptWithSecret applied to the item's JSON text.
                            FileUtils.copyToClipboard(activity, StringDecoder.decode("", "") +
                                    FileUtils.encryptWithSecret(item.toString()));
                            DeviceUtils.showToast(StringDecoder.decode("", ""),
                                    StringDecoder.decode("", ""));
                        } catch (Exception ex) {
                            DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * Opens the primary importer to edit the entry at the holder's current position, which is
         * captured first. When the entry's boolean field is true, the importer is preloaded with
         * the entry. The confirmed result is merged by mergeFromPrimary into this same parsed
         * array.
         */
        public final void importWithPrimary() {
            final int targetIndex = getBindingAdapterPosition();
            final PrimaryImporter builder = new PrimaryImporter(activity);

            try {
                final JSONArray source = new JSONArray(toJsonString());
                final ArrayList<ItemEntry> entries = new ArrayList<>();

                // getJSONObject throws JSONException for a position outside the array, such as -1,
                // and the method then ends with a toast.
                if (source.getJSONObject(targetIndex).getBoolean(StringDecoder.decode("", "")))
                    builder.addItem(source.getJSONObject(targetIndex));

                builder.setListener(item -> mergeFromPrimary(source, targetIndex, entries, item));
                builder.end();
            } catch (JSONException ex) {
                DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * Same edit flow through ConfigDialog. Its form is preloaded from the entry when the
         * boolean field is true, and the result is merged through mergeFromConfig.
         */
        public final void importWithConfig() {
            final int targetIndex = getBindingAdapterPosition();
            final ConfigDialog builder = new ConfigDialog(activity);

            try {
                final JSONArray source = new JSONArray(toJsonString());
                final ArrayList<ItemEntry> entries = new ArrayList<>();

                if (source.getJSONObject(targetIndex).getBoolean(StringDecoder.decode("", "")))
                    builder.loadFormFromJson(source.getJSONObject(targetIndex));

                builder.setActionListeners(item -> mergeFromConfig(source, targetIndex, entries, item));
                builder.showDialog();
            } catch (JSONException ex) {
                DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * Same edit flow through the secondary importer, merging the result through
         * mergeFromSecondary.
         */
        public final void importWithSecondary() {
            final int targetIndex = getBindingAdapterPosition();
            final SecondaryImporter builder = new SecondaryImporter(activity);

            try {
                final JSONArray source = new JSONArray(toJsonString());
                final ArrayList<ItemEntry> entries = new ArrayList<>();

                if (source.getJSONObject(targetIndex).getBoolean(StringDecoder.decode("", "")))
                    builder.addItem(source.getJSONObject(targetIndex));

                builder.setListener(item -> mergeFromSecondary(source, targetIndex, entries, item));
                builder.end();
            } catch (JSONException ex) {
                DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        // Each merge drops the known keys from the edited entry and copies them back from the dialog result.
        
        public final void mergeFromSecondary(
                JSONArray jsonArray,
                int position,
                ArrayList<ItemEntry> data,
                JSONObject newItem
        ) {
            // A boolean field of the existing entry chooses between a 16-key and a 17-key list.
            // keys[x] is copied only for x below newItem.length(). newItem must therefore have no
            // more fields than the chosen list and must hold keys[0] onward. Keys beyond its size
            // stay removed; for example, a 3-field result restores only keys[0], keys[1] and
            // keys[2].
            try {
                // Both stores are cleared before any key work, so a JSONException from a missing
                // field ends with a toast and both stores left empty.
                itemStore.clear();
                clearItems();
                String[] keys = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", "")
                };
                if (jsonArray
                        .getJSONObject(position)
                        .getBoolean(StringDecoder.decode("", ""))) {
                    keys = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }
                for (String key : keys) {
                    jsonArray.getJSONObject(position)
                            .remove(key);
                }

                // Values are copied with getString, so numbers or booleans in the result are
                // stored as their text form.
                for (int x = 0; x < newItem.length(); x++) {
                    jsonArray.getJSONObject(position)
                            .put(keys[x],
                                    newItem.getString(keys[x]));
                }

                // Renumbers every entry 0..n-1 into data, which the caller created empty, before
                // it becomes the shown list.
                for (int x = 0; x < jsonArray.length(); x++)
                    data.add(new ItemEntry(Long.valueOf(x), jsonArray.getJSONObject(x).toString()));

                itemStore.addAll(data);
                setItems(data);
                notifyDataSetChanged();

                // Reports the edited position, so the listener can refer to the changed row.
                actionListener.onItemChanged(position);
            } catch (JSONException ex) {
                DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * Same merge for ConfigDialog results. It uses a 13-key list, or a 14-key list when the
         * existing entry's boolean field is true.
         */
        public final void mergeFromConfig(
                JSONArray jsonArray,
                int position,
                ArrayList<ItemEntry> data,
                JSONObject newItem
        ) {
            try {
                itemStore.clear();
                clearItems();

                String[] keys = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };
                if (jsonArray
                        .getJSONObject(position)
                        .getBoolean(StringDecoder.decode("", ""))) {
                    keys = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    };
                }
                for (String key : keys) {
                    jsonArray.getJSONObject(position)
                            .remove(key);
                }

                for (int x = 0; x < newItem.length(); x++) {
                    jsonArray.getJSONObject(position)
                            .put(keys[x],
                                    newItem.getString(keys[x]));
                }

                for (int x = 0; x < jsonArray.length(); x++)
                    data.add(new ItemEntry(Long.valueOf(x), jsonArray.getJSONObject(x).toString()));

                itemStore.addAll(data);
                setItems(data);
                notifyDataSetChanged();

                actionListener.onItemChanged(position);
            } catch (JSONException ex) {
                DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * Same merge for primary importer results. It uses a 25-key list, or a 26-key list when
         * the existing entry's boolean field is true.
         */
        public final void mergeFromPrimary(
                JSONArray jsonArray,
                int position,
                ArrayList<ItemEntry> data,
                JSONObject newItem
        ) {
            try {
                itemStore.clear();
                clearItems();

                String[] keys = {
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                };
                if (jsonArray
                        .getJSONObject(position)
                        .getBoolean(StringDecoder.decode("", ""))) {
                    keys = new String[]{
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")
                    };
                }
                for (String key : keys) {
                    jsonArray.getJSONObject(position)
                            .remove(key);
                }

                for (int x = 0; x < newItem.length(); x++) {
                    jsonArray.getJSONObject(position)
                            .put(keys[x],
                                    newItem.getString(keys[x]));
                }

                for (int x = 0; x < jsonArray.length(); x++)
                    data.add(new ItemEntry(Long.valueOf(x), jsonArray.getJSONObject(x).toString()));

                itemStore.addAll(data);
                setItems(data);
                notifyDataSetChanged();

                actionListener.onItemChanged(position);
            } catch (JSONException ex) {
                DeviceUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
            }
        }
    }

    /**
     * Fills a row from its entry's JSON after the base swipe binding runs. Any exception,
     * including a missing field or asset, puts its message into the title instead. The asset
     * stream is closed in finally on every path.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        super.bindSwipeHolder(holder, position);
        InputStream imageStream = null;

        try {
            JSONObject item = new JSONObject(((ItemEntry) items.get(position)).json);

            // The menu button appears only when the entry has the checked key and
            // KEY_SHOW_ITEM_MENU is true. Otherwise it is set to GONE and takes no space.
            if (item.has(StringDecoder.decode("", "")) &&
                    settings.getBoolean(StringTable.KEY_SHOW_ITEM_MENU, false)) {
                holder.itemView.findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.menu_button).setVisibility(View.GONE);
            }

            holder.titleView.setText(item.getString(StringDecoder.decode("", "")));
            // The tag holds the ItemEntry itself, not the parsed JSON.
            holder.itemView.setTag(items.get(position));

            if (mode == 0) {
                holder.badgeContainer.setBackgroundTintList(ColorStateList.valueOf(themeHelper.getPrimaryColor()));

                if (item.has(StringDecoder.decode("", "")) &&
                        !item.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteView.setText(item.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                } else {
                    holder.noteView.setVisibility(View.GONE);
                }

                // Expiry display. The status view is hidden when getExpiryText returns "". An
                // expired entry gets red status text, fixed texts, a parsed badge colour and a
                // blinking card. Any other entry gets a theme-dependent status colour, the level
                // label and its card animation cleared.
                if (item.has(StringDecoder.decode("", ""))) {
                    final Animation expiringBadgeAnimation = AnimationUtils
                            .loadAnimation(activity.getApplicationContext(), R.anim.expired_blink);

                    String labelText = getExpiryText(item);
                    holder.statusView.setVisibility(labelText.isEmpty() ? View.GONE : View.VISIBLE);

                    if (isExpired(item)) {
                        holder.statusView.setTextColor(Color.RED);
                        holder.labelView.setText(StringDecoder.decode("", ""));
                        holder.statusView.setText(StringDecoder.decode("", ""));
                        holder.badgeContainer.setBackgroundTintList(ColorStateList.valueOf(
                                Color.parseColor(StringDecoder.decode("", ""))));
                        // Views are recycled, so the other branch must clear the card animation;
                        // otherwise a reused view would keep blinking for an entry that has not
                        // expired.
                        holder.cardLayout.startAnimation(expiringBadgeAnimation);
                    } else {
                        expiringBadgeAnimation.cancel();

                        holder.statusView.setTextColor(Color.parseColor(
                            themeHelper.isAdvanced() ? StringDecoder.decode("", "") 
                            : StringDecoder.decode("", "")));
                            
                        holder.labelView.setText(getLevelLabel(item));
                        holder.statusView.setText(labelText);
                        // A new Animation is loaded on each bind, so clearAnimation on the card,
                        // not cancel, is what removes a blink started by an earlier bind.
                        holder.cardLayout.clearAnimation();
                    }
                } else {
                    holder.labelView.setText(getLevelLabel(item));
                    holder.statusView.setVisibility(View.GONE);
                }

                // The icon path joins a prefix, a field of the entry and a suffix. open throws
                // IOException for a missing asset, which the catch below turns into title text.
                imageStream = activity.getAssets()
                        .open(StringDecoder.decode("", "") + item.getString(StringDecoder.decode("", ""))
                                + StringDecoder.decode("", ""));
            } else {
                // Non-zero modes show the status label in place of the level label and expiry
                // information.
                holder.labelView.setText(getStatusLabel(item));

                if (item.has(StringDecoder.decode("", "")) &&
                        !item.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteView.setText(item.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                } else {
                    holder.noteView.setVisibility(View.GONE);
                }

                imageStream = activity.getAssets()
                        .open(StringDecoder.decode("", "") + item.getString(StringDecoder.decode("", ""))
                                + StringDecoder.decode("", ""));

                // The badge is made visible on every path. Only when the version name matches
                // neither string is it also tinted with the primary colour.
                if (themeHelper.getVersionName().equals(StringDecoder.decode("", ""))) {
                    holder.badgeContainer.setVisibility(View.VISIBLE);
                } 
                else if (themeHelper.getVersionName().equals(StringDecoder.decode("", ""))) {
                    holder.badgeContainer.setVisibility(View.VISIBLE);
                } 
                else {
                    holder.badgeContainer.setVisibility(View.VISIBLE);
                    holder.badgeContainer
                            .setBackgroundTintList(ColorStateList.valueOf(themeHelper.getPrimaryColor()));
                }
            }

            // Check markers are hidden while a search filter is active.
            holder.checkContainer.setVisibility(searchActive ? View.GONE : View.VISIBLE);

            // In mode 0 the row position is compared with KEY_SELECTED_POSITION, and a boolean
            // setting picks the plain background when true and the selected one when false.
            // Otherwise findSelectedIndex is compared, and mode 1 is tested after it. Every other
            // row gets the plain background, which also resets recycled views.
            if ((position == settings.getInt(StringTable.KEY_SELECTED_POSITION, 0)) && (mode == 0)) {
                holder.cardLayout.setBackgroundResource(settings.getBoolean(
                        StringDecoder.decode("", ""), false) ?
                        R.drawable.item_background : R.drawable.item_background_selected);
            } else if ((position == findSelectedIndex()) && (mode == 1)) {
                holder.cardLayout.setBackgroundResource(R.drawable.item_background_selected);
            } else {
                holder.cardLayout.setBackgroundResource(R.drawable.item_background);
            }

            // Reached only after an asset stream has been opened in one of the mode branches.
            Drawable drawable = Drawable.createFromStream(imageStream, null);
            holder.iconView.setImageDrawable(drawable);

        } catch (Exception ex) {
            holder.titleView.setText(ex.getMessage());
        } finally {
            // Runs even when binding failed; a failure while closing is ignored.
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout given to the constructor against the parent without attaching it,
        // since RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewRes, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders created by onCreateViewHolder are ItemViewHolder instances, which this cast
        // relies on.
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Adds an entry from clipboard text. The text must be non-null and start with a fixed marker.
     * Every occurrence of that marker is removed, and the rest is trimmed and passed through
     * FileUtils.encryptWithToken; the result must parse as a JSON object. The entry is appended
     * and the lists rebuilt as in appendFromSecondary. The listener gets the new last index, and a
     * toast reports success.
     */
    public void importFromClipboard() {
        try {
            String text = FileUtils.readClipboard(activity);
            if ((text == null) ||
                    !text.startsWith(StringDecoder.decode("", ""))) {
                DeviceUtils.showToast(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                return;
            }

            String response = FileUtils.encryptWithToken(text.replace(
                    StringDecoder.decode("", ""), "").trim());
            JSONObject item = new JSONObject(response);
            JSONArray list = new JSONArray(toJsonString());
            list.put(item);

            ArrayList<ItemEntry> entries = new ArrayList<>();
            itemStore.clear();
            clearItems();
            for (int i = 0; i < list.length(); i++)
                entries.add(new ItemEntry(Long.valueOf(i), list.getJSONObject(i).toString()));
            itemStore.addAll(entries);
            setItems(entries);
            notifyDataSetChanged();
            // The listener is notified before the success toast. An exception thrown by the
            // listener ends in the failure toast even though the list has already been rebuilt.
            actionListener.onItemChanged(list.length() - 1);
            DeviceUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        } catch (Exception ex) {
            DeviceUtils.showToast(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + ex.getMessage());
        }
    }
}
