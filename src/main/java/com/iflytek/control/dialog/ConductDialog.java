/*
 * Builds a promotion dialog from the fields of an AppImport entry: title, tips, button texts and,
 * unless left out, a popup image loaded by URL. Any blank text leaves the layout's default in
 * place. A click first closes the dialog, then reports an OK or cancel event under the location
 * given to setLoc. For OK, the app named in pgnm is launched when the package manager finds a
 * launch intent for it; otherwise, when a URL is set, a download task is queued and a toast is
 * shown.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.stat.NewStat;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voiceshow.R;

/**
 * Promotion dialog of an AppImport entry: its title, tips and, except in pop style 1, its popup
 * image. OK opens the promoted app when it is installed and otherwise downloads it through
 * KuRingManagerService; both buttons close the dialog and report the click under the location
 * given to setLoc.
 */
public class ConductDialog extends Dialog implements View.OnClickListener
{
    private final Activity mActivity;

    private final AppImport mAppImport;

    /**
     * Stays null until setLoc is called, and the stat report then carries null.
     */
    private String mLoc;

    /**
     * Pop style 1 or 2 in the normal dialog theme.
     */
    public ConductDialog(Activity activity, AppImport appImport, int popStyle)
    {
        super(activity);
        mActivity = activity;
        mAppImport = appImport;
        // The title feature has to be requested before init calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own shape show as the
        // dialog's outline.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any pop style other than 1 shows the image.
        init(popStyle != 1);
    }

    /**
     * The given theme, e.g. R.style.Dialog_Fullscreen for pop style 3, always with the image.
     */
    public ConductDialog(Activity activity, int theme, AppImport appImport)
    {
        // This path neither removes the title nor clears the background; the theme has to do that.
        super(activity, theme);
        mActivity = activity;
        mAppImport = appImport;
        init(true);
    }

    private void init(boolean showImage)
    {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.ui_conduct_dialog, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.ui_conduct_image);
        // A blank image URL hides the image view even when the image is wanted.
        if (showImage && !StringUtils.isBlank(mAppImport.popupsimg))
        {
            ImageLoader.display(image, mAppImport.popupsimg);
        }
        else
        {
            image.setVisibility(View.GONE);
        }
        setTextIfAny((TextView) view.findViewById(R.id.title), mAppImport.title);
        setTextIfAny((TextView) view.findViewById(R.id.content), mAppImport.tips);
        TextView ok = (TextView) view.findViewById(R.id.dlg_ok);
        TextView cancel = (TextView) view.findViewById(R.id.dlg_cancel);
        setTextIfAny(ok, mAppImport.okbtn);
        setTextIfAny(cancel, mAppImport.cancelbtn);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * A blank text keeps the layout's own text.
     */
    private static void setTextIfAny(TextView tv, String text)
    {
        if (!StringUtils.isBlank(text))
        {
            tv.setText(text);
        }
    }

    public void setLoc(String loc)
    {
        mLoc = loc;
    }

    @Override
    public void onClick(View v)
    {
        // The dialog closes before the action runs, for both buttons.
        dismiss();
        // Any click that is not on the OK button counts as cancel.
        if (v.getId() == R.id.dlg_ok)
        {
            report(NewStat.OPT_CONDUCTIVITY_DLG_UPDATE_CLICK);
            openOrDownload();
        }
        else
        {
            report(NewStat.OPT_CONDUCTIVITY_DLG_CANCEL_CLICK);
        }
    }

    private void openOrDownload()
    {
        if (!StringUtils.isBlank(mAppImport.pgnm))
        {
            // Null when the package is not installed or has no launcher activity; the download
            // path then follows.
            Intent launch = mActivity.getPackageManager().getLaunchIntentForPackage(mAppImport.pgnm);
            if (launch != null)
            {
                mActivity.startActivity(launch);
                return;
            }
        }
        // With no URL and nothing to launch, OK only closes the dialog and reports the click.
        if (StringUtils.isBlank(mAppImport.url))
        {
            return;
        }
        // Only the id, name and link are copied from the promotion entry into the item for the
        // download service.
        AppItem item = new AppItem();
        item.mAppId = mAppImport.id;
        item.mAppName = mAppImport.name;
        item.mLinkUrl = mAppImport.url;
        KuRingManagerService.addDownloadTask(mActivity, item);
        Toast.makeText(mActivity, R.string.app_download_tips, Toast.LENGTH_LONG).show();
    }

    private void report(String evt)
    {
        // The location goes into both the first and the third argument; the event code and the 0
        // pass through as given.
        StatEventReporter.getInstance().reportNewStat(mLoc, null, mLoc, null, null, null, evt, 0,
                (ProtocolParams) null);
    }
}
