/*
 * Builds the config list inside a bare Activity: a DragListView from R.layout.config_layout
 * holding a SwipeListAdapter over three entries whose JSON objects carry the names "true", "false"
 * and "TrueBlue". A listener records the data of clicked rows and the positions the adapter
 * reports as changed. The tests drive rows by click, popup menu and drag. They then check names(),
 * which reads each adapter position through getItemValue, along with the recorded callbacks. The
 * tall h2000dp screen qualifier gives all rows room to be laid out, so row(position) finds a view
 * for each of them.
 */
package app.pridevex.vpncore.hinetxpro.view.swipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.ItemEntry;
import app.pridevex.vpncore.hinetxpro.R;
import unnamed.StringDecoder;

// The config list as ConfigSpinnerAdapter builds it: SwipeListAdapter in the drag list of R.layout.config_layout.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SwipeListAdapterTest {
    // entries are keyed by hidden names, which are "" at run time
    private static final String NAME = StringDecoder.decode("", "");

    private Activity activity;
    private DragListView list;
    private SwipeListAdapter adapter;
    /**
     * Collects the data passed to onItemClicked, in click order.
     */
    private final List<String> picked = new ArrayList<>();
    /**
     * Collects the positions passed to onItemChanged, in call order.
     */
    private final List<Integer> changed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        activity.setContentView(R.layout.config_layout);
        list = activity.findViewById(R.id.DRAG_LIST);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList<ItemEntry> entries = new ArrayList<>();
        for (String name : Arrays.asList("true", "false", "TrueBlue"))
            entries.add(new ItemEntry((long) entries.size(), new JSONObject().put(NAME, name).toString()));
        adapter = new SwipeListAdapter(activity, entries, R.layout.item_layout, R.id.ITEM_TEXT, 0);
        list.setAdapter(adapter, true);
        adapter.setListener(new SwipeListAdapter.ItemActionListener() {
            @Override public void onItemClicked(String data) { picked.add(data); }
            @Override public void onItemChanged(int position) { changed.add(position); }
        });
        // The lifecycle is advanced only after the adapter is set, and idling the main looper then
        // flushes the layout passes so the rows exist.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // findViewByPosition returns null for a row that has not been laid out.
        return list.getRecyclerView().getLayoutManager().findViewByPosition(position);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItemValue(i));
        return names;
    }

    private void rowMenu(int position, int itemId) {
        row(position).findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item ids as these tests use them: 0 edits, 1 deletes, 2 exports to the
        // clipboard.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillDialogAndSave(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first child is taken as the form; every child of it is cast to EditText and
        // given the same text, so all fields end up equal.
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) ((EditText) form.getChildAt(i)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rows_are_listed_and_a_click_picks_the_entry_name() {
        // The RecyclerView's child count is the number of attached row views, so all three rows
        // are on screen.
        assertEquals(3, list.getRecyclerView().getChildCount());
        row(1).performClick();
        // Row 1 is the "false" entry, and the click passes its name rather than the whole JSON
        // text.
        assertEquals(Arrays.asList("false"), picked);
    }

    @Test
    public void a_recycled_row_drops_the_note_of_its_former_entry() throws Exception {
        // A holder is created and bound directly, outside the list. Binding it first to entry 0
        // and then to a replaced entry 1 checks that noteView's visibility is set on every bind
        // and not carried over from the earlier entry.
        SwipeListAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(list.getRecyclerView(), 0);
        adapter.bindItem(holder, 0);
        assertEquals(View.VISIBLE, holder.noteView.getVisibility());
        adapter.items.set(1, new ItemEntry(1L, new JSONObject().put(NAME, "").toString()));
        adapter.bindItem(holder, 1);
        assertEquals(View.GONE, holder.noteView.getVisibility());
    }

    @Test
    public void search_narrows_by_name_ignoring_case_and_empty_search_restores() {
        // Matching is a case-insensitive substring test: "TRUE" matches "true" and "TrueBlue" but
        // not "false", and the original order is kept.
        adapter.filterItems("TRUE");
        assertEquals(Arrays.asList("true", "TrueBlue"), names());
        adapter.filterItems("nothing");
        assertEquals(0, adapter.getItemCount());
        // An empty filter brings back every entry in its original order.
        adapter.filterItems("");
        assertEquals(Arrays.asList("true", "false", "TrueBlue"), names());
    }

    @Test
    public void dragging_the_first_row_below_the_last_reorders_and_reports_the_move() throws Exception {
        List<int[]> moves = new ArrayList<>();
        list.setDragListListener((from, to) -> moves.add(new int[]{from, to}));
        View grab = row(0).findViewById(R.id.ITEM_TEXT);
        int[] at = new int[2], base = new int[2];
        grab.getLocationInWindow(at);
        list.getLocationInWindow(base);
        // Coordinates are relative to the list: the grab view's window position minus the list's,
        // plus half the view's size, which is the centre of row 0's text.
        float x = at[0] - base[0] + grab.getWidth() / 2f, y = at[1] - base[1] + grab.getHeight() / 2f;
        // One pixel above row 2's bottom edge, so the drop lands inside the last row.
        float bottom = row(2).getBottom() - 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in 10-pixel steps so the drag passes over each row on the way down.
        for (float step = y; step < bottom; step += 10)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, step, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bottom, 0));
        // Lets callbacks delayed by up to a second after the drop run before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, moves.size());
        assertEquals(0, moves.get(0)[0]);
        // The listener saw exactly one move, from 0 to 2. The list order became false, TrueBlue,
        // true, and toJsonString serialises entries in that new order.
        assertEquals(2, moves.get(0)[1]);
        assertEquals(Arrays.asList("false", "TrueBlue", "true"), names());
        assertEquals("true", new org.json.JSONArray(adapter.toJsonString()).getJSONObject(2).getString(NAME));
    }

    @Test
    public void add_appends_the_dialog_entry() {
        // The entry from the dialog is appended at index 3, which onItemChanged reports.
        adapter.addItemFromPrimary();
        fillDialogAndSave("added");
        assertEquals(Arrays.asList("true", "false", "TrueBlue", "added"), names());
        assertEquals(Arrays.asList(3), changed);
    }

    @Test
    public void edit_from_the_row_menu_replaces_the_entry_fields() {
        // Menu item 0 on row 0 opens the edit dialog. Filling every field with "edited" replaces
        // the name, and onItemChanged reports position 0.
        rowMenu(0, 0);
        fillDialogAndSave("edited");
        assertEquals(Arrays.asList("edited", "false", "TrueBlue"), names());
        assertEquals(Arrays.asList(0), changed);
    }

    @Test
    public void delete_from_the_row_menu_drops_the_entry() {
        // Menu item 1 on row 1 deletes the "false" entry, and the others keep their order.
        rowMenu(1, 1);
        assertEquals(Arrays.asList("true", "TrueBlue"), names());
    }

    @Test
    public void export_to_clipboard_and_import_back_appends_the_entry() {
        // the clipboard is asked for by its hidden name: serve it under that name
        Context base = activity.getBaseContext();
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(StringDecoder.decode("", ""),
                base.getSystemService(Context.CLIPBOARD_SERVICE));
        // Menu item 2 on row 0 exports to the clipboard. importFromClipboard then appends an entry
        // at position 3 and reports that position through onItemChanged.
        rowMenu(0, 2);
        adapter.importFromClipboard();
        assertEquals(Arrays.asList("true", "false", "TrueBlue", "false"), names());
        assertEquals(Arrays.asList(3), changed);
    }
}
