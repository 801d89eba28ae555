/*
 * Maps an integer business type to a ring-setting host. Each branch pairs a presenter with a newly
 * built dialog collaborator, and the caller only sees the RingContract.RingHost interface.
 */
package com.iflytek.business;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.iflytek.business.contract.RingContract;
import com.iflytek.business.impl.CallerDialogPresenter;
import com.iflytek.business.impl.DiyDialogView;
import com.iflytek.business.impl.DiyRingSetPresenter;
import com.iflytek.business.impl.MobileSetCRPresenter;
import com.iflytek.business.impl.RingStatusQueryPresenter;

public class DialogFactory {

	public static 	RingContract.RingHost create(Context context, Fragment fragment, int bizType){
		
		// Example: bizType 3 takes the second branch. Any value other than 1, 2 or 3, such as 0 or
		// -1, falls to the status-query presenter, the only one built without the Context.
		if(bizType == 1){
			CallerDialogPresenter dialog = new CallerDialogPresenter();
			return new MobileSetCRPresenter(context, fragment, dialog);
		}else if(bizType == 2||bizType == 3) {
			DiyDialogView dialog = new DiyDialogView();
			return new DiyRingSetPresenter(context, fragment, dialog);
		}else {
			DiyDialogView dialog = new DiyDialogView();
			return new RingStatusQueryPresenter(fragment, dialog);
		}
	}
}
