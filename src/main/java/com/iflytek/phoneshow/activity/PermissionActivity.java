/*
 * Shows a help text and, on API 23 and up, a tappable line that opens the system's
 * overlay-permission screen for this package. The content is built in code rather than from a
 * layout. Below API 23 mOpenBtn stays null, so the check in onClick never matches.
 */
package com.iflytek.phoneshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phresanduser.R;

/**
 * The user page's display help: the show appears on calls in a window over other apps; from
 * Android 6 the user grants that in the system's settings, which the button opens.
 */
public class PermissionActivity extends PhoneShowBaseTitleActivity {

    private View mOpenBtn;

    @Override
    protected String getActivtyTitle() {
        return getString(R.string.psres_permission_title);
    }

    @Override
    protected View getContentView() {
        // Converts 16dp to pixels, e.g. a density of 2.0 gives 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView help = new TextView(this);
        help.setText(R.string.psres_permission_help);
        root.addView(help);
        if (Build.VERSION.SDK_INT >= 23) {
            TextView open = new TextView(this);
            open.setPadding(0, padding, 0, padding);
            open.setText(R.string.psres_permission_open);
            open.setOnClickListener(this);
            root.addView(open);
            mOpenBtn = open;
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mOpenBtn) {
            // The package: URI makes the settings screen open on this app's entry rather than on
            // the list of all apps.
            startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }

    @Override
    protected void onClickRightBtn() {
    }

    @Override
    protected String getCurLoc() {
        // The base class appends this to the caller's Key_loc to form the statistics location.
        return "4004";
    }
}
