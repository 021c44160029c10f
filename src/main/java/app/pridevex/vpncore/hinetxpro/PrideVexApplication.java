/*
 * Sets this Application as a static singleton on startup, opens a named private SharedPreferences
 * store and the default one, and exposes all three through static getters. These getters return
 * null until onCreate runs. It then checks whether the stored version number differs from 31. Next
 * it registers OpenVPNClient with VpnPreferences and passes that config to the service launcher,
 * the initializer and OpenVPNClientBase. Fonts are overridden and MMKV is initialized along the
 * way.
 */
package app.pridevex.vpncore.hinetxpro;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClient;
import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClientBase;

import com.tencent.mmkv.MMKV;

import unnamed.VpnPreferences;
import unnamed.AppContext;
import unnamed.AppInitializer;
import unnamed.FileUtils;
import unnamed.DeviceUtils;
import unnamed.ServiceLauncher;
import unnamed.StringDecoder;

public class PrideVexApplication extends Application {

    /**
     * Both this preference key and the preferences file name below are produced by StringDecoder
     * once, when the class loads.
     */
    public static final String versionKey = StringDecoder.decode("", "");
    public static final String prefsName = StringDecoder.decode("", "");
    /**
     * Set in onCreate. A missing entry reads as 0, so a first install also counts as changed.
     */
    public static  boolean versionChanged = false;
    public static SharedPreferences prefs;
    public static SharedPreferences defaultPrefs;
    public static PrideVexApplication instance;

    public static PrideVexApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPreferences() {
        return defaultPrefs;
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Throws NullPointerException if called before onCreate has assigned instance.
     */
    public static String getResourceString(int resId) {
        return instance.getResources().getString(resId);
    }

    /**
     * Requests signing data with GET_SIGNING_CERTIFICATES on API 28 and above, and with the
     * deprecated GET_SIGNATURES flag below that. Returns null when the package is not installed.
     */
    public PackageInfo getPackageInfo2(String pkgName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
            } else //noinspection deprecation
                return getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that static getters work for anything called later in this method.
        instance = this;
        AppContext.init(this);
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        int savedVersion = defaultPrefs.getInt(versionKey, 0);
        // Example: a stored 30 makes versionChanged true and writes 31; a stored 31 makes it false
        // and skips the write.
        versionChanged = savedVersion != 31;
        if (versionChanged) {
            // Update version
            defaultPrefs.edit().putInt(versionKey, 31).apply();
        }
        new FileUtils(this);
        VpnPreferences.getInstance(this);
        // The activity class is registered before the config is fetched and handed to the service
        // and initializers below.
        VpnPreferences.setActivityClass(OpenVPNClient.class);
        VpnPreferences config = VpnPreferences.getInstance(this);
        ServiceLauncher.startService(this, config);

        AppInitializer.initialize(this, config);
        new DeviceUtils(this).overrideFonts(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        MMKV.initialize(this);

        OpenVPNClientBase.init(this, config);
    }
}
