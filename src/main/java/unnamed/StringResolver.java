/*
 * helper and resolve both ignore key, so every call site gets its own first argument back
 * untouched.
 */
package unnamed;

// Part of the code's string hiding: resolves nothing, each call gives back its first argument.
public class StringResolver {
    public static String helper(String data, String key) {
        return data;
    }

    public static String resolve(String data, String key) {
        return data;
    }
}
