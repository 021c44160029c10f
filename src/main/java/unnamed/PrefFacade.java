/*
 * Exposes static String helpers that each pass their arguments unchanged to one PrefUtil method
 * and return its result, keeping no state of their own; most take a key and default value, some
 * take a single input string and two take a Context.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.hinetxpro.utils.PrefUtil;

/**
 * Declared abstract with only static members, so it cannot be instantiated and is used purely
 * through its static calls.
 */
public abstract class PrefFacade {

    /**
     * Each key/default helper returns whatever PrefUtil hands back; how a missing key or the
     * default is handled is decided inside PrefUtil.
     */
    public static String readString(String key, String defaultValue)    {
        return PrefUtil.sN(key, defaultValue);
    }

    public static String readEncryptedString(String key, String defaultValue)    {
        return PrefUtil.sEn(key, defaultValue);
    }

    public static String decryptValue(String input)    {
        return PrefUtil.DeEx(input);
    }

    public static String readKeyedString(String key, String defaultValue)    {
        return PrefUtil.Nx(key, defaultValue);
    }

    public static String readPrefixedString(String key, String defaultValue)    {
        return PrefUtil.PbX(key, defaultValue);
    }

    public static String readAlternateString(String key, String defaultValue)    {
        return PrefUtil.Ap(key, defaultValue);
    }

    public static String encryptValue(String input)    {
        return PrefUtil.EnEx(input);
    }

    public static String decodeValue(String input)    {
        return PrefUtil.deS(input);
    }

    public static String decodeSafe(String input)    {
        return PrefUtil.dX(input);
    }

    public static String encodeValue(String input)    {
        return PrefUtil.enS(input);
    }

    public static String encodeSafe(String input)    {
        return PrefUtil.eX(input);
    }

    /**
     * The Context is passed straight through; what is read from it lies entirely in PrefUtil.
     */
    public static String readContextValue(Context context)  {
        return PrefUtil.aX(context);
    }

    public static String readContextExtra(Context context)  {
        return PrefUtil.aBx(context);
    }

    /**
     * Returns PrefUtil.xQ's String result for the key and default, like the readers; any storing
     * happens inside PrefUtil.
     */
    public static String writeString(String key, String defaultValue)    {
        return PrefUtil.xQ(key, defaultValue);
    }

    public static String writeSecret(String key, String defaultValue)    {
        return PrefUtil.xO(key, defaultValue);
    }
}
