package unnamed;

import app.pridevex.vpncore.hinetxpro.R;

// Strings the code reads.
public final class StringRes {
    public static final int READ_LIMIT_FORMAT = R.string.READ_LIMIT_FORMAT;
    public static final int advanceSettings = R.string.advanceSettings;
    public static final int b = R.string.b;
    public static final int copiedToClipboard = R.string.copiedToClipboard;
    public static final int nsLookup = R.string.nsLookup;
    public static final int resetExtraText = R.string.resetExtraText;
    public static final int sessionLabel = R.string.sessionLabel;
    public static final int statusText = R.string.statusText;
    public static final int wifiTetheringTitle = R.string.wifiTetheringTitle;
    public static final int connect = R.string.connect;
    public static final int disconnect = R.string.disconnect;
    public static final int configList = R.string.configList;
    public static final int networkList = R.string.networkList;
    public static final int webTitle = R.string.webTitle;
    public static final int configUrl = R.string.configUrl;
    public static final int addressUrl = R.string.addressUrl;
}
