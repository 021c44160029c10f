/*
 * Single-method callback that receives a lookup's whole output as one string.
 */
package unnamed;

public interface DnsCallback {
    void onLookupResult(String output);
}
