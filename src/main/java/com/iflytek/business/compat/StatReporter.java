/*
 * Forwards a StatInfo's fields plus an action code to the shared event reporter; a null StatInfo
 * produces no report.
 */
package com.iflytek.business.compat;

import com.iflytek.stat.StatInfo;
import com.iflytek.ui.helper.StatEventReporter;

public class StatReporter {
	public void report(StatInfo statInfo, String act){
	
		if(statInfo!=null)
			StatEventReporter.getInstance().reportNewStatWithExt(statInfo.loc, statInfo.locId,statInfo.locName, statInfo.locType, statInfo.obj, statInfo.objtype, act, statInfo.pos, statInfo.ext);
	}
}
