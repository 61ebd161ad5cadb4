package com.lantazo.gos.core.http;

import com.google.gson.Gson;
import com.lantazo.gos.core.util.HttpMethod;
import com.lantazo.gos.core.util.UriTemplate;

import java.io.Closeable;
import java.net.URI;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Fluent, single-request configuration. Instances come from RequestBuilderSingleton.builder(),
 * which shares one Gson and HttpClient.
 */
public class RequestBuilder {

    public static final String APPLICATION_JSON = "application/json";

    private static final String UTF_8 = "UTF-8";

    Gson gson;
    HttpClient client;
    RequestTemplate template;

    /**
     * Each builder starts from a fresh template, so settings never leak between builders.
     */
    RequestBuilder(Gson gson, HttpClient client) {
        this.gson = gson;
        this.client = client;
        this.template = new RequestTemplate();
    }

    /**
     * Set the method to use. Defaults to GET
     *
     * @param method the method to use
     * @return the receiver (for chaining)
     */
    public RequestBuilder withMethod(HttpMethod method) {
        template.method = method;
        return this;
    }

    /**
     * Set the url to use for the request.
     *
     * @param url the url to use.
     * @return the receiver (for chaining)
     */
    public RequestBuilder withUrl(String url) {
        template.url = url;
        return this;
    }

    /**
     * Set the parameters used to expand the url.
     *
     * @param params the url parameters
     * @return the receiver (for chaining)
     */
    public RequestBuilder withUrlParams(Object... params) {
        template.params = params;
        return this;
    }

    /**
     * Add a single header for the request.
     *
     * @param key   the header name
     * @param value the single value
     * @return the receiver (for chaining)
     */
    public RequestBuilder withHeader(String key, String value) {
        // A null key or value is dropped silently instead of being stored.
        if (key != null && value != null) {
            template.headers.put(key, value);
        }
        return this;
    }

    /**
     * Add multiple header values for the request.
     *
     * @param headers the headers to add to the request
     * @return the receiver (for chaining)
     */
    public RequestBuilder withHeaders(Map<String, String> headers) {
        if (headers != null) {
            // Later values replace earlier ones with the same name, including the default "client"
            // header.
            template.headers.putAll(headers);
        }
        return this;
    }

    /**
     * Set the content for the request to use.
     *
     * @param body the object to encode as the body.
     * @return the receiver (for chaining)
     */
    public RequestBuilder withMessage(Object body) {
        // A null body clears the message, so POST then sends no entity at all.
        template.message = body != null ? gson.toJson(body) : null;
        return this;
    }

    /**
     * Set the content for the request to use.
     *
     * @param message the String content.
     * @return the receiver (for chaining)
     */
    public RequestBuilder withMessage(String message) {
        // Overrides any message set earlier; the last call wins.
        template.message = message;
        return this;
    }

    /**
     * Set the media type for the message.
     *
     * @param mediaType the media type to add to the request.
     * @return the receiver (for chaining)
     */
    public RequestBuilder withMediaType(String mediaType) {
        template.headers.put("Content-Type", mediaType);
        return this;
    }

    /**
     * Execute the request given the configured settings. This is a blocking
     * operation. Returns null if the request or the parsing fails.
     */
    public <T> T execute(Class<T> type) {

        // The request is built before the try, so a failure here propagates to the caller instead
        // of returning null.
        HttpUriRequest request = createRequest(template);

        CloseableHttpResponse response = null;
        try {
            // Any failure, including a JSON body that does not match the type, ends in the catch
            // below and yields null. An error status is not a failure here; its body is still
            // parsed.
            response = (CloseableHttpResponse) client.execute(request);
            String strResponse = EntityUtils.toString(response.getEntity(), UTF_8);
            return gson.fromJson(strResponse, type);
        } catch (Exception ex) {
            System.out.printf("-- error executing %s:%s\n", request.getMethod(), request.getURI());
        } finally {
            // Closing returns the connection to the pool. When execute threw, response is still
            // null and tryClose swallows the resulting exception.
            tryClose(response);
        }
        return null;
    }

    /**
     * Create the Request to be executed.
     *
     * @return a new request instance.
     */
    private HttpUriRequest createRequest(RequestTemplate tpl) {
        URI expanded = expand(tpl);
        HttpUriRequest req;
        switch (tpl.method) {
            case GET:
                req = new HttpGet(expanded);
                break;
            case POST:
                HttpPost post = new HttpPost(expanded);
                req = post;
                // The template's default message is "", so a POST without withMessage still
                // carries an empty entity.
                if (tpl.message != null) {
                    post.setEntity(new ByteArrayEntity(tpl.message.getBytes()));
                }
                break;
            default:
                req = null;
                break;
        }
        // Headers apply to either method, including the Content-Type set by withMediaType.
        addHeaders(req, tpl);
        return req;
    }

    /**
     * Add the headers to the request
     *
     * @param request  the request to add the headers to
     * @param template the configured request template.
     */
    void addHeaders(HttpUriRequest request, RequestTemplate template) {
        for (Map.Entry<String, String> header : template.headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
    }

    /**
     * Expand the current URL to include any url or query parameters that are
     * defined.
     *
     * @param template the request to expand
     * @return the expanded URI
     */
    URI expand(RequestTemplate template) {
        // The template is parsed on every call, so changing the url or params between executes
        // takes effect.
        UriTemplate uriTemplate = new UriTemplate(template.url);
        return uriTemplate.expand(template.params);
    }

    /**
     * Close failures are ignored so they never mask the result or error of the request itself.
     */
    void tryClose(Closeable response) {
        try {
            response.close();
        } catch (Exception ignored) {
        }
    }

    void sleep(long retryWaitMillis) {
        try {
            Thread.sleep(retryWaitMillis);
        } catch (Exception ignored) {
        }
    }
}
