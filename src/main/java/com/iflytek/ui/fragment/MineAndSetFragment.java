/*
 * Runs a screen with two panels. One shows the phone's current default ringtone, notification
 * sound and alarm sound, with preview buttons and links to change each of them. The other holds
 * the update check, cache cleanup, feedback and downloaded-ring entries. On every resume a
 * background task reads the three current sounds and posts LOAD_INFO_FINISH, and the handler then
 * trims their names and fills the labels and play buttons. Play clicks pass the negated button id
 * to playOrStop, and the player callbacks negate the index again to pick which button shows the
 * stop icon. setLayOutType must be called before the view is created.
 */
package com.iflytek.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.AlwaysMarqueeTextView;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.PlayButton;
import com.iflytek.control.dialog.ConductDialog;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.queryhomeres.SuitItem;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.FeedbackActivity;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.UpdateActivity;
import com.iflytek.ui.UserWorkActivity;
import com.iflytek.ui.helper.PlayerHelper;
import com.iflytek.ui.helper.StatEventReporter;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.setring.SetRingForContactsActivity;
import com.iflytek.upgrade.AppUpdateManager;
import com.iflytek.utility.AnalyticsUtil;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.DefaultRingProvider;
import com.iflytek.utility.ImageLoader;
import com.iflytek.voiceshow.R;
import com.evnelia.util.RingtoneSetter;

import java.io.File;

/**
 * 用户中心/设置
 */
public class MineAndSetFragment extends BaseBLIVFragment implements View.OnClickListener
{
    /**
     * Message codes for the fragment handler. mLoadingRingsTask posts LOAD_INFO_FINISH once the
     * three sounds are read, and both codes run the same label refresh.
     */
    private static final int REFRESH__INFO_FINISH = 100003;
    private static final int LOAD_INFO_FINISH = 100001;

    /**
     * Marquee labels for the alarm, notification and default ringtone names. While a sound plays,
     * setMarqueeStatus gives its label focus and marquee scrolling.
     */
    private AlwaysMarqueeTextView mAlarmTv, mSmsTv, mDefaultRingTv;
    private PlayButton mPlaySms;
    private PlayButton mPlayAlarm, mPlayRingTone;
    private TextView mSetAlarm, mSetSms, mSetDefaultRing;// 设置闹钟、短信或默认铃声

    /**
     * Tells SelectRingActivity which sound to change and is sent as its "type" extra: 1 is the
     * default ringtone, 2 the alarm and 3 the notification.
     */
    private int mSetType;
    @Override
    protected void bindCallerSuccess()
    {
    }

    /**
     * The value is read only inside createView, so it must be set before the view is built. "mine"
     * or "set" picks the visible panel.
     */
    public void setLayOutType(String type) {
        this.mLayoutType = type;
    }

    private String mLayoutType;


