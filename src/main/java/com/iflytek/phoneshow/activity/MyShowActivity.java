/*
 * Lets the user pick a gallery picture as their local show and publish it as the net show of their
 * account. getContentView binds two labels and two buttons, then fills the labels from
 * UserManager. A pick goes through ACTION_GET_CONTENT; the result is copied into the app's files
 * and saved as the local show. The net-show button needs a signed-in user and a local show whose
 * file exists. Every change ends with refresh, so both labels follow UserManager's current state.
 */
package com.iflytek.phoneshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phresanduser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "My shows": the user's local show (a picture chosen from the gallery, shown on the user's own
 * calls) and the net show (the show the signed-in user gives the people they call).
 */
public class MyShowActivity extends PhoneShowBaseTitleActivity {
    /**
     * Request code that ties onActivityResult back to the picture chooser.
     */
    private static final int REQUEST_PICK = 1;

    private TextView mLocalTv;
    private TextView mNetTv;
    private View mPickBtn;
    private View mSetNetBtn;

    @Override
    protected String getActivtyTitle() {
        return getString(R.string.psres_myshow_title);
    }

    @Override
    protected View getContentView() {
        View root = LayoutInflater.from(this).inflate(R.layout.psres_myshow, null);
        mLocalTv = (TextView) root.findViewById(R.id.ps_myshow_local);
        mNetTv = (TextView) root.findViewById(R.id.ps_myshow_net);
        mPickBtn = root.findViewById(R.id.ps_myshow_pick);
        mSetNetBtn = root.findViewById(R.id.ps_myshow_set_net);
        mPickBtn.setOnClickListener(this);
        mSetNetBtn.setOnClickListener(this);
        refresh();
        return root;
    }

    private void refresh() {
        UserManager users = UserManager.getInstance(this);
        NetShowBean local = users.getLocalShow();
        // A local show counts only while its file exists; a saved show whose file is gone reads as
        // "none".
        mLocalTv.setText(local != null && local.isLocalShowExists() ? local.name : getString(R.string.psres_myshow_none));
        // The net show is looked up by the signed-in user's id.
        NetShowBean net = users.getNetShow(users.getUsid());
        mNetTv.setText(net != null ? net.name : getString(R.string.psres_myshow_none));
    }

    @Override
    public void onClick(View v) {
        // The base class handles the title bar's back button first; then this screen's own buttons
        // are checked.
        super.onClick(v);
        if (v == mPickBtn) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        } else if (v == mSetNetBtn) {
            UserManager users = UserManager.getInstance(this);
            NetShowBean local = users.getLocalShow();
            // Sign-in is checked before the local show, so a signed-out user sees the login toast
            // even if no picture was picked.
            if (!users.isLogin()) {
                Toast.makeText(this, R.string.psres_not_login, Toast.LENGTH_SHORT).show();
            } else if (local == null || !local.isLocalShowExists()) {
                Toast.makeText(this, R.string.psres_myshow_pick_first, Toast.LENGTH_SHORT).show();
            } else {
                // The local show object itself is stored as the net show under the user's id.
                users.saveNetShow(users.getUsid(), local);
                refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI is ignored.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = copyPicture(data.getData());
            if (file == null) {
                Toast.makeText(this, R.string.psres_myshow_pick_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            NetShowBean show = new NetShowBean();
            // The show points at the copied file twice: as a file URI for the poster and as an
            // absolute path.
            show.name = getString(R.string.psres_myshow_local_name);
            show.poster = Uri.fromFile(file).toString();
            show.fileName = file.getAbsolutePath();
            UserManager.getInstance(this).saveLocalShow(show);
            refresh();
        }
    }

    /** Copies the chosen picture into the app's own files, where the show keeps it. */
    private File copyPicture(Uri uri) {
        File dir = new File(getFilesDir(), "phoneshow");
        dir.mkdirs();
        // The millisecond timestamp gives each pick its own file name, so an earlier copy is not
        // overwritten.
        File file = new File(dir, "local_show_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the copy.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignore) {
            }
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
        return "4005";
    }
}
