/*
 * Common base for the nested activity groups. It keeps a stack of child activity ids and a
 * ViewFlipper for subclasses, and can make LocalActivityManager fully forget a child. Back and
 * menu presses are forwarded straight to the current child, whose onKeyDown can then call
 * TabContentActivityGroup.goBack, which uses removeActivity.
 */
package com.iflytek.tabframework;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.iflytek.utility.AppLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public abstract class BaseActivityGroup extends ActivityGroup {

	/**
	 * Ids of child activities as used with the LocalActivityManager; goBack peeks and pops it.
	 */
	protected TabStack<String> tabStack=new TabStack<String>();
	/**
	 * Not assigned in this class; goBack in TabContentActivityGroup needs it to be non-null.
	 */
	protected ViewFlipper viewFlipper;
	private ViewGroup viewContainer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	/**
     * 移除LocalActivityManager缓存的Activity
     */
	@SuppressWarnings("unchecked")
	public boolean removeActivity(final String id){		
		LocalActivityManager lam=this.getLocalActivityManager();
		if (lam == null ) 
        {
            return false;
        }
		
		// Besides destroyActivity, the id's entries are also removed by reflection from the
		// manager's private mActivities map and mActivityArray list, so no record under this id
		// remains there.
		lam.destroyActivity(id, true);
		try
		{
	        //反射修改mActivities中的记录		
	        Field localField = LocalActivityManager.class.getDeclaredField("mActivities");
	        if (localField != null)
	        {
	            localField.setAccessible(true);
	            Map<String,Object> mActivities = (Map<String,Object>)localField.get(lam);
	            if (mActivities != null)
	            {
	                mActivities.remove(id);
	            }
	 
	            //反射修改mActivityArray中的记录
	            localField = LocalActivityManager.class.getDeclaredField("mActivityArray");
	            if (localField != null)
	            {
	                localField.setAccessible(true);
	                ArrayList<Object> mActivityArray = (ArrayList<Object>)localField.get(lam);
	                if (mActivityArray != null)
	                {
	                    for (Object record : mActivityArray)
	                    {
	                        localField = record.getClass().getDeclaredField("id");
	                        if (localField != null){
	                        	localField.setAccessible(true);
	                        	String _id=(String)localField.get(record);
	                            if (id.equals(_id))
	                            {
	                                mActivityArray.remove(record);
	                                // Stopping right after the removal keeps the for-each loop
	                                // from going on over a modified list, which would throw
	                                // ConcurrentModificationException.
	                                break;
	                            }
	                        }
	                    }
	                }
	            }
	        }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
        // Returns true whenever the manager exists, even if reflection failed and only a stack
        // trace was printed; false only when there is no manager.
        return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {  
	    boolean ret = true;
	    if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
	    	AppLog.logError("fgtian2", "get volume key event");
	    }
	    // Only key-down events for back and menu go to the current child and count as handled;
	    // their key-up events and every other key use default dispatch.
	    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) { 
            getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
        }else {
        	ret = super.dispatchKeyEvent(event);
        }
	    return ret;
	}
}
