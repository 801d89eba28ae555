/*
 * Base for pages shown inside a tab. A back press asks a TabContentActivityGroup parent to step
 * back, or exits the app when the parent is the TabFrameworkActivityGroup. Subclasses can return
 * false from canHandleBack to get default key handling instead. The paused flag follows onPause
 * and onResume alongside the statistics calls.
 */
package com.iflytek.tabframework;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.iflytek.utility.AppLog;
import com.iflytek.utility.ThirdPartySdkBridge;

public class TabContentActivity extends Activity {

    private boolean paused = false;

    @Override
	protected void onPause() {
        super.onPause();
        paused = true;
		ThirdPartySdkBridge.pauseStatistics(this);
	}
	@Override
	protected void onResume() {
        super.onResume();
        paused = false;
		ThirdPartySdkBridge.resumeStatistics(this);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
        
        // When canHandleBack is false every key, back included, gets Activity's default handling.
        if (!canHandleBack()) {
            ret = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    BaseActivityGroup group = (BaseActivityGroup) this.getParent();
                    if (group instanceof TabContentActivityGroup) {
                        ((TabContentActivityGroup) group).goBack(false);
                    } else if (group instanceof TabFrameworkActivityGroup) {
                        exitToFramework();
                    }
                    // Back stays reported as handled even when the parent is neither group type.
                    break;
                default:
                    ret = super.onKeyDown(keyCode, event);
            }
        }
        
		return ret;
	}
    
    public boolean canHandleBack() {
        return true;
    }
    
    public void exitToFramework() {
        ((TabFrameworkActivityGroup) this.getParent()).exitApp();
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    	AppLog.logError("liangma", "act result");;
    }
}
