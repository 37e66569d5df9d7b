/*
 * Keeps one VK API call so it can be sent again through VkApiClient with added parameters, such as
 * a captcha's answer, unless cancel was called first.
 */
package app.sdk.core.api;

import android.content.Context;

import app.download.VkApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A VK API call that can be sent again with more parameters (a captcha's answer), or cancelled.
 */
public class ApiRequest {
    public final RequestParameters parameters = new RequestParameters();
    private final Map<String, String> request;
    private final VkApiClient.RequestType type;
    private final Context context;
    private final Map extras;
    private boolean cancelled;

    public ApiRequest(Map<String, String> request, VkApiClient.RequestType type, Context context, Map extras) {
        this.request = request;
        this.type = type;
        this.context = context;
        this.extras = extras;
    }

    public void send() {
        if (cancelled) {
            return;
        }
        // A stored "a=1" plus an added k=v gives "a=1&k=v"; with no stored string the body starts
        // empty and becomes "&k=v".
        StringBuilder body = new StringBuilder(request.containsKey("parameters") ? request.get("parameters") : "");
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            body.append('&').append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        // Working on a copy leaves the stored request as it was, so each send appends the added
        // parameters once rather than piling them up.
        Map<String, String> resent = new HashMap<>(request);
        resent.put("parameters", body.toString());
        new VkApiClient().sendRequest(resent, type, context, extras);
    }

    public void cancel() {
        cancelled = true;
    }
}
