package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

// The code's popup menu: the platform PopupMenu anchored to a view.
public class PopupMenuHelper extends PopupMenu {
    public PopupMenuHelper(Context context, View anchor) {
        super(context, anchor);
    }
}
