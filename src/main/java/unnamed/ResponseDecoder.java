/*
 * decode is the identity, so a null argument comes back as null.
 */
package unnamed;

// Part of the code's string hiding: decodes nothing, gives back the server's value unchanged.
public class ResponseDecoder {
    public static String decode(String data) {
        return data;
    }
}
