package cn.zenrorio.saf.http.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Appends query parameters to a base URL: {@code base?k=v&k2=v2}, or {@code base&k=v} when the
 * base already holds a query. A base of "" gives "?k=v...".
 */
public class UrlBuilder {

    private final String base;
    private final StringBuilder query = new StringBuilder();

    public UrlBuilder(String base) {
        // A null base is treated as "", so buildUrl() may return a bare query such as "?a=1".
        this.base = base == null ? "" : base;
    }

    /**
     * Adds a parameter whose value is URL-encoded as UTF-8; a null value is sent empty.
     */
    public UrlBuilder parameter(String key, String value) {
        return parameter(key, value, true);
    }

    /**
     * Adds a parameter; the value is URL-encoded as UTF-8 only when encode is true.
     */
    public UrlBuilder parameter(String key, String value, boolean encode) {
        // A null key is dropped silently; a null value is not.
        if (key == null) {
            return this;
        }
        String v = value == null ? "" : value;
        if (encode) {
            // Form encoding: a space becomes "+", and "a&b" becomes "a%26b".
            v = encode(v);
        }
        // No '&' before the first pair; the separator after the base is added by buildUrl().
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(key).append('=').append(v);
        return this;
    }

    /**
     * Adds every entry as is (values are not encoded: callers put already encoded values).
     */
    public UrlBuilder parameter(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values become empty, e.g. {a=null} adds "a=".
                parameter(entry.getKey(), entry.getValue(), false);
            }
        }
        return this;
    }

    public String buildUrl() {
        // With no parameters, the base is returned unchanged, without a '?'.
        if (query.length() == 0) {
            return base;
        }
        StringBuilder url = new StringBuilder(base);
        if (base.endsWith("?") || base.endsWith("&")) {
            // the base already ends with a separator
        } else if (base.indexOf('?') >= 0) {
            url.append('&');
        } else {
            url.append('?');
        }
        return url.append(query).toString();
    }

    @Override
    public String toString() {
        return buildUrl();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, RestConstant.CHARSET);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
