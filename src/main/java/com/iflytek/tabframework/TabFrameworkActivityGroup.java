/*
 * Outermost group. exitApp finishes it and kills the whole process. Activity results arriving here
 * go to the current child, which may be a TabContentActivityGroup that passes them on again, or a
 * TabContentActivity.
 */
package com.iflytek.tabframework;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.iflytek.utility.AppLog;

public abstract class TabFrameworkActivityGroup extends BaseActivityGroup {

	private ViewGroup rootContainer = null;
	private boolean firstLaunch = true;

	public void exitApp() {
		TabFrameworkActivityGroup.this.finish();
		// The process is killed right after finish is requested, so nothing after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Activity act = this.getCurrentActivity();
		if( null != act )
		{
			if (act instanceof TabContentActivityGroup) {
		        ((TabContentActivityGroup)act).handleActivityResult(requestCode, resultCode, data);
		    } else if(act instanceof TabContentActivity){
		        ((TabContentActivity)act).handleActivityResult(requestCode, resultCode, data);
		    } else
		    {
		        AppLog.logError("ERROR", "onActivityResult: activity is " + act.getClass().getName());;
		    }
	    }		
	}
}
