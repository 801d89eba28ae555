/*
 * Shows the ringtone-creation home with three entries: cutting local music opens
 * LocalMusicEditActivity, recording opens RecordRingActivity, and a third entry opens a
 * ConductDialog for the current edit-type AppImport. The third entry is visible only while such an
 * import exists, which is checked on each onResume, and opening its dialog reports stat event
 * "434".
 */
package com.iflytek.ui.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.control.dialog.ConductDialog;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.voiceshow.R;

/**
 * description: 彩铃制作主页
 */
public class CreateFragment extends BaseFragment implements View.OnClickListener
{
    private View          mCutView;
    private View          mRecordView;
    private View          mStartView;

    private ConductDialog mConductDlg;

    @Override
    protected View createView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {
        View view = LayoutInflater.from( mActivity ).inflate( R.layout.create_fragment, null );

        initView( view );
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so the entry follows the current import each time the screen
        // returns.
        if (mStartView != null && AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_EDIT) == null) {
            mStartView.setVisibility(View.GONE);
        } else {
            mStartView.setVisibility(View.VISIBLE);
        }
    }

    private void initView( View view )
    {
        mCutView = view.findViewById( R.id.music_cut );
        mRecordView = view.findViewById( R.id.record_change_voice );
        mStartView = view.findViewById( R.id.start_endorsment );

        mCutView.setOnClickListener( this );
        mRecordView.setOnClickListener( this );
        mStartView.setOnClickListener( this );
    }

    @Override
    public void onClick( View v )
    {
        if ( v == mCutView )
        {
            Intent intent = new Intent( mActivity, LocalMusicEditActivity.class );
            mActivity.startActivity( intent );
        }
        else if ( v == mRecordView )
        {
            Intent intent = new Intent( mActivity, RecordRingActivity.class );
            mActivity.startActivity( intent );
        }
        else if ( v == mStartView )
        {
            showDialog();
        }
    }

    private void showDialog()
    {
        AppImport appImport = AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_EDIT);
        if ( mConductDlg != null )
        {
            mConductDlg = null;
        }

        // Pop-window style 3 uses the fullscreen dialog theme; any other style is passed to the
        // dialog as it is.
        int style = appImport.getPopWindowStyle();
        if (style != 3)
        {
            mConductDlg = new ConductDialog( mActivity, appImport, style );
        }
        else
        {
            mConductDlg = new ConductDialog( mActivity, R.style.Dialog_Fullscreen, appImport );
        }
        // The back key cannot dismiss the dialog, and the dialog carries the same location label
        // as the stat report.
        mConductDlg.setCancelable( false );
        mConductDlg.setLoc( "剪辑|明星代言" );
        mConductDlg.show();
        analyseEvt("434");
    }
    /**
     * Reports a stat that uses the fixed label "剪辑|明星代言" in both location fields, together with
     * the given event id.
     */
    private void analyseEvt(final String id){
        StatEventReporter.getInstance().reportNewStat("剪辑|明星代言", (String)null,
                "剪辑|明星代言", null, null,null,
                id,0, (ProtocolParams) null);
    }
}
