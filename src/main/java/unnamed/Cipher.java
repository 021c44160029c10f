/*
 * Every method returns its data argument unchanged; the key arguments and both constants take no
 * part, so encode followed by decode gives back the input as it was.
 */
package unnamed;

// Part of the code's string hiding: transforms nothing, each call gives back its first argument.
public class Cipher {
    public static final String ALPHABET = "";
    public static final String key = "";

    public static String transform(String data) {
        return data;
    }

    public static String transform(String data, String key) {
        return data;
    }

    public static String decode(String data) {
        return data;
    }

    public static String encode(String data) {
        return data;
    }
}
