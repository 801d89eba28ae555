/*
 * Lets the user pick a local song, decodes it on a worker thread (CheapMP3) into a PCM file, draws
 * its waveform under two draggable cut lines and builds a ring from the piece between them. Both
 * preview and set/save first run cutSelection (AudioCutHelper, then fade and reverb in
 * applyEffects); set/save then chain StereoConvertTask and AacEncodeTask through onRunComplete on
 * the UI thread before the set or save dialog opens. mWorkBuilt lets a repeated set or save reuse
 * the AAC until onWorkChanged marks the choices changed. Background results are dropped once their
 * cancel flag is set, their helper is no longer current, or mActivity is null.
 */
package com.iflytek.ui.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DateUtils;
import com.iflytek.common.utils.IoUtils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.audiocutview.CutLineView;
import com.iflytek.control.audiocutview.OnMoveViewListener;
import com.iflytek.control.dialog.CustomAskDialog;
import com.iflytek.control.dialog.MusicEqualizerPopupWindow;
import com.iflytek.control.dialog.MusicFadePopupWindow;
import com.iflytek.control.dialog.SaveAndSetDialog;
import com.iflytek.control.dialog.SaveWorkDialog;
import com.iflytek.control.dialog.SetLocalRingDialog;
import com.iflytek.control.dialog.SetRingtoneSucessDialog;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.revbs.QueryRevbsResult;
import com.iflytek.http.protocol.revbs.RevbItem;
import com.iflytek.http.protocol.s_work_sh.SaveWorkShareResult;
import com.iflytek.http.protocol.s_work_sh.VoiceShareRequest;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.PcmPlayableItem;
import com.iflytek.player.streamplayer.AudioParam;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.create.runnable.AacEncodeTask;
import com.iflytek.ui.create.runnable.AudioTask;
import com.iflytek.ui.create.runnable.StereoConvertTask;
import com.iflytek.ui.create.runnable.TaskExecutor;
import com.iflytek.ui.create.runnable.VoiceChangeTask;
import com.iflytek.ui.create.soundfile.CheapMP3;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Cuts a ring out of a local song: the song (picked in LocalMusicActivity) is decoded, its
 * waveform shown with two cut lines; the piece between them can be heard with its fade and
 * effect, then set as a ring (SaveAndSetDialog) or saved as a work (SaveWorkDialog uploads it), which
 * is then shared (s_voice_sh) and its share URL kept.
 * The work is cut (AudioCutHelper), faded and given its effect, brought to 44.1 kHz
 * (StereoConvertTask) and encoded to AAC (AacEncodeTask).
 */
