/*
 * Shows the image for the current find-type import, loaded each time the fragment resumes. A tap
 * opens a ConductDialog styled from the import's pop-window style and reports a statistics event.
 */
package com.iflytek.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.control.dialog.ConductDialog;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voiceshow.R;

public class ConductivityFragment extends BaseFragment implements
        View.OnClickListener {

    private SimpleDraweeView mImageVIew = null;

    private ConductDialog mConductDlg;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parentView,
            Bundle savedInstanceState) {
        // Filled from the import's entrance image on every resume; the placeholder shows until
        // that image loads.
        mImageVIew = new SimpleDraweeView(mActivity);
        mImageVIew.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mImageVIew.getHierarchy().setPlaceholderImage(
                R.drawable.coming_phone_mv);
        mImageVIew.setOnClickListener(this);
        return mImageVIew;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppImport appImport = AppImport
                .getCurAppImport(AppImport.IMPORT_TYPE_FIND);
        // Reloaded on each resume, so a change to the current import shows up without recreating
        // the view.
        loadImage(mImageVIew, appImport.entranceimg);
    }

    @Override
    public void onClick(View v) {
        if (mImageVIew == v) {
            showDialog();
        }
    }

    /**
     * Builds a new dialog on every tap from the current find-type import. Style 3 uses the
     * full-screen theme; any other style value goes to the dialog constructor.
     */
    private void showDialog() {
        final AppImport info = AppImport
                .getCurAppImport(AppImport.IMPORT_TYPE_FIND);
        if (null != mConductDlg) {
            mConductDlg = null;
        }
        int style = info.getPopWindowStyle();
        switch (style) {
            case 3:
                // 全屏显示
                mConductDlg = new ConductDialog(mActivity,
                        R.style.Dialog_Fullscreen, info);
                break;
            default:
                mConductDlg = new ConductDialog(mActivity, info, style);
                break;
        }

        // Not cancelable, so only the dialog's own controls close it.
        mConductDlg.setCancelable(false);
        mConductDlg.setLoc("\u6765\u7535MV");
        mConductDlg.show();
        analyseEvt("435");
    }

    private void loadImage(ImageView img, String url) {
        // Draws the URL into mImageVIew through ImageLoader.
        ImageLoader.display(mImageVIew, url);
    }

    private void analyseEvt(String evt) {
        // Reports the given event code with fixed page and location strings and no protocol
        // parameters.
        StatEventReporter.getInstance().reportNewStat(
                "\u6765\u7535MV", null,
                "\u6765\u7535MV", null, null, null, evt, 0,
                (ProtocolParams) null);
    }
}
