package com.iflytek.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules the jobs rest on: the keyword of a kuyin://opensearch start link, the check before a link
 * is opened or downloaded, and the extension and the singer part that name a downloaded ring file.
 */
public class UrlAndNameRulesTest {

    @Test
    public void queryParameterIsMatchedWholeAndDecoded() {
        String url = "kuyin://opensearch?keywords=no&keyword=%E9%93%83%E5%A3%B0+1&x";
        assertEquals("铃声 1", UrlUtils.getQueryParam(url, "keyword"));
        assertEquals("", UrlUtils.getQueryParam(url, "x"));
        assertNull(UrlUtils.getQueryParam(url, "key"));
        assertNull(UrlUtils.getQueryParam("kuyin://opensearch", "keyword"));
        assertEquals("%zz", UrlUtils.getQueryParam("kuyin://opensearch?keyword=%zz", "keyword"));
    }

    @Test
    public void onlyWebAddressesWithAHostAreValid() {
        assertTrue(UrlUtils.isValidUrl("http://ring.example/a.mp3"));
        assertTrue(UrlUtils.isValidUrl("https://ring.example"));
        assertFalse(UrlUtils.isValidUrl("kuyin://opensearch"));
        assertFalse(UrlUtils.isValidUrl("http://"));
        assertFalse(UrlUtils.isValidUrl("ring.example/a.mp3"));
        assertFalse(UrlUtils.isValidUrl(null));
    }

    @Test
    public void extensionComesFromTheLastPathSegment() {
        assertEquals(".mp3", StringUtils.getExtension("http://ring.example/dir.v2/a.b.mp3?t=1.5#x.y"));
        assertEquals("", StringUtils.getExtension("http://ring.example/dir.v2/ring"));
        assertEquals("ACxDCx Livex", StringUtils.formatFileName("AC/DC: Live?"));
    }
}