public class LocalMusicEditFragment extends CreateWorkBaseFragment implements View.OnClickListener,
        AudioTask.Listener, MusicFadePopupWindow.OnFadeListener, MusicEqualizerPopupWindow.OnEqualizerListener,
        SaveWorkDialog.OnSaveWorkListener, SaveAndSetDialog.OnSaveAndSetWorkListener,
        SetLocalRingDialog.SetLocalRingListener, SetRingtoneSucessDialog.DialogPlayListener,
        RequestBridge.RequestCallback {

    /** Told when the page wants to go back (after its work was set or saved). */
    public interface OnBackListener {
        void onMyBackClick();
    }

    /**
     * Request code of the LocalMusicActivity pick; onActivityResult opens the returned song only
     * for this code.
     */
    public static final int REQUEST_PICK_MUSIC = 2101;
    /** The shortest piece that can be cut, in milliseconds. */
    public static final int MIN_CUT_MS = 1000;
    /**
     * Ids of the two wait dialogs; onCancel reads them to decide what to stop: DIALOG_OPEN sets
     * the decode's cancel flag, DIALOG_BUILD cancels the cut and every executor task.
     */
    private static final int DIALOG_OPEN = -11;
    private static final int DIALOG_BUILD = -12;
    /**
     * Compared with the taskType passed to onRunComplete, so the stereo step leads to encoding and
     * encoding leads to the dialog.
     */
    private static final int TASK_STEREO = 5;
    private static final int TASK_ENCODE = 8;
    /**
     * A result with this code is handed to whichever of the two save dialogs exists.
     */
    private static final int LOGIN_REQUEST = 1003;

    private TextView mNameTv;
    private CutVisualizerView mWaveView;
    private View mWaveLayout;
    private CutLineView mStartLine;
    private CutLineView mEndLine;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private TextView mLengthTv;
    private TextView mPlayBtn;
    private View mFadeBtn;
    private View mEffectBtn;
    private View mToolsLayout;

    /**
     * The decoded song; while it is null, onClick refuses every button except select.
     */
    private CheapMP3 mSoundFile;
    private String mMusicName;
    /**
     * Cut bounds in milliseconds, kept by setCut inside the song and at least MIN_CUT_MS apart.
     */
    private int mStartMs;
    private int mEndMs;
    /**
     * Popup fade types, turned into milliseconds by fadeInMs and fadeOutMs; resetData puts them
     * back to 0.
     */
    private int mFadeInType;
    private int mFadeOutType;
    /**
     * Chosen reverb effect; null means none.
     */
    private RevbItem mEffect;
    /** The encoded work matches the current cut, fade and effect. */
    private boolean mWorkBuilt;
    /**
     * Set by onWorkDone and cleared by any change; needSaveData asks before leaving only while it
     * is false.
     */
    private boolean mIsWorkSaved;
    private boolean mPreviewing;
    /**
     * Cancel flag of the decode running now, shared with its thread; each openMusic makes a new
     * one, so cancelling an older decode never touches a newer one.
     */
    private boolean[] mOpenCancel;
    /**
     * The cut in progress; a finishing cut whose helper is no longer this one is ignored.
     */
    private AudioCutHelper mCutHelper;
    /**
     * What preview handed to the player; stopPreview stops the player only while it still plays
     * this item.
     */
    private PcmPlayableItem mPreviewItem;
    /**
     * Channel count for the AAC: 1 only for a mono 44.1 kHz song, otherwise 2.
     */
    private int mWorkChannels;

    private MusicFadePopupWindow mFadePopup;
    private MusicEqualizerPopupWindow mEqualizerPopup;
    private SaveWorkDialog mSaveDlg;
    private SaveAndSetDialog mSaveAndSetDlg;
    private CustomAskDialog mExitDlg;
    private OnBackListener mBackListener;

    /**
     * Fixed scratch files that every open, cut and build overwrite; the paths are joined by plain
     * concatenation, so the works directory is expected to end with a separator.
     */
    private String mSourcePcm;
    private String mCutPcm;
    private String mWorkPcm;
    private String mWorkAac;

    public void setOnBackClickListener(OnBackListener listener) {
        mBackListener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.local_music_edit_layout, null);
        mNameTv = (TextView) view.findViewById(R.id.music_edit_name);
        mWaveLayout = view.findViewById(R.id.music_edit_wave_layout);
        mWaveView = (CutVisualizerView) view.findViewById(R.id.music_edit_wave);
        mStartLine = (CutLineView) view.findViewById(R.id.music_edit_start_line);
        mEndLine = (CutLineView) view.findViewById(R.id.music_edit_end_line);
        mStartTimeTv = (TextView) view.findViewById(R.id.music_edit_start_time);
        mEndTimeTv = (TextView) view.findViewById(R.id.music_edit_end_time);
        mLengthTv = (TextView) view.findViewById(R.id.music_edit_length);
        mPlayBtn = (TextView) view.findViewById(R.id.music_edit_play);
        mFadeBtn = view.findViewById(R.id.music_edit_fade);
        mEffectBtn = view.findViewById(R.id.music_edit_effect);
        mToolsLayout = view.findViewById(R.id.music_edit_tools);
        mPlayBtn.setOnClickListener(this);
        mFadeBtn.setOnClickListener(this);
        mEffectBtn.setOnClickListener(this);
        view.findViewById(R.id.music_edit_select).setOnClickListener(this);
        view.findViewById(R.id.music_edit_set).setOnClickListener(this);
        view.findViewById(R.id.music_edit_save).setOnClickListener(this);
        mStartLine.setNormalBoxImageResId(R.drawable.cut_box_normal);
        mStartLine.setOnBoxImageResId(R.drawable.cut_box_on);
        mEndLine.setNormalBoxImageResId(R.drawable.cut_box_normal);
        mEndLine.setOnBoxImageResId(R.drawable.cut_box_on);
        mStartLine.setListener(new LineMover(true));
        mEndLine.setListener(new LineMover(false));
        // The waveform has one column per pixel, so it is rebuilt only when the width changes.
        mWaveLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft) {
                    showWave();
                }
            }
        });
        String dir = StoragePaths.getInstance().getMyWorksDir();
        mSourcePcm = dir + "edit_source.pcm";
        mCutPcm = dir + "edit_cut.pcm";
        mWorkPcm = dir + "edit_work.pcm";
        mWorkAac = dir + "edit_work.aac";
        // With no song loaded this shows the select hint and hides the cut lines.
        updateUi();
        return view;
    }

    @Override
    public void onDestroy() {
        // The preview is stopped and the running cut cancelled before the base class tears down,
        // so no late callback acts on this page.
        stopPreview();
        if (mCutHelper != null) {
            mCutHelper.cancel();
        }
        dismissPopups();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Select works even with no song loaded; the preview is stopped before the picker opens.
        if (id == R.id.music_edit_select) {
            stopPreview();
            startActivityForResult(new Intent(mActivity, LocalMusicActivity.class), REQUEST_PICK_MUSIC);
        } else if (mSoundFile == null) {
            toast(R.string.music_edit_select_hint);
        } else if (v == mPlayBtn) {
            if (mPreviewing) {
                stopPreview();
            } else {
                preview();
            }
        } else if (v == mFadeBtn) {
            showFadePopup();
        } else if (v == mEffectBtn) {
            showEqualizerPopup();
        } else if (id == R.id.music_edit_set) {
            startWork(OPERATE_TYPE_SET);
        } else if (id == R.id.music_edit_save) {
            startWork(OPERATE_TYPE_SAVE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_MUSIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                openMusic(data.getStringExtra(LocalMusicFragment.EXTRA_PATH),
                        data.getStringExtra(LocalMusicFragment.EXTRA_NAME));
            }
            return;
        }
        // The login result goes to the save dialog that is open, and super still sees it
        // afterwards.
        if (requestCode == LOGIN_REQUEST) {
            if (mSaveDlg != null) {
                mSaveDlg.onActivityResult(requestCode, resultCode, data);
            } else if (mSaveAndSetDlg != null) {
                mSaveAndSetDlg.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the song in the background; a song that can't be decoded is refused with a toast.
     */
    public void openMusic(final String path, final String name) {
        // A null path is ignored, but any other path drops the current song before decoding, so a
        // failed open leaves the editor empty.
        if (path == null) {
            return;
        }
        resetData();
        // A new array per open: resetData sets the old one, and only the thread that holds it
        // stops or discards its result.
        final boolean[] cancel = new boolean[1];
        mOpenCancel = cancel;
        // The dialog is tagged DIALOG_OPEN, so cancelling it reaches onCancel and sets this
        // decode's flag.
        showWaitDialog(true, -1, DIALOG_OPEN);
        final String pcmPath = mSourcePcm;
        new Thread("OpenMusic") {
            @Override
            public void run() {
                // CheapMP3.create gets the cancel array and may return null, which onMusicOpened
                // treats as a failed decode.
                final CheapMP3 file = CheapMP3.create(path, pcmPath, cancel);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is handled on the UI thread; without a name the file name of
                        // the path is used.
                        onMusicOpened(file, name != null ? name : new File(path).getName(), cancel);
                    }
                });
            }
        }.start();
    }

    private void onMusicOpened(CheapMP3 file, String name, boolean[] cancel) {
        // A cancelled or detached decode is thrown away and its data cleared; the wait dialog is
        // left to whoever cancelled.
        if (cancel[0] || mActivity == null) {
            if (file != null) {
                file.clear();
            }
            return;
        }
        dismissWaitDialog();
        // A song shorter than MIN_CUT_MS is refused, because setCut could not keep the lines
        // MIN_CUT_MS apart: for 800 ms the start clamps to 0 and the end to 800.
        if (file == null || file.getDuration() < MIN_CUT_MS) {
            if (file != null) {
                file.clear();
            }
            toast(R.string.music_edit_open_failed);
            return;
        }
        mSoundFile = file;
        // The application holds the same file; resetData releases it there while it is still this
        // one.
        MyApplication.getInstance().setSoundFile(file);
        // The extension is stripped: "song.mp3" gives "song", while ".mp3" (dot at index 0) is
        // kept whole.
        int dot = name.lastIndexOf('.');
        mMusicName = dot > 0 ? name.substring(0, dot) : name;
        // A new song starts with the whole song selected.
        mStartMs = 0;
        mEndMs = file.getDuration();
        updateUi();
        showWave();
    }

    /**
     * Moves the cut lines; the start and end are kept inside the song and at least MIN_CUT_MS
     * apart.
     */
    private void setCut(int startMs, int endMs) {
        if (mSoundFile == null) {
            return;
        }
        int duration = mSoundFile.getDuration();
        // The start is clamped first, then the end is pushed past it. With a 10000 ms song,
        // setCut(9500, 9800) gives 9000 to 10000, and setCut(-300, 500) gives 0 to 1000.
        mStartMs = Math.max(0, Math.min(startMs, duration - MIN_CUT_MS));
        mEndMs = Math.min(duration, Math.max(endMs, mStartMs + MIN_CUT_MS));
        // Any move makes the built work stale and stops the preview.
        onWorkChanged();
        updateUi();
    }

    private void onWorkChanged() {
        mWorkBuilt = false;
        mIsWorkSaved = false;
        // Forgetting the uploaded URL keeps the save dialog from reusing the upload of an older
        // cut.
        mServerAudioUrl = null;
        stopPreview();
    }

    private void updateUi() {
        boolean loaded = mSoundFile != null;
        mNameTv.setText(loaded ? mMusicName : getString(R.string.music_edit_select_hint));
        mStartLine.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
        mEndLine.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
        // Seconds with two decimals: 15000 ms gives "15.00".
        mStartTimeTv.setText(loaded ? formatDecimal(mStartMs / 1000.0) : "");
        mEndTimeTv.setText(loaded ? formatDecimal(mEndMs / 1000.0) : "");
        mLengthTv.setText(loaded ? formatDecimal((mEndMs - mStartMs) / 1000.0) : "");
        mPlayBtn.setText(mPreviewing ? R.string.music_edit_stop : R.string.music_edit_play);
        placeLines();
    }

    private void placeLines() {
        // Width is 0 before layout; the layout listener then calls showWave, which places the
        // lines.
        int width = mWaveLayout.getWidth();
        if (mSoundFile == null || width <= 0) {
            return;
        }
        int duration = mSoundFile.getDuration();
        // Each line is centred on its time: width 600, duration 60000 and start 15000 put its
        // centre at x 150.
        mStartLine.setTranslationX((float) mStartMs * width / duration - mStartLine.getWidth() / 2f);
        mEndLine.setTranslationX((float) mEndMs * width / duration - mEndLine.getWidth() / 2f);
    }

    /** One amplitude byte per pixel column: the largest frame gain that falls in the column. */
    private void showWave() {
        if (mSoundFile == null) {
            mWaveView.destroyBitmap();
            mWaveView.updateVisualizer(null);
            return;
        }
        int width = mWaveView.getWidth();
        if (width <= 0) {
            return;
        }
        // Frame gains are bucketed into columns. With 1000 gains over 400 columns, column 0 takes
        // gains 0 and 1 and column 1 takes gains 2 to 4. With fewer gains than columns a gain
        // repeats: with 100 gains over 400 columns, columns 0 to 3 all show gain 0.
        List<Integer> gains = mSoundFile.getFrameGains();
        byte[] columns = new byte[width];
        int count = gains.size();
        for (int c = 0; c < width && count > 0; c++) {
            // The long product keeps c * count from overflowing.
            int from = (int) ((long) c * count / width);
            int to = Math.max(from + 1, (int) ((long) (c + 1) * count / width));
            int peak = 0;
            for (int i = from; i < to && i < count; i++) {
                peak = Math.max(peak, gains.get(i));
            }
            // Capped at 127, the largest value a byte holds. With no gains every column stays 0.
            columns[c] = (byte) Math.min(127, peak);
        }
        mWaveView.destroyBitmap();
        mWaveView.updateVisualizer(columns);
        placeLines();
    }

    /** Drags one cut line; BaseMoveView-style deltas are previous minus current x. */
    private class LineMover implements OnMoveViewListener {
        private final boolean mStart;

        LineMover(boolean start) {
            mStart = start;
        }

        @Override
        public void onMoveViewStartMove() {
            // Moving the selection invalidates what is playing.
            stopPreview();
        }

        @Override
        public void onMoveViewMoving(int diffOfX, int diffOfY) {
            int width = mWaveLayout.getWidth();
            if (mSoundFile == null || width <= 0) {
                return;
            }
            // Pixels become milliseconds by the song's share of the layout width; the long product
            // avoids overflow.
            int deltaMs = (int) ((long) -diffOfX * mSoundFile.getDuration() / width);
            if (mStart) {
                // setCut does the clamping: dragging the start past the end pushes the end along,
                // and dragging the end too far left holds it at start plus MIN_CUT_MS.
                setCut(mStartMs + deltaMs, mEndMs);
            } else {
                setCut(mStartMs, mEndMs + deltaMs);
            }
        }

        @Override
        public void onMoveViewEndMoving() {
        }

        @Override
        public void onMoveViewCancelMove() {
        }
    }

    private void showFadePopup() {
        dismissPopups();
        // The app's screen info is updated when it has no location info yet, before the popup is
        // built.
        ensureScreenSize();
        // arrowX gives the horizontal centre of the fade button in window coordinates.
        mFadePopup = new MusicFadePopupWindow(mActivity, mFadeInType, mFadeOutType, arrowX(mFadeBtn), this, null);
        showPopup(mFadePopup.getHeight(), mFadePopup);
    }

    private void showEqualizerPopup() {
        // Effects come from the persistent cache; with none cached there is a toast and no popup.
        QueryRevbsResult revbs = CacheForEverHelper.loadRevbs();
        if (revbs == null || revbs.mList == null || revbs.mList.isEmpty()) {
            toast(R.string.music_edit_no_effect);
            return;
        }
        dismissPopups();
        ensureScreenSize();
        mEqualizerPopup = new MusicEqualizerPopupWindow(mActivity, revbs.mList, mEffect, arrowX(mEffectBtn), this,
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        showPopup(mEqualizerPopup.getHeight(), mEqualizerPopup);
    }

    private void showPopup(int height, Object popup) {
        int[] location = new int[2];
        mToolsLayout.getLocationInWindow(location);
        // The popup sits just above the tools row: tools at y 1200 and a 400 px popup give y 800,
        // never less than 0.
        int y = Math.max(0, location[1] - height);
        // Only the fade and equalizer popups are passed here, so the else branch is the equalizer.
        if (popup instanceof MusicFadePopupWindow) {
            ((MusicFadePopupWindow) popup).show(mToolsLayout, 0, y);
        } else {
            ((MusicEqualizerPopupWindow) popup).show(mToolsLayout, 0, y);
        }
    }

    private int arrowX(View button) {
        int[] location = new int[2];
        button.getLocationInWindow(location);
        return location[0] + button.getWidth() / 2;
    }

    private void ensureScreenSize() {
        if (MyApplication.getInstance().getLocationInfo() == null) {
            MyApplication.getInstance().updateScreenSize(mActivity);
        }
    }

    private void dismissPopups() {
        if (mFadePopup != null) {
            mFadePopup.dismiss();
            mFadePopup = null;
        }
        if (mEqualizerPopup != null) {
            mEqualizerPopup.dismiss();
            mEqualizerPopup = null;
        }
    }

    @Override
    public void onFadeInSelect(int type) {
        mFadeInType = type;
        onWorkChanged();
        updateUi();
    }

    @Override
    public void onFadeOutSelect(int type) {
        mFadeOutType = type;
        onWorkChanged();
        updateUi();
    }

    @Override
    public void onEqualizerSelect(RevbItem effect) {
        // choosing the effect in use again takes it off
        mEffect = mEffect != null && effect != null && mEffect.id == effect.id ? null : effect;
        // The open popup is told the new choice so its marking matches mEffect.
        if (mEqualizerPopup != null) {
            mEqualizerPopup.setCurRevbItem(mEffect);
        }
        onWorkChanged();
        updateUi();
    }

    /** Fade-in length in milliseconds for the popup's type. */
    static int fadeInMs(int type) {
        // Only the 3 and 5 types map to a length (their seconds constant times 1000); any other
        // type, including 0, means no fade.
        if (type == MusicFadePopupWindow.FADEIN_TYPE_3) {
            return MusicFadePopupWindow.FADEIN_3_SEC * 1000;
        }
        return type == MusicFadePopupWindow.FADEIN_TYPE_5 ? MusicFadePopupWindow.FADEIN_5_SEC * 1000 : 0;
    }

    static int fadeOutMs(int type) {
        if (type == MusicFadePopupWindow.FADEOUT_TYPE_3) {
            return MusicFadePopupWindow.FADEOUT_3_SEC * 1000;
        }
        return type == MusicFadePopupWindow.FADEOUT_TYPE_5 ? MusicFadePopupWindow.FADEOUT_5_SEC * 1000 : 0;
    }

    /**
     * Cuts the chosen piece to mCutPcm (in the song's own format), applies fade and effect, then
     * runs next on the UI thread; a failed cut shows a toast.
     */
    private void cutSelection(final Runnable next) {
        // Only one cut writes mCutPcm; the previous one is cancelled, and its callback then fails
        // the mCutHelper check.
        if (mCutHelper != null) {
            mCutHelper.cancel();
        }
        final AudioParam param = mSoundFile.getAudioParam();
        // Bounds are byte offsets in 16-bit PCM, rounded down to whole frames so a sample is never
        // split: at 44100 Hz stereo (4-byte frames, 176400 bytes/s), 1234 ms gives 217677, trimmed
        // to 217676.
        int frameBytes = param.getChannels() * 2;
        int bytesPerSecond = param.getSampleRate() * frameBytes;
        int start = (int) ((long) mStartMs * bytesPerSecond / 1000);
        int end = (int) ((long) mEndMs * bytesPerSecond / 1000);
        start -= start % frameBytes;
        end -= end % frameBytes;
        final int fadeIn = fadeInMs(mFadeInType);
        final int fadeOut = fadeOutMs(mFadeOutType);
        // Maps any effect id to a reverb level of 1 to 4: id 6 gives 3, id -5 gives 2.
        final int reverb = mEffect == null ? 0 : 1 + Math.abs(mEffect.id) % 4;
        final AudioCutHelper helper = new AudioCutHelper(start, end, mSoundFile.getPcmPath(), mCutPcm);
        mCutHelper = helper;
        helper.setListener(new AudioCutHelper.OnAudioCutHelperListener() {
            @Override
            public void onAudioCutStart() {
            }

            @Override
            public void onAudioCutFinishWithError(int err, String inFile, String outFile) {
                // Only an error code of 0 counts as success; effects are applied here, before the
                // result goes to the UI thread.
                boolean ok = err == 0;
                if (ok) {
                    try {
                        applyEffects(mCutPcm, param.getSampleRate(), param.getChannels(), fadeIn, fadeOut, reverb);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ok = false;
                    }
                }
                final boolean done = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer cut, a cancel or a detach has replaced this helper, so its
                        // result is dropped.
                        if (mCutHelper != helper || mActivity == null) {
                            return;
                        }
                        // Cleared so onCancel and onDestroy do not cancel a cut that has already
                        // finished.
                        mCutHelper = null;
                        if (done) {
                            next.run();
                        } else {
                            dismissWaitDialog();
                            toast(R.string.audio_process_err);
                        }
                    }
                });
            }
        });
        helper.startCut();
    }

    /**
     * Fade-in and fade-out (linear, in milliseconds) and, for a level of 1 to 4, a reverb whose
     * room grows with the level, applied in place to a 16-bit PCM file.
     */
    static void applyEffects(String path, int sampleRate, int channels, int fadeInMs, int fadeOutMs, int reverbLevel)
            throws IOException {
        // With no fade and no reverb the file is neither read nor written.
        if (fadeInMs <= 0 && fadeOutMs <= 0 && reverbLevel <= 0) {
            return;
        }
        short[] pcm = VoiceChangeTask.readPcm(path);
        // Reverb runs before the fade so the fade-out also silences the reverb tail.
        if (reverbLevel > 0) {
            applyReverb(pcm, sampleRate, channels, reverbLevel);
        }
        applyFade(pcm, sampleRate, channels, fadeInMs, fadeOutMs);
        VoiceChangeTask.writePcm(path, pcm);
    }

    static void applyFade(short[] pcm, int sampleRate, int channels, int fadeInMs, int fadeOutMs) {
        // Samples are interleaved, so frame f of channel c is at f * channels + c.
        int frames = pcm.length / channels;
        // Fade lengths become frame counts clamped to the piece: 3000 ms at 44100 Hz is 132300
        // frames, so frame 0 gets gain 0 and frame 66150 gets 0.5.
        int in = Math.min(frames, (int) ((long) sampleRate * fadeInMs / 1000));
        int out = Math.min(frames, (int) ((long) sampleRate * fadeOutMs / 1000));
        for (int f = 0; f < frames; f++) {
            double gain = 1;
            if (f < in) {
                gain = f / (double) in;
            }
            // The last out frames ramp down to 0 at the final frame; where both fades overlap the
            // smaller gain wins. A length of 0 never matches, so there is no division by zero.
            if (f >= frames - out) {
                gain = Math.min(gain, (frames - 1 - f) / (double) out);
            }
            if (gain < 1) {
                for (int c = 0; c < channels; c++) {
                    pcm[f * channels + c] = (short) Math.round(pcm[f * channels + c] * gain);
                }
            }
        }
    }

    /** Four parallel feedback combs per channel (Schroeder style), mixed in at 30 %. */
    static void applyReverb(short[] pcm, int sampleRate, int channels, int level) {
        // Comb delay times, scaled by size: level 1 gives 0.9 and level 4 gives 1.8. Feedback runs
        // from 0.62 to 0.83, under the 0.85 cap for levels 1 to 4.
        double[] delaysMs = {29.7, 37.1, 41.1, 43.7};
        double size = 0.6 + 0.3 * level;
        double feedback = Math.min(0.85, 0.55 + 0.07 * level);
        int frames = pcm.length / channels;
        for (int c = 0; c < channels; c++) {
            // Each channel gets its own delay lines and pass, so channels never bleed into each
            // other.
            float[][] lines = new float[delaysMs.length][];
            int[] pos = new int[delaysMs.length];
            for (int d = 0; d < delaysMs.length; d++) {
                // At level 2 and 44100 Hz the first comb holds 29.7 * 1.2 * 44.1, about 1571
                // samples.
                lines[d] = new float[Math.max(1, (int) (delaysMs[d] * size * sampleRate / 1000))];
            }
            for (int f = 0; f < frames; f++) {
                int index = f * channels + c;
                float dry = pcm[index];
                float wet = 0;
                for (int d = 0; d < lines.length; d++) {
                    float delayed = lines[d][pos[d]];
                    // Feedback comb: what is written now returns one line length later, scaled by
                    // feedback on each round.
                    lines[d][pos[d]] = (float) (dry + delayed * feedback);
                    pos[d] = (pos[d] + 1) % lines[d].length;
                    wet += delayed;
                }
                // The dry signal is scaled to 0.8 and the average of the four combs is added at
                // 0.3; the result is clamped to the 16-bit range so the cast cannot wrap.
                double value = dry * 0.8 + wet / lines.length * 0.3;
                pcm[index] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
            }
        }
    }

    private void preview() {
        stopPlayer();
        showWaitDialog(true, -1, DIALOG_BUILD);
        cutSelection(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
                // Without a player service nothing plays; the wait dialog is already gone.
                PlayerService player = PlayerHelper.getPlayerService();
                if (player == null) {
                    return;
                }
                AudioParam param = mSoundFile.getAudioParam();
                // Played as raw 16-bit PCM at the song's rate and channel count, which matches the
                // cut file.
                mPreviewItem = new PcmPlayableItem(2, new String[] {mCutPcm}, param.getSampleRate(),
                        param.getChannels(), 16);
                player.play(mPreviewItem);
                mPreviewing = true;
                updateUi();
            }
        });
    }

    private void stopPreview() {
        if (mPreviewing) {
            PlayerService player = PlayerHelper.getPlayerService();
            if (player != null) {
                PlayableItem item = player.getCurrentItem();
                // Other playback, such as a dialog's, is left alone when the player no longer
                // holds the preview item.
                if (item != null && item.isSameItem(mPreviewItem)) {
                    player.stop();
                }
            }
            mPreviewing = false;
            mPreviewItem = null;
            // Can run before the views exist, when there is no button to relabel.
            if (mPlayBtn != null) {
                updateUi();
            }
        }
    }

    /**
     * Set or save: the work is built (cut, effects, 44.1 kHz, AAC) unless it already matches the
     * current choices, then the dialog of the operation opens.
     */
    private void startWork(int operateType) {
        mOperateType = operateType;
        stopPreview();
        if (mEndMs - mStartMs < MIN_CUT_MS) {
            toast(R.string.music_edit_too_short);
            return;
        }
        // The AAC is reused only if nothing changed since it was built and the file is still
        // there.
        if (mWorkBuilt && new File(mWorkAac).isFile()) {
            openWorkDialog();
            return;
        }
        showWaitDialog(true, -1, DIALOG_BUILD);
        cutSelection(new Runnable() {
            @Override
            public void run() {
                AudioParam param = mSoundFile.getAudioParam();
                mWorkChannels = param.getChannels() == 1 && param.getSampleRate() == 44100 ? 1 : 2;
                // Milliseconds of the cut file: 441000 bytes of mono 44100 Hz (88200 bytes/s) give
                // 5000 ms.
                int length = (int) (new File(mCutPcm).length() * 1000L / (param.getSampleRate() * param.getChannels() * 2));
                // The old output is removed so a stale file is not taken for the new one.
                IoUtils.deleteFile(mWorkPcm);
                StereoConvertTask task = new StereoConvertTask(mCutPcm, mWorkPcm, LocalMusicEditFragment.this, 0,
                        length, param.getChannels(), param.getSampleRate());
                TaskExecutor.getInstance().execute(task);
            }
        });
    }

    @Override
    public void onRunProgress(int progress, int upper, int taskType) {
    }

    @Override
    public void onRunComplete(final String path, final int taskType) {
        // Task callbacks are moved to the UI thread through mHandler before the next step starts.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }
                // The 44.1 kHz PCM from the stereo step is encoded into mWorkAac.
                if (taskType == TASK_STEREO) {
                    IoUtils.deleteFile(mWorkAac);
                    AacEncodeTask task = new AacEncodeTask(path, mWorkAac, LocalMusicEditFragment.this);
                    task.setParams(44100, mWorkChannels, 128000, 16);
                    TaskExecutor.getInstance().execute(task);
                } else if (taskType == TASK_ENCODE) {
                    // Encoding closes the chain: the intermediate PCM is deleted and the work is
                    // marked built, so a later set or save skips the build.
                    dismissWaitDialog();
                    IoUtils.deleteFile(mWorkPcm);
                    mWorkBuilt = true;
                    openWorkDialog();
                }
            }
        });
    }

    @Override
    public void onRunError(int errorCode, int taskType) {
        // An error in either task ends the build; mWorkBuilt stays false, so the next attempt
        // starts over.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
                if (mActivity != null) {
                    toast(R.string.audio_process_err);
                }
            }
        });
    }

    @Override
    public void onUpdateDuration(int duration) {
    }

    @Override
    public void onUpdateAudioParam(AudioParam audioParam) {
    }

    private String workName() {
        // For example "song_12.30s".
        return mMusicName + "_" + formatDecimal((mEndMs - mStartMs) / 1000.0) + "s";
    }

    private void openWorkDialog() {
        if (mOperateType == OPERATE_TYPE_SET) {
            // Only the dialog in use is kept, so LOGIN_REQUEST reaches the right one.
            mSaveDlg = null;
            String saveName = String.format(getString(R.string.creatework_edit_ring_save_name), mMusicName,
                    getString(R.string.app_name), DateUtils.formatTime("yyyyMMddHHmmss"));
            mSaveAndSetDlg = new SaveAndSetDialog(mActivity, this, SaveAndSetDialog.SAVE_FROM_TYPE_LOCAL, null, "", "5",
                    mWorkAac, saveName, workName(), mHandler, this, this, false, this);
            mSaveAndSetDlg.setListener(this);
            mSaveAndSetDlg.show();
        } else if (mOperateType == OPERATE_TYPE_SAVE) {
            mSaveAndSetDlg = null;
            mSaveDlg = new SaveWorkDialog(mActivity, this, getString(R.string.music_edit_save), null, workName(),
                    mWorkAac, SaveAndSetDialog.SAVE_FROM_TYPE_LOCAL, true, mHandler, this);
            // An earlier upload URL is offered only while the built work is current; onWorkChanged
            // has already cleared it otherwise.
            if (mServerAudioUrl != null && mWorkBuilt) {
                mSaveDlg.setWorkPlayUrl(mServerAudioUrl);
            }
            mSaveDlg.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog instanceof CustomProgressDialog) {
            int id = ((CustomProgressDialog) dialog).getDialogId();
            // The decode thread keeps running; the flag makes onMusicOpened discard its result.
            if (id == DIALOG_OPEN) {
                if (mOpenCancel != null) {
                    mOpenCancel[0] = true;
                }
                return;
            }
            if (id == DIALOG_BUILD) {
                if (mCutHelper != null) {
                    mCutHelper.cancel();
                    mCutHelper = null;
                }
                // Also stops the stereo and encode steps already handed to the executor.
                TaskExecutor.getInstance().cancelAll();
                return;
            }
        }
        super.onCancel(dialog);
    }

    @Override
    public void onSaveWorkSucess(String workNo, String audioUrl, int addMoney, boolean isForceSave) {
        mServerAudioUrl = audioUrl;
        mShareWorkNo = workNo;
        // The share request is sent after the save, and its reply fills mShareUrl in
        // onVolleyResponse.
        RequestBridge.createRequest(new VoiceShareRequest(workNo, null, audioUrl, mShareTitle, workName()), this).send();
        // The page is left at once, without waiting for the share reply.
        onWorkDone();
    }

    @Override
    public void onVolleyResponse(BaseResult result, int requestId, boolean isError) {
        // On an error or any other id, mShareUrl keeps its previous value.
        if (requestId == 247 && result != null && result.requestSuccess()) {
            mShareUrl = ((SaveWorkShareResult) result).shrurl;
        }
    }

    @Override
    public void onSaveWorkFailed() {
    }

    @Override
    public void onSaveWorkCancel() {
    }

    @Override
    public void onWorkSaveAndSetSuccess(String workNo, String audioUrl) {
        mServerAudioUrl = audioUrl;
        onWorkDone();
    }

    @Override
    public void onNeedDownload(String playUrl) {
    }

    @Override
    public void onSetSuccess(int setType) {
        onWorkDone();
    }

    @Override
    public void onSetFailed(int setType) {
    }

    @Override
    public void onCancelSet() {
    }

    @Override
    public void onDialogPlayStart() {
        stopPreview();
    }

    private void onWorkDone() {
        // Marked saved first, so needSaveData no longer asks when the back listener leaves the
        // page.
        mIsWorkSaved = true;
        if (mBackListener != null) {
            mBackListener.onMyBackClick();
        }
    }

    @Override
    public boolean needSaveData() {
        return mSoundFile != null && !mIsWorkSaved;
    }

    /**
     * Drops the song and every file made from it and shows the empty editor.
     */
    @Override
    public void resetData() {
        // Playback and popups go first, then the pending decode and cut are cancelled, so none of
        // their callbacks touch the data cleared below.
        stopPreview();
        dismissPopups();
        if (mOpenCancel != null) {
            mOpenCancel[0] = true;
            mOpenCancel = null;
        }
        if (mCutHelper != null) {
            mCutHelper.cancel();
            mCutHelper = null;
        }
        if (mSoundFile != null) {
            // While the application still holds this file it is released there; otherwise it is
            // cleared here.
            if (MyApplication.getInstance().getSoundFile() == mSoundFile) {
                MyApplication.getInstance().releaseSoundFile();
            } else {
                mSoundFile.clear();
            }
            mSoundFile = null;
        }
        // The source PCM is left to the next CheapMP3.create, which writes it again.
        IoUtils.deleteFile(mCutPcm);
        IoUtils.deleteFile(mWorkPcm);
        IoUtils.deleteFile(mWorkAac);
        mFadeInType = 0;
        mFadeOutType = 0;
        mEffect = null;
        mWorkBuilt = false;
        mIsWorkSaved = false;
        mServerAudioUrl = null;
        // Called from openMusic too, possibly before createView has built the views.
        if (mNameTv != null) {
            updateUi();
            showWave();
        }
    }

    /**
     * Asks before leaving an unsaved cut; returns false when there is nothing to ask about.
     */
    public boolean showExitDialog() {
        boolean ask = needSaveData();
        if (ask) {
            // The dialog is built once and reused, and shown only if it is not already up.
            if (mExitDlg == null) {
                mExitDlg = new CustomAskDialog(mActivity, getString(R.string.create_work_exit_tip), null, "确定", null,
                        false);
                mExitDlg.setListener(new CustomAskDialog.OnAskDlgListener() {
                    @Override
                    public void onClickOk() {
                        // Confirming drops the song and its files before the activity finishes.
                        resetData();
                        mActivity.finish();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
            }
            if (!mExitDlg.isShowing()) {
                mExitDlg.show();
            }
        }
        return ask;
    }

    /**
     * Seconds with two decimals, rounded: 12.345 gives "12.35".
     */
    public static String formatDecimal(double seconds) {
        // Rounding to hundredths before splitting: 3.2 gives 320, which is "3.20", and 0.05 gives
        // "0.05".
        long hundredths = Math.round(seconds * 100);
        long whole = hundredths / 100;
        long fraction = hundredths % 100;
        return whole + "." + (fraction < 10 ? "0" + fraction : String.valueOf(fraction));
    }
}
