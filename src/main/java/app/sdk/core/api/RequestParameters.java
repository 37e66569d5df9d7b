package app.sdk.core.api;

import java.util.LinkedHashMap;

/**
 * Named parameters added to a VK API call, in the order they were put.
 */
public class RequestParameters extends LinkedHashMap<String, Object> {
}
