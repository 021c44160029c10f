package unnamed;

import app.pridevex.vpncore.hinetxpro.R;

// Layouts of the screens and rows.
public final class LayoutRes {
    public static final int CONFIG_LAYOUT = R.layout.config_layout;
    public static final int ITEM_LAYOUT = R.layout.item_layout;
    public static final int activityLogin = R.layout.activity_login;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int activity_dns = R.layout.activity_dns;
    public static final int activity_web = R.layout.activity_web;
    public static final int advance_settings = R.layout.advance_settings;
    public static final int assetListItem = R.layout.asset_list_item;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int logRow = R.layout.log_row;
    public static final int p = R.layout.p;
    public static final int q = R.layout.q;
    public static final int spinnerDropDownItem = R.layout.spinner_drop_down_item;
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int wifiTethering = R.layout.wifi_tethering;
    public static final int activity_main = R.layout.activity_main;
    public static final int DRAG_ITEM = R.layout.drag_item;
}
