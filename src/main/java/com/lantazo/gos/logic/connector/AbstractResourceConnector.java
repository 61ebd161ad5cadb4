/*
 * Builds full request URLs from a base URL, an optional service segment and a path template, then
 * sends GET or JSON POST requests through the shared RequestBuilderSingleton and decodes each
 * reply into the type the caller asks for. Subclasses pass a path template and positional params
 * to get or post, and getUrl first resolves and caches the joined URL for that template.
 */
package com.lantazo.gos.logic.connector;

import com.lantazo.gos.core.http.RequestBuilderSingleton;
import com.lantazo.gos.core.util.HttpMethod;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class AbstractResourceConnector {
	private static final String ACCOUNTID = "accountId";
	private static final String TOKEN = "token";
	
	protected final String url;
	protected final String service;
	
	/**
	 * Keyed by the path template string itself, so each template is joined at most once per
	 * connector instance; it is read without holding a lock.
	 */
	protected Map<String, String> urlCache;
	
	protected RequestBuilderSingleton rbs;
	
	public AbstractResourceConnector(String url) {
		this(url, "");
	}
	public AbstractResourceConnector(String url, String service){
		this.url = url;
		this.service = service;
		urlCache = new ConcurrentHashMap<>();
		rbs = RequestBuilderSingleton.INSTANCE;
	}
	
	protected <T> T get(Class<T> type, String path, Object... params){
		// This local url is the joined URL from getUrl and shadows the base-url field.
		String url = getUrl(path);
		
		return rbs.builder()
				.withUrl(url)
				.withUrlParams(params)
				.withMethod(HttpMethod.GET)
				.execute(type);		
	}
		
	protected <T> T post(Class<T> type, String path, Object message, Object... params){
		return post(null, type, path, message, params);
	}
	/**
	 * authToken is put into an Auth header as given; the overload without a token passes null.
	 */
	protected <T> T post(String authToken, Class<T> type, String path, Object message, Object... params){
		String url = getUrl(path);
		
		return rbs.builder()
				.withUrl(url)
				.withMethod(HttpMethod.POST)
				.withMediaType("application/json")
				.withHeader("Auth", authToken)
				.withUrlParams(params)
				.withMessage(message)
				.execute(type);		
					
	}
	protected String getUrl(String path){
		// Check, lock, check again: two threads missing the same path both reach the lock, but
		// only the first one stores a value. Example: url U, service S and path /login/ give U + S
		// + /login/.
		if(!urlCache.containsKey(path)) {
			synchronized (urlCache) {
				if(!urlCache.containsKey(path)) {
					urlCache.put(path, url + service + path ); 
				}
			}
		}
		return urlCache.get(path);
	}
	
}