    @SuppressLint("InflateParams")
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mine_and_set_fragment, null);
        mAlarmTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_alarm_name);
        mSmsTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_sms_name);
        mDefaultRingTv = (AlwaysMarqueeTextView) view.findViewById(R.id.cur_default_ring_name);
        mPlayAlarm = (PlayButton) view.findViewById(R.id.play_alarm);
        mPlaySms = (PlayButton) view.findViewById(R.id.play_sms);
        mPlayRingTone = (PlayButton) view.findViewById(R.id.play_default_ring);

        // Each button rests on the start icon, and setPlayStatusOnWindow swaps in the stop icon
        // for whichever sound is playing.
        mPlaySms.setPauseBgImg(R.drawable.btn_play_stop);
        mPlayAlarm.setPauseBgImg(R.drawable.btn_play_stop);
        mPlayRingTone.setPauseBgImg(R.drawable.btn_play_stop);
        mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
        mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
        mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);

        mMineLayout = view.findViewById(R.id.mine_container);
        mSettingsLayout = view.findViewById(R.id.setting_container);

        // Any other value, including null, leaves both panels with the visibility the layout
        // declares.
        if ("mine".equals(mLayoutType)) {
            mMineLayout.setVisibility(View.VISIBLE);
            mSettingsLayout.setVisibility(View.GONE);
        }else if ("set".equals(mLayoutType)) {
            mMineLayout.setVisibility(View.GONE);
            mSettingsLayout.setVisibility(View.VISIBLE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts 26 dp to whole pixels for the button content, e.g. 26 × density 2.0 = 52 px.
        // The int cast drops any fraction.
        int contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, metrics);
        mPlaySms.setContentSize(contentSize);
        mPlayAlarm.setContentSize(contentSize);
        mPlayRingTone.setContentSize(contentSize);

        mSetAlarm = (TextView) view.findViewById(R.id.set_alarm);
        mSetSms = (TextView) view.findViewById(R.id.set_sms);
        mSetDefaultRing = (TextView) view.findViewById(R.id.set_default_ring);


        mPlayAlarm.setOnClickListener(this);
        mPlaySms.setOnClickListener(this);
        mPlayRingTone.setOnClickListener(this);

        mSetAlarm.setOnClickListener(this);
        mSetSms.setOnClickListener(this);
        mSetDefaultRing.setOnClickListener(this);

        mAlarmLayout = view.findViewById(R.id.alarm_layout);
        mAlarmLayout.setOnClickListener(this);
        mSMSLayout = view.findViewById(R.id.sms_layout);
        mSMSLayout.setOnClickListener(this);
        mDefaultRingLayout = view.findViewById(R.id.default_ring_layout);
        mDefaultRingLayout.setOnClickListener(this);
        mContactRingLayout = view.findViewById(R.id.contact_ring_layout);
        mContactRingLayout.setOnClickListener(this);

        mLocalRingBtn = view.findViewById(R.id.local_ring_layout);
        mLocalRingBtn.setOnClickListener(this);
        mCheckUpdateBtn = view.findViewById(R.id.check_update_layout);
        mCheckUpdateBtn.setVisibility(View.VISIBLE);

        mCleanCacheBtn = view.findViewById(R.id.clean_cache_layout);
        // The cleanup row is hidden unless the app config turns it on for this tab. Its size label
        // is still filled in by calcCacheSizeinBg on each resume.
        if (!AppConfig.getInstance(mActivity).isMineTabSupportClearCache()) {
            mCleanCacheBtn.setVisibility(View.GONE);
        }

        mCacheSizeTv = (TextView) view.findViewById(R.id.clean_cache_size_tv);

        mFeedBackBtn = view.findViewById(R.id.feedback_layout);

        mCheckUpdateBtn.setOnClickListener(this);
        mCleanCacheBtn.setOnClickListener(this);
        mFeedBackBtn.setOnClickListener(this);
        return view;
    }

    /**
     * Category -1 marks an item from this screen's own play buttons. A URL item maps to the audio
     * cache path built from its URL, and a local file item uses its own path. Any other category
     * is cast to a suit ring, unless the Gn config is on, in which case null is returned.
     */
    @Override
    protected String formatAudioCacheFileName(Object obj)
    {
        String fileName = null;

        if (mCurPlayCategory == -1)
        {
            if (obj instanceof NetUrlItem)
            {
                String playUrl = ((NetUrlItem) obj).getUrl();
                fileName = StoragePaths.getInstance().getAudioFilePath(playUrl);
            }
            else if (obj instanceof LocalFileItem)
            {
                fileName = ((LocalFileItem) obj).getPath();
            }
        }
        else if (!AppConfig.getInstance(mActivity).isGn())
        {
            fileName = formatPlayCacheFileBySuitRing((SuitItem.SuitRing) obj);
        }

        return fileName;
    }

    /**
     * For category -1 the object already is the PlayableItem to play. Other categories build one
     * from a suit ring, or return null under the Gn config.
     */
    @Override
    protected PlayableItem createPlayableItem(Object obj, String playFile)
    {
        if (mCurPlayCategory == -1)
        {
            PlayableItem nui = (PlayableItem) obj;
            return nui;
        }
        else if (!AppConfig.getInstance(mActivity).isGn())
        {
            return createPlayableItemBySuitRing((SuitItem.SuitRing) obj, playFile);
        }

        return null;
    }

    /**
     * An item counts as the same only when all four hold: the playing type equals the requested
     * type, both items are the same instance, the index matches, and the category equals
     * lastIndex.
     */
    @Override
    protected boolean isTheSamePlayableItem(PlayableItem lastData, PlayableItem curData, int lastIndex, int curIndex)
    {
        return mCurPlayType == mWantPlayType && lastData == curData && mCurPlayIndex == curIndex
            && mCurPlayCategory == lastIndex;
    }

    @Override
    protected void handleMessage(Message msg)
    {
        // The base class handles its own messages first, before the codes below are checked.
        super.handleMessage(msg);
        switch (msg.what)
        {
            case LOAD_INFO_FINISH:
                onQueryRingsOK();

                break;
            // Same steps as onQueryRingsOK: trim the three names, show a play button only for a
            // sound that has a file path, then set the labels.
            case REFRESH__INFO_FINISH:

                if (null != mCurRingtone) {
                    String name = formatDiaplayName(mCurRingtone.mName, mCurRingtone.mPath);
                    mCurRingtone.mName = name;
                }
                if (null != mCurNoti) {
                    String name = formatDiaplayName(mCurNoti.mName, mCurNoti.mPath);
                    mCurNoti.mName = name;
                }
                if (null != mCurAlarm) {
                    String name = formatDiaplayName(mCurAlarm.mName, mCurAlarm.mPath);
                    mCurAlarm.mName = name;
                }

                if (mCurAlarm != null && mCurAlarm.mPath != null) {
                    mPlayAlarm.setVisibility(View.VISIBLE);
                } else {
                    mPlayAlarm.setVisibility(View.INVISIBLE);
                }
                if (mCurNoti != null && mCurNoti.mPath != null) {
                    mPlaySms.setVisibility(View.VISIBLE);
                } else {
                    mPlaySms.setVisibility(View.INVISIBLE);
                }

                if (mCurRingtone != null && mCurRingtone.mPath != null) {
                    mPlayRingTone.setVisibility(View.VISIBLE);
                } else {
                    mPlayRingTone.setVisibility(View.INVISIBLE);
                }

                if (null != mCurAlarm)
                    mAlarmTv.setText(formatLocalRingName(mCurAlarm.mName));
                if (null != mCurNoti)
                    mSmsTv.setText(formatLocalRingName(mCurNoti.mName));
                if (null != mCurRingtone)
                    mDefaultRingTv.setText(formatLocalRingName(mCurRingtone.mName));
                break;

            default:
                break;
        }

    }

    /**
     * Runs on the handler after mLoadingRingsTask has filled the three fields. Names are trimmed
     * before the labels are set.
     */
    private void onQueryRingsOK()
    {

        if (null != mCurRingtone) {
            String name = formatDiaplayName(mCurRingtone.mName, mCurRingtone.mPath);
            mCurRingtone.mName = name;
        }
        if (null != mCurNoti) {
            String name = formatDiaplayName(mCurNoti.mName, mCurNoti.mPath);
            mCurNoti.mName = name;
        }
        if (null != mCurAlarm)
        {
            String name = formatDiaplayName(mCurAlarm.mName, mCurAlarm.mPath);
            mCurAlarm.mName = name;
        }

        // A sound without a path has nothing to preview. Its button becomes INVISIBLE rather than
        // GONE, so it keeps its space in the row.
        if (mCurAlarm != null && mCurAlarm.mPath != null) {
            mPlayAlarm.setVisibility(View.VISIBLE);
        } else {
            mPlayAlarm.setVisibility(View.INVISIBLE);
        }

        if (mCurNoti != null && mCurNoti.mPath != null) {
            mPlaySms.setVisibility(View.VISIBLE);
        } else {
            mPlaySms.setVisibility(View.INVISIBLE);
        }

        if (mCurRingtone != null && mCurRingtone.mPath != null) {
            mPlayRingTone.setVisibility(View.VISIBLE);
        } else {
            mPlayRingTone.setVisibility(View.INVISIBLE);
        }

        if (null != mCurAlarm)
            mAlarmTv.setText(formatLocalRingName(mCurAlarm.mName));
        if (null != mCurNoti)
            mSmsTv.setText(formatLocalRingName(mCurNoti.mName));
        if (null != mCurRingtone)
            mDefaultRingTv.setText(formatLocalRingName(mCurRingtone.mName));
    }

    /**
     * A blank name shows "未知". Otherwise everything from "_" plus the app name onward is cut. For
     * example, with app name "X", "Rain_X_v2" becomes "Rain".
     */
    private String formatLocalRingName(String name) {
        if (StringUtils.isBlank(name)) {
            name = "未知";
        }else {
            String strSuffix = "_" + mActivity.getString(R.string.app_name);
            if (name.contains(strSuffix)) {
                name = name.substring(0, name.indexOf(strSuffix));
            }
        }
        return name;
    }

    /**
     * Returns null when either the name or the path is null, and the label code then shows "未知".
     * Only files under the app's ring directory lose their extension: "song.mp3" becomes "song",
     * while ".mp3" stays unchanged because its dot is at index 0.
     */
    private String formatDiaplayName(String name, String path) {
        if (null == name || null == path) {
            name = null;
        }else if (path.indexOf(StoragePaths.getInstance().getRingDir()) >= 0) {
            int index = name.lastIndexOf(".");
            if (index > 0) {
                name = name.substring(0, index);
            }
        }
        return name;
    }

    /**
     * Values stored in mWantPlayType. The click handlers here set the alarm, notification and
     * default ring types, and onPlayerStarted accepts all four.
     */
    private static final int PLAY_TYPE_COLORRING = 0;
    private static final int PLAY_TYPE_ALARM = 1;
    private static final int PLAY_TYPE_SMS = 2;
    private static final int PLAY_TYPE_DEFAULT_RING = 4;
    /**
     * Request code used by onSetRingtone when it starts SelectRingActivity.
     */
    private static final int REQUEST_CODE_CHANGE_CR = 1000;

    /**
     * mWantPlayType records what a click asked for. mCurPlayType copies it only when the player
     * reports a start, so a start that never happens leaves the old value. -1 means nothing has
     * played.
     */
    private int mWantPlayType = -1;
    private int mCurPlayType = -1;

    @Override
    protected void onPlayerStarted(int eventType)
    {
        // A start caused by a click loads the play ad and bumps the stored play counter once. The
        // flag is then cleared so later starts are not counted again.
        if (mIsClickPlay)
        {
            loadPlayringAD();
            RingOptStore.incrementRingPlayIndex();
            mIsClickPlay = false;
        }
        mCurPlayType = mWantPlayType;

        switch (mCurPlayType)
        {
            case PLAY_TYPE_COLORRING:
            case PLAY_TYPE_ALARM:
            case PLAY_TYPE_SMS:
            case PLAY_TYPE_DEFAULT_RING:
                // When the index holds the negated button id that a click passed to playOrStop,
                // negating it again gives back R.id.play_alarm, play_sms or play_default_ring.
                setPlayStatusOnWindow(-mCurPlayIndex);
                break;
        }
    }

    /**
     * Sets the index to -1, which matches no button, so every icon returns to start and every
     * label stops scrolling.
     */
    @Override
    protected void onPlayerStopped()
    {
        super.onPlayerStopped();
        mCurPlayIndex = -1;
        setPlayStatusOnWindow(mCurPlayIndex);
        setMarqueeStatus(-1);
    }

    @Override
    protected void onPlayerError(String msg)
    {
        // Clears the playing index first, so all three buttons go back to the start icon.
        mCurPlayIndex = -1;
        setPlayStatusOnWindow(mCurPlayIndex);
        if (R.id.play_colorring == -mCurPlayIndex)
            super.onPlayerError(msg);
        else
        {
            toast("歌曲无法播放，格式不支持或者文件不存在");
            setPlayStatusOnWindow(mCurPlayIndex);
        }
    }

    /**
     * Takes a button id. The matching button gets the stop icon and a progress animation started
     * from the player's current progress value, and the other two get the start icon. Any other
     * value, such as -1, resets all three.
     */
    private void setPlayStatusOnWindow(int index)
    {
        switch (index)
        {
            case R.id.play_alarm:
                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_stop);
                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
                // p1 is declared in this case and reused by the next one, because all cases of a
                // switch share one scope.
                int p1 = PlayerHelper.getInstance(null).getProAnimValue();
                mPlayAlarm.startProAnim(p1);
                break;

            case R.id.play_default_ring:
                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_stop);
                p1 = PlayerHelper.getInstance(null).getProAnimValue();
                mPlayRingTone.startProAnim(p1);
                break;

            case R.id.play_sms:
                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_stop);
                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
                int p2 = PlayerHelper.getInstance(null).getProAnimValue();
                mPlaySms.startProAnim(p2);
                break;

            default:
                mPlayAlarm.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlaySms.setPlayStatusIcon(R.drawable.btn_play_start);
                mPlayRingTone.setPlayStatusIcon(R.drawable.btn_play_start);
                break;
        }

    }

    @Override
    protected void onPhoneLoginSuccess()
    {

    }

    @Override
    public void onClick(View v)
    {
        // Each row and its inner text or button lead to the same case, so tapping anywhere on a
        // row behaves alike.
        int id = v.getId();

        switch (id)
        {
            case R.id.check_update_layout:
            case R.id.check_update:
                // When the config enables the update screen, the click is reported as event "437"
                // and that screen opens. Otherwise an in-place version check runs through
                // checkUpdate.
                if (AppConfig.getInstance(mActivity).isMineCheckUpdateSupport()) {
                    analyseEvt("437");
                    UpdateActivity.start(mActivity);
                    break;
                }
                AnalyticsUtil.reportEvent(mActivity, "minetab_click_update");
                checkUpdate();
                break;
            case R.id.default_ring_layout:
            case R.id.set_default_ring:
                AnalyticsUtil.reportEvent(mActivity, "minetab_click_setphonering");
                // Set before onSetRingtone, which sends it to the ring picker.
                mSetType = 1;
                onSetRingtone(false);
                break;
            // Play clicks set category -1 so formatAudioCacheFileName and createPlayableItem take
            // the LocalFileItem directly. The negated id is passed as the index that the player
            // callbacks read. Nothing plays when the sound has no path.
            case R.id.play_default_ring:
                mIsClickPlay = true;
                mCurPlayCategory = -1;
                if (null != mCurRingtone && null != mCurRingtone.mPath)
                {
                    mWantPlayType = PLAY_TYPE_DEFAULT_RING;
                    playOrStop(new LocalFileItem(mCurRingtone.mPath), -id);
                    setMarqueeStatus(1);
                }
                break;
            case R.id.alarm_layout:
            case R.id.set_alarm:
                AnalyticsUtil.reportEvent(mActivity, "minetab_click_setalarm");
                mSetType = 2;
                onSetRingtone(false);
                break;
            case R.id.play_alarm:
                mIsClickPlay = true;
                mCurPlayCategory = -1;
                if (null != mCurAlarm && null != mCurAlarm.mPath)
                {
                    mWantPlayType = PLAY_TYPE_ALARM;
                    playOrStop(new LocalFileItem(mCurAlarm.mPath), -id);
                    setMarqueeStatus(2);
                }
                break;
            case R.id.sms_layout:
            case R.id.set_sms:
                AnalyticsUtil.reportEvent(mActivity, "minetab_click_setsms");
                mSetType = 3;
                onSetRingtone(false);
                break;
            case R.id.play_sms:
                mIsClickPlay = true;
                mCurPlayCategory = -1;
                if (null != mCurNoti && null != mCurNoti.mPath)
                {
                    mWantPlayType = PLAY_TYPE_SMS;
                    playOrStop(new LocalFileItem(mCurNoti.mPath), -id);
                    setMarqueeStatus(3);
                }
                break;
            case R.id.contact_ring_layout:
                // 查询VIP联系人的契约推广信息
                AppImport appImport = AppImport.getCurAppImport(AppImport.IMPORT_TYPE_VIP_CONTACT);
                if (AppConfig.getInstance(mActivity).isMineVipSupportConductivity()) {
                    showConductDialog(appImport);
                    break;
                }
                AnalyticsUtil.reportEvent(mActivity, "minetab_click_setcontactsring");
                onSetContactsRing();
                break;
            case R.id.local_ring_layout:
                AnalyticsUtil.reportEvent(mActivity, "minetab_click_downloadring");
                checkDownloadList();
                break;
            case R.id.feedback_layout:
                AnalyticsUtil.reportEvent(mActivity, "minetab_click_feedback");
                feedback();
                break;
            case R.id.clean_cache_layout:
                cleanCache();
                break;
            default:
                break;
        }

    }

    /**
     * Reports the event, clears the caches, and sets the label straight to the empty text instead
     * of measuring again.
     */
    private void cleanCache() {
        StatEventReporter.getInstance().reportCheckStat("9", "清理缓存", "设置");
        KuRingManagerService.cleanCache(mActivity);
        toast(R.string.clear_cache_complete, "");
        mCacheSizeTv.setText(R.string.clear_cache_empty_format);
    }

    /**
     * Sums the audio cache directory and the image cache off the main thread, then formats the
     * label on the UI thread. Under 100 bytes shows the empty text. Under 1 MiB shows KB, e.g.
     * 51,200 bytes gives 50.0. Larger totals show MB, e.g. 2,621,440 bytes gives 2.5. Any
     * exception leaves the label unchanged.
     */
    private void calcCacheSizeinBg() {
        CacheForEverHelper.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    StoragePaths cm = StoragePaths.getInstance();
                    float total = cm.getDirSize(new File(cm.getAudioCacheDir()));
                    total += ImageLoader.getCacheSize();
                    final float finalTotal = total;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String info;
                            float res;
                            if (finalTotal < 100) {
                                info = getString(R.string.clear_cache_empty_format);
                            } else if (finalTotal < 1024 * 1024) {
                                res = finalTotal / 1024;
                                info = getString(R.string.clear_cache_in_k_format, res);
                            } else {
                                res = finalTotal / (1024 * 1024);
                                info = getString(R.string.clear_cache_in_m_format, res);
                            }
                            mCacheSizeTv.setText(info);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * jump skips the permission check, and every caller here passes false. Under the Gn config
     * without the write-settings permission, the user gets a toast and a permission request, and
     * nothing opens. Otherwise playback stops and SelectRingActivity opens for mSetType with
     * REQUEST_CODE_CHANGE_CR.
     */
    private void onSetRingtone(boolean jump)
    {
        if (!jump && AppConfig.getInstance(mActivity).isGn() && !RingtoneSetter.canWriteSettings(mActivity)) {
            toast("允许修改系统设置,铃声才能设置成功哦!");
            RingtoneSetter.requestWriteSettings(mActivity);
            return;
        }
        stopPlayer();
        Intent intent = new Intent(mActivity, SelectRingActivity.class);
        intent.putExtra("type", mSetType);
        startActivityForResult(intent, REQUEST_CODE_CHANGE_CR, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Stops the preview and opens the contacts screen with the current default ringtone. That
     * value is null from onResume until the background load finishes. An AnimationActivity host
     * gets the slide transition.
     */
    private void onSetContactsRing()
    {
        stopPlayer();
        Intent intent = new Intent(mActivity, SetRingForContactsActivity.class);
        intent.putExtra("key_default_ring", mCurRingtone);
        if (mActivity instanceof AnimationActivity)
        {
            AnimationActivity aa = (AnimationActivity) mActivity;
            aa.startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        }
        else
            mActivity.startActivity(intent);
    }

    @Override
    public void notifySetColorRingAdapter()
    {

    }

    protected AbstractHttpRequest mReqHandler;

    @Override
    public void onPageStart()
    {
        super.onPageStart();
    }

    /**
     * Every resume recomputes the cache size and clears and reloads the three sounds, so a sound
     * changed elsewhere shows up on return.
     */
    @Override
    public void onResume()
    {
        calcCacheSizeinBg();
        mCurRingtone = null;
        mCurNoti = null;
        mCurAlarm = null;
        CacheForEverHelper.runAsync(mLoadingRingsTask);
        super.onResume();
    }

    /**
     * Current sounds. They are null between onResume and the end of the background load, and
     * afterwards the AudioInfo's mPath may still be null.
     */
    private AudioInfo mCurRingtone;
    private AudioInfo mCurNoti;
    private AudioInfo mCurAlarm;

    /**
     * Runs on a background thread through CacheForEverHelper. It reads the current ringtone,
     * notification and alarm from DefaultRingProvider and wraps each in an AudioInfo. It then
     * posts LOAD_INFO_FINISH so the views are changed only on the handler.
     */
    private Runnable mLoadingRingsTask = new Runnable()
    {
        public void run()
        {
            DefaultRingProvider provider = new DefaultRingProvider();
            mCurRingtone = new AudioInfo(provider.getRingtone(mActivity));
            mCurNoti = new AudioInfo(provider.getNotification(mActivity));
            mCurAlarm = new AudioInfo(provider.getAlarm(mActivity));

            mHandler.obtainMessage(LOAD_INFO_FINISH).sendToTarget();
        }
    };

    /**
     * -1 and 0 turn scrolling off for all three labels. 1, 2 and 3 give focus and marquee
     * scrolling to the default ringtone, alarm or notification label, matching the values the play
     * clicks pass. Other values change nothing.
     */
    private void setMarqueeStatus(int type) {
        switch (type) {
            case -1:
            case 0: // 彩铃
                mDefaultRingTv.setFocus(false);
                mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);
                mAlarmTv.setFocus(false);
                mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);
                mSmsTv.setFocus(false);
                mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
                break;

            case 1: // 默认铃声
                mDefaultRingTv.setFocus(true);
                mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mAlarmTv.setFocus(false);
                mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);
                mSmsTv.setFocus(false);
                mSmsTv.setEllipsize(TextUtils.TruncateAt.END);

                break;

            case 2: // 闹钟
                mDefaultRingTv.setFocus(false);
                mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);
                mAlarmTv.setFocus(true);
                mAlarmTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mSmsTv.setFocus(false);
                mSmsTv.setEllipsize(TextUtils.TruncateAt.END);
                break;

            case 3: // 短信
                mDefaultRingTv.setFocus(false);
                mDefaultRingTv.setEllipsize(TextUtils.TruncateAt.END);
                mAlarmTv.setFocus(false);
                mAlarmTv.setEllipsize(TextUtils.TruncateAt.END);
                mSmsTv.setFocus(true);
                mSmsTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onTickTimeout(int transNo)
    {
        // A tick timeout shows the network timeout toast and cancels the requests under that
        // transaction number.
        toast(R.string.network_timeout, "CurrentRingtoneInfoEntity::" + 1 + ",id=" + transNo);
        HttpCancelHelper.cancelRequests(transNo);
    }

    @Override
    public void onTimeout(CustomProgressDialog dlg, int transNo)
    {
        // After the base class handles the dialog timeout, requests for that transaction are
        // cancelled as well.
        super.onTimeout(dlg, transNo);
        HttpCancelHelper.cancelRequests(transNo);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Panel roots whose visibility createView sets from mLayoutType.
     */
    private View mMineLayout;
    private View mSettingsLayout;

    /**
     * 检查更新
     */
    private void checkUpdate()
    {
        // The check compares against the update version held in the session's config info.
        AppUpdateManager update = new AppUpdateManager(mActivity, getString(R.string.apk_name),
            SessionManager.getInstance().getConfigInfo().getUpdateVersion(), 3, "我的");
        update.setEnabled(false);
        update.requestVersionCheck();
        // When the user cancels a forced update, onCancelUpdate sets
        // HomeTabFragmentActivity.sDebugMode and finishes the host activity. The other callbacks
        // add nothing.
        update.setCallback(new AppUpdateManager.UpdateCallback() {
            @Override
            public void onInstallApk() {
            }

            @Override
            public void onDownloadFailEvent() {
            }

            @Override
            public void onCancelUpdate() {
                if (update.isForceUpdate()) {
                    HomeTabFragmentActivity.sDebugMode = true;
                    mActivity.finish();
                }
            }

            @Override
            public void onClickUnRemind() {
                super.onClickUnRemind();
            }
        });
    }

    /**
     * Replaced by a new dialog on each showConductDialog call.
     */
    private ConductDialog mConductDlg;
    /**契约推广**/
    private void showConductDialog(AppImport ai) {
        if (null != mConductDlg) {
            mConductDlg = null;
        }
        // Pop window style 3 uses the full-screen dialog theme. Any other style value is passed to
        // the dialog itself.
        int popType = ai.getPopWindowStyle();
        if (popType != 3) {
            mConductDlg = new ConductDialog(mActivity, ai, popType);
        } else {
            mConductDlg = new ConductDialog(mActivity, R.style.Dialog_Fullscreen, ai);
        }
        // Not cancelable, so the back key does not dismiss it.
        mConductDlg.setCancelable(false);
        mConductDlg.setLoc("我的|VIP联系人铃声");
        mConductDlg.show();
        analyseEvt("436");
    }

    /**发送事件***/
    private void analyseEvt(String evtId) {
        // Reports a statistics event with the fixed location label and the given id, "436" for the
        // promotion dialog and "437" for the update screen.
        StatEventReporter.getInstance().reportNewStat("我的|VIP联系人铃声", (String) null, "我的|VIP联系人铃声", (String) null,
                (String) null, (String) null, evtId, 0, (ProtocolParams) null);
    }
    private View mDefaultRingLayout, mAlarmLayout, mContactRingLayout, mSMSLayout;
    private View mLocalRingBtn;
    private View mCheckUpdateBtn;
    private View mCleanCacheBtn;
    private TextView mCacheSizeTv;
    private View mFeedBackBtn;


    /**
     * 打开反馈页面
     */
    private void feedback() {
        // An AnimationActivity host opens the feedback screen with the slide transition, and any
        // other host uses a plain start.
        Intent intent = new Intent(mActivity, FeedbackActivity.class);
        if (mActivity instanceof AnimationActivity) {
            AnimationActivity aa = (AnimationActivity) mActivity;
            aa.startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            mActivity.startActivity(intent);
        }
    }

    private void checkDownloadList() {
        // Opens UserWorkActivity with type 2 for the downloaded rings, using the slide transition
        // when the host is an AnimationActivity.
        Intent i = new Intent(mActivity, UserWorkActivity.class);
        i.putExtra("type", 2);

        if (mActivity instanceof AnimationActivity) {
            AnimationActivity ba = (AnimationActivity) mActivity;
            ba.startActivity(i, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            mActivity.startActivity(i);
        }
    }
}
