/*
 * Checks how ConfigInfo is stored and merged. answer() wraps an XML body in a <result> element and
 * parses it with ConfigInfoParser, the way a config answer arrives. mergeConfig folds that answer
 * into a ConfigInfo loaded through the application context, and save followed by load checks that
 * the merged fields survive storage. The second test ties a UrlBuilder to the live ConfigInfo
 * through a BaseUrlProvider. As a result, every URL it builds uses the base URL in effect at the
 * moment of the call.
 */
package com.iflytek.http.protocol.loadconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.iflytek.AppConfig;
import com.iflytek.http.protocol.UrlBuilder;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local config (save / load) and the `config` answer as the splash screen applies it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigInfoTest {

    /**
     * Wraps the given elements as a full config answer and parses it into a ConfigInfo.
     */
    private static ConfigInfo answer(String body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + body + "</result>").getBytes("utf-8"));
        return ConfigInfoParser.parse(out);
    }

    @Test
    public void savedConfigLoadsBackAndLogoutSticks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first load gives the default base URL AppConfig.serverUrl and a logged-out state.
        ConfigInfo info = ConfigInfo.load(context);
        assertEquals(AppConfig.serverUrl, info.getBaseUrl());
        assertTrue(info.isNotLogin());

        // One answer sets the sid, the token, the account, the business info and the free-flow
        // list; the escaped &amp; in the nickname is read back as "A & B".
        info.mergeConfig(answer("<status>success</status><sid>s1</sid><token>tk</token>"
                + "<accountinfo><userid>u9</userid><acctype>1</acctype><account>13800000000</account>"
                + "<opttype>2</opttype><diyringstatus>1</diyringstatus><nickname>A &amp; B</nickname></accountinfo>"
                + "<userbussnessinfo><ringtoneuser>1</ringtoneuser><freeflowapn>net</freeflowapn></userbussnessinfo>"
                + "<freeflowlist><freeflow><flowtype>unicom</flowtype><host><oldhost>a.example</oldhost>"
                + "<newhost>b.example</newhost></host></freeflow></freeflowlist>"));
        ConfigInfo.save(context, info);

        ConfigInfo loaded = ConfigInfo.load(context);
        assertEquals(AppConfig.serverUrl, loaded.getBaseUrl());
        assertEquals("s1", loaded.getSid());
        // The token from the answer comes back through getLoginPwd, and having it together with
        // the account info makes isLogin true.
        assertEquals("tk", loaded.getLoginPwd());
        assertTrue(loaded.isLogin());
        assertEquals("u9", loaded.getUserId());
        assertEquals("13800000000", loaded.getCaller());
        assertEquals("A & B", loaded.getNickName());
        assertEquals("炫铃", loaded.getColoringStr(context));
        assertTrue(loaded.isDiyRingUser2());
        assertTrue(loaded.getUserBussnessInfo().isRingtoneUser());
        // With freeflowapn present in the business info, isOnlySupFreeFlowNet is true.
        assertTrue(loaded.getUserBussnessInfo().getBusinessInfo().isOnlySupFreeFlowNet());
        FreeFlowItem item = loaded.getFreeFlowList().get(0);
        // The flowtype text "unicom" is mapped to the constant FLOW_TYPE_UNICOM, and each host
        // entry keeps its new host name.
        assertEquals(FreeFlowItem.FLOW_TYPE_UNICOM, item.mFlowType);
        assertEquals("b.example", item.mHostsList.get(0).mNewHost);

        // Clearing the account and business info and then saving acts as a logout: the reloaded
        // config is not logged in and has no caller, but it still keeps the sid.
        loaded.setAccountInfo(null);
        loaded.setUserBussnessInfo(null);
        ConfigInfo.save(context, loaded);
        ConfigInfo afterLogout = ConfigInfo.load(context);
        assertTrue(afterLogout.isNotLogin());
        assertFalse(afterLogout.hasCaller());
        assertEquals("s1", afterLogout.getSid());
    }

    @Test
    public void configAnswerMovesBaseUrlAndFailedRetryFallsBack() throws Exception {
        final ConfigInfo info = ConfigInfo.load(RuntimeEnvironment.getApplication());
        // The provider reads info on every call instead of copying the URL, so mergeConfig and
        // resetToOldUrl show up in the URLs built later.
        UrlBuilder api = new UrlBuilder(new UrlBuilder.BaseUrlProvider() {
            @Override
            public String getBaseUrl() {
                return info.getBaseUrl();
            }
        });

        ConfigInfo moved = answer("<status>success</status><baseurl>http://new.tone-service.example/P/</baseurl>");
        assertTrue(moved.requestSuccess());
        // Merging an answer with a different baseurl sets isUrlChanged. From then on, config URLs
        // are built on the new base as config.aspx?t=n plus the zipup and zipdown flags.
        info.mergeConfig(moved);
        assertTrue(info.isUrlChanged());
        assertEquals("http://new.tone-service.example/P/config.aspx?t=n&zipup=1&zipdown=1",
                api.getConfigUrl("n", true, true));

        // The retry's answer names the same URL: no further change.
        info.setUrlChanged(false);
        info.mergeConfig(moved);
        assertFalse(info.isUrlChanged());

        // A retry that fails goes back to the URL used before.
        ConfigInfo failed = answer("<status>failure</status><returndesc>busy</returndesc>");
        assertFalse(failed.requestSuccess());
        // After resetToOldUrl the URLs use AppConfig.serverUrl again; with both zip flags false,
        // no zipup or zipdown parameters are added.
        info.resetToOldUrl();
        assertEquals(AppConfig.serverUrl + "config.aspx?t=n", api.getConfigUrl("n", false, false));
    }
}
