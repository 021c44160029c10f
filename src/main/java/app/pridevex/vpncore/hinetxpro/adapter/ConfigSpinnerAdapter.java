/*
 * An activity screen that lists stored entries for one of two categories named in its launch
 * extras, shows them in a draggable, searchable list, and writes any reordering or choice back to
 * shared preferences. onCreate reads the category, loadItems builds list entries from either
 * loadFilteredArray or loadNetworkArray, and a SwipeListAdapter displays them. Drag and edit
 * callbacks serialise the adapter through saveEntry together with a position, while a click
 * records the chosen index and closes the screen. Search text, the active filter, FILTER_ENABLED,
 * SHOW_HINT and the saved positions live in the shared preferences, and updateSearchVisibility,
 * refreshList and updateTabColors re-read them on each call. listAdapter must exist before
 * bindTabs or updateSearchVisibility runs, because both filter through it.
 */
package app.pridevex.vpncore.hinetxpro.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;
import app.pridevex.vpncore.hinetxpro.view.swipe.DragListView;
import app.pridevex.vpncore.hinetxpro.view.swipe.SwipeListAdapter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pridevex.vpncore.hinetxpro.R;
import unnamed.Logger;
import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClientBase;
import androidx.core.content.ContextCompat;
import unnamed.ItemEntry;
import unnamed.ItemName;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.VpnPreferences;

public class ConfigSpinnerAdapter extends OpenVPNClientBase implements StringTable {

