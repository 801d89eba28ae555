package com.iflytek.ui.viewentity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.SideBar;
import com.iflytek.control.dialog.TextOverlay;
import com.iflytek.player.PlayState;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.item.NetUrlItem;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.ui.data.ContactManager;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.ui.helper.ContactFilterThread;
import com.iflytek.ui.helper.ContactFilterThread.FilterResultCallback;
import com.iflytek.ui.setring.SelectRingActivity;
import com.iflytek.ui.viewentity.MyContactsAdapter.OnContactItemClickListener;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactFetcher.ContactFetcherListener;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.DefaultRingProvider;
import com.iflytek.utility.PinyinHelper;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能:设置联系人来电铃声-显示联系人
 * </p>
 * 
 */
@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class SetRingForCantactsEntity extends BaseBLIVFragment implements OnClickListener,
        OnScrollListener, FilterResultCallback, OnContactItemClickListener {

    /**
     * Message codes handled by handleMessage: a filter result has arrived, a ring was set and its
     * toast is due, and the search should be re-run after resume.
     */
    public static final int FILTER_CONTACT_COMPLETE = 100103;
    public static final int SETRING_COMPLETE = 100200;
    public static final int SEARCH_COMPLETE = 100600;

    /**
     * Request code for SelectRingActivity. It is also passed as the type of the wait dialog, so
     * onTimeout can tell that a contact-loading timeout occurred.
     */
    public static final int REQUEST_CODE_SELECT_RING_ACTIVITY = 1000;

    private ListView mContactList;
    private MyContactsAdapter mContactsAdapter;
    /**
     * Holds the last scroll state. DisapearThread reads it and hides the overlay only if the list
     * is still idle when the delayed task runs.
     */
    private int mScrollState;
    private SideBar mIndexBar;
    /**
     * Floating view that shows the index letter of the first visible row while the list scrolls.
     */
    private TextOverlay mTxtOverlay;

    private AudioInfo mCurRingtone;

    /**
     * Runnable posted to mHandler to hide the index overlay after scrolling stops.
     */
    private DisapearThread mDisapearThread;
    // 联系人数据
    private ArrayList<ContactInfo> mInfos = new ArrayList<ContactInfo>();
    /**
     * Size of mInfos after the last successful fetch. Playback is stopped whenever a new fetch
     * returns a different count; it starts at 0, so the first non-empty fetch also stops playback.
     */
    private int mInfoTemps = 0;

    private ContactFilterThread mContactFilter;
    /**
     * Contacts with a blank ring path, in mInfos order. The adapter shows them after the special
     * list. The adapter holds this same object, so sortContacts refills it in place rather than
     * replacing it.
     */
    private List<ContactInfo> mNorContactsList = new ArrayList<ContactInfo>();
    /**
     * Contacts that have a ring path. The adapter shows them first, so an adapter position p
     * refers to this list when p is below its size, and to mNorContactsList at p minus that size
     * otherwise.
     */
    private List<ContactInfo> mSpecialContactsList = new ArrayList<ContactInfo>();

    /**
     * Search box. Its text drives filtering through mTextWatcher, and it is re-read after a ring
     * is set or reset so the active query can be re-run.
     */
    private EditText mSearchEditText;
    private View mClearEditView;
    /**
     * Shown in place of the list when a search returns no contacts.
     */
    private View mEmptyView;

    /**
     * Contact chosen in onSetContactRing or onResetContactRing. updateCurContact, the id-matching
     * updates and the success toast all read it.
     */
    private ContactInfo mCurrentContact; // 当前需要设置铃声的联系人

    /**
     * Set to 1 by onSetContactRing and sent to SelectRingActivity as the "type" extra.
     */
    private int mSetType; // 当前设置的铃声类型

    /**
     * Set when SelectRingActivity returns a result. onResume then posts SETRING_COMPLETE after 500
     * ms and clears the flag, so the success toast appears once after returning.
     */
    private boolean mToastSucc = false;

    /**
     * Snapshot list for mInitPYTask. Each refresh replaces it with a new copy of mInfos. It is
     * volatile so the background task reads the latest reference.
     */
    private volatile List<ContactInfo> mPYInfos = new ArrayList<ContactInfo>();

    // 初始化PY队列
    private Runnable mInitPYTask = new Runnable() {
        @Override
        public void run() {
            // Runs through CacheForEverHelper.runAsync and fills pinyin on the ContactInfo objects
            // shared with mInfos. It iterates a copy, so refilling mInfos meanwhile does not
            // disturb the loop.
            for (ContactInfo contactInfo : mPYInfos) {
                PinyinHelper.fillPinyin(contactInfo.mName, contactInfo);
            }
        }
    };

    /**
     * True when the first visible row is a normal contact. onScrollStateChanged shows the overlay
     * only in that case.
     */
    private boolean mIsShowOverLay = false;

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Stops any preview first, because the rows and their positions are about to change. Blank
        // text rebuilds the full list from ContactManager and hides the empty view and the clear
        // button. Any other text goes to the filter thread, whose result comes back as
        // FILTER_CONTACT_COMPLETE.
        @Override
        public void afterTextChanged(Editable s) {
            stopPlayer();
            String text = s.toString();
            if (StringUtils.isBlank(text)) {
                reInitList();
                mEmptyView.setVisibility(View.GONE);
                mContactList.setVisibility(View.VISIBLE);
                mClearEditView.setVisibility(View.GONE);
            } else {
                mClearEditView.setVisibility(View.VISIBLE);
                mContactFilter.requestFullFilter(text);
            }
        }
    };

    @Override
    protected void onAsyncAction() {
        super.onAsyncAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is dereferenced directly, so the fragment must be created with arguments.
        // If the "key_default_ring" entry is absent, the system default ringtone from
        // DefaultRingProvider becomes the preview fallback and the source of the default path.
        mCurRingtone = (AudioInfo) args.getSerializable("key_default_ring");

        if (mCurRingtone == null) {
            DefaultRingProvider ringProvider = new DefaultRingProvider();
            mCurRingtone = new AudioInfo(ringProvider.getRingtone(mActivity));

            if (mContactsAdapter != null) {
                mContactsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_ring_for_contacts_layout, null);

        // Shows the wait dialog before contacts load; updateListView dismisses it. The type
        // REQUEST_CODE_SELECT_RING_ACTIVITY lets onTimeout report a failed contact read.
        showWaitDialog(true, 0, REQUEST_CODE_SELECT_RING_ACTIVITY);

        mContactList = (ListView) view.findViewById(R.id.my_contact_list);
        mIndexBar = (SideBar) view.findViewById(R.id.sideBar);
        mClearEditView = view.findViewById(R.id.clear_edit);
        mSearchEditText = (EditText) view.findViewById(R.id.edit);
        mEmptyView = view.findViewById(R.id.search_result_empty_tv);

        mClearEditView.setOnClickListener(this);

        mSearchEditText.addTextChangedListener(mTextWatcher);

        char[] charTable = {
                '\u2606', '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
        };
        mIndexBar.setCharTable(charTable);
        mIndexBar.setListView(mActivity, mContactList);

        mTxtOverlay = new TextOverlay(mActivity);
        // The side bar writes its current letter into the overlay's text view, so touching the bar
        // and scrolling update the same overlay.
        mIndexBar.setTextView(mTxtOverlay.getTextView());

        mDisapearThread = new DisapearThread();
        // The filter thread receives mInfos as its source, and this fragment receives its results
        // through onFilterResult.
        mContactFilter = new ContactFilterThread(mInfos, this);

        mContactList.setOnScrollListener(this);

        return view;
    }

    /*
     * 初始化联系人信息
     */
    @Override
    public void onResume() {
        super.onResume();
        // Fetches contacts on every resume, including the return from SelectRingActivity, so rings
        // changed elsewhere appear in the list.
        getContactInfo();

        // Re-runs a non-blank query one second later so it applies to the refetched contacts. Any
        // pending SEARCH_COMPLETE is removed first, so only one is queued.
        if (mHandler != null) {
            mHandler.removeMessages(SEARCH_COMPLETE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(SEARCH_COMPLETE), 1000);
        }

        // The toast is delayed 500 ms and the flag is cleared, so each ring-set result shows the
        // toast once.
        if (mToastSucc) {
            mHandler.sendEmptyMessageDelayed(SETRING_COMPLETE, 500L);
            mToastSucc = false;
        }

    }

    @Override
    public CharSequence getTitle() {
        return "请选择联系人";
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mSpecialContactsList != null && !mSpecialContactsList.isEmpty()) {
            int specialContactCount = mSpecialContactsList.size();
            if (firstVisibleItem >= specialContactCount) {
                if (mNorContactsList != null && !mNorContactsList.isEmpty()) {
                    mIsShowOverLay = true;
                    firstVisibleItem -= specialContactCount;
                    ContactInfo contactInfo = mNorContactsList.get(firstVisibleItem);
                    String PY = PinyinHelper.toPinyin(contactInfo.mName).toUpperCase();

                    // Blank pinyin leaves both the overlay text and the side-bar selection
                    // unchanged.
                    if (StringUtils.isNotBlank(PY)) {
                        char catalog = PY.charAt(0);
                        mTxtOverlay.setText(String.valueOf(catalog));
                        mIndexBar.setSelectIndexByChar(catalog, 2);
                    }

                } else {
                    mIsShowOverLay = false;
                }
            } else {
                mIsShowOverLay = false;
                mIndexBar.setSelectIndexByChar('\u2606', 2);
            }
        } else {
            // Without special contacts, the first visible row indexes mNorContactsList directly.
            if (mNorContactsList != null && !mNorContactsList.isEmpty()) {
                mIsShowOverLay = true;
                ContactInfo contactInfo = mNorContactsList.get(firstVisibleItem);
                String PY = PinyinHelper.toPinyin(contactInfo.mName).toUpperCase();

                if (StringUtils.isNotBlank(PY)) {
                    char catalog = PY.charAt(0);
                    mTxtOverlay.setText(String.valueOf(catalog));
                    mIndexBar.setSelectIndexByChar(catalog, 2);
                }

            } else {
                mIsShowOverLay = false;
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        // When scrolling stops, hiding is scheduled one second later and replaces any pending
        // hide. During a scroll or fling, the overlay becomes visible only if the top row is a
        // normal contact.
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            mHandler.removeCallbacks(mDisapearThread);
            mHandler.postDelayed(mDisapearThread, 1000);
        } else {
            if (mIsShowOverLay) {
                mTxtOverlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayContactRing(int position) {
        // Marks the play as started by a row tap, so onPlayerStarted counts it and loads the ad
        // once.
        mIsClickPlay = true;
        ContactInfo contactInfo;
        // The position uses the adapter's combined order, with special contacts first. With 2
        // special contacts, position 4 resolves to mNorContactsList.get(2).
        if (position < mSpecialContactsList.size()) {
            contactInfo = mSpecialContactsList.get(position);
        } else {
            contactInfo = mNorContactsList.get(position - mSpecialContactsList.size());
        }

        // 试听当前铃声Path
        String ringPath = null;
        // The contact's own ring path takes precedence; otherwise the default ringtone's path is
        // used. If the result is null or blank, nothing plays.
        if (contactInfo != null && contactInfo.mRingPath != null) {// 使用联系个人的铃声播放
            ringPath = contactInfo.mRingPath;
        } else if (mCurRingtone != null) {
            ringPath = mCurRingtone.mPath;// 使用手机默认来电铃声播放
        }

        if (!StringUtils.isBlank(ringPath)) {
            LocalFileItem localFileItem = new LocalFileItem(ringPath);
            // The adapter position is passed along as the play index, which the player callbacks
            // use when refreshing the row.
            playOrStop(localFileItem, position);
        }
    }

    @Override
    public void onSetContactRing(int position) {
        mSetType = 1;

        if (position < mSpecialContactsList.size()) {
            mCurrentContact = mSpecialContactsList.get(position);
        } else {
            mCurrentContact = mNorContactsList.get(position - mSpecialContactsList.size());
        }
        // Opens SelectRingActivity for mCurrentContact; the chosen ring returns in
        // onActivityResult.
        onSetRingtone();
    }

    @Override
    public void onResetContactRing(int position) {
        // Only positions in the special list can be reset, since those contacts have a ring path.
        // Any other position does nothing, not even stopping the player.
        if (position < mSpecialContactsList.size()) {
            stopPlayer();
            mCurrentContact = mSpecialContactsList.get(position);

            if (mCurrentContact != null) {
                // On success, the ring path and name are set to null in ContactManager's list and
                // in mInfos. The lists are then re-split so the contact moves to the normal group,
                // and the index and adapter are rebuilt. A non-blank query is re-run so a filtered
                // view reflects the change.
                if (resetSpecifyRing(mCurrentContact.getId())) {
                    AppLog.logError("setring", "重置成功");

                    updateContactList(null, null);// 更新联系人列表
                    updateAllContactList(null, null);// 更新全局联系人列表

                    sortContacts();
                    Map<String, Integer> charIndexs = updateContactInfoData(mSpecialContactsList,
                            mNorContactsList);
                    updateListView(charIndexs);

                    Editable text = mSearchEditText.getText();
                    if (text != null && StringUtils.isNotBlank(text.toString().trim())) {
                        mContactFilter.requestFullFilter(text.toString().trim());
                    }

                } else {
                    AppLog.logError("setring", "重置失败");
                }

            }

        }
    }

    /**
     * 删除联系人的自定义铃声
     * 
     * @param contactId 联系人Id
     * @return 是否更新成功
     */
    private boolean resetSpecifyRing(String contactId) {
        boolean success = false;

        try {
            ContentValues values = new ContentValues();
            // Builds the contact's URI from its id. A non-numeric or null id makes Long.valueOf
            // throw, and the catch turns that into a false result.
            Uri lookupUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
            values.clear();
            // Writing null to CUSTOM_RINGTONE removes the contact's own ringtone, so calls from
            // that contact fall back to the phone default.
            values.put(Contacts.CUSTOM_RINGTONE, (String) null);
            int num = mActivity.getContentResolver().update(lookupUri, values, Contacts._ID + " = " + contactId,
                    null);

            // Success requires at least one updated row. An id that matches no contact updates
            // zero rows and returns false.
            success = num > 0;
        } catch (Exception e) {
            AppLog.logError("setring",
                    "更新联系人媒体库出现异常 setringforcontactsentity::line 252");
        }

        return success;
    }

    /**
     * 更新联系人列表
     * 
     * @param ringPath
     * @param ringName
     */
    private void updateContactList(String ringPath, String ringName) {

        // Writes the given path and name into every ContactManager contact whose id matches
        // mCurrentContact, ignoring case; passing nulls clears them. The cast requires getContacts
        // to return an ArrayList. Nothing happens without a selected contact with an id.
        if (mCurrentContact != null && mCurrentContact.getId() != null) {
            ArrayList<ContactInfo> list = (ArrayList<ContactInfo>) ContactManager.getInstance()
                    .getContacts();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ContactInfo info = list.get(i);
                    if (info.getId() != null) {
                        if (info.getId().equalsIgnoreCase(mCurrentContact.getId())) {
                            info.mRingName = ringName;
                            info.mRingPath = ringPath;
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新全局联系人列表
     * 
     * @param ringPath 铃声路径
     * @param ringName 铃声名称
     */
    private void updateAllContactList(String ringPath, String ringName) {
        // Returns early when there is no selected contact id or mInfos is empty. Otherwise it
        // updates every mInfos entry whose id equals the selected one exactly, case-sensitively.
        if (mCurrentContact == null || mCurrentContact.getId() == null || mInfos == null
                || mInfos.isEmpty()) {
            return;
        }

        for (ContactInfo curContact : mInfos) {
            if (!StringUtils.isBlank(curContact.getId())) {
                if (curContact.getId().equals(mCurrentContact.getId())) {
                    curContact.mRingPath = ringPath;
                    curContact.mRingName = ringName;
                }
            }
        }
    }

    @Override
    protected String formatAudioCacheFileName(Object obj) {
        // Network items map to a storage path derived from their URL, and local files use their
        // own path. Any other object yields null.
        String fileName = null;
        if (obj instanceof NetUrlItem) {
            NetUrlItem item = (NetUrlItem) obj;
            String url = item.getUrl();
            fileName = StoragePaths.getInstance().getAudioFilePath(url);
        } else if (obj instanceof LocalFileItem) {
            LocalFileItem localFileItem = (LocalFileItem) obj;
            fileName = localFileItem.getPath();
        }
        return fileName;
    }

    @Override
    protected final PlayableItem createPlayableItem(Object entry, String mp3) {
        // The entry is cast directly, so callers must pass a PlayableItem, such as the
        // LocalFileItem built in onPlayContactRing.
        return (PlayableItem) entry;
    }

    @Override
    protected final boolean isTheSamePlayableItem(PlayableItem playingRncEntry,
            PlayableItem playableRncEntry, int playingIndex, int playableIndex) {
        // Items match only when they are the same object and the requested index equals
        // mCurPlayIndex. Two different items with equal paths do not count as the same.
        return playingRncEntry == playableRncEntry && mCurPlayIndex == playableIndex;
    }

    @Override
    protected void onPlayerError(String path) {
        toast("歌曲无法播放，格式不支持或者文件不存在");
    }

    @Override
    protected void onPlayerStarted(int eventType) {
        // The ad load and the play counter run only for plays started from a row tap, and the flag
        // is reset so each tap counts once.
        if (mIsClickPlay) {
            loadPlayringAD();
            RingOptStore.incrementRingPlayIndex();
            mIsClickPlay = false;
        }

        if (mContactsAdapter != null) {
            // Marks the row at mCurPlayIndex as playing so the adapter can update its controls.
            mContactsAdapter.refreshUI(mCurPlayIndex, PlayState.PLAYING);
        }

    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        if (mContactsAdapter != null) {
            // Returns the row at mCurPlayIndex to the not-started state once playback stops.
            mContactsAdapter.refreshUI(mCurPlayIndex, PlayState.UNINIT);
        }

    }

    /**
     * <p>
     * 刷新本界面联系人列表
     * </p>
     */
    private void refreshContactListView() {
        // 刷新数据
        List<ContactInfo> list = ContactManager.getInstance().getContacts();
        // Reloads from ContactManager's list without fetching again. A null or empty list leaves
        // mInfos empty, and sortContacts then returns without clearing the two split lists.
        if (mInfos != null) {
            mInfos.clear();
            if (list != null && list.size() > 0) {
                mInfos.addAll(list);
            }
        }

        sortContacts(mInfos);
        // Gives the pinyin task a fresh copy each time, so the background loop never iterates
        // mInfos while it is being refilled.
        mPYInfos = new ArrayList<ContactInfo>(mInfos);
        CacheForEverHelper.runAsync(mInitPYTask);

        // 更新索引
        Map<String, Integer> charIndexs = updateContactInfoData(mSpecialContactsList,
                mNorContactsList);
        updateListView(charIndexs);
    }

    private void getContactInfo() {
        // Each call creates its own fetcher and progress dialog. Results are moved onto the UI
        // thread before any list or view is changed.
        final ContactFetcher fetcherHelper = new ContactFetcher();
        final CustomProgressDialog dialog = new CustomProgressDialog(mActivity, -1);
        fetcherHelper.fetchContacts(mActivity, false, new ContactFetcherListener() {
            @Override
            public void onFetcherContactsComplete(final List<ContactInfo> list) {
                // UI线程
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // A non-empty result replaces mInfos in place, re-splits it, restarts
                        // pinyin filling and rebuilds the index and adapter. A null or empty
                        // result dismisses the wait dialog, shows a toast and cancels the fetch,
                        // keeping whatever lists were there before.
                        if (list != null && list.size() > 0) {
                            mInfos.clear();
                            mInfos.addAll(list);
                            // 联系人数量变化时停止播放
                            if (mInfoTemps != mInfos.size()) {
                                stopPlayer2();
                                mInfoTemps = mInfos.size();
                            }
                            sortContacts(mInfos);
                            // 初始化PY队列
                            mPYInfos = new ArrayList<ContactInfo>(mInfos);
                            CacheForEverHelper.runAsync(mInitPYTask);

                            // 更新索引
                            Map<String, Integer> charIndexs = updateContactInfoData(
                                    mSpecialContactsList, mNorContactsList);
                            updateListView(charIndexs);
                        } else {
                            dismissWaitDialog();
                            toast("未获取到联系人");
                            // 取消获取联系人
                            fetcherHelper.cancel();
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFetcherSingleNubContactsComplete(List<SingleNumContactInfo> list) {
                // 只处理普通联系人的回调，单号码不处理
            }
        });
        // Cancelling the progress dialog stops the fetch. updateContactInfoData(null, null)
        // returns an empty map, and updateListView still dismisses the wait dialog and creates the
        // adapter if none exists.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消获取联系人
                fetcherHelper.cancel();

                // UI
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新索引
                        Map<String, Integer> charIndexs = updateContactInfoData(null,
                                null);
                        updateListView(charIndexs);
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * 更新联系人listview
     */
    private void updateListView(Map<String, Integer> charIndexs) {
        // Always dismisses the wait dialog. The adapter is created once with references to the two
        // split lists, so later calls only swap the index map and notify, since sortContacts
        // refills those same lists.
        dismissWaitDialog();
        if (mContactsAdapter == null) {
            mContactsAdapter = new MyContactsAdapter(mActivity, mSpecialContactsList,
                    mNorContactsList, this, charIndexs, mCurRingtone);
            mContactList.setAdapter(mContactsAdapter);
        } else {
            mContactsAdapter.updateCharMap(charIndexs);
            mContactsAdapter.notifyDataSetChanged();
        }
    }

    private void sortContacts() {
        sortContacts(mInfos);
    }

    private void sortContacts(List<ContactInfo> contacts) {
        // Null or empty input returns before clearing, so the split lists keep their previous
        // contents. Otherwise each group keeps the order of the input list.
        if (contacts == null || contacts.size() == 0) {
            return;
        }

        mNorContactsList.clear();
        mSpecialContactsList.clear();

        for (ContactInfo contact : contacts) {
            if (isNormalContact(contact)) {
                mNorContactsList.add(contact);
            } else {
                mSpecialContactsList.add(contact);
            }
        }
    }

    /**
     * The result depends only on contact.mRingPath: a blank path means a normal contact, and any
     * other value puts the contact in the special group.
     */
    private boolean isNormalContact(ContactInfo contact) {
        String path = null;
        if (mCurRingtone != null && StringUtils.isNotBlank(mCurRingtone.mPath)) {
            path = mCurRingtone.mPath;
        }
        return StringUtils.isBlank(contact.mRingPath);
    }

    /**
     * 更新过滤后联系人索引
     * 
     * @param sepcials
     * @param normals
     */
    private Map<String, Integer> updateFilterData(List<ContactInfo> sepcials,
            List<ContactInfo> normals) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        int count = 0;

        if (sepcials != null && !sepcials.isEmpty()) {
            count = sepcials.size();
            map.put("\u2606", 0);
        }

        if (normals != null && normals.size() > 0) {
            int size = normals.size();
            String py;
            char first;
            String catalog;
            for (int i = 0; i < size; i++) {
                ContactInfo contactInfo = normals.get(i);
                py = PinyinHelper.toPinyin(contactInfo.mName);
                if (StringUtils.isNotBlank(py)) {
                    // The first pinyin character is upper-cased. A non-letter goes under '#', and
                    // a name with blank pinyin gets no entry.
                    first = py.substring(0, 1).toUpperCase().charAt(0);
                    if (PinyinHelper.isLetter(first)) {
                        catalog = String.valueOf(first);
                    } else {
                        catalog = "#";
                    }

                    if (!map.containsKey(catalog)) {
                        map.put(catalog, count + i);
                    }
                }

            }
        }

        return map;
    }

    /**
     * <p>
     * 生成联系人列表的字母索引
     * </p>
     */
    private Map<String, Integer> updateContactInfoData(List<ContactInfo> sepcials,
            List<ContactInfo> normals) {
        // Produces the same letter-to-position map as updateFilterData for the given lists, and
        // only reads the input lists. Null or empty lists contribute no keys, so passing two nulls
        // returns an empty map.
        Map<String, Integer> map = new HashMap<String, Integer>();
        int count = 0;

        if (sepcials != null && !sepcials.isEmpty()) {
            count = sepcials.size();
            for (int i = 0; i < count; i++) {
                ContactInfo contactInfo = sepcials.get(i);
                ContactInfo ci = new ContactInfo();
                ci.setId(contactInfo.getId());
                ci.mRingName = contactInfo.mRingName;
                ci.mName = contactInfo.mName;
                ci.mRingPath = contactInfo.mRingPath;
            }

            map.put("\u2606", 0);
        }

        if (normals != null && normals.size() > 0) {
            int size = normals.size();
            String py;
            char first;
            String catalog;
            for (int i = 0; i < size; i++) {
                ContactInfo contactInfo = normals.get(i);
                ContactInfo ci = new ContactInfo();
                ci.setId(contactInfo.getId());
                ci.mRingName = contactInfo.mRingName;
                ci.mName = contactInfo.mName;
                ci.mRingPath = contactInfo.mRingPath;

                // Pinyin is computed on the UI thread for each normal contact, independently of
                // the background fill in mInitPYTask.
                py = PinyinHelper.toPinyin(ci.mName);
                if (StringUtils.isNotBlank(py)) {
                    first = py.substring(0, 1).toUpperCase().charAt(0);
                    if (PinyinHelper.isLetter(first)) {
                        catalog = String.valueOf(first);
                    } else {
                        catalog = "#";
                    }

                    if (!map.containsKey(catalog)) {
                        map.put(catalog, count + i);
                    }

                }

            }
        }

        return map;
    }

    private void onSetRingtone() {
        // Stops any preview, then sends mSetType and mCurrentContact as extras. The result returns
        // to onActivityResult with REQUEST_CODE_SELECT_RING_ACTIVITY.
        stopPlayer();
        Intent intent = new Intent();
        intent.setClass(mActivity, SelectRingActivity.class);
        intent.putExtra("type", mSetType);
        intent.putExtra("contact", mCurrentContact);
        startActivityForResult(intent, REQUEST_CODE_SELECT_RING_ACTIVITY, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0xffffffff is the int -1, the value of Activity.RESULT_OK, so a cancelled or any other
        // result returns without changes.
        if (resultCode != 0xffffffff) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_RING_ACTIVITY:
                if (data != null) {
                    // Setting the flag here lets the following onResume post the success toast.
                    mToastSucc = true;
                    String ringPath = data.getStringExtra("setting_ring_path");
                    String ringName = data.getStringExtra("setting_ring_name");
                    // Applies the new ring to the selected contact and to mInfos, then re-splits
                    // the lists so the contact moves to the special group. It also rebuilds the
                    // index and adapter, and re-runs any active search.
                    updateCurContact(ringPath, ringName);
                    sortContacts();
                    Map<String, Integer> charIndexs = updateContactInfoData(mSpecialContactsList,
                            mNorContactsList);
                    updateListView(charIndexs);

                    Editable text = mSearchEditText.getText();
                    if (text != null && StringUtils.isNotBlank(text)) {
                        mContactFilter.requestFullFilter(text.toString().trim());
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新设置铃声联系人列表
     * 
     * @param ringPath 设置铃声路径
     * @param ringName 设置铃声名称
     */
    private void updateCurContact(String ringPath, String ringName) {
        // A blank path or name, or no selected contact, leaves everything unchanged. Otherwise
        // only the first mInfos entry with the same id is updated, and ContactManager's list is
        // left as it is.
        if (StringUtils.isBlank(ringPath) || StringUtils.isBlank(ringName)
                || mCurrentContact == null) {
            return;
        }

        mCurrentContact.mRingPath = ringPath;
        mCurrentContact.mRingName = ringName;

        String contactId;
        for (ContactInfo curContact : mInfos) {
            contactId = curContact.getId();
            if (StringUtils.isNotBlank(contactId)) {
                if (contactId.equals(mCurrentContact.getId())) {
                    curContact.mRingPath = mCurrentContact.mRingPath;
                    curContact.mRingName = mCurrentContact.mRingName;
                    break;
                }
            }
        }

    }

    @Override
    public void onTimeout(CustomProgressDialog dialog, int type) {
        // Runs on the UI thread and reports a read failure only for the contact-loading wait
        // dialog type.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (type == REQUEST_CODE_SELECT_RING_ACTIVITY) {
                    toast("读取通讯录失败");
                }

            }
        });
    }

    @Override
    public void notifySetColorRingAdapter() {
    }

    /**
     * <p>
     * 功能:定时隐藏索引浮层
     * </p>
     * 
     */
    private class DisapearThread implements Runnable {
        @Override
        public void run() {
            // Hides the overlay only if the list is still idle, so a scroll that restarts within
            // the one-second delay keeps it visible.
            if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                mTxtOverlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {

        switch (msg.what) {
            case FILTER_CONTACT_COMPLETE:
                // A result that arrives after the search box was cleared is ignored, so it cannot
                // overwrite the restored full list.
                if (StringUtils.isBlank(mSearchEditText.getText().toString())) {
                    break;
                }
                @SuppressWarnings("unchecked")
                List<ContactInfo> normals = (List<ContactInfo>) msg.obj;
                // An empty result shows the empty view. Otherwise the filtered contacts are split
                // into the same two lists the full list uses, so onScroll and the row callbacks
                // work on filtered positions, and the list jumps to the top.
                if (normals.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mContactList.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mContactList.setVisibility(View.VISIBLE);
                    sortContacts(normals);
                    // 更新列表
                    Map<String, Integer> charIndexs = updateFilterData(mSpecialContactsList,
                            mNorContactsList);
                    updateListView(charIndexs);
                    mContactsAdapter.notifyDataSetChanged();
                    mContactList.setSelection(0);
                }
                break;
            case SETRING_COMPLETE:
                // Uses the name of mCurrentContact, the contact whose ring was just chosen in
                // SelectRingActivity.
                toast(String.format("已成功设置为  %s 的来电铃声", mCurrentContact.mName));
                break;

            case SEARCH_COMPLETE:

                // Re-applies a non-blank query after resume and shows the clear button again.
                if (mSearchEditText != null
                        && StringUtils.isNotBlank(mSearchEditText.getText().toString())) {
                    mClearEditView.setVisibility(View.VISIBLE);
                    mContactFilter.requestFullFilter(mSearchEditText.getText().toString());
                }
                break;

            default:
                break;

        }
    }

    /**
     * 更新联系人列表
     */
    private void reInitList() {
        // Rebuilds the lists from ContactManager's cached contacts and scrolls to the top once an
        // adapter exists.
        refreshContactListView();
        if (mContactsAdapter != null) {
            mContactsAdapter.notifyDataSetChanged();
            mContactList.setSelection(0);
        }
    }

    @Override
    public void onFilterResult(List<ContactInfo> result) {
        // Called by the filter thread. Only the newest result stays pending, and it is processed
        // in handleMessage.
        mHandler.removeMessages(FILTER_CONTACT_COMPLETE);
        mHandler.sendMessage(mHandler.obtainMessage(FILTER_CONTACT_COMPLETE, result));
    }

    @Override
    public void onClick(View v) {
        if (v == mClearEditView) {
            // Clearing the text triggers afterTextChanged, which restores the full list and hides
            // this button.
            mSearchEditText.setText("");
        }
    }

    @Override
    public void onDestroy() {
        // Removes the overlay view before the base class's own teardown.
        if (mTxtOverlay != null) {
            mTxtOverlay.removeView();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
