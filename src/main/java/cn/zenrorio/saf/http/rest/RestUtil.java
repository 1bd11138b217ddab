package cn.zenrorio.saf.http.rest;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/**
 * JSON helpers for REST replies (fastjson based).
 */
public class RestUtil {

    private RestUtil() {
    }

    /**
     * Parses a JSON text into an instance of clazz.
     *
     * @return the parsed object, or null for a null or empty text
     * @throws IOException when the text is not valid JSON for clazz
     */
    public static <T> T parseAs(Class<T> clazz, String json) throws IOException {
        // Whitespace-only text also gives null rather than a parse error.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            // Any parser failure, runtime ones included, is rethrown as IOException with the text
            // cut to 200 characters.
            throw new IOException("cannot parse " + (clazz == null ? "null" : clazz.getName())
                    + " from: " + abbreviate(json), e);
        }
    }

    private static String abbreviate(String text) {
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }
}
