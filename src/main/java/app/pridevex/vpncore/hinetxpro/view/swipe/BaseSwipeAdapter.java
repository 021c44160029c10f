/*
 * A subclass supplies holders, binding and stable ids through the usual RecyclerView methods, and
 * the inner DragAdapter forwards the library's calls to them. When a row binds, control runs from
 * DragAdapter into the subclass's onBindViewHolder, which can call bindSwipeHolder to apply the
 * library's own drag binding. The subclass's holders must be SwipeViewHolders.
 */
package app.pridevex.vpncore.hinetxpro.view.swipe;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

// Adapter of the drag list. The drag library (com.woxthebox.draglistview) shows its rows through dragAdapter,
// which shares the items list, so a drag reorders the items in place.
public abstract class BaseSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Object> items = new ArrayList<>();
    public final DragAdapter dragAdapter = new DragAdapter();

    @SuppressWarnings("unchecked")
    public void setItems(List<?> list) {
        // Unchecked cast; the list is kept as given, so the caller's list and both adapters share
        // one object.
        items = (List<Object>) list;
        dragAdapter.setItemList(items);
    }

    public List<?> getItemList() {
        return items;
    }

    public void clearItems() {
        // Clears the shared list in place, which also empties the caller's list, and notifies
        // dragAdapter because that is the adapter on screen.
        items.clear();
        dragAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindSwipeHolder(SwipeViewHolder holder, int position) {
        dragAdapter.bindDragState(holder, position);
    }

    public class DragAdapter extends DragItemAdapter<Object, SwipeViewHolder> {
        @Override
        public long getUniqueItemId(int position) {
            // Ids come from the outer getItemId, so a subclass has to override it to give rows
            // distinct ids.
            return BaseSwipeAdapter.this.getItemId(position);
        }

        @Override
        public SwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A subclass holder that is not a SwipeViewHolder fails this cast.
            return (SwipeViewHolder) BaseSwipeAdapter.this.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(SwipeViewHolder holder, int position) {
            BaseSwipeAdapter.this.onBindViewHolder(holder, position);
        }

        void bindDragState(SwipeViewHolder holder, int position) {
            // Calls the library's binding directly; calling onBindViewHolder here would loop back
            // into the outer adapter.
            super.onBindViewHolder(holder, position);
        }
    }

    public abstract static class SwipeViewHolder extends DragItemAdapter.ViewHolder {
        /**
         * The handle view id and the long-press setting go straight to the library.
         */
        public SwipeViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView, handleResId, dragOnLongPress);
        }
    }
}
