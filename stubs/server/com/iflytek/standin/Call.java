/*
 * Part of the stand-in for the app's own server (stubs/server): one request as the server reads
 * it, its body undone with the app's own codec (com.iflytek.utility.GzipUtils, ByteEncryptor,
 * SecurityUtils and com.iflytek.bli.Base64Encoder).
 */
package com.iflytek.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.bli.Base64Encoder;
import com.iflytek.utility.ByteEncryptor;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.SecurityUtils;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request: its name (the last path segment without ".aspx"), query, headers, raw body and the
 * parameters read from the decoded body. An XML body (BusinessLogicalProtocol) gives the leaf
 * elements outside &lt;base&gt; as parameters, those inside as base fields and each &lt;evtdata&gt;
 * as an item; a JSON body (smart-call requests, stat uploads) is kept as json.
 */
final class Call {

    final String method;
    final String name;
    final String host;
    /** The URL up to the request name, e.g. "http://h/ToneClientProxyService/" (no "v5/"). */
    final String base;
    final Map<String, String> query;
    final Headers headers;
    final byte[] raw;
    final Map<String, String> params = new HashMap<String, String>();
    final Map<String, String> head = new HashMap<String, String>();
    final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    JSONObject json;
    String text = "";

    Call(String method, URI uri, Headers headers, byte[] raw) {
        this.method = method;
        this.headers = headers;
        this.raw = raw;
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        this.name = last.endsWith(".aspx") ? last.substring(0, last.length() - 5) : last;
        String host = uri.getHost() != null ? uri.getHost() : headers.getFirst("Host");
        this.host = host == null ? "" : host;
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        if (dir.endsWith("/v5/")) {
            dir = dir.substring(0, dir.length() - 3);
        }
        this.base = "http://" + this.host + dir;
        this.query = parseQuery(uri.getRawQuery());
    }

    /** Undoes the zip and cipher the app applied and reads the parameters. */
    void decode() throws Exception {
        byte[] data = raw;
        if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            in.write(data);
            data = GzipUtils.decompress(in).toByteArray();
        }
        String t = query.get("t");
        String f = headers.getFirst("f");
        if (data.length > 0) {
            if ("1".equals(query.get("zipdown"))) {
                // ApiRequest / RequestDispatcher.sendPostRequest: key from the URL's token
                data = ByteEncryptor.decrypt(data, SecurityUtils.buildKey(null, t, false));
            } else if (t == null && f != null && headers.getFirst("t") != null && !looksLikeText(data)) {
                // SecureRequest and the smart-call requests: AES over Base64, key from headers t and f
                String key = SecurityUtils.buildAesKey(headers.getFirst("t"), f);
                data = ByteEncryptor.decrypt(Base64Encoder.decode(new String(data, "utf-8").trim()),
                        key.getBytes("utf-8"));
            } else if (t != null && !looksLikeText(data)) {
                data = ByteEncryptor.decrypt(data, SecurityUtils.buildKey(null, t, false));
            }
        }
        text = new String(data, "utf-8").trim();
        if (text.startsWith("<")) {
            readXml(text);
        } else if (text.startsWith("{")) {
            json = JSON.parseObject(text);
        }
    }

    /** A parameter: from the body, then the query, then the common &lt;base&gt; fields. */
    String get(String key) {
        String v = params.get(key);
        if (v == null && json != null) {
            v = json.getString(key);
        }
        if (v == null) {
            v = query.get(key);
        }
        if (v == null) {
            v = head.get(key);
        }
        return v == null ? null : v.trim();
    }

    /** The user the request is made for: its userid parameter, else the common one. */
    String user() {
        String v = get("userid");
        return v == null || v.isEmpty() ? head.get("userid") : v;
    }

    int getInt(String key, int dflt) {
        try {
            return Integer.parseInt(get(key));
        } catch (Exception e) {
            return dflt;
        }
    }

    boolean zipDown() {
        return "1".equals(query.get("zipdown")) || headers.getFirst("f") != null;
    }

    private static boolean looksLikeText(byte[] data) {
        for (byte b : data) {
            if (b == ' ' || b == '\n' || b == '\r' || b == '\t') {
                continue;
            }
            return b == '<' || b == '{' || b == '[';
        }
        return true;
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> map = new HashMap<String, String>();
        if (q == null) {
            return map;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "utf-8"), URLDecoder.decode(v, "utf-8"));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    /** Reads the leaf elements of a request body (no attributes; CDATA and entities allowed). */
    private void readXml(String s) {
        Deque<String> stack = new ArrayDeque<String>();
        Deque<boolean[]> parents = new ArrayDeque<boolean[]>();
        StringBuilder text = new StringBuilder();
        Map<String, String> item = null;
        int i = 0;
        int n = s.length();
        while (i < n) {
            if (s.startsWith("<![CDATA[", i)) {
                int e = s.indexOf("]]>", i);
                e = e < 0 ? n : e;
                text.append(s, i + 9, e);
                i = e + 3;
            } else if (s.startsWith("<?", i) || s.startsWith("<!", i)) {
                int e = s.indexOf('>', i);
                i = e < 0 ? n : e + 1;
            } else if (s.charAt(i) == '<') {
                int e = s.indexOf('>', i);
                if (e < 0) {
                    break;
                }
                String tag = s.substring(i + 1, e).trim();
                i = e + 1;
                boolean close = tag.startsWith("/");
                boolean empty = tag.endsWith("/");
                String tagName = tag.replace("/", "").trim().split("\\s")[0];
                if (!close) {
                    if (!parents.isEmpty()) {
                        parents.peek()[0] = true;
                    }
                    stack.push(tagName);
                    parents.push(new boolean[1]);
                    text.setLength(0);
                    if ("evtdata".equals(tagName)) {
                        item = new HashMap<String, String>();
                        items.add(item);
                    }
                }
                if (close || empty) {
                    String name = stack.isEmpty() ? tagName : stack.pop();
                    boolean hadChildren = !parents.isEmpty() && parents.pop()[0];
                    if (!hadChildren && !stack.isEmpty()) {
                        String value = text.toString();
                        if (stack.contains("base")) {
                            head.put(name, value);
                        } else if (item != null && "evtdata".equals(stack.peek())) {
                            item.put(name, value);
                        } else if (!params.containsKey(name)) {
                            params.put(name, value);
                        }
                    }
                    text.setLength(0);
                }
            } else {
                int e = s.indexOf('<', i);
                e = e < 0 ? n : e;
                text.append(s.substring(i, e).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&amp;", "&"));
                i = e;
            }
        }
    }
}