    /**
     * Supplies the theme flag, the colours and the selected network name used all over the screen.
     */
    public VpnPreferences settings;
    /**
     * Raw category string from the launch extras; it picks the data source and the preference
     * keys, and onCreate also parses it as an integer for the adapter.
     */
    public String category;
    public EditText searchField;
    public ImageView clearButton;
    public ImageView searchButton;
    public TextView leftTab;
    public TextView rightTab;
    public LinearLayout leftTabLayout;
    public LinearLayout rightTabLayout;
    public DragListView dragList;
    public View hintView;
    public SwipeListAdapter listAdapter;
    public SharedPreferences prefs;
    /**
     * One editor is shared by every write in this class, and each put is followed by its own
     * apply().
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Holds name and index pairs for the current list, rebuilt by each loadItems call, so
     * onItemClicked can turn a clicked name back into its index.
     */
    public final ArrayList<ItemName> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // settings and prefs are read before setTheme, and setTheme runs before setContentView so
        // the chosen theme applies to the inflated layout.
        super.onCreate(savedInstanceState);
        settings = VpnPreferences.getInstance(this);
        prefs = PrideVexApplication.getPreferences();
        prefsEditor = prefs.edit();
        setTheme(settings.isAdvanced()? R.style.ThemeDark : R.style.ThemeLight);
        setContentView(R.layout.config_layout);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no category to load, so the screen closes before any view is
        // wired.
        if (extras == null) {
            finish();
            return;
        }
        searchField = findViewById(R.id.SEARCH_FIELD);
        dragList = findViewById(R.id.DRAG_LIST);
        TextView title = findViewById(R.id.TITLE);
        View actionButton = findViewById(R.id.SEARCH_CONTAINER);
        hintView = findViewById(R.id.HINT_VIEW);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        title.setTextColor(settings.isAdvanced()? Color.BLACK : Color.WHITE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The category string comes from one extra; each branch below compares it with a decoded
        // key to set the title and the action button.
        category = extras.getString(StringDecoder.decode("", ""));
        if (Objects.equals(category, StringDecoder.decode("", ""))) {
            title.setText(StringDecoder.decode("", ""));
            actionButton.setVisibility(View.VISIBLE);
        } else if (Objects.equals(category, StringDecoder.decode("", ""))) {
            title.setText(StringDecoder.decode("", ""));
            actionButton.setVisibility(View.GONE);
        }
        dragList.setBackgroundColor(Color.TRANSPARENT);
        TextView headerText = findViewById(R.id.HEADER_TEXT);
        headerText.setTextColor(settings.isAdvanced() ? Color.BLACK : Color.WHITE);
        ((TextView) findViewById(R.id.SUBTITLE)).setTextColor(settings.getDefaultIcon());
        ((TextView) findViewById(R.id.CAPTION)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        ((TextView) findViewById(R.id.NOTE)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        findViewById(R.id.DIVIDER).setBackgroundColor(settings.getPrimaryColor());
        findViewById(R.id.ROOT_BACKGROUND).setBackgroundColor(settings.isAdvanced()? ContextCompat.getColor(this, R.color.COLOR_SEARCH_BG) : Color.WHITE);
        // The hint row follows the SHOW_HINT flag, which the popup menu's first item toggles.
        hintView.setVisibility(prefs.getBoolean(SHOW_HINT, false) ? View.VISIBLE : View.GONE);
        dragList.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragList.setLayoutManager(layoutManager);
        // Integer.parseInt requires a numeric category string; loadItems may hand the adapter null
        // when the JSON cannot be read.
        listAdapter = new SwipeListAdapter(this, loadItems(category), R.layout.item_layout, R.id.ITEM_TEXT, Integer.parseInt(category));
        dragList.setAdapter(listAdapter, true);
        dragList.setCanDragHorizontally(false);
        dragList.setCanDragVertically(true);
        dragList.setDragListListener(new DragListView.OnDragListener() {
            // After a drag the adapter's whole list is saved again, and the drop index becomes the
            // stored position.
            @Override public void onItemMoved(int fromPosition, int toPosition) {
                saveEntry(listAdapter.toJsonString(), toPosition);
            }
        });
        clearButton = findViewById(R.id.CLEAR_BUTTON);
        searchButton = findViewById(R.id.SEARCH_BUTTON);
        RelativeLayout leftButtonBar = findViewById(R.id.LEFT_BUTTON_BAR);
        RelativeLayout rightButtonBar = findViewById(R.id.RIGHT_BUTTON_BAR);
        // The saved query is restored before the TextWatcher is attached, so restoring it does not
        // itself trigger a save or a filter pass.
        searchField.setText(prefs.getString(StringDecoder.decode("", "") + category, ""));
        // bindTabs calls refreshList and filterItems through listAdapter, so it must run after the
        // adapter is created.
        bindTabs();
        listAdapter.setListener(new SwipeListAdapter.ItemActionListener() {
            @Override
            public void onItemChanged(int position) {
                // An edited item rewrites the full serialised list and makes its own index the
                // saved position.
                saveEntry(listAdapter.toJsonString(), position);
                layoutManager.scrollToPosition(position);
                applyFilter(Objects.equals(category, StringDecoder.decode("", "")), prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }
            @Override
            public void onItemClicked(String itemName) {
                // Reloading refills items from preferences, so the lookup below sees the stored
                // order and not the list as currently filtered.
                loadItems(category);
                // If no name matches, index 0 is recorded. When names repeat, the last match wins:
                // with [A, B, A] and a click on A, the result is 2.
                int selectedPosition = 0;
                for (ItemName item : items) {
                    String name = item.getName();
                    int position = item.getPosition();
                    if (name.equals(itemName)) selectedPosition = position;
                }
                if (Objects.equals(category, StringDecoder.decode("", ""))) {
                    // Only the branch matching the first category key stores CONFIG_POSITION; the
                    // second stores the clicked name as the selected network and stores
                    // NETWORK_POSITION.
                    prefsEditor.putInt(CONFIG_POSITION, selectedPosition).apply();
                    prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
                } else if (Objects.equals(category, StringDecoder.decode("", ""))) {
                    settings.setSelectedNetwork(itemName);
                    prefsEditor.putInt(NETWORK_POSITION, selectedPosition).apply();
                }
                // Each click ends the screen after recording the choice.
                finish();
            }
        });
        // Pressing the keyboard action saves the query under a key suffixed by the category, so
        // each category keeps its own search text.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            String query = searchField.getText().toString().trim();
            prefsEditor.putString(StringDecoder.decode("", "") + category, query).apply();
            if (TextUtils.isEmpty(query)) listAdapter.filterItems("");
            else listAdapter.filterItems(query);
            refreshList(dragList, listAdapter);
            // The action button appears only when a stored flag is set, the category matches, and
            // at least two items remain after filtering.
            actionButton.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(category, StringDecoder.decode("", "")) && listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Returning false leaves the editor action's default handling in place.
            return false;
        });
        searchField.addTextChangedListener(new TextWatcher() {
            // Every keystroke saves and applies the query, and the clear and search buttons are
            // shown only while the field holds text.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = searchField.getText().toString().trim();
                prefsEditor.putString(StringDecoder.decode("", "") + category, query).apply();
                clearButton.setVisibility(searchField.length() > 0 ? View.VISIBLE : View.GONE);
                searchButton.setVisibility(searchField.length() > 0 ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(query)) listAdapter.filterItems("");
                else listAdapter.filterItems(query);
                refreshList(dragList, listAdapter);
                actionButton.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(category, StringDecoder.decode("", "")) && listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });
        // Clearing both empties the field and blanks the stored query; the text watcher then
        // re-filters with an empty query.
        clearButton.setOnClickListener(v -> {
            searchField.getText().clear();
            prefsEditor.putString(StringDecoder.decode("", "") + category, "").apply();
            // Scrolling to the saved position happens only when updateSearchVisibility reports no
            // query and no active filter.
            if (updateSearchVisibility()) layoutManager.scrollToPosition(Objects.equals(category, StringDecoder.decode("", "")) ? prefs.getInt(CONFIG_POSITION, 0) : getNetworkPosition());
        });
        searchButton.setOnClickListener(v -> applySearch(v));
        actionButton.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ? R.drawable.search_icon_on : R.drawable.search_icon_off);
        // Sets a stored flag to true and closes the screen, leaving the caller to act on that
        // flag.
        actionButton.setOnClickListener(v -> {
            prefsEditor.putBoolean(StringDecoder.decode("", ""), true).apply();
            finish();
        });
        leftButtonBar.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        rightButtonBar.setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
        findViewById(R.id.MENU_BUTTON).setBackgroundResource(settings.isAdvanced() ? R.drawable.menu_icon_dark : R.drawable.menu_icon_light);
        ((TextView) findViewById(R.id.FOOTER_TEXT)).setTextColor(settings.getPrimaryColor());
        leftButtonBar.setOnClickListener(v -> finish());
        bindMenuButton();
        // Applies the restored query or tab filter once at start-up, and returns to the saved
        // position only when the list is unfiltered.
        if (updateSearchVisibility()) layoutManager.scrollToPosition(Objects.equals(category, StringDecoder.decode("", "")) ? prefs.getInt(CONFIG_POSITION, 0) : getNetworkPosition());
        // Same rule as the search listeners: the button needs the flag, the matching category and
        // at least two items.
        if (prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(category, StringDecoder.decode("", ""))) {
            actionButton.setVisibility(listAdapter.getItemList().size() >= 2 ? View.VISIBLE : View.GONE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both the returned entries and the items field from the array for this category,
     * giving each entry its array index as id and its JSON text as payload.
     */
    public final ArrayList<ItemEntry> loadItems(String category) {
        ArrayList<ItemEntry> dataList = new ArrayList<>();
        JSONArray arr = null;
        // Cleared first, so an array that cannot be read leaves items empty and no earlier names
        // linger.
        items.clear();
        try {
            // When the category matches neither key, arr stays null, the length call throws, and
            // the catch below returns null.
            if (Objects.equals(category, StringDecoder.decode("", ""))) arr = loadFilteredArray();
            else if (Objects.equals(category, StringDecoder.decode("", ""))) arr = loadNetworkArray();
            for (int i = 0; i < arr.length(); i++) {
                String name = arr.getJSONObject(i).getString(StringDecoder.decode("", ""));
                ItemName item = new ItemName(name, i);
                items.add(item);
                dataList.add(new ItemEntry((long) i, arr.getJSONObject(i).toString()));
            }
            return dataList;
        } catch (Exception ignored) {
            // Any failure, including a missing name field on one object, yields null rather than a
            // partial list.
            return null;
        }
    }

    /**
     * Copies each stored network object into a new array; a JSON parse error is logged and returns
     * null.
     */
    public JSONArray loadNetworkArray() {
        try {
            JSONArray result = new JSONArray();
            JSONArray stored = new JSONArray(prefs.getString(NETWORK, StringDecoder.decode("", "")));
            for (int i = 0; i < stored.length(); i++) {
                result.put(stored.getJSONObject(i));
            }
            return result;
        } catch (JSONException e) {
            Logger.warn(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    // Keeps only the stored configs whose type matches the currently selected mode
    public JSONArray loadFilteredArray() {
        // Reads the mode stored under a decoded key, keeps objects whose type field equals it, and
        // also writes a flag that is true only when at least two objects survive. For example,
        // three matches store true, and one match stores false.
        try {
            JSONArray filtered = new JSONArray();
            int mode = prefs.getInt(StringDecoder.decode("", ""), 0);
            // Any mode other than 0 to 4 leaves filtered empty, and the flag is then written as
            // false.
            if (mode == 0) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject obj = stored.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("", "")) == 0) filtered.put(obj);
                }
            } else if (mode == 1) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject obj = stored.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("", "")) == 1) filtered.put(obj);
                }
            } else if (mode == 2) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject obj = stored.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("", "")) == 2) filtered.put(obj);
                }
            } else if (mode == 3) {
                // Mode 3 looks up the network at getNetworkPosition in the stored network array
                // and reads that object's id.
                JSONArray stored = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // Only configs linked to the currently selected network
                int networkId = loadNetworkArray().getJSONObject(getNetworkPosition()).getInt(StringDecoder.decode("", ""));
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject obj = stored.getJSONObject(i);
                    // An object must have type 3, contain the link field, and carry the same id as
                    // the selected network.
                    if (obj.getInt(StringDecoder.decode("", "")) == 3
                            && obj.has(StringDecoder.decode("", ""))
                            && obj.getInt(StringDecoder.decode("", "")) == networkId) {
                        filtered.put(obj);
                    }
                }
            } else if (mode == 4) {
                JSONArray stored = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject obj = stored.getJSONObject(i);
                    if (obj.getInt(StringDecoder.decode("", "")) == 4) filtered.put(obj);
                }
            }
            prefsEditor.putBoolean(StringDecoder.decode("", ""), filtered.length() >= 2).apply();
            return filtered;
        } catch (JSONException e) {
            // On a parse error two flags are cleared before the error is logged and null is
            // returned.
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            prefsEditor.putBoolean(StringDecoder.decode("", ""), false).apply();
            Logger.warn(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    /**
     * Writes the serialised list and its position back to the keys for the current category; any
     * exception is swallowed, so a failed save leaves the stored values unchanged.
     */
    public final void saveEntry(String json, int pos) {
        try {
            if (Objects.equals(category, StringDecoder.decode("", ""))) {
                String key = StringDecoder.decode("", "");
                // The position is written before the list, on each branch.
                prefsEditor.putInt(CONFIG_POSITION, pos).apply();
                // The key is chosen by the stored mode, checked in the order 0, 4, 1, 2, 3. A mode
                // outside these keeps the initial decoded key.
                if      (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) key = StringDecoder.decode("", "");
                else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) key = StringDecoder.decode("", "");
                else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) key = StringDecoder.decode("", "");
                else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) key = StringDecoder.decode("", "");
                else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) key = StringDecoder.decode("", "");
                prefsEditor.putString(key, json).apply();
            } else if (Objects.equals(category, StringDecoder.decode("", ""))) {
                // The second category always writes to the fixed NETWORK key together with
                // NETWORK_POSITION.
                prefsEditor.putInt(NETWORK_POSITION, pos).apply();
                prefsEditor.putString(StringTable.NETWORK, json).apply();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Finds the two tab views and attaches filter actions to them; leftTab and rightTab must be
     * assigned before updateTabColors runs.
     */
    public final void bindTabs() {
        // The preset is read once here, so the left tab keeps using this value until bindTabs runs
        // again.
        String leftValue = prefs.getString(FILTER_PRESET, "");
        leftTabLayout = findViewById(R.id.LEFT_TAB_LAYOUT);
        rightTabLayout = findViewById(R.id.RIGHT_TAB_LAYOUT);
        leftTab = findViewById(R.id.LEFT_TAB);
        rightTab = findViewById(R.id.RIGHT_TAB);
        leftTab.setText(StringDecoder.decode("", ""));
        refreshList(dragList, listAdapter);
        updateTabColors();
        leftTabLayout.setOnClickListener(v -> {
            // With an empty preset the left tab only clears the filter and leaves ACTIVE_FILTER
            // and FILTER_ENABLED unchanged.
            if (TextUtils.isEmpty(leftValue)) {
                listAdapter.filterItems("");
            } else {
                listAdapter.filterItems(leftValue);
                prefsEditor.putString(ACTIVE_FILTER, leftValue).apply();
                prefsEditor.putBoolean(FILTER_ENABLED, true).apply();
            }
            updateTabColors();
            scrollToSavedPosition(v);
        });
        // The right tab always removes the filter and turns FILTER_ENABLED off, which also brings
        // back the menu button in updateTabColors.
        rightTabLayout.setOnClickListener(v -> {
            listAdapter.filterItems("");
            prefsEditor.putString(ACTIVE_FILTER, "").apply();
            prefsEditor.putBoolean(FILTER_ENABLED, false).apply();
            updateTabColors();
            scrollToSavedPosition(v);
        });
    }

    public final void bindMenuButton() {
        findViewById(R.id.MENU_BUTTON).setOnClickListener(this::showPopupMenu);
    }

    /**
     * Applies one filter by precedence: an enabled tab filter, but only for the matching category,
     * then the typed query, then none. Returns true only for an empty query with FILTER_ENABLED
     * off; the query "abc" with the filter off filters by "abc" and returns false.
     */
    public final boolean updateSearchVisibility() {
        String query = searchField.getText().toString().trim();
        String activeFilter = prefs.getString(ACTIVE_FILTER, "");
        clearButton.setVisibility(!query.isEmpty() ? View.VISIBLE : View.GONE);
        searchButton.setVisibility(!query.isEmpty() ? View.VISIBLE : View.GONE);
        if (prefs.getBoolean(FILTER_ENABLED, false) && StringDecoder.decode("", "").equals(category)) {
            listAdapter.filterItems(activeFilter);
        } else if (!TextUtils.isEmpty(query)) {
            listAdapter.filterItems(query);
        } else {
            listAdapter.filterItems("");
        }
        updateTabColors();
        // Callers use the result to decide whether scrolling back to the saved position makes
        // sense.
        return TextUtils.isEmpty(query) && !prefs.getBoolean(FILTER_ENABLED, false);
    }

    public final void applyFilter(boolean isFiltered, String type) {
    }

    /**
     * Does the same save, filter and refresh as the keyboard action, then hides the soft keyboard
     * using the clicked view's window token.
     */
    private void applySearch(View v) {
        String query = searchField.getText().toString().trim();
        prefsEditor.putString(StringDecoder.decode("", "") + category, query).apply();
        if (TextUtils.isEmpty(query)) listAdapter.filterItems("");
        else listAdapter.filterItems(query);
        refreshList(dragList, listAdapter);
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Rebinds the list from scratch: a new layout manager, the adapter attached again, drag
     * limited to vertical, hint visibility re-read, and a scroll to the saved position for the
     * category.
     */
    public final void refreshList(DragListView view, SwipeListAdapter listAdapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        hintView.setVisibility(prefs.getBoolean(SHOW_HINT, false) ? View.VISIBLE : View.GONE);
        view.setLayoutManager(layoutManager);
        view.setAdapter(listAdapter, true);
        view.setCanDragHorizontally(false);
        view.setCanDragVertically(true);
        // The first category scrolls to CONFIG_POSITION, defaulting to 0; any other category
        // scrolls to the index found by getNetworkPosition.
        layoutManager.scrollToPosition(Objects.equals(category, StringDecoder.decode("", "")) ? prefs.getInt(CONFIG_POSITION, 0) : getNetworkPosition());
    }

    /**
     * Hides the keyboard, then installs a fresh layout manager and scrolls it to the stored
     * position for the category.
     */
    private void scrollToSavedPosition(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        dragList.setLayoutManager(lm);
        lm.scrollToPosition(Objects.equals(category, StringDecoder.decode("", "")) ? prefs.getInt(CONFIG_POSITION, 0) : getNetworkPosition());
    }

    /**
     * Returns the index of the first stored network whose field equals the selected network name,
     * ignoring case; with selection "b" and entries [a, B] it returns 1.
     */
    public int getNetworkPosition() {
        try {
            JSONArray networkArray = new JSONArray(prefs.getString(NETWORK, StringDecoder.decode("", "")));
            String backup = settings.getSelectedNetwork();
            // No selected name means index 0, even when networks exist.
            if (backup == null || backup.isEmpty()) return 0;
            for (int i = 0; i < networkArray.length(); i++) {
                JSONObject obj = networkArray.getJSONObject(i);
                String urlAdr = obj.optString(StringDecoder.decode("", ""), "");
                if (urlAdr.equalsIgnoreCase(backup)) return i;
            }
        } catch (JSONException e) { e.printStackTrace(); }
        // A missing match or a parse error also falls back to 0.
        return 0;
    }

    /**
     * The first category hides the footer bar; the second swaps primary and secondary tints
     * between the tabs according to FILTER_ENABLED.
     */
    public final void updateTabColors() {
        if (StringDecoder.decode("", "").equals(category)) {
            findViewById(R.id.FOOTER_BAR).setVisibility(View.GONE);
        } else if (StringDecoder.decode("", "").equals(category)) {
            boolean filtered = prefs.getBoolean(FILTER_ENABLED, false);
            leftTabLayout.setBackgroundTintList(ColorStateList.valueOf(filtered ? settings.getPrimaryColor() : settings.getSecondaryColor())
            );
            rightTabLayout.setBackgroundTintList(ColorStateList.valueOf(filtered ? settings.getSecondaryColor() : settings.getPrimaryColor())
            );
            findViewById(R.id.FOOTER_BAR).setBackgroundTintList(ColorStateList.valueOf(settings.getPrimaryColor()));
            leftTab.setTextColor(filtered ? ContextCompat.getColor(this, R.color.COLOR_TEXT_MUTED) : settings.getPrimaryColor());
            rightTab.setTextColor(filtered ? settings.getPrimaryColor() : ContextCompat.getColor(this, R.color.COLOR_TEXT_MUTED));
            // The menu button is hidden while a tab filter is active and shown again when it is
            // off.
            findViewById(R.id.MENU_BUTTON).setVisibility(filtered ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds a menu with ids 0 to 3: a hint toggle, an add action whose label depends on the
     * version name, the mode and the category, an extra add item only in the last branch for the
     * matching category, and an import item.
     */
    public final void showPopupMenu(View anchor) {
        // Captured when the menu is built, so the click handler toggles from the state shown at
        // that moment.
        boolean showHint = prefs.getBoolean(SHOW_HINT, false);
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenu().add(0, 0, 0, StringDecoder.decode(showHint ? "" : "", showHint ? "" : ""));
        // Item 1 is added on every branch; only the decoded label differs.
        if (settings.getVersionName().equals(StringDecoder.decode("", ""))) {
            boolean isConfig = Objects.equals(category, StringDecoder.decode("", ""));
            popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode(isConfig ? "" : "", isConfig ? "" : ""));
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) != 0 && !settings.getVersionName().equals(StringDecoder.decode("", ""))) {
            boolean isConfig = Objects.equals(category, StringDecoder.decode("", ""));
            popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode(isConfig ? "" : "", isConfig ? "" : ""));
        } else {
            boolean isConfig = Objects.equals(category, StringDecoder.decode("", ""));
            popupMenu.getMenu().add(1, 1, 1, StringDecoder.decode(isConfig ? "" : "", isConfig ? "" : ""));
            if (Objects.equals(category, StringDecoder.decode("", ""))) {
                popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
            }
        }
        // Item 3 is always present, and it triggers an import from the clipboard.
        popupMenu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popupMenu.setOnMenuItemClickListener(item -> {
            // Toggling the hint flag needs refreshList, because that is where the hint row's
            // visibility is read again.
            if (item.getItemId() == 0) {
                if (showHint) {
                    prefsEditor.putBoolean(SHOW_HINT, false).apply();
                    refreshList(dragList, listAdapter);
                } else {
                    prefsEditor.putBoolean(SHOW_HINT, true).apply();
                    refreshList(dragList, listAdapter);
                }
            } else if (item.getItemId() == 1) {
                if (listAdapter != null) {
                    // The adapter's toggle result decides whether the new item comes from the
                    // primary or the secondary source.
                    if (listAdapter.toggleStoredMode()) {
                        listAdapter.addItemFromPrimary();
                    } else {
                        listAdapter.addItemFromSecondary();
                    }
                }
            } else if (item.getItemId() == 2) {
                if (listAdapter != null) {
                    listAdapter.addItemFromConfig();
                }
            } else if (item.getItemId() == 3) {
                if (listAdapter != null) {
                    listAdapter.importFromClipboard();
                }
            }
            popupMenu.dismiss();
            // Returning false leaves the click unconsumed, after the menu has already been
            // dismissed.
            return false;
        });
        popupMenu.show();
    }
}
