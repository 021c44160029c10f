package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogAdapterTest {
    @Test
    public void pastTheLimitTheOldestFiftyEntriesAreDropped() {
        Context context = RuntimeEnvironment.getApplication();
        Logger.clear();
        LogAdapter adapter = new LogAdapter(new LinearLayoutManager(context), context);
        // i <= 1000 gives 1001 entries, one more than a thousand.
        for (int i = 0; i <= 1000; i++) {
            adapter.addEntry(new LogEntry(LogEntry.Level.INFO, "line " + i, i));
        }
        assertEquals(951, adapter.items.size());
        assertEquals("line 50", ((LogEntry) adapter.items.get(0)).getMessage(context));
        assertEquals(951, adapter.getItemCount());
    }
}
