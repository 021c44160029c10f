/*
 * All three methods ignore key and return data itself, so decode, dec and a are interchangeable
 * and a null stays null.
 */
package unnamed;

// Part of the code's string hiding: decodes nothing, each call gives back its first argument.
public class StringDecoder {
    public static String decode(String data, String key) {
        return data;
    }

    public static String dec(String data, String key) {
        return data;
    }

    public static String a(String data, String key) {
        return data;
    }
}
