/*
 * Once inflated, it replaces the library's drag item with a FloatingViewAnimator. It attaches a
 * BaseSwipeAdapter by its inner dragAdapter and reports moves through a one-method listener.
 */
package app.pridevex.vpncore.hinetxpro.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.FloatingViewAnimator;

// The drag list of the library (com.woxthebox.draglistview), taking a BaseSwipeAdapter and a move listener.
public class DragListView extends com.woxthebox.draglistview.DragListView {

    public interface OnDragListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set after the library's own inflation work, so this drag item replaces the default one.
        setCustomDragItem(new FloatingViewAnimator(getContext()));
    }

    public void setAdapter(BaseSwipeAdapter adapter, boolean hasFixedItemSize) {
        // Only the inner dragAdapter is attached; the outer adapter is never given to the view.
        setAdapter(adapter.dragAdapter, hasFixedItemSize);
    }

    public void setDragListListener(OnDragListener listener) {
        setDragListListener(new DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Only the end of a drag is reported, as its start and end positions; drags that
                // are begun or cancelled are not passed on.
                listener.onItemMoved(fromPosition, toPosition);
            }
        });
    }
}
