package com.lanrevo.android.jobfinder.model.helps;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class UrlContent {
    private static final String TAG = "JobfinderGesamt";

    /**
     * Eagerly created shared instance; it holds no per-request state.
     */
    private static final UrlContent instance = new UrlContent();
    public static UrlContent getInstance() {
        return instance;
    }

    public String readContent(String url) {
        return readContent(url, "UTF-8");
    }

    public String readContent(String url, String charset) {
        return request(url, charset, null, null, null);
    }

    /**
     * GET with the given request headers (API keys, Accept, X-Requested-With); null sends none.
     */
    public String readAuthContent(String url, Map<String, String> headers) {
        return request(url, "UTF-8", headers, null, null);
    }

    /**
     * POSTs a form body ("a=1&b=2").
     */
    public String readContentFromPostUrl(String url, String body, Map<String, String> headers) {
        return request(url, "UTF-8", headers, body, "application/x-www-form-urlencoded");
    }

    /**
     * POSTs a JSON body with only the given headers; every caller puts its own Content-Type.
     */
    public String readContentFromPostJson(String url, String json, Map<String, String> headers) {
        return request(url, "UTF-8", headers, json, null);
    }

    /**
     * POSTs a JSON body as application/json; the given headers, if any, are added and win.
     */
    public String readContentFromPostJsonUrl(String url, String json, Map<String, String> headers) {
        return request(url, "UTF-8", headers, json, "application/json");
    }

    public Element getRootElementFromUrl(String url) {
        return getRootElementFromUrl(url, "UTF-8");
    }

    public Element getRootElementFromUrl(String url, String charset) {
        String xml = readContent(url, charset);
        // A failed request yields null here, not an empty document.
        if (xml == null) return null;
        // Leading whitespace before an XML declaration makes the parser reject the document, so it
        // is trimmed first.
        return getRootElementFromXml(xml.trim());
    }

    /**
     * Any parse error is logged and turned into null.
     */
    public Element getRootElementFromXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * A GET, or a POST when body is not null. Returns the reply decoded with charset (UTF-8 when
     * null, as SourceXML passes when the search names none), or null when
     * the request fails or the site answers with an error status.
     */
    private String request(String url, String charset, Map<String, String> headers, String body, String contentType) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(siteUrl(url)).openConnection();
            // Content-Type is set before the caller's headers, so a Content-Type among them
            // replaces this one.
            if (contentType != null) con.setRequestProperty("Content-Type", contentType);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Method, headers and output mode must all be set before getOutputStream, which
                // opens the connection.
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    // The body is always sent as UTF-8; charset only governs how the reply is
                    // decoded.
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // An error status (400 and up) makes getInputStream throw, which ends in the catch
            // below and returns null.
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole reply is buffered in memory before decoding, so a multibyte character
                // split across reads is decoded intact.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // An unknown charset name throws here and also yields null.
                return bytes.toString(charset == null ? "UTF-8" : charset);
            } finally {
                // Runs after reading, whether it succeeded or threw.
                con.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * When the system property jobfinder.sites is set (for tests, e.g. "http://127.0.0.1:8089"),
     * "https://host/path?query" becomes "<jobfinder.sites>/host/path?query".
     */
    private static String siteUrl(String url) {
        String sites = System.getProperty("jobfinder.sites");
        if (sites == null) return url;
        return sites + "/" + url.replaceFirst("^https?://", "");
    }
}
