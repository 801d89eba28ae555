/*
 * Shows the audio files delivered by a ScanThread as a list with play, expand, delete and
 * set-as-ring actions. onAsyncAction starts the flow: it shows a wait dialog and attaches a
 * listener. That listener posts results to mHandler, which fills mInfos and creates the adapter,
 * or shows the empty layout. The adapter reports row taps back through the
 * OnDownloadRingClickListener methods, which index into mInfos by position. mCurPlayIndex and
 * mIsClickPlay are shared with the base fragment's player callbacks. Setting a contact-specific
 * ring opens SetLocalRingDialog with request code 102, and the result comes back through
 * onActivityResult.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.config.RingOptStore;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.control.dialog.SetLocalRingDialog;
import com.iflytek.player.PlayableItem;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.ui.helper.ScanThread;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactInfo;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class UserDownloadedViewEntity extends BaseBLIVFragment implements
        UserDownloadListAdapter.OnDownloadRingClickListener {
    /**
     * Set to null once inflated, so the empty layout is inflated at most once and mEmptyLayout is
     * used from then on.
     */
    private ViewStub mEmptyStub;

    private View mEmptyLayout;

    private TextView mEmptyTv;

    private ListView mListView;

    private UserDownloadListAdapter mAdapter;

    private ScanThread mThread;

    /**
     * Backing list shared with the adapter; deletions remove from it directly and then notify the
     * adapter, so row positions and list indices stay aligned.
     */
    private ArrayList<AudioInfo> mInfos;

    private SetLocalRingDialog mSetLocalRingDlg;

    @Override
    protected String formatAudioCacheFileName(Object obj) {
        AudioInfo ringInfo = (AudioInfo) obj;
        return ringInfo.mPath;
    }

    @Override
    protected PlayableItem createPlayableItem(Object obj, String playId) {
        return null;
    }

    @Override
    protected boolean isTheSamePlayableItem(PlayableItem item,
            PlayableItem curItem, int mlastPlayIndex, int curPlayMusicIndex) {
        // A match needs both the same item instance and the same row index, so the same file
        // listed twice is not treated as already playing.
        return item == curItem && curPlayMusicIndex == mCurPlayIndex;
    }

    @Override
    protected void onPlayerError(String errorMsg) {
        // Re-applies the current index to the adapter so its playing highlight reflects the player
        // state after the failure.
        toast("歌曲无法播放，格式不支持或者文件不存在");
        if (mAdapter != null) {
            mAdapter.setPlayingIndex(mCurPlayIndex);
        }
    }

    @Override
    protected void onPlayerStarted(int eventType) {
        // mIsClickPlay is set only by onClickPlay, so only user-started playback loads the ad and
        // bumps the play counter. It is cleared here so a later restart does not count again.
        if (mIsClickPlay) {
            loadPlayringAD();
            RingOptStore.incrementRingPlayIndex();
            mIsClickPlay = false;
        }
        if (null != mAdapter) {
            mAdapter.setPlayingIndex(mCurPlayIndex);
        }
    }

    @Override
    protected void onPlayerStopped() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.download_layout, null);
        mEmptyStub = (ViewStub) contentView.findViewById(R.id.view_stub);
        mListView = (ListView) contentView.findViewById(R.id.base_pulllist);
        return contentView;
    }

    @Override
    protected void onAsyncAction() {
        super.onAsyncAction();
        mThread = new ScanThread();
        // The scan callbacks post their work to mHandler before touching views or fields. The wait
        // dialog shown below is dismissed by both of them.
        mThread.setListener(new ScanThread.ScanListener() {
            public void onScanFailed() {
                mHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        showOrDismissEmptyLayout(true);
                        dismissWaitDialog();
                    }
                });
            }

            public void onScanComplete(ArrayList<AudioInfo> infos) {
                // Sorting happens on the callback's own thread, before posting, using AudioInfo's
                // natural ordering.
                if (null != infos && infos.size() > 0) {
                    Collections.sort(infos);
                }

                mHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        mInfos = infos;
                        // With no results the adapter is never created, so mAdapter stays null and
                        // only the empty layout is shown.
                        if (infos.size() <= 0) {
                            showOrDismissEmptyLayout(true);
                            return;
                        }
                        mAdapter = new UserDownloadListAdapter(mActivity,
                                mInfos, UserDownloadedViewEntity.this);
                        mListView.setAdapter(mAdapter);

                    }
                });
            }
        });
        showWaitDialog(true, -1, -1);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.mypage_local_ring);
    }

    @Override
    public void onTimeout(CustomProgressDialog dialog, int index) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the wait dialog also cancels the scan and drops the thread reference.
        if (null != mThread) {
            mThread.cancel();
            mThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClickPlay(int position) {
        mIsClickPlay = true;
        // The file may have been removed since the scan, so existence is checked before playing,
        // and a toast is shown otherwise.
        File file = new File(mInfos.get(position).mPath);
        if (file.exists()) {
            playOrStop(mInfos.get(position), position);
        } else {
            toast(R.string.no_file_insdcard);
        }
    }

    @Override
    public void onClickRingItem(int position) {
        onClickPlay(position);
    }

    @Override
    public void onClickOpen(int position) {

        // Toggles expansion: tapping the open row closes it (-1), while tapping any other row
        // opens that one, so at most one row is expanded.
        if (mAdapter.getOpenIndex() != position)
            mAdapter.setOpenIndex(position);
        else
            mAdapter.setOpenIndex(-1);

    }

    @Override
    public void onClickDelete(final int position) {

        CustomAskDialog dialog = new CustomAskDialog(mActivity, "您确定要删除吗？",
                "会同时删除本地文件", false);
        dialog.setListener(new CustomAskDialog.OnAskDlgListener() {
            @Override
            public void onClickOk() {

                // Deleting the playing row stops playback and clears the highlight; otherwise any
                // expanded row is collapsed, because positions are about to shift.
                if (position == mCurPlayIndex) {
                    // 删除播放中的音乐，停止播放
                    stopPlayer();
                    mAdapter.setPlayingIndex(-1);
                } else {
                    mAdapter.setOpenIndex(-1);
                }

                AudioInfo info = mInfos.get(position);

                mInfos.remove(position);
                // Removing a row shifts every later row up by one, so a playing index after it
                // must follow. For example, with row 5 playing and row 2 deleted, mCurPlayIndex
                // becomes 4.
                if (position < mCurPlayIndex) {
                    mCurPlayIndex--;
                    mAdapter.setPlayingIndex(mCurPlayIndex);
                    mAdapter.setOpenIndex(-1);
                }
                mAdapter.notifyDataSetChanged();
                File f = new File(info.mPath);
                AppLog.logError("cyli8", info.mPath);
                if (f.exists()) {
                    f.delete();
                }
                // Removes the MediaStore entry whose DATA column equals the deleted path, so the
                // media database stops listing the file; the number of rows removed is logged.
                int rows = mActivity.getContentResolver()
                        .delete(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media.DATA + " = ?",
                                new String[] { info.mPath });

                AppLog.logError("cyli8", "rows:" + rows);
                // The last row was deleted, so the list is replaced by the empty layout.
                if (mInfos.size() <= 0) {
                    showOrDismissEmptyLayout(true);
                }
            }

            @Override
            public void onClickCancel() {

            }

        });
        dialog.show();

    }

    @Override
    public void notifySetColorRingAdapter() {

    }

    @Override
    public void onClickSetLocalRing(int position) {
        AudioInfo info = mInfos.get(position);
        File file = new File(info.mPath);
        if (file.exists()) {
            String extraInfo = file.getName();
            // Request code 102 must match the check in onActivityResult. The file name is passed
            // as extra info.
            mSetLocalRingDlg = new SetLocalRingDialog(mActivity,
                    this,
                    102,
                    null, null, null, info.mPath, extraInfo, mHandler, null);
            mSetLocalRingDlg.show();
        } else {
            toast(R.string.no_file_insdcard);
        }

    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Only results for request 102 that carry data are handled. On RESULT_OK with the dialog
        // still open, the chosen contact is read from the nested bundle and handed to the dialog,
        // which is then hidden; with no dialog, only a success toast is shown. Result code 1 shows
        // a failure toast.
        if (arg0 == 102
                && null != arg2) {
            if (arg1 == Activity.RESULT_OK) {
                if (null != mSetLocalRingDlg) {
                    ContactInfo userInfo = (ContactInfo) arg2
                            .getBundleExtra("extra_intent_name")
                            .getSerializable("extra_bundle_name");

                    if (null != userInfo) {
                        mSetLocalRingDlg.onSelectedSpecialUser(userInfo);
                        mSetLocalRingDlg.hide();
                    }
                } else {
                    toast("设置成功");
                }
            } else if (arg1 == 1) {
                toast("对不起，由于某种原因设置联系人来电失败了");
            }
        }
    }

    /**
     * Switches between the empty layout and the list. The stub is inflated lazily on the first
     * empty state, and the empty text is set once at that time.
     */
    private void showOrDismissEmptyLayout(boolean isEmpty) {
        if (isEmpty) {
            if (mEmptyLayout == null) {
                mEmptyLayout = mEmptyStub.inflate();
                mEmptyStub = null;
                mEmptyTv = (TextView) mEmptyLayout
                        .findViewById(R.id.empty_image);
                mEmptyTv.setText(mActivity
                        .getString(R.string.downloadrings_empty_tips));
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {

            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }

            mListView.setVisibility(View.VISIBLE);
        }
    }

}
