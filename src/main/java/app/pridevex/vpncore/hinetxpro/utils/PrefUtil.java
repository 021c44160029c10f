/*
 * Wraps a SharedPreferences instance with typed reads that return null or a caller default when
 * the stored value has another type, and with writes and removals that go through apply.
 * Namespaced variants build their key through deriveKey, so a value written with putDerivedString
 * can be read or removed only with the same key and namespace pair. A native library is loaded
 * when the class is initialised, and the static native methods declared at the end are bound to
 * it.
 */
package app.pridevex.vpncore.hinetxpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.FileUtils;
import unnamed.StringResolver;

public class PrefUtil {

    static {
        // Runs once when the class is first initialised; if the library cannot be loaded, every
        // later use of the class fails with a linkage error.
        System.loadLibrary(StringResolver.resolve("", ""));
    }


    /**
     * Holds the caller's preferences object, so every read and write goes to that store.
     */
    public PrefUtil(SharedPreferences prefs) {

        this.prefs = prefs;

    }

    public void removeKey(final String key) {

        final SharedPreferences.Editor editor = prefs.edit();

        String.format(StringResolver.resolve("", ""), key);

        editor.remove(key);

        // apply updates the in-memory map at once and writes to disk in the background, reporting
        // no result.
        editor.apply();

    }



    public String getStringOrNull(final String key) {

        try {

            // A null default lets callers tell an absent key apart from a stored value.
            final String value = prefs.getString(key, null);

            String.format(StringResolver.resolve("", ""), key, value);

            return value;

        } catch (final ClassCastException e) {

            String.format(StringResolver.resolve("", ""), key);

            return null;

        }

    }

    public boolean getBooleanOrDefault(final String key, final boolean defaultValue) {

        try {

            // When the key holds a non-boolean value, the catch below returns the caller's default
            // instead of throwing.
            final boolean value = prefs.getBoolean(key, defaultValue);

            String.format(StringResolver.resolve("", ""), key, value);

            return value;

        } catch (final ClassCastException e) {

            String.format(StringResolver.resolve("", ""), key);

            return defaultValue;

        }

    }

    public void removeDerivedKey(final String key, final String namespace) {

        final SharedPreferences.Editor editor = prefs.edit();

        // The same key and namespace pair must be passed here as was given to putDerivedString, or
        // a different entry is removed.
        final String derivedKey = deriveKey(key, namespace);

        String.format(StringResolver.resolve("", ""), derivedKey);

        editor.remove(derivedKey);

        editor.apply();

    }



    public String getDerivedString(final String key, final String namespace) {

        try {

            final String derivedKey = deriveKey(key, namespace);

            // Reads the namespaced key, not the raw one, so a plain getStringOrNull(key) does not
            // find this value.
            final String value = prefs.getString(derivedKey, null);

            String.format(StringResolver.resolve("", ""), scope, value);

            return value;

        } catch (final ClassCastException e) {

            StringResolver.resolve("", "");

            return null;

        }

    }



    public void putDerivedString(final String key, final String namespace, final String value) {

        final SharedPreferences.Editor editor = prefs.edit();

        final String derivedKey = deriveKey(key, namespace);

        String.format(StringResolver.resolve("", ""), derivedKey, value);

        editor.putString(derivedKey, value);

        editor.apply();

    }



    public void putBoolean(final String key, final boolean value) {

        final SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(key, value);

        String.format(StringResolver.resolve("", ""), key, value);

        editor.apply();

    }



    public void putString(final String key, final String value) {

        final SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);

        String.format(StringResolver.resolve("", ""), key, FileUtils.repeatPadding(value));

        editor.apply();

    }



    /**
     * The namespace is the first format argument and the key the second; all three derived methods
     * go through here, so they stay in step.
     */
    public final String deriveKey(final String key, final String namespace) {

        return String.format(StringResolver.resolve("", ""), namespace, key);

    }



    public static final String tag = StringResolver.resolve("", "");

    /**
     * Final and set once by the constructor.
     */
    public final SharedPreferences prefs;

    public Object scope;



    // Implemented in the native library loaded above.
    public static native String PbX(String input, String key);

    public static native String aBx(Context context);

    public static native String aX(Context context);

    public static native String dX(String to);

    public static native String deS(String to);

    public static native String eX(String plain);

    public static native String enS(String plain);

    public static native String Nx(String str1, String str2);

    public static native String sEn(String s, String key);

    public static native String sN(String s, String key);

    public static native String xO(String data, String key);

    public static native String xQ(String seed, String match);

    public static native String Ap(String intermediate, String pattern);

    public static native String DeEx(String token);

    public static native String EnEx(String value);

}
