/*
 * Checks the app's Cordova config.xml and one plugin's handling of an unknown action. The parsed
 * plugin entries are collected by service name and must map the four gnpush plugin classes. Then
 * PagePlugin.execute is called through a CallbackContext backed by a proxy CordovaWebView, which
 * records the PluginResult sent back, so the test can check both the return value and the status
 * delivered to the JS side.
 */
package com.iflytek.phoneshow.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.iflytek.control.gnpush.ClientInfoPlugin;
import com.iflytek.control.gnpush.MediaPlugin;
import com.iflytek.control.gnpush.PagePlugin;
import com.iflytek.control.gnpush.UserInfoPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** The Cordova JS bridge: config.xml registers the app's plugins, and a plugin refuses an action it lacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BasePluginTest {

    @Test
    public void configRegistersThePluginsWhichRefuseUnknownActions() throws Exception {
        // ConfigXmlParser reads the config.xml resource through the application context.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(RuntimeEnvironment.getApplication());
        // Maps each service name to its class name so every registration is checked by name; if a
        // service appeared twice, the map would keep the later entry.
        Map<String, String> services = new HashMap<String, String>();
        for (PluginEntry entry : parser.getPluginEntries()) {
            services.put(entry.service, entry.pluginClass);
        }
        assertEquals(ClientInfoPlugin.class.getName(), services.get("ClientInfoPlugin"));
        assertEquals(UserInfoPlugin.class.getName(), services.get("UserInfoPlugin"));
        assertEquals(MediaPlugin.class.getName(), services.get("MediaPlugin"));
        assertEquals(PagePlugin.class.getName(), services.get("PagePlugin"));

        final PluginResult[] sent = new PluginResult[1];
        // The proxy returns null for every CordovaWebView method and only stores the argument of
        // sendPluginResult, which is the one call the test needs from the CallbackContext.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("sendPluginResult".equals(method.getName())) {
                            sent[0] = (PluginResult) args[0];
                        }
                        return null;
                    }
                });
        // For an action it does not handle, PagePlugin.execute returns false and still sends a
        // result through the callback.
        assertFalse(new PagePlugin().execute("cdv_unknown", "[]", new CallbackContext("cb1", webView)));
        // getStatus returns an int, so the ERROR status is compared by its ordinal.
        assertEquals(PluginResult.Status.ERROR.ordinal(), sent[0].getStatus());
    }
}
