/*
 * Runs a JDK HttpServer on a free loopback port. Its single root handler records each request as a
 * Hit, hands it to the caller's Answer, and then closes the exchange. The constructor installs a
 * JVM-wide ProxySelector aimed at that port. close() stops the server and restores the selector
 * that was the default when this instance was created. Static helpers write replies and read, gzip
 * or gunzip bodies for Answer code.
 */
package com.iflytek.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Test HTTP server on 127.0.0.1. While open, a default ProxySelector sends every URL (the app's
 * *.example hosts included) to it as an HTTP proxy, so requests arrive with their full URL.
 */
public class LocalServer implements AutoCloseable {

    /** One request as received: full URL, Range header and body. */
    public static class Hit {
        public final String method;
        public final String url;
        /**
         * Raw Range header value, or null when the request had none.
         */
        public final String range;
        public final byte[] body;

        Hit(String method, String url, String range, byte[] body) {
            this.method = method;
            this.url = url;
            this.range = range;
            this.body = body;
        }
    }

    /** Answers one request; the body is already read into hit. */
    public interface Answer {
        void answer(Hit hit, HttpExchange exchange) throws IOException;
    }

    /**
     * Copy-on-write, because server handler threads add to it while test threads read it.
     */
    public final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
    private final HttpServer server;
    /**
     * Captured at construction, before route() replaces the default, so close() can restore it.
     */
    private final ProxySelector previous = ProxySelector.getDefault();

    public LocalServer(final Answer answer) throws IOException {
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is read fully before the Answer runs, so Answer code finds it in
                // hit.body and does not read the request stream again.
                Hit hit = new Hit(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                        exchange.getRequestHeaders().getFirst("Range"), read(exchange.getRequestBody()));
                // Recorded before answering, so a request is listed even when its Answer throws.
                hits.add(hit);
                try {
                    answer.answer(hit, exchange);
                } finally {
                    // Closing in finally ends the exchange even if the Answer throws or sends no
                    // reply, so the client is not left waiting.
                    exchange.close();
                }
            }
        });
        server.start();
        // Routing is installed only after the server has started and its port is known.
        route(server.getAddress().getPort());
    }

    /** Routes every URL to 127.0.0.1:port. */
    public static void route(final int port) {
        // Replaces the JVM-wide selector: every URI, whatever its host, gets the same HTTP proxy,
        // and connection failures are ignored.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** Routes every URL to a local port where nothing listens. */
    public static void routeToClosedPort() throws IOException {
        // Binds a free loopback port and frees it at once, so connections to it are refused as
        // long as nothing else takes the port.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        route(port);
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer that no body follows; 0 would mean chunked encoding
        // instead.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KiB chunks until end of stream; the stream is not closed here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        // Closing the gzip stream writes its trailer, so the bytes are complete only after this
        // call.
        gz.close();
        return out.toByteArray();
    }

    public static byte[] gunzip(byte[] data) throws IOException {
        return read(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        ProxySelector.setDefault(previous);
    }
}
