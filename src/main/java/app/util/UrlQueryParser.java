package app.util;

import java.util.HashMap;
import java.util.Map;

public class UrlQueryParser
{
    /**
     * Null input gives null, not an empty map.
     */
    public static Map<String, String> parse(final String query) {
        if (query == null) {
            return null;
        }
        // Every pair must contain "=", or keyValue[1] throws; an empty value is kept as "". With a
        // repeated key, the last value wins. Values are not decoded.
        final String[] pairs = query.split("&");
        final HashMap<String, String> hashMap = new HashMap<String, String>(pairs.length);
        for (final String pair : pairs) {
            final String[] keyValue = pair.split("=", -1);
            hashMap.put(keyValue[0], keyValue[1]);
        }
        return hashMap;
    }
}
