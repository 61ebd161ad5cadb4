/*
 * Expands a URL template by replacing each {...} placeholder in order with the next value,
 * encoded. For example, "/colony/{id}/x" with "a b" gives "/colony/a%20b/x".
 */
package com.lantazo.gos.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL with {name} placeholders, filled by position; the names are ignored. Values are encoded as
 * path segments.
 */
public class UriTemplate {

	/**
	 * Matches braces with no slash or brace inside, so "{a/b}" is left in the URL as literal text.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\{[^/{}]*\\}");

	private final String template;

	public UriTemplate(String template) {
		this.template = template;
	}

	public URI expand(Object... values) {
		Matcher matcher = VARIABLE.matcher(template);
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		while (matcher.find()) {
			// Too few values fails at the first placeholder that has none; any values past the
			// last placeholder are ignored.
			if (values == null || idx >= values.length) {
				throw new IllegalArgumentException("Not enough variable values for " + template);
			}
			// quoteReplacement stops appendReplacement from reading '$' or '\' in a value as group
			// references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(encode(values[idx++])));
		}
		matcher.appendTail(sb);
		return URI.create(sb.toString());
	}

	private static String encode(Object value) {
		try {
			// URLEncoder writes a space as "+", which is turned into "%20" for a path; a "/"
			// becomes "%2F", and a null value becomes "null".
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
