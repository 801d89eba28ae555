/*
 * Base for activities hosted inside a tab group. A back press is passed to the parent
 * TabContentActivityGroup's goBack, resume and pause are reported to ThirdPartySdkBridge in
 * matching pairs, and resource lookups are pinned to a default configuration.
 */
package com.iflytek.tabframework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.iflytek.utility.AppLog;
import com.iflytek.utility.ThirdPartySdkBridge;

public class BaseActivity extends Activity{
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppLog.logError("liangma", "act result");;
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, even when the parent is not a
		// TabContentActivityGroup (or is null) and nothing happens.
		boolean ret = true;
        
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				BaseActivityGroup group = (BaseActivityGroup)this.getParent();
				if( group instanceof TabContentActivityGroup )
				{
					((TabContentActivityGroup)group).goBack(false);
				}
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
        
		return ret;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ThirdPartySdkBridge.resumeStatistics(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		ThirdPartySdkBridge.pauseStatistics(this);
	}
	
	/**
	 *不随系统字体的改变而改变
	 */ 
	@Override  
	public Resources getResources() {  
	    Resources res = super.getResources();      
	    Configuration config = new Configuration();      
	    // Runs on every lookup, so each call resets font scale and the other fields to defaults
	    // before the resources are returned.
	    config.setToDefaults();
	    res.updateConfiguration(config, res.getDisplayMetrics() );      
	    return res;      
	}
}
