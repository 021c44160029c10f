/*
 * Feeds a RecyclerView with log entries from Logger. Every entry is kept in items, and only those
 * whose level priority is at or below minLevel go into visibleItems, which backs the row count and
 * binding. newLog and onClear do not touch the lists themselves. They post messages to a Handler
 * bound to the constructing thread's looper, and handleMessage applies the change and then
 * notifies each observer recorded in observers. items is capped: past a thousand entries, the
 * oldest fifty are dropped and the visible list is rebuilt. Each row shows a formatted time and an
 * HTML message and copies both on long press.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.hinetxpro.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class LogAdapter extends RecyclerView.Adapter implements Handler.Callback,
  Logger.LogListener, View.OnTouchListener {

  /**
   * The what codes that handleMessage switches on.
   */
  private static final int MSG_APPEND = 0;
  private static final int MSG_MODIFY = 1;
  private static final int MSG_DELETE = 2;
  private static final int MSG_FILTER = 3;
  /**
   * With 1001 entries, the trim copies entries 50 to 1000, leaving 951.
   */
  private static final int LIMIT = 1000;
  private static final int DROP_COUNT = 50;
  /**
   * Always a filtered subset of items, rebuilt by rebuildVisible or appended to by addEntry.
   */
  public final Vector visibleItems = new Vector();
  public final boolean paused = false;
  /**
   * Kept alongside the base class's own registry so that handleMessage can call onChanged on each
   * observer directly.
   */
  public final Vector observers = new Vector();
  /**
   * -100 matches none of the modes 0, 1 or 2, so formatTime falls through to the system time
   * format.
   */
  public final int timeFormatMode = -100;
  public final Context context;
  public final LinearLayoutManager layoutManager;
  /**
   * With 2, entries with priority 0, 1 or 2 are shown and higher ones are hidden.
   */
  public int minLevel = 2;
  public Vector items = new Vector();
  public Handler handler;

  public LogAdapter(LinearLayoutManager layoutManager, Context context) {
    this.context = context;
    this.layoutManager = layoutManager;
    reload();
    // The handler must exist before the adapter registers with Logger, because every callback
    // posts through it.
    if (handler == null) {
      handler = new Handler(this);
    }
    // Add listeners
    Logger.addListener(this);
  }

  @Override
  public int getItemCount() {
    return visibleItems.size();
  } // getItemCount

  @Override
  public long getItemId(int pos) {
    // The id comes from the entry's hashCode, so distinct entries with equal hashes share an id.
    return (visibleItems.get(pos)).hashCode();
  } // getItemId

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  } // onAttachedToRecyclerView

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    this.bindViewHolder((LogViewHolder) holder, position);
  } // onBindViewHolder

  @Override
  public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View rowView = inflater.inflate(R.layout.log_row, parent, false);
    // onTouch returns false, so touches still reach the long-click listener set in bindViewHolder.
    rowView.setOnTouchListener(this);
    return new LogViewHolder(rowView);
  } // onCreateViewHolder

  @Override
  public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    super.registerAdapterDataObserver(observer);
    observers.add(observer);
  } // registerAdapterDataObserver

  @Override
  public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    super.unregisterAdapterDataObserver(observer);
    observers.remove(observer);
  } // unregisterAdapterDataObserver

  /**
   * Adds a entry to items
   *
   * @param entry entry to append
   * @return true if the visible list changed
   */
  public final boolean addEntry(LogEntry entry) {
    items.add(entry);
    // The trim path returns true after a full rebuild, and the new entry's level is checked only
    // during that rebuild.
    if (items.size() > LIMIT) {
      Vector oldItems = items;
      items = new Vector(items.size());
      for (int i = DROP_COUNT; i < oldItems.size(); i++) {
        items.add(oldItems.elementAt(i));
      }
      rebuildVisible();
      return true;
    } else {
      try {
        // An exception while reading the level leaves the entry in items but out of the visible
        // list.
        if (entry.getLevel().getPriority() <= minLevel) {
          visibleItems.add(entry);
          return true;
        }
      } catch (Exception ignored) {
      }
    }
    return false;
  }

  /**
   * Asks the logger to clear its entries.
   */
  public void clearLogs() {
    Logger.clear();
  }

  public final String formatTime(LogEntry entry, int mode) {
    // Mode 0 returns an empty string, so bindViewHolder adds no time prefix.
    if (mode == 0) {
      // don't show time
      return "";
    }

    Date date = new Date(entry.getTime());
    java.text.DateFormat dateFormat;
    if (mode == 2) {
      dateFormat = new SimpleDateFormat(StringResolver.resolve("", ""), Locale.getDefault());
    } else if (mode == 1) {
      dateFormat = new SimpleDateFormat(StringResolver.resolve("", ""));
    } else {
      // system preference
      dateFormat = DateFormat.getTimeFormat(context);
    }

    return dateFormat.format(date);
  }

  public final void rebuildVisible() {
    try {
      visibleItems.clear();
      // An exception partway through leaves visibleItems holding only the entries matched before
      // it.
      for (LogEntry entry : (Vector<LogEntry>) items) {
        if (entry.getLevel().getPriority() <= minLevel) {
          visibleItems.add(entry);
        }
      }
    } catch (Exception ignored) {
    }
  }

  public final void reload() {
    items.clear();
    // Replaces all held entries with the Logger's current array before filtering.
    Collections.addAll(items, Logger.getEntries());
    rebuildVisible();
  }

  /**
   * When a TextView long-pressed, data will be copied to clipboard.
   *
   * @param data log data of TextView
   * @param view TextView
   * @return always true
   */
  public final boolean copyOnLongPress(final String data, View view) {
    // A toast appears only when the copy reports success. The method returns true either way,
    // which consumes the long press.
    if (FileUtils.copyToClipboard(this.context, data)) {
      DeviceUtils.showToast(this.context.getResources().getString(R.string.copiedToClipboard), StringResolver.resolve("", ""));
    }
    return true;
  } // copyOnLongPress

  public void bindViewHolder(final LogViewHolder holder, int pos) {
    try {
      Context context = this.context;
      VpnPreferences prefs = VpnPreferences.getInstance(context);

      holder.timeView.setTextColor(prefs.getPrimaryColor());

      final LogEntry entry = (LogEntry) visibleItems.get(pos);
      final String message = entry.getMessage(context);
      final String time = formatTime(entry, this.timeFormatMode);

      // The copied text is the time prefix plus the raw message, captured for this bind. A rebind
      // replaces the listener with new text.
      String formatted = time.isEmpty() ? "" : String.format(StringResolver.resolve("", ""), time);
      formatted += message;
      final String copyData = formatted;

      // The time view is set even when the time is empty.
      holder.timeView.setText(String.format(StringResolver.resolve("", ""), time));
      // The message is rendered as HTML for display, while the copy keeps the raw markup.
      holder.messageView.setText(Html.fromHtml(message));

      holder.messageView.setOnLongClickListener(v -> copyOnLongPress(copyData, v));

    } catch (Exception exception) {
      Logger.logException(exception);
    }
  }

  /**
   * Scrolls to the bottom of the list.
   */
  public void scrollToBottom() {
    // Targets the last position that the layout manager reports.
    layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
  }

  // Logger listener
  @Override
  public void onClear() {
    handler.sendEmptyMessage(MSG_MODIFY);
  } // onClear

  @Override
  public void newLog(LogEntry entry) {
    Message message = Message.obtain();
    message.what = MSG_APPEND;
    Bundle bundle = new Bundle();
    // LogEntry travels as a Parcelable under the same key that handleMessage reads.
    bundle.putParcelable(StringResolver.resolve("", ""), entry);
    message.setData(bundle);
    handler.sendMessage(message);
  }

  // implemented for handler
  @SuppressWarnings("unchecked")
  @Override
  public boolean handleMessage(Message msg) {
    RecyclerView.AdapterDataObserver observer;
    switch (msg.what) {
      case MSG_APPEND:
        LogEntry entry = msg.getData().getParcelable(StringResolver.resolve("", ""));
        // Observers are notified and the list scrolled only when the visible list actually
        // changed.
        if (addEntry(entry)) {
          for (Object key : observers) {
            observer = (RecyclerView.AdapterDataObserver) key;
            observer.onChanged();
          }
          scrollToBottom();
        }
        break;
      // Sent by onClear. It notifies the observers and reloads every entry from Logger.
      case MSG_MODIFY:
        for (Object key : observers) {
          observer = (RecyclerView.AdapterDataObserver) key;
          observer.onChanged();
        }
        reload();
        break;
      case MSG_DELETE:
        for (Object key : observers) {
          observer = (RecyclerView.AdapterDataObserver) key;
          observer.onChanged();
        }
        break;
      case MSG_FILTER:
        // Re-filters items against minLevel before notifying.
        rebuildVisible();
        for (Object key : observers) {
          observer = (RecyclerView.AdapterDataObserver) key;
          observer.onChanged();
        }
        break;
      default:
        break;
    }
    // Returning true marks every message as handled, including unknown codes.
    return true;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return false;
  }

  public static class LogViewHolder extends RecyclerView.ViewHolder {
    public TextView timeView;
    public TextView messageView;

    public LogViewHolder(View rowView) {
      super(rowView);
      this.timeView = rowView.findViewById(R.id.logTime);
      this.messageView = rowView.findViewById(R.id.logMessage);

      // Both text views use a 7 dip size.
      this.timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
      this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
    }
  } // ViewHolder
}
