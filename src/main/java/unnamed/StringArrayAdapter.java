/*
 * Backs a spinner over a string array, with separate views for the closed spinner and for its
 * drop-down list. Both views inflate a fresh layout and colour the text from the shared
 * VpnPreferences instance. The closed view shows a decoded label when the value equals a decoded
 * string, and otherwise shows a decoded prefix followed by the value at 9dp. The drop-down shows
 * each value as it is. The textView field holds only the view built most recently.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pridevex.vpncore.hinetxpro.R;

public class StringArrayAdapter extends BaseAdapter {
    public Context context;
    public TextView textView;
    public String[] values;
    public VpnPreferences theme;

    public StringArrayAdapter(Context context, String[] values) {
        this.context = context;
        this.values = values;
        this.theme = VpnPreferences.getInstance(context);
    }

    public int getCount() {
        return this.values.length;
    }

    public Object getItem(int position) {
        // Returns the boxed position rather than the string.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.spinner_item, parent, false);
        this.textView = view.findViewById(R.id.spinnerItemText);
        this.textView.setTextColor(this.theme.getDefaultIcon());
        // The check calls equals on the array element, so a null entry throws NullPointerException
        // here.
        this.textView.setText(this.values[position].equals(StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", "") + this.values[position]);
        // The fixed 9dp size applies only to the closed view, and drop-down rows keep the layout's
        // size.
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0f);
        return view;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.spinner_drop_down_item, parent, false);
        this.textView = view.findViewById(R.id.spinnerDropDownText);
        this.textView.setTextColor(this.theme.getDefaultIcon());
        // No prefix or substitution here, so the list shows the raw values that the closed view
        // rewrites.
        this.textView.setText(this.values[position]);
        return view;
    }
}
