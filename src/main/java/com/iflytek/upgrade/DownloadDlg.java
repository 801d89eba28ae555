/*
 * Shows a progress dialog for a forced update and passes the end of the download to a listener.
 * download registers a receiver on the application context and shows the dialog only when the
 * update is forced, then always starts the service. onDownloadEvent feeds progress broadcasts to
 * the bar and, for any other action, runs finish before telling the listener. finish is the one
 * teardown shared by broadcasts, the cancel button and the back key.
 */
package com.iflytek.upgrade;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.ui.KuRingManagerService;
import com.iflytek.voiceshow.R;

/**
 * Downloads a new version of the app through KuRingManagerService ("upgrade_app", which hands it
 * to DownloadAppMgr). A forced update (need-update 2) shows this dialog with the progress that
 * DownloadAppMgr broadcasts and reports the end of the download to the OnDownloadListener; any
 * other update runs in the background with DownloadAppMgr's notification only. DownloadAppMgr
 * chooses where the APK is saved and starts its installation itself.
 */
public class DownloadDlg extends Dialog implements View.OnClickListener
{
    static final String ACTION_PROGRESS = "com.iflytek.somusic.updatedownloadprogress";

    static final String ACTION_COMPLETE = "com.iflytek.somusicbeta.downloadcomplete";

    static final String ACTION_FAILED = "com.iflytek.somusicbeta.downloadfailed";

    static final String ACTION_CANCEL = "com.iflytek.somusicbeta.downloadcancel";

    public interface OnDownloadListener
    {
        void onDownloadComplete();

        void onDownloadFailed(String error);

        void onDownloadCancel();
    }

    private final Context mContext;

    private final boolean mForceUpdate;

    private ProgressBar mProgressBar;

    private TextView mPercentTV;

    private OnDownloadListener mListener;

    private BroadcastReceiver mReceiver;

    /**
     * A silent download (started by the app, not by the user) cannot be cancelled with the back
     * key; its cancel button still works. Both cancel the same way.
     */
    public DownloadDlg(Context context, String title, String msg, int needUpdate, boolean silent)
    {
        super(context);
        mContext = context;
        // Only the value 2 counts as forced; with any other value the dialog stays hidden and no
        // receiver is registered, so no broadcast reaches the listener.
        mForceUpdate = needUpdate == 2;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // When silent is false the back key cancels the dialog through the overridden cancel
        // below, so the listener still hears onDownloadCancel.
        setCancelable(!silent);
        setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.ui_download_dlg, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.content)).setText(msg);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mPercentTV = (TextView) view.findViewById(R.id.ui_download_percent);
        view.findViewById(R.id.dlg_cancel).setOnClickListener(this);
        setContentView(view);
    }

    public void setOnDownloadListener(OnDownloadListener listener)
    {
        mListener = listener;
    }

    public void download(String url, String apkPath, String needUpdate)
    {
        if (mForceUpdate)
        {
            // The receiver is registered before the service is asked to download, so early
            // progress broadcasts are not missed.
            registerReceiver();
            show();
        }
        KuRingManagerService.upgradeApp(mContext, url, needUpdate);
    }

    private void registerReceiver()
    {
        // A repeated download call keeps the first receiver instead of adding a second one that
        // would handle each event twice.
        if (mReceiver != null)
        {
            return;
        }
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                onDownloadEvent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PROGRESS);
        filter.addAction(ACTION_COMPLETE);
        filter.addAction(ACTION_FAILED);
        filter.addAction(ACTION_CANCEL);
        // Registered on the application context, and unregistered on the same one in
        // unregisterReceiver, so the pair matches whatever context the dialog was built with.
        Context app = mContext.getApplicationContext();
        // From API 33 a flag can be passed; RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app or the system.
        if (Build.VERSION.SDK_INT >= 33)
        {
            app.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            app.registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterReceiver()
    {
        if (mReceiver != null)
        {
            mContext.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    void onDownloadEvent(Intent intent)
    {
        String action = intent.getAction();
        if (ACTION_PROGRESS.equals(action))
        {
            // The extra is shown as a percent, e.g. 42 sets the bar to 42 and the text to "42%"; a
            // missing extra reads as 0.
            int progress = intent.getIntExtra("progress", 0);
            mProgressBar.setProgress(progress);
            mPercentTV.setText(progress + "%");
            return;
        }
        // Complete, failed and cancel all end the dialog; unregistering first means later
        // broadcasts are no longer delivered here.
        finish();
        if (mListener == null)
        {
            return;
        }
        if (ACTION_COMPLETE.equals(action))
        {
            mListener.onDownloadComplete();
        }
        else if (ACTION_FAILED.equals(action))
        {
            // No error text is read from the failure broadcast, so the listener always gets null.
            mListener.onDownloadFailed(null);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            mListener.onDownloadCancel();
        }
    }

    /**
     * A second call does nothing more: the receiver is already null and dismiss runs only while
     * the dialog is showing.
     */
    private void finish()
    {
        unregisterReceiver();
        if (isShowing())
        {
            dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        cancel();
    }

    @Override
    public void cancel()
    {
        finish();
        if (mListener != null)
        {
            mListener.onDownloadCancel();
        }
    }
}
