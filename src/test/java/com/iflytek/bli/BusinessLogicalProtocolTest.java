/*
 * Checks the XML request bodies that BusinessLogicalProtocol builds from ProtocolParams. It covers
 * the /request/base block filled from the AppInfo session, parameters placed directly under
 * /request or inside a named wrapper element, and paging fields. session() installs fixed request
 * and account values before each test and noSession() clears them afterwards, so the expected base
 * values come from those stubs. Each body is parsed back by read() into a map from element path to
 * text before the asserts run.
 */
package com.iflytek.bli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The XML request body: common fields, flat and wrapped parameters, paging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusinessLogicalProtocolTest {

    @Before
    public void session() {
        // Only the app key, sid, caller and protocol version are asserted below; the other stub
        // values just complete the interfaces.
        AppInfo.getInstance().init(null, new AppInfo.RequestParams() {
            public String getAppKey() { return "app1"; }
            public String getChannelId() { return "1.0"; }
            public String getProtocolVersion() { return "3.0"; }
            public String getImei() { return "imei1"; }
            public String getDeviceInfo() { return "ua1"; }
        }, new AppInfo.AccountParams() {
            public String getCaller() { return "13800000000"; }
            public String getUid() { return "uid1"; }
            public String getSid() { return "sid1"; }
            public String getUserId() { return "u1"; }
        }, false);
    }

    @After
    public void noSession() {
        // Passing nulls keeps one test's session state from reaching later tests.
        AppInfo.getInstance().init(null, null, null, false);
    }

    /** Reads the body as the server does: element path to text. */
    private static Map<String, String> read(String xml) throws Exception {
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setInput(new StringReader(xml));
        Map<String, String> out = new HashMap<String, String>();
        StringBuilder path = new StringBuilder();
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG) {
                path.append('/').append(p.getName());
                // Each start tag records its path with empty text, so an element with no content
                // maps to "" rather than being absent. A repeated path overwrites the earlier
                // entry.
                out.put(path.toString(), "");
            } else if (e == XmlPullParser.TEXT) {
                // Text may arrive in several TEXT events, so each piece is appended to what the
                // current path already holds.
                out.put(path.toString(), out.get(path.toString()) + p.getText());
            } else if (e == XmlPullParser.END_TAG) {
                // Drops the last "/name" segment, so at </base> the path "/request/base" becomes
                // "/request".
                path.setLength(path.lastIndexOf("/"));
            }
        }
        return out;
    }

    @Test
    public void plainBodyHasCommonFieldsAndParamsAtTheTop() throws Exception {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("id", "r1");
        // The value carries its own CDATA markers and is expected to read back as A<b>. So the
        // markers must reach the body as a real CDATA section, not as escaped text.
        params.addStringParam("nickname", "<![CDATA[A<b>]]>");
        // The ampersand must be escaped in the body for the parser to read it back as "rock &
        // roll".
        params.addStringParam("word", "rock & roll");
        // A null value is expected to yield an empty typeid element rather than a missing one,
        // which read() maps to "".
        params.addStringParam("typeid", null);
        Map<String, String> body = read(new BusinessLogicalProtocol().buildXml(params));

        assertEquals("app1", body.get("/request/base/appid"));
        assertEquals("sid1", body.get("/request/base/sid"));
        assertEquals("13800000000", body.get("/request/base/caller"));
        assertEquals("3.0", body.get("/request/base/protocolver"));
        assertEquals("r1", body.get("/request/id"));
        assertEquals("A<b>", body.get("/request/nickname"));
        assertEquals("rock & roll", body.get("/request/word"));
        assertEquals("", body.get("/request/typeid"));

        // The same params wrapped under "qparam" must appear only inside the wrapper; the null
        // check on /request/id confirms nothing is also written at the top level.
        Map<String, String> wrapped = read(new BusinessLogicalProtocol().buildWrappedPostContent(params, "qparam"));
        assertEquals("r1", wrapped.get("/request/qparam/id"));
        assertNull(wrapped.get("/request/id"));
    }

    @Test
    public void pagedBodyCarriesPagingInsideTheWrapper() throws Exception {
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("id", "c7");
        // The assertions map the arguments: "qpm" becomes the wrapper, and "pg9", 2 and 30 land in
        // pgid, page and pagesize beside the id inside /request/qpm.
        Map<String, String> body = read(new BusinessLogicalProtocol().buildPageRequest(params, "qpm", "pg9", 2, 30));
        assertEquals("c7", body.get("/request/qpm/id"));
        assertEquals("pg9", body.get("/request/qpm/pgid"));
        assertEquals("2", body.get("/request/qpm/page"));
        assertEquals("30", body.get("/request/qpm/pagesize"));

        // With every other argument null and page 0, the body must hold page "0" and an empty pgid
        // directly under /request, and no pagesize element at all.
        Map<String, String> first = read(new BusinessLogicalProtocol().buildRequest(null, null, 0, null));
        assertEquals("0", first.get("/request/page"));
        assertEquals("", first.get("/request/pgid"));
        assertFalse(first.containsKey("/request/pagesize"));
    }
}
