package com.iflytek.phoneshow.cordova.plugin;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

/**
 * Base of the app's Cordova plugins (the JS bridge of its H5 pages): each names the actions it
 * offers and its version, refuses any other action through callBackError, and may time out a wait
 * (a PluginHandler message MSG_TIMEOUT with the wait's id as arg1 calls onTimeOut) or react to the
 * cancel of a wait dialog (onCancel).
 */
public abstract class BasePlugin extends CordovaPlugin implements DialogInterface.OnCancelListener {
    /** The PluginHandler message that ends a wait; arg1 is the wait's id. */
    public static final int MSG_TIMEOUT = 10;

    /** The actions this plugin offers, separated by ','. */
    public abstract String getFunctions();

    public abstract String getVersion();

    /** Refuses an action this plugin does not offer. */
    protected void callBackError(CallbackContext callbackContext, String action) {
        callbackContext.error("unsupported action: " + action);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /** A wait with this id ran out of time. */
    protected void onTimeOut(int id) {
    }

    /** Runs a plugin's timeouts on the main thread. */
    public class PluginHandler extends Handler {
        public PluginHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                onTimeOut(msg.arg1);
            }
        }
    }
}
