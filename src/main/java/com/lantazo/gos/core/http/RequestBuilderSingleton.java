/*
 * Holds one shared Gson and pooled HTTP client, created once when the enum constant initializes,
 * and hands out fresh RequestBuilders that reuse both.
 */
package com.lantazo.gos.core.http;

import com.google.gson.Gson;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public enum RequestBuilderSingleton {

    INSTANCE;


    private Gson gson;
    private HttpClient client;

    private RequestBuilderSingleton() {
        this.gson = new Gson();
        // socketConfig is called twice, once for the pool and once here, and both calls produce
        // the same settings.
        this.client = HttpClients.custom()
                .setConnectionManager(connectionManager())
                .setDefaultRequestConfig(requestConfig())
                .setDefaultSocketConfig(socketConfig())
                .build();
    }

    /**
     * Each builder gets its own RequestTemplate, so settings from one caller's request do not
     * carry into another's.
     */
    public RequestBuilder builder(){
        return new RequestBuilder(gson, client);
    }

    RequestConfig requestConfig() {
        // Values are in milliseconds: up to 10 s waiting for data and 5 s to connect.
        return RequestConfig.custom()
                .setSocketTimeout(10000).setConnectTimeout(5000)
                .build();
    }

    SocketConfig socketConfig() {
        return SocketConfig.custom()
                .setSoTimeout(5000)
                .setTcpNoDelay(true)
                .setSoReuseAddress(true)
                .setSoKeepAlive(true)
                .build();
    }

    HttpClientConnectionManager connectionManager() {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setDefaultSocketConfig(socketConfig());
        // Allows at most 10 concurrent connections per target host; the overall pool limit stays
        // at the library default.
        connectionManager.setDefaultMaxPerRoute(10);
        return connectionManager;
    }
}
