/*
 * Offers two update actions on one screen. One shows a ConductDialog built from the current
 * app-import data for the check-update type and reports stat code "440". The other runs a version
 * check through AppUpdateManager, and if the user cancels a forced update the host activity is
 * closed.
 */
package com.iflytek.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.control.dialog.ConductDialog;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.upgrade.AppUpdateManager;
import com.iflytek.voiceshow.R;

public class UpdateFragment extends BaseFragment implements View.OnClickListener {

	private ConductDialog mConductDlg;
	
	private View mUpdateComplete;
	private View mUpdateNew;
	
	@Override
	protected View createView(LayoutInflater localLayoutInflater, ViewGroup viewGroup, Bundle paramBundle) {
		View localView = LayoutInflater.from(mActivity).inflate(R.layout.conduct_update_layout, null);
		initView(localView);
		return localView;
	}
	
	private void initView(View localView){
		mUpdateComplete = localView.findViewById(R.id.conduct_update);
		mUpdateNew = localView.findViewById(R.id.update_self);
		
		mUpdateComplete.setOnClickListener(this);
		mUpdateNew.setOnClickListener(this);
	}
	
	@Override 
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.conduct_update:
				AppImport appImport = AppImport.getCurAppImport(AppImport.IMPORT_TYPE_CHECK_UPDATE);
				showConductDialog(appImport);
				break;
			case R.id.update_self:
				checkUpdate();
				break;
		}
		
	}

	private void showConductDialog(AppImport mCurAppImport) {
		if (mConductDlg != null) {
			// The old reference is dropped, and a new dialog is created on every call.
			mConductDlg = null;
		}

		int _PopStyle = mCurAppImport.getPopWindowStyle();
		// Pop style 3 gets the full-screen dialog theme; any other style is passed to the dialog
		// as is.
		if(_PopStyle != 3){
			mConductDlg = new ConductDialog(mActivity, mCurAppImport, _PopStyle);
		}else{
			mConductDlg = new ConductDialog(mActivity, R.style.Dialog_Fullscreen,mCurAppImport);
		}
		
		// Not cancelable, so the dialog closes only through its own controls.
		mConductDlg.setCancelable(false);
		mConductDlg.setLoc("我的|检查更新|升级到完整版本");
		mConductDlg.show();
		analyseEvt("440");
	}
	
	private void checkUpdate() {
		final AppUpdateManager update = new AppUpdateManager(mActivity, getString(R.string.apk_name), 
				SessionManager.getInstance().getConfigInfo().getUpdateVersion(), 3, "检查更新");
		update.setEnabled(false);
		update.requestVersionCheck();
		update.setCallback(new AppUpdateManager.UpdateCallback(){
			@Override
			public void onDownloadFailEvent() {
			}
			@Override 
			public void onCancelUpdate() {
				// Cancelling a forced update sets the debug flag on HomeTabFragmentActivity and
				// closes the host activity; cancelling an optional update does nothing here.
				if (update.isForceUpdate()) {
					HomeTabFragmentActivity.sDebugMode = true;
					mActivity.finish();
				}
			}
			@Override 
			public void onClickUnRemind() {
				super.onClickUnRemind();
			}
			@Override 
			public void onInstallApk() {
			}
		});
	}
	
	private void analyseEvt(String mStatCode) {
		// Reported under the same location path that the dialog is given, with the caller's stat
		// code.
		StatEventReporter.getInstance().reportNewStat(
				"我的|检查更新|升级到完整版本",
				null,
				"我的|检查更新|升级到完整版本", null,
				null, null, mStatCode, 0, null);

	}
	
}
