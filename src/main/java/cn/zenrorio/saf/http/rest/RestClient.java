/*
 * Sends blocking HTTP requests over HttpURLConnection and turns each reply into a Response that
 * carries either a body with headers or a RestException. The static get/post forms go through
 * execute, which calls the handler once all retries are over. The builder form collects parts, and
 * body() encodes them into one multipart byte array before sending. Both forms share send, which
 * repeats sendOnce while the last attempt was an I/O error or a 5xx reply, and stops at the first
 * other outcome. Timeouts, charset and attempt count are read from RestConstant's static fields on
 * every request.
 */
package cn.zenrorio.saf.http.rest;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Synchronous HTTP client over {@link HttpURLConnection}: the handler has run when a call returns.
 * Static get/post send a request and report to an {@link HttpResponseHandler}; the builder form
 * ({@link #get(String)}, {@link #post(String)}, {@link #part}, {@link #body()}) sends multipart data.
 * I/O errors and 5xx replies are retried up to {@link RestConstant#DEFAULT_RETRY_NUM} attempts in all.
 */
public class RestClient {

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    private static final String DEFAULT_PART_TYPE = "application/octet-stream";
    /**
     * Multipart header lines and delimiters are ended with CR LF, as multipart/form-data requires.
     */
    private static final String CRLF = "\r\n";

    private final String url;
    private final String method;
    /**
     * Parts are written to the body in the order they were added.
     */
    private final List<Part> parts = new ArrayList<Part>();

    private RestClient(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Sends a GET and reports to the handler before returning.
     */
    public static void get(String url, HttpResponseHandler handler) {
        get(url, null, handler);
    }

    /**
     * Sends a GET with extra request headers (e.g. "Cookie") and reports to the handler before returning.
     */
    public static void get(String url, Map<String, String> headers, HttpResponseHandler handler) {
        // With a null body, sendOnce opens no output stream and sets no Content-Type.
        execute(new Request("GET", url, headers, null, null), handler);
    }

    /**
     * POSTs body as JSON (UTF-8) and reports to the handler before returning.
     */
    public static void post(String url, JSONObject body, HttpResponseHandler handler) {
        // A null JSON object is still sent, as a zero-length body with the JSON content type.
        byte[] data = body == null ? new byte[0] : toBytes(body.toJSONString());
        execute(new Request("POST", url, null, data, CONTENT_TYPE_JSON), handler);
    }

    /**
     * Starts a multipart request sent with method GET (HttpURLConnection sends it as POST since it has a body).
     */
    public static RestClient get(String url) {
        return new RestClient(url, "GET");
    }

    /**
     * Starts a multipart POST request.
     */
    public static RestClient post(String url) {
        return new RestClient(url, "POST");
    }

    /**
     * Adds a file part; the stream is read and closed by {@link #body()}. A contentType that is not
     * a MIME type (no '/') is replaced by one guessed from the file name.
     */
    public RestClient part(String name, String filename, String contentType, InputStream in) {
        // The stream is only kept here; nothing is read until body() builds the request.
        parts.add(new Part(name, filename, contentType, in));
        return this;
    }

    /**
     * Sends the multipart/form-data request and returns the reply body.
     *
     * @throws RestException when a part cannot be read, on a non-2xx status, or when every attempt failed
     */
    public String body() throws RestException {
        // The boundary mixes the current nanoTime with random bits, so part contents are unlikely
        // to contain it.
        String boundary = "----SafBoundary" + Long.toHexString(System.nanoTime())
                + Long.toHexString(Double.doubleToLongBits(Math.random()));
        byte[] data;
        try {
            // The whole body is built in memory first so its exact length is known for
            // fixed-length streaming, and so the same bytes can be sent again on a retry.
            data = buildMultipart(boundary);
        } catch (IOException e) {
            throw new RestException("cannot read multipart data", e, null);
        }
        Response response = send(new Request(method, url, null, data,
                "multipart/form-data; boundary=" + boundary));
        // This may be a non-2xx error coded with its status, the "retry" error after repeated I/O
        // failures, or a wrapped runtime failure.
        if (response.error != null) {
            throw response.error;
        }
        return response.body;
    }

    private byte[] buildMultipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Part part : parts) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append(CRLF);
                head.append("Content-Disposition: form-data; name=\"").append(quote(part.name)).append('"');
                // A part without a filename gets no filename parameter, so it is treated as a
                // plain form field.
                if (part.filename != null) {
                    head.append("; filename=\"").append(quote(part.filename)).append('"');
                }
                head.append(CRLF);
                head.append("Content-Type: ").append(part.mimeType()).append(CRLF);
                head.append(CRLF);
                out.write(toBytes(head.toString()));
                // A part with a null stream is sent with empty content.
                if (part.in != null) {
                    copy(part.in, out);
                }
                out.write(toBytes(CRLF));
            }
            out.write(toBytes("--" + boundary + "--" + CRLF));
        } finally {
            for (Part part : parts) {
                closeQuietly(part.in);
            }
        }
        return out.toByteArray();
    }

    private static String quote(String s) {
        // Quotes become %22 and CR and LF are dropped, so a name cannot end the quoted value or
        // break the header line.
        return s == null ? "" : s.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    /**
     * Runs the request with retries, then calls the handler outside the retry loop so that an
     * exception thrown by the handler reaches the caller.
     */
    private static void execute(Request request, HttpResponseHandler handler) {
        Response response = send(request);
        // With no handler the request is still sent and its outcome is dropped.
        if (handler == null) {
            return;
        }
        if (response.error == null) {
            handler.onSuccess(response.body, response.headers);
        } else {
            handler.onFail(response.error);
        }
    }

    private static Response send(Request request) {
        // A retry count of zero or less still gives one attempt; with the default of 3, three I/O
        // failures in a row mean three connections.
        int attempts = Math.max(1, RestConstant.DEFAULT_RETRY_NUM);
        Response response = null;
        for (int i = 0; i < attempts; i++) {
            response = sendOnce(request);
            // Success, a 4xx reply and a runtime failure end the loop at once; only 5xx replies
            // and I/O errors go round again.
            if (!response.retryable) {
                break;
            }
        }
        // Only a last attempt that ended in an I/O error (status -1) gets the "retry" error; a
        // last 5xx keeps its own error coded with the status, such as "503".
        if (response.retryable && response.statusCode < 0) {
            // every attempt ended with an I/O error
            response.error = new RestException("request failed after " + attempts + " attempt(s): "
                    + request.url, response.ioError, RestConstant.ERROR_CODE_RETRY);
        }
        return response;
    }

    private static Response sendOnce(Request request) {
        Response response = new Response();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(RestConstant.CONNECT_TIMEOUT);
            conn.setReadTimeout(RestConstant.READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod(request.method);
            // Each header with a null name or value is skipped.
            conn.setRequestProperty("Accept-Charset", RestConstant.CHARSET);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (request.body != null) {
                conn.setDoOutput(true);
                if (request.contentType != null) {
                    conn.setRequestProperty("Content-Type", request.contentType);
                }
                // Fixed-length mode sends Content-Length equal to the byte count and streams the
                // body without buffering it inside the connection.
                conn.setFixedLengthStreamingMode(request.body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(request.body);
                    out.flush();
                } finally {
                    closeQuietly(out);
                }
            }

            int code = conn.getResponseCode();
            response.statusCode = code;
            if (code >= 200 && code < 300) {
                response.body = readBody(conn.getInputStream());
                response.headers = copyHeaders(conn.getHeaderFields());
            } else {
                // getErrorStream can be null, which readBody turns into an empty text.
                String errorBody = readBody(conn.getErrorStream());
                // A 250-character error body is cut to its first 200 characters plus "...", which
                // keeps the exception message short.
                if (errorBody.length() > 200) {
                    errorBody = errorBody.substring(0, 200) + "...";
                }
                response.error = new RestException("HTTP " + code + " for " + request.url
                        + (errorBody.length() > 0 ? ": " + errorBody : ""), String.valueOf(code));
                // 4xx replies are not retried, since sending the same request again would get the
                // same answer.
                response.retryable = code >= 500;
            }
        } catch (IOException e) {
            // Timeouts land here too; status -1 marks that no reply was read, which send checks
            // after the loop.
            response.ioError = e;
            response.retryable = true;
            response.statusCode = -1;
        } catch (RuntimeException e) {
            // e.g. a malformed url rejected by the platform: retrying cannot help
            response.error = new RestException(e.toString(), e, null);
        } finally {
            if (conn != null) {
                // The connection is dropped after every attempt, so no state carries over to the
                // next try.
                conn.disconnect();
            }
        }
        return response;
    }

    private static Map<String, List<String>> copyHeaders(Map<String, List<String>> fields) {
        // Keys compare ignoring case, so "content-type" and "Content-Type" share one entry and any
        // spelling finds it.
        Map<String, List<String>> headers = new TreeMap<String, List<String>>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareToIgnoreCase(b);
            }
        });
        if (fields != null) {
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                // the null key is the status line
                if (field.getKey() != null && field.getValue() != null) {
                    List<String> values = headers.get(field.getKey());
                    if (values == null) {
                        values = new ArrayList<String>();
                        headers.put(field.getKey(), values);
                    }
                    values.addAll(field.getValue());
                }
            }
        }
        return Collections.unmodifiableMap(headers);
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // All bytes are decoded at once with RestConstant.CHARSET, so a multibyte character
            // split across two read buffers stays whole.
            return new String(out.toByteArray(), RestConstant.CHARSET);
        } finally {
            closeQuietly(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static byte[] toBytes(String s) {
        try {
            return s.getBytes(RestConstant.CHARSET);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * One Request is reused by every attempt of a call; its body bytes are written again on each
     * retry.
     */
    private static final class Request {
        final String method;
        final String url;
        final Map<String, String> headers;
        final byte[] body;
        final String contentType;

        Request(String method, String url, Map<String, String> headers, byte[] body, String contentType) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /**
     * statusCode stays 0 for a runtime failure, is -1 after an I/O error, and otherwise holds the
     * HTTP status; ioError is kept only to become the cause of the final "retry" error.
     */
    private static final class Response {
        int statusCode;
        String body;
        Map<String, List<String>> headers;
        RestException error;
        IOException ioError;
        boolean retryable;
    }

    private static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final InputStream in;

        Part(String name, String filename, String contentType, InputStream in) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.in = in;
        }

        String mimeType() {
            // A contentType is kept only when it has a '/' after its first character, so
            // "image/png" stays and "png" or "/png" is replaced.
            if (contentType != null && contentType.indexOf('/') > 0) {
                return contentType;
            }
            // For a file named "a.png" the guess is "image/png"; a null filename or an unknown
            // extension falls back to application/octet-stream.
            String guessed = filename == null ? null : URLConnection.guessContentTypeFromName(filename);
            return guessed != null ? guessed : DEFAULT_PART_TYPE;
        }
    }
}
