package unnamed;

import app.pridevex.vpncore.hinetxpro.R;

// Drawables the code sets.
public final class DrawableRes {
    public static final int MENU_ICON_DARK = R.drawable.menu_icon_dark;
    public static final int MENU_ICON_LIGHT = R.drawable.menu_icon_light;
    public static final int SEARCH_ICON_OFF = R.drawable.search_icon_off;
    public static final int SEARCH_ICON_ON = R.drawable.search_icon_on;
    public static final int b = R.drawable.b;
    public static final int c = R.drawable.c;
    public static final int ic_arrow_black = R.drawable.ic_arrow_black;
    public static final int ic_arrow_white = R.drawable.ic_arrow_white;
    public static final int ic_favicon_default = R.drawable.ic_favicon_default;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int ic_left_arrow_black_24dp = R.drawable.ic_left_arrow_black_24dp;
    public static final int ic_left_arrow_white_24dp = R.drawable.ic_left_arrow_white_24dp;
    public static final int icon = R.drawable.icon;
    public static final int item_background = R.drawable.item_background;
    public static final int item_background_selected = R.drawable.item_background_selected;
    public static final int navigationIconDark = R.drawable.navigation_icon_dark;
    public static final int navigationIconLight = R.drawable.navigation_icon_light;
    public static final int u = R.drawable.u;
}
