/*
 * Stores the VPN client's settings in two SharedPreferences stores taken from the application
 * class and exposes typed getters and setters over them, each shown setter writing through a
 * shared editor and calling apply. One instance is created lazily by getInstance, but the stores,
 * editors, context and last logged network state are static fields, so each construction and each
 * getInstance call rebinds state that all callers share. Many getters pass stored strings through
 * chains of FileUtils transforms, and resolveSetting sends a key to the matching chain or
 * composite builder. getLogText, getSummary, isDirectConnection and getConfigText combine those
 * results into connection and display text, and the class also builds launch PendingIntents and
 * formats byte counts and network state for logging.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.hinetxpro.PrideVexApplication;
import app.pridevex.vpncore.hinetxpro.R;
import app.pridevex.vpncore.hinetxpro.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class VpnPreferences implements StringTable {
    /**
     * Set on the first getInstance call and never replaced afterwards, so later calls with another
     * context reuse the same stores and connectivity manager.
     */
    public static VpnPreferences instance;
    /**
     * Comes from getPreferences, while appPrefs below comes from getDefaultPreferences; each key
     * is read from and written to one particular store, so moving a key between the two stores
     * hides its saved value.
     */
    public static SharedPreferences defaultPrefs;
    /**
     * Created once in the constructor and reused by every setter on this store; apply is called on
     * each put, so edits are never batched and each one is applied on its own.
     */
    public static SharedPreferences.Editor defaultEditor;
    public static SharedPreferences appPrefs;
    public static SharedPreferences.Editor appEditor;
    /**
     * The text last passed through logNetworkState, kept static so the change check spans
     * instances; it starts null, so the first non-null state always differs from it and gets
     * logged.
     */
    public static String lastNetworkState;
    /**
     * Overwritten by the constructor and by every getInstance call, so the color lookups and
     * logStatus resolve resources against whichever context was passed most recently.
     */
    public static Context context;
    /**
     * Bound to the context of the first construction and not refreshed by later getInstance calls.
     */
    public final ConnectivityManager connectivityManager;
    /**
     * Stays null until setActivityClass is called; while it is null, getActivityPendingIntent
     * returns null and getPendingIntent falls back to createLaunchPendingIntent.
     */
    public static Class activityClass;

    /**
     * Assigns every static store and editor again, so building an instance directly, outside
     * getInstance, replaces the editors that all existing instances use.
     */
    public VpnPreferences(Context context) {
        VpnPreferences.context = context;
        defaultPrefs = PrideVexApplication.getPreferences();
        appPrefs = PrideVexApplication.getDefaultPreferences();
        defaultEditor = defaultPrefs.edit();
        appEditor = appPrefs.edit();
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));
    }

    public static void setActivityClass(Class activityClass) {
        VpnPreferences.activityClass = activityClass;
    }

    /**
     * Builds an explicit intent for a component whose class name is the package name plus a fixed
     * suffix, carrying one string extra, and wraps it with request code 0 and FLAG_IMMUTABLE;
     * getPendingIntent uses it as the fallback when no activity class is registered or building
     * that intent fails.
     */
    public static PendingIntent createLaunchPendingIntent(Context context) {
        Intent launch = new Intent();
        launch.setComponent(new ComponentName(context, context.getPackageName() + StringDecoder.decode("", "")));
        launch.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        launch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pending;
        pending = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        launch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pending;
    }

    /**
     * Creates the instance only on the first call but rebinds the static context on every call, so
     * later calls change which context resources are read from while the connectivity manager
     * stays the first one.
     */
    public static VpnPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new VpnPreferences(context);
        }
        VpnPreferences.context = context;
        return instance;
    }

    // With si set, the value is counted in bits and scaled by 1000 instead of 1024
    public static String formatBytes(long bytes, boolean si) {
        if (si) {
            bytes = bytes * 8;
        }
        int unit = si ? 1000 : 1024;

        // Anything below one unit, including zero and negative counts, returns early with the raw
        // number and a unit suffix; without this, exp would be 0 and charAt(exp - 1) would throw.
        if (bytes < unit) {
            return bytes + (si ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        }

        // Worked example without si: 1536 gives exp = (int)(ln 1536 / ln 1024) = 1, so the result
        // is 1536 / 1024 = 1.5 with the first prefix character; with si, 1536 becomes 12288 bits,
        // exp = (int)(ln 12288 / ln 1000) = 1 and the value is 12.288.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp - 1 indexes the prefix string, so the input must stay small enough that exp does not
        // exceed that string's length, or charAt throws.
        String pre = String.valueOf((si ? StringDecoder.decode("", "") : StringDecoder.decode("", "")).charAt(exp - 1)) + "";

        if (si) {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""), bytes / Math.pow(unit, exp), pre);
        }

        return String.format(Locale.getDefault(), StringDecoder.decode("", ""), bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Prefers the intent for the registered activity class and only builds the package-based
     * launch intent when that one comes back null.
     */
    public static PendingIntent getPendingIntent(Context context) {
        PendingIntent pending;
        pending = getActivityPendingIntent(context);
        if (pending != null) {
            return pending;
        }

        return createLaunchPendingIntent(context);
    }

    /**
     * Any failure in the outer block is logged with the context's class name and turns into a null
     * result, which sends getPendingIntent to its fallback.
     */
    public static PendingIntent getActivityPendingIntent(Context context) {
        try {
            if (activityClass != null) {
                Intent intent = new Intent(context, activityClass);

                try {
                    // Reads two public static fields of the registered class by reflection, using
                    // the first as the extra's key and parsing the second as its int value; a
                    // missing field, a null value or a non-numeric string is swallowed by the
                    // inner catch, and the intent is then sent without the extra.
                    intent.putExtra(Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString(), Integer.valueOf(Integer.parseInt(Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString())));
                } catch (Exception e) {
                }

                // NEW_TASK lets the intent start from a non-activity context such as a service,
                // and SINGLE_TOP delivers it to an instance already on top instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 plus FLAG_UPDATE_CURRENT means a matching PendingIntent that
                // already exists keeps its identity but takes this intent's extras.
                return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            Logger.error(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + e.getMessage());
        }
        return null;
    }

    public String getStoredProfile() {
        try {
            return appPrefs.getString(StringTable.KEY_STORED_PROFILE, "");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns true only when currentVersion ranks above newVersion: equal leading segments are
     * skipped and the first differing pair is compared as integers, for example segments 1,2,10
     * against 1,2,9 stop at index 2 and give true. When one list is a prefix of the other, the
     * longer one ranks higher, so 1,2 against 1,2,0 gives false. A non-numeric differing segment
     * throws NumberFormatException.
     */
    public boolean isVersionNewer(String currentVersion, String newVersion) {
        String[] currentParts = currentVersion.split(StringDecoder.decode("", ""));
        String[] newParts = newVersion.split(StringDecoder.decode("", ""));

        int i = 0;
        while (i < currentParts.length && i < newParts.length && currentParts[i].equals(newParts[i])) {
            i++;
        }

        if (i < currentParts.length && i < newParts.length) {
            int diff = Integer.valueOf(currentParts[i]).compareTo(Integer.valueOf(newParts[i]));
            return Integer.signum(diff) > 0;
        }

        return Integer.signum(currentParts.length - newParts.length) > 0;
    }

    /**
     * Like the color and animation getters below, chooses one of two resources from the advanced
     * flag read at call time, so a change made by setAdvancedMode shows up on the next call.
     */
    public int getSlideAnimation() {
        if (isAdvanced()) {
            return R.anim.slide_in;
        }
        return R.anim.slide_out;
    }

    public boolean isAutoStart() {
        return appPrefs.getBoolean(StringTable.KEY_AUTO_START, false);
    }

    public void setServerAddress(String cfg) {
        defaultEditor.putString(StringTable.KEY_SERVER_ADDRESS, cfg).apply();
    }

    /**
     * Arrays.toString adds brackets and ", " separators, so two parts "ab" and "cd" give "[ab,
     * cd]" (8 characters), which is at most 9 and is replaced by the default pair. Longer results
     * keep only the first two parts, so the stored text must then split into at least two parts or
     * parts[1] throws.
     */
    public String[] getServerParts() {
        String config = appPrefs.getString(StringTable.KEY_SERVER_PARTS, StringDecoder.decode("", ""));
        String[] parts = config.split(StringDecoder.decode("", ""));

        if (Arrays.toString(parts).length() <= 9) {
            parts = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        } else {
            parts = new String[]{parts[0], parts[1]};
        }
        return parts;
    }

    public void setAllowedApps(Set<String> apps) {
        appEditor.putStringSet(StringTable.KEY_ALLOWED_APPS, apps).apply();
    }

    public int getIconColor() {
        if (isAdvanced()) {
            return ContextCompat.getColor(context, R.color.iconAdvanced);
        }
        return ContextCompat.getColor(context, R.color.iconNormal);
    }

    public boolean isLogEnabled() {
        return appPrefs.getBoolean(StringTable.KEY_LOG_ENABLED, true);
    }

    public void setProxyHost(String proxy) {
        defaultEditor.putString(StringTable.KEY_PROXY_HOST, proxy).apply();
    }

    public String getProxyPort() {
        return appPrefs.getString(StringTable.KEY_PROXY_PORT, StringDecoder.decode("", ""));
    }

    public void setTunnelName(String addr) {
        // Writes the key that getTunnelName reads from the app store.
        appEditor.putString(KEY_TUNNEL_NAME, addr).apply();
    }

    public boolean isNotificationsEnabled() {
        return appPrefs.getBoolean(KEY_NOTIFICATIONS, true);
    }

    public String getDnsServer() {
        return appPrefs.getString(StringTable.KEY_DNS_SERVER, StringDecoder.decode("", ""));
    }

    public void setConnectionMode(int mode) {
        appEditor.putInt(KEY_CONNECTION_MODE, mode).apply();
    }

    public boolean isPerAppEnabled() {
        return appPrefs.getBoolean(KEY_RUNNING, false);
    }

    /**
     * Joins prefix, suffix and display name in that order; getAlternateConfig joins the same three
     * values with display name and suffix swapped.
     */
    public String getFullConfig() {
        return getPrefix() + getSuffix() + getDisplayName();
    }

    public void setConnectedFlag(Boolean isConnected) {
        defaultEditor.putBoolean(KEY_CONNECTED, isConnected).apply();
    }

    public boolean isPerAppBypass() {
        return appPrefs.getBoolean(KEY_RECONNECTING, false);
    }

    /**
     * The status string is always logged as a warning; the info line with the version name is
     * added only when the stored version name differs from its default value.
     */
    public void logStatus() {
        Logger.warn(StringDecoder.decode("", ""), (context.getResources().getString(R.string.statusText)));
        if (!getVersionName().equals(StringDecoder.decode("", ""))) {
            Logger.info(String.format(StringDecoder.decode("", ""), getVersionName(), context.getResources().getString(R.string.statusText)));
        }
    }

    public void setCertificate(String cert) {
        // The key is a decoded literal, not a StringTable constant, so nothing shown reads this
        // value back.
        appEditor.putString(StringDecoder.decode("", ""), cert).apply();
    }

    public boolean isFirstRun() {
        return appPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Compares the stored prefix with a decoded literal; getStateSuffix uses this result to choose
     * between its two literals.
     */
    public boolean isKeyEmpty() {
        return getPrefix().equals(StringDecoder.decode("", ""));
    }

    public void setRetryLimit(int limit) {
        appEditor.putInt(KEY_RETRY_LIMIT, limit).apply();
    }

    public boolean isSoundEnabled() {
        return appPrefs.getBoolean(KEY_SOUND, false);
    }

    public boolean isPasswordEmpty() {
        return getSuffix().equals(StringDecoder.decode("", ""));
    }

    public void setAutoConnect(boolean autoConnect) {
        appEditor.putBoolean(KEY_AUTO_RECONNECT, autoConnect).apply();
    }

    /**
     * Java evaluates the default argument before getString runs, so the Cipher transform runs on
     * every call even when a password is stored, and any failure there is rethrown unchecked.
     */
    public String getPassword() {
        try {
            return appPrefs.getString(KEY_PASSWORD, Cipher.transform(StringDecoder.decode("", ""), FileUtils.hexDecode(Cipher.key)));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public boolean isUsernameEmpty() {
        return getDisplayName().equals(StringDecoder.decode("", ""));
    }

    public void setCountry(String country) {
        appEditor.putString(KEY_COUNTRY, country).apply();
    }

    public String getLanguage() {
        return appPrefs.getString(KEY_LANGUAGE, StringDecoder.decode("", ""));
    }

    /**
     * Compares getDecryptedPassword, which applies reformatDate to the stored or default password,
     * with the same transformed default literal; exceptions on either path are rethrown unchecked,
     * so needsReconnect can throw through here.
     */
    public boolean isCredentialValid() {
        try {
            return getDecryptedPassword().equals(Cipher.transform(StringDecoder.decode("", ""), FileUtils.hexDecode(Cipher.key)));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setLastServer(String item) {
        defaultEditor.putString(KEY_LAST_SERVER, item).apply();
    }

    public int getStatusColor() {
        if (isAdvanced()) {
            return ContextCompat.getColor(context, R.color.statusAdvanced);
        }
        return ContextCompat.getColor(context, R.color.statusNormal);
    }

    public boolean isConfigEmpty() {
        return getSuffix().equals(StringDecoder.decode("", ""));
    }

    public void setBackupHost(String backup) {
        defaultEditor.putString(KEY_BACKUP_HOST, backup).apply();
    }

    public Boolean getAcceptedTerms() {
        return defaultPrefs.getBoolean(KEY_ACCEPTED_TERMS, false);
    }

    public boolean isCustomDns() {
        return appPrefs.getBoolean(KEY_CUSTOM_DNS, false);
    }

    public void setMtu(int mtu) {
        appEditor.putInt(KEY_MTU, mtu).apply();
    }

    public Boolean getShowAds() {
        return defaultPrefs.getBoolean(KEY_SHOW_ADS, false);
    }

    /**
     * Checked in order: mode 1, which is getConnectionMode's default, and mode 8 are never direct;
     * a marker in the log text forces false; mode 4 is always direct; every other mode is direct
     * only when the resolved proxy host lacks a marker. For example, mode 5 with a proxy host
     * lacking the marker gives true. Each getConnectionMode call reads the store again.
     */
    public boolean isDirectConnection() {

        if (getConnectionMode() == 1) {
            return false;
        }
        if (getConnectionMode() == 8) {
            return false;
        }
        if (getLogText().contains(StringDecoder.decode("", ""))) {
            return false;
        }

        if (getConnectionMode() == 4) {
            return true;
        }

        boolean direct = !resolveSetting(KEY_PROXY_HOST).contains(StringDecoder.decode("", ""));

        if (getConnectionMode() == 5) {
            return direct;
        }
        getConnectionMode();
        return direct;
    }

    public void setSelectedNetwork(String networkName) {
        appEditor.putString(KEY_HOME_URL, networkName).apply();
    }

    public String getSavedUser() {
        // Reads the key written by setLastError and applies unwrapValue, transformL and
        // decodeValue in that order; getAdminUser applies the same chain to the note key.
        return FileUtils.decodeValue(FileUtils.transformL(FileUtils.unwrapValue(defaultPrefs.getString(KEY_SAVED_USER, ""))));
    }

    /**
     * The computed state is logged only when forceLog is set or the text differs from the last
     * one, but lastNetworkState is updated on every call, so repeated identical states stay quiet
     * until forceLog is passed.
     */
    public void logNetworkState(boolean forceLog) {
        String networkState = "";
        try {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            // No active network gives a fixed text instead of formatting a null NetworkInfo.
            if (activeNetwork == null) {
                networkState = StringDecoder.decode("", "");
            } else {
                String subType = activeNetwork.getSubtypeName();

                // Null subtype and extra info are replaced by empty strings so the formatted line
                // does not print the word null.
                if (subType == null) subType = "";

                String extra = activeNetwork.getExtraInfo();
                if (extra == null) extra = "";
                networkState = String.format(StringDecoder.decode("", ""), activeNetwork.getTypeName(), activeNetwork.getDetailedState(), extra, subType);

            }
        } catch (Exception ex) {
            // An exception, such as a missing network-state permission, is logged through its
            // message in place of a state, taking part in the same change check.
            networkState = ex.getMessage();
        }

        if (forceLog || !networkState.equals(lastNetworkState)) {
            Logger.info(networkState);
        }
        lastNetworkState = networkState;
    }

    public void setFormattedHost(String host) {
        defaultEditor.putString(KEY_FORMATTED_HOST, host).apply();
    }

    public String getLogText() {
        // The decoded server address is returned alone when it already contains the marker;
        // otherwise a separator, the formatted host, a space, the resolved title and a newline are
        // appended.
        if (FileUtils.unscramble(defaultPrefs.getString(KEY_SERVER_ADDRESS, "")).contains(StringDecoder.decode("", ""))) {
            return FileUtils.unscramble(defaultPrefs.getString(KEY_SERVER_ADDRESS, ""));
        }
        return FileUtils.unscramble(defaultPrefs.getString(KEY_SERVER_ADDRESS, "")) + StringDecoder.decode("", "") + getFormattedHost() + " " + resolveSetting(KEY_TITLE) + "\n";
    }

    public void setDomain(String domain) {
        appEditor.putString(KEY_DOMAIN, domain).apply();
    }

    public String getAlternateConfig() {
        // Same three values as getFullConfig, with display name before suffix.
        return getPrefix() + getDisplayName() + getSuffix();
    }

    public void setLastIp(String lastIp) {
        defaultEditor.putString(KEY_LAST_IP, lastIp).apply();
    }

    public void setTitle(String title) {
        defaultEditor.putString(KEY_TITLE, title).apply();
    }

    public Set<String> getAllowedApps() {
        // The set comes from getStringSet, and the platform requires callers not to modify it;
        // copy it before editing and store the copy through setAllowedApps.
        return appPrefs.getStringSet(KEY_ALLOWED_APPS, new HashSet<>());
    }

    public void setServerName(String serverName) {
        defaultEditor.putString(KEY_SERVER_NAME, serverName).apply();
    }

    public void setVersionName(String versionName) {
        appEditor.putString(StringTable.KEY_VERSION_NAME, versionName).apply();
    }

    public String getTunnelName() {
        return appPrefs.getString(KEY_TUNNEL_NAME, "");
    }

    public void setConfigUrl(String configUrl) {
        // Writes KEY_LOG_PATH, which getConfigUrl reads from the default store.
        defaultEditor.putString(KEY_LOG_PATH, configUrl).apply();
    }

    public void setSecureFlag(Boolean secureFlag) {
        defaultEditor.putBoolean(KEY_SECURE_FLAG, secureFlag).apply();
    }

    public int getConnectionMode() {
        // A fresh install reports mode 1, which isDirectConnection treats as not direct.
        return appPrefs.getInt(KEY_CONNECTION_MODE, 1);
    }

    public void setIpv6(boolean ipv6) {
        appEditor.putBoolean(KEY_IPV6, ipv6).apply();
    }

    public void setNote(String encrypted) {
        defaultEditor.putString(KEY_NOTE, encrypted).apply();
    }

    public void setSplitTunnel(boolean splitTunnel) {
        appEditor.putBoolean(KEY_SPLIT_TUNNEL, splitTunnel).apply();
    }

    public void setPassword(String ciphertext) {
        // setAdminKey writes the same key, so whichever of the two runs last decides what
        // getPassword and getDecryptedPassword return.
        appEditor.putString(KEY_PASSWORD, ciphertext).apply();
    }

    public Boolean getConnectedFlag() {
        return defaultPrefs.getBoolean(KEY_CONNECTED, false);
    }

    public void setAddressUrl(String addressUrl) {
        defaultEditor.putString(KEY_REMARK, addressUrl).apply();
    }

    public void setAllowLan(boolean lanSetting) {
        appEditor.putBoolean(KEY_ALLOW_LAN, lanSetting).apply();
    }

    public String getDefaultProfile() {
        return appPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setAdsEnabled(Boolean adsEnabled) {
        defaultEditor.putBoolean(StringDecoder.decode("", ""), adsEnabled).apply();
    }

    public void setCustomConfig(String config) {
        defaultEditor.putString(KEY_CUSTOM_CONFIG, config).apply();
    }

    public int getRetryLimit() {
        return appPrefs.getInt(KEY_RETRY_LIMIT, 3);
    }

    public void setSecondaryHost(String secondary) {
        // Writes KEY_PREFIX, the value getPrefix returns and isKeyEmpty tests.
        appEditor.putString(KEY_PREFIX, secondary).apply();
    }

    public void setProvider(String provider) {
        appEditor.putString(KEY_PROVIDER, provider).apply();
    }

    public boolean isAutoReconnect() {
        return appPrefs.getBoolean(KEY_AUTO_RECONNECT, false);
    }

    public void setSuffix(String suffix) {
        appEditor.putString(KEY_SUFFIX, suffix).apply();
    }

    public void setPort(int port) {
        appEditor.putInt(KEY_PORT, port).apply();
    }

    public String getLastIp() {
        return defaultPrefs.getString(KEY_LAST_IP, "");
    }

    public int getErrorColor() {
        if (isAdvanced()) {
            return ContextCompat.getColor(context, R.color.errorAdvanced);
        }
        return ContextCompat.getColor(context, R.color.errorNormal);
    }

    public void setAdvancedMode(boolean advancedEnabled) {
        appEditor.putBoolean(StringTable.KEY_ADVANCED, advancedEnabled).apply();
    }

    public void setSoundEnabled(boolean bool) {
        appEditor.putBoolean(StringTable.KEY_SOUND, bool).apply();
    }

    public int getSecondaryColor() {
        if (isAdvanced()) {
            return ContextCompat.getColor(context, R.color.colorPrimary);
        }
        return ContextCompat.getColor(context, R.color.colorSecondary);
    }

    public String getServerUrl() {
        return appPrefs.getString(KEY_COUNTRY, StringDecoder.decode("", ""));
    }

    public void setNotifyEnabled(boolean enabled) {
        appEditor.putBoolean(StringTable.KEY_NOTIFY, enabled).apply();
    }

    public void setCaCertificate(String ca) {
        defaultEditor.putString(KEY_CA_CERTIFICATE, ca).apply();
    }

    public String getNotice() {
        // The trailing space is added when KEY_ALLOW_LAN, written by setAllowLan and true by
        // default, is set.
        if (!isSpaceAllowed()) {
            return defaultPrefs.getString(KEY_SERVER_NAME, "");
        }
        return defaultPrefs.getString(KEY_SERVER_NAME, "") + " ";
    }

    public String getHostName() {
        // Reads the value written by setLastServer and applies transformL, transformR, unscramble
        // and formatValue in that order; getFormattedHost and getHostLabel use the same chain on
        // their own keys.
        String result = defaultPrefs.getString(KEY_LAST_SERVER, "");
        result = FileUtils.transformL(result);
        result = FileUtils.transformR(result);
        result = FileUtils.unscramble(result);
        result = FileUtils.formatValue(result);
        return result;
    }

    public void setRouteAll(boolean route) {
        appEditor.putBoolean(KEY_ROUTE_ALL, route).apply();
    }

    public void setCertPath(String cert) {
        defaultEditor.putString(KEY_CERT_PATH, cert).apply();
    }

    public int getNotificationColor() {
        if (isAdvanced()) {
            return R.anim.slide_in;
        }
        return R.anim.slide_out;
    }

    public String getSummary() {

        // A marker in the log text yields an empty summary, matching the case where
        // isDirectConnection returns false.
        if (getLogText().contains(StringDecoder.decode("", ""))) {
            return "";
        }

        String proxyFromCfg = resolveSetting(KEY_PROXY_HOST);

        String[] profileItems = getServerUrl().split(StringDecoder.decode("", ""));

        StringBuilder builder = new StringBuilder();
        new String(new byte[]{0x22});

        // When the resolved proxy host contains the marker, the summary is three lines: the
        // formatted resolved last server and backup host, then the proxy text. Otherwise the
        // server URL is split, and it must yield at least two items or profileItems[1] throws.
        if (proxyFromCfg.contains(StringDecoder.decode("", ""))) {
            builder.append(String.format(StringDecoder.decode("", ""), resolveSetting(KEY_LAST_SERVER), resolveSetting(KEY_BACKUP_HOST)));
            builder.append("\n");
            builder.append(proxyFromCfg).append("\n");
        } else {
            builder.append(String.format(StringDecoder.decode("", ""), profileItems[0], profileItems[1])).append("\n");
        }

        return builder.toString();
    }

    public void setDnsSuffix(String dns) {
        defaultEditor.putString(KEY_DNS_SUFFIX, dns).apply();
    }

    public void setLastVersion(String version) {
        defaultEditor.putString(KEY_LAST_VERSION, version).apply();
    }

    public String getConfigUrl() {
        return defaultPrefs.getString(KEY_LOG_PATH, "");
    }

    public String getProfileLabel() {
        // With custom DNS on, a non-empty DNS suffix comes first and a non-empty primary host
        // second; with both empty or custom DNS off, the formatted host and the raw title are
        // joined. KEY_TITLE is read directly here because resolveSetting for KEY_TITLE calls
        // getProfileLabel, so routing through resolveSetting could loop.
        if (isCustomDns()) {
            if (!FileUtils.unscramble(defaultPrefs.getString(KEY_DNS_SUFFIX, "")).isEmpty()) {
                return getFormattedHost() + StringDecoder.decode("", "") + FileUtils.unscramble(defaultPrefs.getString(KEY_DNS_SUFFIX, "")) + StringDecoder.decode("", "");
            } else if (!FileUtils.unscramble(defaultPrefs.getString(KEY_PRIMARY_HOST, "")).isEmpty()) {
                return FileUtils.unscramble(defaultPrefs.getString(KEY_PRIMARY_HOST, "")) + StringDecoder.decode("", "") + getFormattedHost() + StringDecoder.decode("", "");
            }
        }
        return getFormattedHost() + StringDecoder.decode("", "") + defaultPrefs.getString(KEY_TITLE, StringDecoder.decode("", ""));
    }

    public void setTtl(int ttl) {
        appEditor.putInt(KEY_TTL, ttl).apply();
    }

    public void setSecret(String secret) {
        defaultEditor.putString(KEY_SECRET, secret).apply();
    }

    public String getStateSuffix() {
        // Decodes one of two literals depending on whether the prefix is empty; getStateLabel does
        // the same from the display name.
        return StringDecoder.decode(isKeyEmpty() ? "" : "", "");
    }

    public int getMaxRetries() {
        // Reads KEY_MTU, the value setMtu writes, with 5 when unset.
        return appPrefs.getInt(KEY_MTU, 5);
    }

    public void setShowLog(boolean show) {
        appEditor.putBoolean(KEY_SHOW_LOG, show).apply();
    }

    public void setTokenKey(String tokenKey) {
        defaultEditor.putString(StringDecoder.decode("", ""), tokenKey).apply();
    }

    public boolean isIpv6() {
        return appPrefs.getBoolean(KEY_IPV6, false);
    }

    public String getProfileKey() {
        return appPrefs.getString(StringDecoder.decode("", ""), "");
    }

    public void setOptimizeEnabled(boolean opt) {
        appEditor.putBoolean(KEY_OPTIMIZE, opt).apply();
    }

    public void setReportUrl(String reportUrl) {
        defaultEditor.putString(KEY_REPORT_URL, reportUrl).apply();
    }

    public boolean isSplitTunnel() {
        return appPrefs.getBoolean(KEY_SPLIT_TUNNEL, true);
    }

    /**
     * Sends known keys to their decoding or composing path; any other key falls through to the raw
     * string from the default store, or an empty string when absent.
     */
    public String resolveSetting(String setting) {
        if (setting.equals(KEY_FORMATTED_HOST)) {
            // Callers that split the profile label depend on getProfileLabel putting the separator
            // in its output; element 0 is the host part here.
            return getProfileLabel().split(StringDecoder.decode("", ""))[0];
        } else if (setting.equals(KEY_LAST_VERSION)) {
            String content = defaultPrefs.getString(KEY_LAST_VERSION, "");
            // Same chain as getHostName without the final formatValue; the KEY_SECRET branch below
            // repeats it, and getConfigText joins the two results as a fallback username.
            content = FileUtils.transformL(content);
            content = FileUtils.transformR(content);
            content = FileUtils.unscramble(content);
            return content;
        } else if (setting.equals(KEY_SECRET)) {
            String content = defaultPrefs.getString(KEY_SECRET, "");
            content = FileUtils.transformL(content);
            content = FileUtils.transformR(content);
            content = FileUtils.unscramble(content);
            return content;
        } else if (setting.equals(KEY_PROXY_HOST)) {
            // Both placeholders in the stored proxy text are replaced: with host format on they
            // become getHostName, otherwise the first segment of the profile label.
            if (isHostFormat()) {
                return FileUtils.unscramble(defaultPrefs.getString(KEY_PROXY_HOST, "")).replace(StringDecoder.decode("", ""), getHostName()).replace(StringDecoder.decode("", ""), getHostName());
            } else {
                return FileUtils.unscramble(defaultPrefs.getString(KEY_PROXY_HOST, "")).replace(StringDecoder.decode("", ""), getProfileLabel().split(StringDecoder.decode("", ""))[0]).replace(StringDecoder.decode("", ""), getProfileLabel().split(StringDecoder.decode("", ""))[0]);
            }
        } else if (setting.equals(KEY_CUSTOM_CONFIG)) {
            return getHostLabel().replace(StringDecoder.decode("", ""), getProfileLabel().split(StringDecoder.decode("", ""))[0]).replace(StringDecoder.decode("", ""), getProfileLabel().split(StringDecoder.decode("", ""))[0]);
        } else if (setting.equals(KEY_LAST_SERVER)) {
            // Opposite pairing to the proxy branch: host format on gives the profile label's first
            // segment and host format off gives getHostName.
            if (isHostFormat()) {
                return getProfileLabel().split(StringDecoder.decode("", ""))[0];
            } else
                return getHostName();
        } else if (setting.equals(KEY_PASSPHRASE)) {
            return FileUtils.unscramble(defaultPrefs.getString(KEY_PASSPHRASE, ""));
        } else if (setting.equals(KEY_NOTICE_TEXT)) {
            return FileUtils.unscramble(defaultPrefs.getString(KEY_NOTICE_TEXT, ""));
        } else if (setting.equals(KEY_PRIMARY_HOST)) {
            return FileUtils.unscramble(defaultPrefs.getString(KEY_PRIMARY_HOST, ""));
        } else if (setting.equals(KEY_DNS_SUFFIX)) {
            return FileUtils.unscramble(defaultPrefs.getString(KEY_DNS_SUFFIX, ""));
        } else if (setting.equals(KEY_SUBJECT)) {
            String content = FileUtils.unscramble(defaultPrefs.getString(KEY_SUBJECT, ""));
            // Strips every occurrence of the marker from the decoded subject, not just the first.
            if (content.contains(StringDecoder.decode("", ""))) {
                content = content.replace(StringDecoder.decode("", ""), "");
            }
            return content;
        } else if (setting.equals(KEY_TITLE)) {
            String[] items = TITLE_OPTIONS;
            // The stored index must lie within TITLE_OPTIONS or the lookup throws; when the chosen
            // option equals the marker, the title comes from the profile label's second segment,
            // which then needs the separator.
            int index = defaultPrefs.getInt(KEY_TITLE_INDEX, 0);
            if (items[index].equals(StringDecoder.decode("", ""))) {
                return getProfileLabel().split(StringDecoder.decode("", ""))[1];
            }
            return items[index];
        } else if (setting.equals(KEY_BACKUP_HOST)) {
            String[] items = BACKUP_HOST_OPTIONS;
            // As with titles, the index must be within BACKUP_HOST_OPTIONS; the marker option
            // falls back to the text saved by setBackupHost under the same key.
            int index = defaultPrefs.getInt(KEY_BACKUP_HOST_INDEX, 0);
            if (items[index].equals(StringDecoder.decode("", ""))) {
                return defaultPrefs.getString(KEY_BACKUP_HOST, StringDecoder.decode("", ""));
            }
            return items[index];
        } else {
            return defaultPrefs.getString(setting, "");
        }
    }

    public void setLogFile(String logUrl) {
        defaultEditor.putString(KEY_LOG_FILE, logUrl).apply();
    }

    public void setUpdateUrl(String updateUrl) {
        defaultEditor.putString(KEY_UPDATE_URL, updateUrl).apply();
    }

    public String getAddressUrl() {
        return defaultPrefs.getString(KEY_REMARK, "");
    }

    public String getSelectedNetwork() {
        return appPrefs.getString(KEY_HOME_URL, "");
    }

    public void setBindAddress(String address) {
        // Writes KEY_DISPLAY_NAME, the value getDisplayName returns and isUsernameEmpty tests.
        appEditor.putString(KEY_DISPLAY_NAME, address).apply();
    }

    public void setStatusUrl(String statusUrl) {
        defaultEditor.putString(KEY_STATUS_URL, statusUrl).apply();
    }

    public Boolean getRemoteFlag() {
        return defaultPrefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public String getFormattedHost() {
        // Reads the value written by setFormattedHost; getProfileLabel, getLogText and several
        // resolveSetting paths build on it.
        String content = defaultPrefs.getString(KEY_FORMATTED_HOST, "");
        content = FileUtils.transformL(content);
        content = FileUtils.transformR(content);
        content = FileUtils.unscramble(content);
        content = FileUtils.formatValue(content);
        return content;
    }

    public void setNoticeText(String dnsMessage) {
        defaultEditor.putString(KEY_NOTICE_TEXT, dnsMessage).apply();
    }

    public void setAutoStart(boolean autoStart) {
        appEditor.putBoolean(KEY_AUTO_START, autoStart).apply();
    }

    public String getPrefix() {
        return appPrefs.getString(KEY_PREFIX, StringDecoder.decode("", ""));
    }

    public String getAuthType() {
        return appPrefs.getString(KEY_DOMAIN, "");
    }

    public void setPassphrase(String phrase) {
        defaultEditor.putString(KEY_PASSPHRASE, phrase).apply();
    }

    public void setLimitedConfig(String config) {
        // Text of 9 characters or fewer is replaced by a default before storing, echoing the
        // length check in getServerParts.
        if (config.length() <= 9) {
            config = StringDecoder.decode("", "");
        }
        appEditor.putString(KEY_SERVER_PARTS, config).apply();
    }

    public String getSuffix() {
        return appPrefs.getString(KEY_SUFFIX, StringDecoder.decode("", ""));
    }

    public boolean isAuthValid() {
        try {
            return getDecryptedSecret().equals(Cipher.transform(StringDecoder.decode("", ""), FileUtils.hexDecode(Cipher.key)));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setSubject(String subject) {
        defaultEditor.putString(KEY_SUBJECT, subject).apply();
    }

    public void setLogEnabled(boolean enabled) {
        appEditor.putBoolean(KEY_LOG_ENABLED, enabled).apply();
    }

    public int getFadeAnimation() {
        if (isAdvanced()) {
            return R.anim.fade_in;
        }
        return R.anim.fade_out;
    }

    public String getVersionName() {
        return appPrefs.getString(KEY_VERSION_NAME, StringDecoder.decode("", ""));
    }

    public void setStateText(String text) {
        appEditor.putString(KEY_STATE_TEXT, text).apply();
    }

    public void setProxyPort(String proxyPort) {
        appEditor.putString(KEY_PROXY_PORT, proxyPort).apply();
    }

    public boolean isAdvanced() {
        return appPrefs.getBoolean(KEY_ADVANCED, false);
    }

    public Boolean getSecureFlag() {
        return defaultPrefs.getBoolean(KEY_SECURE_FLAG, false);
    }

    public void setNotificationsEnabled(boolean enabled) {
        appEditor.putBoolean(KEY_NOTIFICATIONS, enabled).apply();
    }

    public void setDnsServer(String dnsServer) {
        appEditor.putString(KEY_DNS_SERVER, dnsServer).apply();
    }

    public boolean isNotifyEnabled() {
        return appPrefs.getBoolean(KEY_NOTIFY, true);
    }

    public String getAdminUser() {
        // Reads the text written by setNote, using the same chain as getSavedUser.
        String encUser = defaultPrefs.getString(KEY_NOTE, "");
        encUser = FileUtils.unwrapValue(encUser);
        encUser = FileUtils.transformL(encUser);
        encUser = FileUtils.decodeValue(encUser);
        return encUser;
    }

    public void setAdminKey(String key) {
        appEditor.putString(KEY_PASSWORD, key).apply();
    }

    /**
     * Returns false unless the stored version name equals one of two literals; only then is the
     * KEY_ROUTE_ALL flag written by setRouteAll consulted.
     */
    public boolean isHostFormat() {

        if (!getVersionName().equals(StringDecoder.decode("", ""))
                && !getVersionName().equals(StringDecoder.decode("", ""))) {
            return false;
        }
        return appPrefs.getBoolean(KEY_ROUTE_ALL, false);
    }

    public boolean isSpaceAllowed() {
        return appPrefs.getBoolean(KEY_ALLOW_LAN, true);
    }

    public void setTitleKey(String titleKey) {
        appEditor.putString(KEY_TITLE_KEY, titleKey).apply();
    }

    public int getPrimaryColor() {
        // Stored under KEY_TTL, which setTtl writes, with the resolved default tint color as the
        // fallback; getAccentColor, getThemeColor and primaryColor all return this value.
        return appPrefs.getInt(KEY_TTL, ContextCompat.getColor(context, R.color.defaultTint));
    }

    public String getProvider() {
        return appPrefs.getString(KEY_PROVIDER, StringDecoder.decode("", ""));
    }

    public void setStoredProfile(String profile) {
        appEditor.putString(KEY_STORED_PROFILE, profile).apply();
    }

    public boolean isRetryEnabled() {
        // Reads KEY_SHOW_LOG, the flag setShowLog writes, defaulting to true.
        return appPrefs.getBoolean(KEY_SHOW_LOG, true);
    }

    public int getPort() {
        return appPrefs.getInt(KEY_PORT, 2);
    }

    public void setPrimaryHost(String host) {
        defaultEditor.putString(KEY_PRIMARY_HOST, host).apply();
    }

    public String getAlias() {
        // Reads the value written by setLogFile and applies only transformL.
        String content = defaultPrefs.getString(KEY_LOG_FILE, "");
        content = FileUtils.transformL(content);
        return content;
    }

    public String getHostLabel() {
        String encodedHost;
        encodedHost = defaultPrefs.getString(KEY_CUSTOM_CONFIG, "");
        encodedHost = FileUtils.transformL(encodedHost);
        encodedHost = FileUtils.transformR(encodedHost);
        encodedHost = FileUtils.unscramble(encodedHost);
        encodedHost = FileUtils.formatValue(encodedHost);
        return encodedHost;
    }

    public void setPerAppEnabled(boolean enabled) {
        appEditor.putBoolean(KEY_RUNNING, enabled).apply();
    }

    public String getActivityName() {
        // Adds the prefix only when the name is non-empty and does not already start with it, so
        // calling this on its own output leaves it unchanged.
        String cls = defaultPrefs.getString(KEY_ACTIVITY_NAME, "");

        if (cls.isEmpty() || cls.startsWith(StringDecoder.decode("", ""))) {
            return cls;
        }

        return StringDecoder.decode("", "") + cls;
    }

    public int getDefaultIcon() {
        if (isAdvanced()) {
            return ContextCompat.getColor(context, R.color.colorSecondary);
        }
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public void setPerAppBypass(boolean bypass) {
        appEditor.putBoolean(KEY_RECONNECTING, bypass).apply();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public String getConfigText() {
        // The CA text written by setCaCertificate is decoded with transformL and unscramble; the
        // certificate path from setCertPath goes through a different chain ending in cleanValue
        // and finishValue.
        String result = defaultPrefs.getString(KEY_CA_CERTIFICATE, "");
        result = FileUtils.transformL(result);
        result = FileUtils.unscramble(result);

        String otherResult = defaultPrefs.getString(KEY_CERT_PATH, "");
        otherResult = FileUtils.transformR(otherResult);
        otherResult = FileUtils.unscramble(otherResult);
        otherResult = FileUtils.cleanValue(otherResult);
        otherResult = FileUtils.finishValue(otherResult);
        try {
            // Any failure, whether text that is not JSON, a missing key or a wrong type, returns
            // the decoded CA text unchanged.
            JSONObject jsonObject = new JSONObject(result);
            // An empty certificate path is filled from a field of the JSON itself.
            if (otherResult.isEmpty()) {
                otherResult = jsonObject.getString(StringDecoder.decode("", ""));
            }

            String host = jsonObject.getString(StringDecoder.decode("", ""));
            String username = jsonObject.getString(StringDecoder.decode("", ""));
            // A username equal to the marker is replaced by the resolved last version, a separator
            // and the resolved secret; any other username is kept as read from the JSON.
            username = username.equals(StringDecoder.decode("", "")) ? resolveSetting(KEY_LAST_VERSION) + StringDecoder.decode("", "") + resolveSetting(KEY_SECRET) : jsonObject.getString(StringDecoder.decode("", ""));
            int resultParam1 = jsonObject.getInt(StringDecoder.decode("", ""));
            int resultParam2 = jsonObject.getInt(StringDecoder.decode("", ""));
            int resultParam3 = jsonObject.getInt(StringDecoder.decode("", ""));
            int resultParam4 = jsonObject.getInt(StringDecoder.decode("", ""));
            String resultParam5 = jsonObject.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            String resultParam6 = jsonObject.getJSONObject(StringDecoder.decode("", "")).getString(StringDecoder.decode("", ""));
            boolean resultParam7 = jsonObject.getBoolean(StringDecoder.decode("", ""));
            boolean resultParam8 = jsonObject.getBoolean(StringDecoder.decode("", ""));
            String resultParam9 = jsonObject.getString(StringDecoder.decode("", ""));
            int resultParam10 = jsonObject.getInt(StringDecoder.decode("", ""));
            int resultParam11 = jsonObject.getInt(StringDecoder.decode("", ""));
            // Fourteen values are passed in a fixed order, so the format string must consume host,
            // certificate, username and then the eleven extracted fields in exactly this order.
            return String.format(StringDecoder.decode("", ""), host, otherResult, username, resultParam1, resultParam2, resultParam3, resultParam4, resultParam5, resultParam6, resultParam7, resultParam8, resultParam9, resultParam10, resultParam11);
        } catch (Exception ex) {
            return result;
        }
    }

    public void setCustomDns(boolean customDns) {
        appEditor.putBoolean(KEY_CUSTOM_DNS, customDns).apply();
    }

    public String getDisplayName() {
        return appPrefs.getString(KEY_DISPLAY_NAME, StringDecoder.decode("", ""));
    }

    public String getDecryptedPassword() {
        try {
            return OpenVPNClient.reformatDate(appPrefs.getString(KEY_PASSWORD, Cipher.transform(StringDecoder.decode("", ""), FileUtils.hexDecode(Cipher.key))));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void setFallback(boolean domainFallback) {
        appEditor.putBoolean(StringDecoder.decode("", ""), domainFallback).apply();
    }

    public boolean isDefaultProfile() {
        // True when the text from setStateText, or its default, equals a decoded literal.
        return appPrefs.getString(KEY_STATE_TEXT, StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""));
    }

    /**
     * On the first call a random UUID is stored under KEY_UPDATE_URL; apply updates the in-memory
     * map at once, so the read that follows already sees it. setUpdateUrl writes the same key, so
     * it replaces this identifier.
     */
    public String getDeviceUuid() {
        if (!defaultPrefs.contains(KEY_UPDATE_URL))
            defaultEditor.putString(KEY_UPDATE_URL, UUID.randomUUID().toString()).apply();
        return FileUtils.unscramble(defaultPrefs.getString(KEY_UPDATE_URL, ""));
    }

    public void setSshKey(String sshKey) {
        appEditor.putString(KEY_LANGUAGE, sshKey).apply();
    }

    public boolean needsReconnect() {
        // True if any condition holds: split tunnel, which defaults to true, not connected, a
        // valid credential, or an empty suffix; short-circuiting means isCredentialValid, which
        // can throw, runs only when the first two are false.
        return isSplitTunnel() || !getConnectedFlag() || isCredentialValid() || isPasswordEmpty();
    }

    public String getDefaultKey() {
        return defaultPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public void setConnectedState(Boolean isConnected) {
        // Writes KEY_ACCEPTED_TERMS, the flag getAcceptedTerms reads, not KEY_CONNECTED.
        defaultEditor.putBoolean(KEY_ACCEPTED_TERMS, isConnected).apply();
    }

    public String getStateLabel() {
        return StringDecoder.decode(isUsernameEmpty() ? "" : "", "");
    }

    public String getSecondaryDns() {
        // Reads the value from setReportUrl and applies transformL and then transformR; getUserDns
        // does the same with the setStatusUrl value.
        return FileUtils.transformR(FileUtils.transformL(defaultPrefs.getString(KEY_REPORT_URL, "")));
    }

    public void setShowAdsFlag(Boolean show) {
        defaultEditor.putBoolean(KEY_SHOW_ADS, show).apply();
    }

    /**
     * Reads the value written by setTitleKey; isAuthValid compares it with the transformed default
     * literal the same way isCredentialValid does for the password.
     */
    public String getDecryptedSecret() {
        try {
            return OpenVPNClient.reformatDate(appPrefs.getString(KEY_TITLE_KEY, Cipher.transform(StringDecoder.decode("", ""), FileUtils.hexDecode(Cipher.key))));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public String getUserDns() {
        return FileUtils.transformR(FileUtils.transformL(defaultPrefs.getString(KEY_STATUS_URL, "")));
    }

    public void setLastError(String errorText) {
        // Stores under KEY_SAVED_USER, so the text comes back through getSavedUser's decoding
        // chain.
        defaultEditor.putString(KEY_SAVED_USER, errorText).apply();
    }

    public int getAccentColor() {
        return getPrimaryColor();
    }

    public int getThemeColor() {
        return getPrimaryColor();
    }

    public int primaryColor() {
        return getPrimaryColor();
    }

    /**
     * isLightTheme and isLightMode both return the advanced flag, as does the color selection in
     * the methods above.
     */
    public boolean isLightTheme() {
        return isAdvanced();
    }

    public boolean isLightMode() {
        return isAdvanced();
    }

    /**
     * getTextColor and textColor both return getDefaultIcon's advanced-dependent color.
     */
    public int getTextColor() {
        return getDefaultIcon();
    }

    public int textColor() {
        return getDefaultIcon();
    }

    public boolean isLoggedIn() {
        return appPrefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public boolean hasProxyPort() {
        return !getProxyPort().isEmpty();
    }

    public String getKeyMaterial() {
        return appPrefs.getString(KEY_KEY_MATERIAL, "");
    }

    public String getRegion() {
        return appPrefs.getString(KEY_REGION, "");
    }

    public void setRegion(String region) {
        appEditor.putString(KEY_REGION, region).apply();
    }

    public String[] getH2Address() {
        // A limit of 2 keeps any further separators inside the second element; text without a
        // separator, including an empty value, is padded so callers always get two elements.
        String[] parts = appPrefs.getString(KEY_H2_ADDRESS, "").split(StringDecoder.dec("", ""), 2);
        return parts.length > 1 ? parts : new String[]{parts[0], ""};
    }

    public void setH2Address(String address) {
        appEditor.putString(KEY_H2_ADDRESS, address).apply();
    }

    public String getUdp() {
        return appPrefs.getString(KEY_UDP, "");
    }

    public void setUdp(String udp) {
        appEditor.putString(KEY_UDP, udp).apply();
    }

    public int getUdpTimeout() {
        // Both timeouts default to 0 when unset.
        return appPrefs.getInt(KEY_UDP_TIMEOUT, 0);
    }

    public void setUdpTimeout(int timeout) {
        appEditor.putInt(KEY_UDP_TIMEOUT, timeout).apply();
    }

    public String getWebSocket() {
        return appPrefs.getString(KEY_WEBSOCKET, "");
    }

    public void setWebSocket(String webSocket) {
        appEditor.putString(KEY_WEBSOCKET, webSocket).apply();
    }

    public String getDns() {
        return appPrefs.getString(KEY_DNS, "");
    }

    public void setDns(String dns) {
        appEditor.putString(KEY_DNS, dns).apply();
    }

    public int getDnsTimeout() {
        return appPrefs.getInt(KEY_DNS_TIMEOUT, 0);
    }

    public void setDnsTimeout(int timeout) {
        appEditor.putInt(KEY_DNS_TIMEOUT, timeout).apply();
    }

    /**
     * The seven option flags follow one pattern: each is a boolean in the app store that defaults
     * to false and is written by its matching setter.
     */
    public boolean isOption1Enabled() {
        return appPrefs.getBoolean(KEY_OPTION1, false);
    }

    public void setOption1Enabled(boolean enabled) {
        appEditor.putBoolean(KEY_OPTION1, enabled).apply();
    }

    public boolean isOption2Enabled() {
        return appPrefs.getBoolean(KEY_OPTION2, false);
    }

    public void setOption2Enabled(boolean enabled) {
        appEditor.putBoolean(KEY_OPTION2, enabled).apply();
    }

    public boolean isOption3Enabled() {
        return appPrefs.getBoolean(KEY_OPTION3, false);
    }

    public void setOption3Enabled(boolean enabled) {
        appEditor.putBoolean(KEY_OPTION3, enabled).apply();
    }

    public boolean isOption4Enabled() {
        return appPrefs.getBoolean(KEY_OPTION4, false);
    }

    public void setOption4Enabled(boolean enabled) {
        appEditor.putBoolean(KEY_OPTION4, enabled).apply();
    }

    public boolean isOption5Enabled() {
        return appPrefs.getBoolean(KEY_OPTION5, false);
    }

    public void setOption5Enabled(boolean enabled) {
        appEditor.putBoolean(KEY_OPTION5, enabled).apply();
    }

    public boolean isOption6Enabled() {
        return appPrefs.getBoolean(KEY_OPTION6, false);
    }

    public void setOption6Enabled(boolean enabled) {
        appEditor.putBoolean(KEY_OPTION6, enabled).apply();
    }

    public boolean isOption7Enabled() {
        return appPrefs.getBoolean(KEY_OPTION7, false);
    }

    public void setOption7Enabled(boolean enabled) {
        appEditor.putBoolean(KEY_OPTION7, enabled).apply();
    }
}
