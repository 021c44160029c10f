/*
 * applyKey returns value unchanged; the key argument has no effect.
 */
package unnamed;

// The key step of the code's hiding of stored values: hands the value on unchanged.
public class Encryptor {

    public static String applyKey(String value, String key) {
        return value;
    }
}
