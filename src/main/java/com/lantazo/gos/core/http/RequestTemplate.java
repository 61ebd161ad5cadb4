/*
 * Mutable per-request settings filled in by a builder; these default to GET with an empty message.
 */
package com.lantazo.gos.core.http;

import com.lantazo.gos.core.util.HttpMethod;

import java.util.HashMap;
import java.util.Map;

class RequestTemplate {

    Object[] params;
    String url;
    HttpMethod method = HttpMethod.GET;
    String message = "";
    Map<String, String> headers = new HashMap<>();

    public RequestTemplate() {
        // Sent on every request unless a later header with the key "client" replaces it.
        headers.put("client", "gos-droid-0.0.1");
    }
}
