package unnamed;

import app.pridevex.vpncore.hinetxpro.R;

// Colours the code reads.
public final class ColorRes {
    public static final int COLOR_SEARCH_BG = R.color.COLOR_SEARCH_BG;
    public static final int COLOR_TEXT_MUTED = R.color.COLOR_TEXT_MUTED;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorSecondary = R.color.colorSecondary;
    public static final int defaultTint = R.color.defaultTint;
    public static final int errorAdvanced = R.color.errorAdvanced;
    public static final int errorNormal = R.color.errorNormal;
    public static final int iconAdvanced = R.color.iconAdvanced;
    public static final int iconNormal = R.color.iconNormal;
    public static final int splashBackground = R.color.splashBackground;
    public static final int statusAdvanced = R.color.statusAdvanced;
    public static final int statusNormal = R.color.statusNormal;
}
