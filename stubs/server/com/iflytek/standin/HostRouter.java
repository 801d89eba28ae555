/*
 * Part of the stand-in for the app's own server (stubs/server): the JVM setting that takes the
 * app's placeholder hosts (*.example, and any other host the app names) to the stand-in server.
 */
package com.iflytek.standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * A default ProxySelector that sends every http and https URL whose host is not this machine to
 * the stand-in server, used as an HTTP proxy: the request reaches it with its full URL, so the
 * app's URLs stay as they are and no name is ever looked up. HttpURLConnection (and with it
 * Volley's HurlStack, Fresco and the app's own downloaders) consults the default selector whenever
 * no explicit Proxy is given, whatever the http.proxyHost properties that ProxyManager writes say.
 * Loopback hosts and other schemes go direct.
 */
public class HostRouter extends ProxySelector {

    private final Proxy proxy;

    private final ProxySelector previous;

    private HostRouter(int port, ProxySelector previous) {
        this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        this.previous = previous;
    }

    /** Makes a router to the server on 127.0.0.1:port the JVM's default ProxySelector. */
    public static HostRouter install(int port) {
        HostRouter router = new HostRouter(port, ProxySelector.getDefault());
        ProxySelector.setDefault(router);
        return router;
    }

    /** Puts back the selector that was the default before install, if this one still is. */
    public void uninstall() {
        if (ProxySelector.getDefault() == this) {
            ProxySelector.setDefault(previous);
        }
    }

    @Override
    public List<Proxy> select(URI uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        if (!web || host == null || isLoopback(host)) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        return Collections.singletonList(proxy);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException error) {
    }

    static boolean isLoopback(String host) {
        String h = host.toLowerCase();
        return h.equals("localhost") || h.startsWith("127.") || h.equals("[::1]") || h.equals("::1")
                || h.equals("0:0:0:0:0:0:0:1");
    }
}
