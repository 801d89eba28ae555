package com.iflytek.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Connection base of ranged downloads: opens an HttpURLConnection for a byte range of a URL.
 * Subclasses read connection, decide whether the APN needs its proxy and close their streams.
 */
public abstract class BaseHttpRequest {

    private static final int TIMEOUT = 30 * 1000;

    protected HttpURLConnection connection;

    /**
     * Opens (without connecting) a GET for the bytes start..end of url. A connection that is not
     * direct goes through the APN proxy set in the http.proxyHost properties.
     */
    protected void openConnection(String url, long start, long end) throws IOException {
        URL target = new URL(url);
        String proxyHost = System.getProperty("http.proxyHost");
        if (!isDirectConnection() && proxyHost != null) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(proxyHost, Integer.getInteger("http.proxyPort", 80)));
            connection = (HttpURLConnection) target.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) target.openConnection();
        }
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        setRangeHeader(start, end);
    }

    public void setRangeHeader(long startPosition, long endPosition) {
        connection.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
    }

    public boolean isDirectConnection() {
        return true;
    }

    public void closeStreams() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
