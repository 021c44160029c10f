package unnamed;

import android.content.Context;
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

    public Object getItem(int _i) {
        return Integer.valueOf(_i);
    }

    public long getItemId(int _i) {
        return 0;
    }

    public View getView(int _i, View _view, ViewGroup _viewGroup) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.spinner_item, _viewGroup, false);
        TextView label = (TextView) inflate.findViewById(R.id.spinnerItemText);
        this.textView = label;
        label.setTextColor(this.theme.getDefaultIcon());
        this.textView.setText(this.values[_i].equals(StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", "") + this.values[_i]);
        this.textView.setTextSize(1, 9.0f);
        return inflate;
    }

    public View getDropDownView(int _i, View _view, ViewGroup _viewGroup) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.spinner_drop_down_item, _viewGroup, false);
        TextView label = (TextView) inflate.findViewById(R.id.spinnerDropDownText);
        this.textView = label;
        label.setTextColor(this.theme.getDefaultIcon());
        this.textView.setText(this.values[_i]);
        return inflate;
    }
}
