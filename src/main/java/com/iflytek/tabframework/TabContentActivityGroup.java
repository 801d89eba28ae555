/*
 * Tab group holding a stack of pages. While more than one id is stacked, goBack removes the top
 * activity, restarts the activity under the id now on top, flips the ViewFlipper back and deletes
 * its last view; otherwise it exits the app. Activity results are passed on to the current child
 * when it is a BaseActivity.
 */
package com.iflytek.tabframework;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.utility.AppLog;

public abstract class TabContentActivityGroup extends BaseActivityGroup {
	
	public void goBack(boolean isListBrowser) {
		if (tabStack.size() > 1) {
			Class<? extends Activity> prev_class = getLocalActivityManager()
					.getActivity(tabStack.peek()).getClass();
			Intent intent = new Intent();
			intent.setClass(this, prev_class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			removeActivity(tabStack.pop());
			getLocalActivityManager().startActivity(tabStack.peek(), intent);
			
			// showPrevious runs before the last child is removed, so the flipper has already moved
			// off the view being deleted.
			viewFlipper.showPrevious();
			
			viewFlipper.removeViewAt(viewFlipper.getChildCount()-1);
			tabStack.discardTop();
		} else {
			exitToFramework();
		}
	}

	protected void exitToFramework() {
		((TabFrameworkActivityGroup) this.getParent()).exitApp();
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppLog.logError("liangma", "act result");;
		Activity act = this.getCurrentActivity();
		if( null != act )
		{
		    if (act instanceof BaseActivity)
		    {
		        ((BaseActivity)act).handleActivityResult(requestCode, resultCode, data);
		    }
		    else
		    {
		        AppLog.logError("ERROR", "handleActivityResult: activity is " + act.getClass().getName());;
		    }
	    }
	}
}
