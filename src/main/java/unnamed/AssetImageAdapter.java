/*
 * Shows a list in which each string item becomes a row with a cleaned-up title and an icon loaded
 * from the app's assets. Each getView call inflates a fresh row, colours the title from the shared
 * VpnPreferences instance, strips two decoded substrings from the item to make the title, and
 * opens an asset whose path is built from decoded parts around the raw item. If anything fails
 * while the row is filled, the exception message becomes the title. The iconView and titleView
 * fields hold only the views of the row built most recently.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.pridevex.vpncore.hinetxpro.R;

import java.io.InputStream;
import java.util.ArrayList;

public class AssetImageAdapter extends BaseAdapter {

    public Context context;
    public ImageView iconView;
    /**
     * Raw list: each element is cast to String in getView, so an element of another type fails
     * there and its row shows the exception message.
     */
    public ArrayList items;
    public TextView titleView;
    public VpnPreferences theme;

    public AssetImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.theme = VpnPreferences.getInstance(context);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position rather than the element, and getItemId reports 0 for every
        // row.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(this.context).inflate(R.layout.asset_list_item, parent, false);
        this.titleView = view.findViewById(R.id.assetItemTitle);
        this.iconView = view.findViewById(R.id.assetItemIcon);
        this.titleView.setTextColor(this.theme.getDefaultIcon());
        try {
            this.titleView.setText(((String) this.items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // The asset path is two decoded prefixes, then the raw item without the stripping used
            // for the title, then a decoded suffix.
            InputStream iconStream = this.context.getAssets().open(new StringBuffer().append(StringDecoder.decode("", "")).append(StringDecoder.decode("", "")).append((String) this.items.get(position)).append(StringDecoder.decode("", "")).toString());
            this.iconView.setImageDrawable(Drawable.createFromStream(iconStream, null));
            // The stream is closed only after the drawable is made, and only when open succeeded.
            if (iconStream != null) {
                iconStream.close();
            }
        } catch (Exception e) {
            // This replaces whatever title was already set, and the icon keeps the layout's
            // default.
            this.titleView.setText(e.getMessage());
        }
        return view;
    }
}
