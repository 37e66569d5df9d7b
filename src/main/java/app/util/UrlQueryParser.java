package app.util;

import java.util.HashMap;
import java.util.Map;

public class UrlQueryParser
{
    /**
     * Null input gives null, not an empty map.
     */
    public static Map<String, String> parse(final String s) {
        if (s == null) {
            return null;
        }
        // Every pair must contain "=", or split2[1] throws; an empty value is kept as "". With a
        // repeated key, the last value wins. Values are not decoded.
        final String[] split = s.split("&");
        final HashMap<String, String> hashMap = new HashMap<String, String>(split.length);
        for (final String s2 : split) {
            final String[] split2 = s2.split("=", -1);
            hashMap.put(split2[0], split2[1]);
        }
        return hashMap;
    }
}
