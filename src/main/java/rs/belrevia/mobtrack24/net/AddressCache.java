/*
 * Thread-safe map from request key to address text, filled by the fetch threads and emptied by
 * clear.
 */
package rs.belrevia.mobtrack24.net;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddressCache {
    /**
     * LinkedHashMap with initial capacity 100. Nothing here evicts entries, so the map grows until
     * clear runs.
     */
    private Map entries = Collections.synchronizedMap(new LinkedHashMap(100));

    public void clear() {
        try {
            entries.clear();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public String get(String address) {
        try {
            // A key stored with a null value also returns null, so a failed lookup is treated as a
            // miss and fetched again.
            if (!entries.containsKey(address)) {
                return null;
            }
            return (String) entries.get(address);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void put(String address, String value) {
        try {
            entries.put(address, value);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
