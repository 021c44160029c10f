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
    public ArrayList items;
    public TextView titleView;
    public VpnPreferences theme;

    public AssetImageAdapter(Context _context, ArrayList _list) {
        this.context = _context;
        this.items = _list;
        this.theme = VpnPreferences.getInstance(_context);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int _i) {
        return Integer.valueOf(_i);
    }

    public long getItemId(int _i) {
        return 0;
    }

    public View getView(int _i, View _view, ViewGroup _viewGroup) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.asset_list_item, _viewGroup, false);
        this.titleView = (TextView) inflate.findViewById(R.id.assetItemTitle);
        this.iconView = (ImageView) inflate.findViewById(R.id.assetItemIcon);
        this.titleView.setTextColor(this.theme.getDefaultIcon());
        try {
            this.titleView.setText(((String) this.items.get(_i)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            InputStream open = this.context.getAssets().open(new StringBuffer().append(StringDecoder.decode("", "")).append(StringDecoder.decode("", "")).append(((String) this.items.get(_i)).toString()).append(StringDecoder.decode("", "")).toString());
            this.iconView.setImageDrawable(Drawable.createFromStream(open, (String) null));
            if (open != null) {
                open.close();
            }
        } catch (Exception e) {
            this.titleView.setText(e.getMessage());
        }
        return inflate;
    }
}
