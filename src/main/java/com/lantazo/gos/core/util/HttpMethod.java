package com.lantazo.gos.core.util;

/**
 * The request methods the connectors use.
 */
public enum HttpMethod {
	GET, POST
}
