/*
 * Base activity of the app's screens: it holds the one VpnPreferences object, which init sets
 * statically and every screen reads through getConfig, plus helpers for the app's
 * SharedPreferences, resource strings and the log. init must run before any screen calls
 * getConfig. Each time a screen resumes it constructs a new DeviceUtils for itself.
 */
package app.pridevex.vpncore.hinetxpro.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;

import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.StringTable;
import unnamed.VpnPreferences;

// The base of every screen: the settings, the app's store and the log.
public class OpenVPNClientBase extends AppCompatActivity {
    /**
     * Static and shared by every screen; it stays null until init runs, and init leaves its
     * Application argument unused.
     */
    public static VpnPreferences config;

    public static void init(Application application, VpnPreferences settings) {
        config = settings;
    }

    public static String secondaryHost(Context context) {
        // Goes through VpnPreferences.getInstance rather than the static `config`, so it works
        // before init has run.
        return VpnPreferences.getInstance(context).resolveSetting(StringTable.KEY_BACKUP_HOST);
    }

    // Messages of DeviceUtils show on the screen in front.
    @Override
    protected void onResume() {
        super.onResume();
        new DeviceUtils(this);
    }

    public VpnPreferences getConfig() {
        return config;
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getPreferences();
    }

    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor; its changes count only after that editor's apply or
        // commit.
        return getPref().edit();
    }

    public String resString(int resId) {
        return getResources().getString(resId);
    }

    public void addLogInfo(String message) {
        Logger.info(message);
    }
}
