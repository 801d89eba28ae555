/*
 * Fragment that lets the user pick a ring and apply it, from up to four pages: server
 * recommendations, the user's liked works, audio gathered by ScanThread, and local audio loaded
 * from CacheManager or found by LocalSearchEngine. mBliType, read from the fragment arguments,
 * decides which pages exist, which recommend column is queried, how server lists are filtered, and
 * whether a pick becomes a color ring through setColorRing or a system ring through RingSetter.
 * Network and scan results arrive on worker threads and are posted to mHandler or the UI thread
 * before they touch views; later pages are appended to mRecommendResult or mLikeResult and
 * filtered in place. Playback is coordinated through mPlayType, mCurPlayIndex and the four
 * adapters' play indexes. A successful set returns the path and name to the hosting activity and
 * finishes it.
 */
package com.iflytek.ui.viewentity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.business.command.Command;
import com.iflytek.cache.CacheManager;
import com.iflytek.common.utils.CollectionUtils;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.control.AutoLoadListener;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.MusicDownloadTask;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResRequest;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResResult;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryringworks.RingWorksResult;
import com.iflytek.http.protocol.queryuserlikeringworks.QueryLikeRingWorksRequest;
import com.iflytek.player.PlayableItem;
import com.iflytek.player.PlayerService;
import com.iflytek.player.item.LocalFileItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.MyPagerAdapter;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.data.ContactManager;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.ui.helper.EventStatHelper;
import com.iflytek.ui.helper.ScanThread;
import com.iflytek.ui.viewentity.adapter.RingResHelper;
import com.iflytek.ui.viewentity.adapter.RingtoneListAdapter;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.AudioInfoData;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.FileTypeUtils;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.LocalSearchEngine;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.common.utils.StringUtils;
import com.evnelia.util.RingtoneSetter;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the callbacks of the pager, the clicks, the pull-to-refresh lists, the ring download
 * task, the list adapters and the local search engine, so a single instance receives every event
 * the four pages produce.
 */
public class SelectRingViewEntity extends BaseBLIVFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, 
MusicDownloadTask.DownloadListener, SelectMusicAdapter.OnPlayItemListener, LocalSearchEngine.SearchCallback
{
    
    /**
     * Negative request-type ids. ID_LIKE_REFRESH is tagged on first-page like requests, and
     * ID_DOWNLOAD_REFRESH is matched by the recommend listener, onCancel and onTimeout. The
     * request-type id doubles as the wait-dialog id, which is how onCancel finds the request to
     * stop.
     */
    public static final int ID_COLORRING_REFRESH = -500;
    public static final int ID_LIKE_REFRESH = -300;
    public static final int ID_DOWNLOAD_REFRESH = -400;
    public static final int ID_MAKE_REFRESH = -200;
    /**
     * Extra keys under which onSetOK returns the chosen file path and display name to the calling
     * activity.
     */
    public static final String SETTING_RING_PATH = "setting_ring_path";
    public static final String SETTING_RING_NAME = "setting_ring_name";
    
    private static final String REQUEST_RING_RECOMMEND = "callRecommend";
    private static final String REQUEST_SMS_RECOMMEND = "messageRecommend";
    private static final String REQUEST_ALARM_RECOMMEND = "clockRecommend";
    private static final String REQUEST_VIP_CONTACT_RECOMMEND = "vipTelRing";
    private static final String REQUEST_COLORRING_RECOMMEND = "ringRecommend";
    /**
     * Handler message codes. REC_COMPLETE and LIKE_COMPLETE close the pull-up spinner when no page
     * request was sent. SCAN_LOCAL_RING and SCAN_DOWNLOAD_RING let onPageSelected start a scan 100
     * ms later instead of during the page switch.
     */
    private static final int REC_COMPLETE = 100300;
    private static final int LIKE_COMPLETE = 100200;
    private static final int MAKE_COMPLETE = 100100;
    private static final int CR_COMPLETE = 100400;
    private static final int SCAN_LOCAL_RING = 100500;
    private static final int SCAN_DOWNLOAD_RING = 100600;
    /**
     * Dialog id for the ScanThread wait dialog, so that onCancel can stop mThread when the user
     * dismisses it.
     */
    private static final int DLGID_SCAN_LOCALDOWNLOAD = 10;
    
    /**
     * Pages in order: recommend, then like when mHasLike is set, then local download and local
     * when mBliType is not 0. Page indexes therefore shift down by one when there is no like page.
     */
    private ViewPager mViewPager;
    
    //订制类型 设置彩铃，来电铃声等
    private int mBliType;
    //下载列表视图
    private PullToRefreshListView mDownloadListView;
    /**
     * Footer spinner attached by initLoadingLayout3. cancelLike hides it through
     * removeLoadingLayout3, so it must never be left visible after a like request ends.
     */
    private View mGetMoreView3;
    
    
    //button控件
    private TextView mDownloadTv;
    //红色下标标识
    private View mDownloadIV;
    //按钮布局
    private View mDownloadLayout;
    
    /**
     * Stub for the recommend retry view. It is inflated at most once by setEmptyViewVisilivbity
     * and then set to null, because a ViewStub can only be inflated once; after that,
     * mDownloadEmptyView is reused.
     */
    private ViewStub mDownloadVS;
    /**
     * Retry view shown after a failed or timed-out recommend query. onClick treats a tap on it as
     * a request to query the first page again.
     */
    private View mDownloadEmptyView;
    
    
    /**
     * Tip layout shown when the recommend list is empty or the user must log in. It is separate
     * from the retry view, and each is hidden when the other is shown.
     */
    private View mDownloadEmptylayout;
    private TextView mDownloadEmptyTV;
    private TextView mDownloadCreateTV;
    
    /**
     * All liked works loaded so far. It is null until the first successful response; later pages
     * are merged into it and it is filtered in place, so the adapter's list and this result stay
     * in step.
     */
    private RingWorksResult mLikeResult;
    
    //喜欢的铃声
    private TextView mLikeTv;
    //红色下标标识
    private View mLikeIV;
    //按钮布局
    private View mLikeLayout;
    
    /**
     * Footer spinner for initLoadingLayout4, shown and hidden only by addLoadingLayout4 and
     * removeLoadingLayout4.
     */
    private View mGetMoreView4;
    
    /**
     * Pull-to-refresh list of liked works. Its mode is switched between PULL_FROM_END and DISABLED
     * according to mLikeResult.hasMore.
     */
    private PullToRefreshListView mLikeListView;
    private ViewStub mLikeVS;
    //喜欢的铃声View
    private View mLikeEmptyView;
    
    
    // 没有的时候的布局
    private View mLikeEmptylaout;
    private TextView mLikeEmptyTV;
    private TextView mLikeCreateTV;
    
    //本地铃声 手机中搜索到的
    private TextView mLocalTv;
    //红色下标标识
    private View mLocalIV;
    //按钮布局
    private View mLocalLayout;
    //本地铃声列表视图
    private ListView mLocalListView;
    /**
     * Adapter for the local list, created with resType 3. It is rebuilt whenever doScan or
     * onLoadLocalAudioComplete delivers a new list.
     */
    private SelectMusicAdapter mLocalAdapter;
    /**
     * Current local search. It is kept so that cancelling the wait dialog with id -1000 can stop
     * it.
     */
    private LocalSearchEngine mLocalSearchEngine = null;
    
    //本地下载铃声
    private TextView mLocalDownloadTv;
    //红色下标标识
    private View mLocalDownloadIV;
    //按钮布局
    private View mLocalDownloadLayout;
    //本地铃声列表视图
    private ListView mLocalDownloadListView;
    /**
     * Adapter for the scanned download list, created with resType 6 in the ScanThread callback.
     */
    private SelectMusicAdapter mLocalDownloadAdapter;
    
    //扫描sd卡下载目录的线程
    private ScanThread mThread;
   
    
    //当前显示列表 初始应该显示推荐的铃声
    private int mSelPageIndex = 0;
    
    
    /**
     * Rescan buttons of the two local pages. Both route through onClick, to startScan and
     * doScanDownload respectively.
     */
    private View mRescanBtn;
    private View mRescanDownloadBtn;
    
    /**
     * Adapters for the two server lists, with resType 0 for recommend and 2 for like. Each is
     * created on the first non-empty result and reused afterwards.
     */
    private RingtoneListAdapter mRecommendAdapter;
    private RingtoneListAdapter mLikeAdapter;
    
    
    
    
    /**
     * Lists that back the local (3) and download (6) pages. onPlayItem and onSetItem index into
     * them by row position, so they must be non-null before those rows can be tapped.
     */
    private ArrayList<AudioInfo> mAudioInfos;
    private ArrayList<AudioInfo> mDownloadRingInfos;
    
    /**
     * True when AppConfig allows color rings. Both the page list and every page-index-to-tab
     * mapping depend on it, so it is read once in createView before the pages are built.
     */
    private boolean mHasLike = true;
    
    /**
     * In-flight request handles, kept so that cancelDownload and cancelLike can cancel them; each
     * is cleared once its response, error or cancel is handled.
     */
    private AbstractHttpRequest mRecommendResHandler;
    private AbstractHttpRequest mLikeReqHandler = null;
    
    private BaseAdProvider manager;
    
    /**
     * Receives like-list responses on the request thread and posts all view work to mHandler.
     * Every outcome first ends the refresh, stops the timer, cancels the handle and dismisses the
     * wait dialog.
     */
    private HttpRequestListener mLikeHttpListener = new HttpRequestListener() {
        
        @Override
        public void onHttpRequestError(int errorCode, final int requestTypeId, String errorDesc) {
            
            mHandler.postEvent(new Runnable() {
                
                @Override
                public void run() {
                    mLikeListView.onRefreshComplete();
                    stopTimer(requestTypeId);
                    cancelLike();
                    dismissWaitDialog();
                    // The retry view appears only when nothing has been loaded yet; a failed later
                    // page keeps the existing list visible.
                    if(mLikeResult == null || mLikeResult.mResItems.size() <= 0) {
                        setEmptyViewVisilivbity(true, 2);
                    }
                }
            });
        }
        
        @Override
        public void onHttpRequestCompleted(BaseResult result, final int requestTypeId) {
            // A null result is handled as an error with code -1, so the empty-state logic runs in
            // one place.
            if(result == null) {
                onHttpRequestError(-1, requestTypeId, null);
                return;
            }
            
            mHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    mLikeListView.onRefreshComplete();
                    stopTimer(requestTypeId);
                    cancelLike();
                    dismissWaitDialog();
                    if(result.requestSuccess()) {
                        switch (requestTypeId) {
                            case ID_LIKE_REFRESH:
                                stopPlayer();  // 每次重刷数据需要停止播放，避免播放列表的东西已经变化
                                // The first-page result replaces everything loaded before, which
                                // is why the player is stopped just above.
                                mLikeResult = (RingWorksResult)result;
                                
                                if(!mLikeResult.hasMore()) {
                                    mLikeListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                } else {
                                    mLikeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                }
                                
                                // Filtering can empty a page that had items, so the emptiness
                                // check below runs on the filtered list, not on the raw response.
                                filterRingWorksResult(mLikeResult.mResItems);
                                
                                //没有东西且hasMore为true，接着查询
                                if(CollectionUtils.isEmpty(mLikeResult.mResItems)) {
                                    if(mLikeResult.hasMore()) {
                                        // Fetches the next page with a wait dialog. This repeats
                                        // until a page survives filtering or hasMore turns false.
                                        requestLike(false, true);
                                        return;
                                    } else {
                                        showLike();
                                        return;
                                    }
                                }
                                
                                // The adapter is created once and afterwards only handed the new
                                // list.
                                if(mLikeAdapter != null) {
                                    mLikeAdapter.setRingResList(mLikeResult.mResItems);
                                } else {
                                    mLikeAdapter = new RingtoneListAdapter(mActivity, mLikeResult.mResItems, SelectRingViewEntity.this, 
                                            2, mBliType, (ListView)mLikeListView.getRefreshableView());
                                    mLikeListView.setAdapter(mLikeAdapter);
                                }
                                showLike();
                                break;
                            // Response to a next-page request, whose request-type id is left
                            // unchanged by requestLike. The new page is merged into mLikeResult;
                            // if nothing has been loaded yet, the page becomes the result.
                            case 317:
                                RingWorksResult likeResult = (RingWorksResult)result;
                                
                                if(mLikeResult == null) {
                                    mLikeResult = likeResult;
                                } else {
                                    mLikeResult.mergeInfo(likeResult);
                                    // The no-more toast is shown only when the merged page itself
                                    // had no items, before filtering.
                                    if(likeResult.mResItems == null || likeResult.mResItems.isEmpty()) {
                                        toastNoMore();
                                    }
                                }
                                
                                if(!mLikeResult.hasMore()) {
                                    mLikeListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                } else {
                                    mLikeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                }
                                
                                filterRingWorksResult(mLikeResult.mResItems);
                                
                                //没有东西且hasMore为true，接着查询
                                if(CollectionUtils.isEmpty(mLikeResult.mResItems)) {
                                    if(mLikeResult.hasMore()) {
                                        requestLike(false, true);
                                        return;
                                    } else {
                                        showLike();
                                        return;
                                    }
                                }
                                
                                if(mLikeAdapter != null) {
                                    mLikeAdapter.setRingResList(mLikeResult.mResItems);
                                } else {
                                    mLikeAdapter = new RingtoneListAdapter(mActivity, mLikeResult.mResItems, SelectRingViewEntity.this, 
                                            2, mBliType, (ListView)mLikeListView.getRefreshableView());
                                    mLikeListView.setAdapter(mLikeAdapter);
                                }
                                
                                showLike();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A failed first page still switches to the like tab so its empty tip
                        // shows; a failed later page only toasts the server's description.
                        if(requestTypeId == ID_LIKE_REFRESH) {
                            showLike();
                        }
                        toast(result.getReturnDesc());
                    }
                }
            });
        }
    };
    
    /**
     * All recommended works loaded so far. It is null until the first success and extended by
     * onReqRecommendSucess.
     */
    private QueryColumnResResult mRecommendResult;
    /**
     * Receives recommend responses and posts view work to mHandler, using the same cleanup order
     * as the like listener.
     */
    private HttpRequestListener mRecommendHttpListener = new HttpRequestListener() {
        
        @Override
        public void onHttpRequestError(int errorCode, final int requestTypeId, String errorDesc) {
            mHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    mDownloadListView.onRefreshComplete();
                    stopTimer(requestTypeId);
                    cancelDownload();
                    dismissWaitDialog();
                    // As with likes, the retry view replaces the list only when no recommendations
                    // are held.
                    if(mRecommendResult == null || mRecommendResult.size() <= 0){
                        setEmptyViewVisilivbity(true, 0);
                    }
                }
            });
        }
        
        @Override
        public void onHttpRequestCompleted(BaseResult result, final int requestTypeId) {
            if(result == null) {
                onHttpRequestError(-1, requestTypeId, null);
                return;
            }
            
            mHandler.postEvent(new Runnable() {
                @Override
                public void run() {
                    mDownloadListView.onRefreshComplete();
                    stopTimer(requestTypeId);
                    cancelDownload();
                    dismissWaitDialog();
                    if(result.requestSuccess()) {
                        switch (requestTypeId){
                            // This id only stops the player; the list is built only by the 243
                            // branch through onReqRecommendSucess.
                            case ID_DOWNLOAD_REFRESH:
                                stopPlayer();  // 每次重刷数据需要停止播放，避免播放列表的东西已经变化
                                break;
                            case 243:
                                onReqRecommendSucess((QueryColumnResResult)result);
                                break;
                        }
                    } else {
                        showDownload();
                        toast(result.getReturnDesc());
                    }
                }
            });
        }
    };
    
    /**
     * Stores or appends a recommend page, filters it for mBliType and updates the list. Example:
     * with 20 items held and a 15-item page, merge is followed by wks.addAll, giving 35 items
     * before filtering. An empty result after filtering shows the retry view and stops.
     */
    private void onReqRecommendSucess(QueryColumnResResult result) {

        if (this.mRecommendResult == null) {
            this.mRecommendResult = result;
        } else {
            this.mRecommendResult.merge(result);
            // A later page without a works list is treated as a network failure: a toast is shown
            // and the list is left untouched.
            if (result.wks == null) {
                toast(R.string.network_exception_retry_later);
                return;
            }
            this.mRecommendResult.wks.addAll(result.wks);
        }

        if(this.mRecommendResult.size() <= 0) {
            setEmptyViewVisilivbity(true, 0);
            return;
        } else {
            // Pull-up stays enabled only while the server reports more pages.
            if(!this.mRecommendResult.hasMore()) {
                mDownloadListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mDownloadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            
            filterRingWorksResult(mRecommendResult.wks);
            
          //没有东西且hasMore为true，接着查询
            if(CollectionUtils.isEmpty(mRecommendResult.wks)) {
                // The next page is requested only while hasMore is true, and showDownload
                // still runs afterwards.
                queryRecommedRes(false, true);
            } else if(mRecommendAdapter == null) {
                // The adapter is created once from the same wks list object that later pages
                // append to, so later pages only need notifyDataSetChanged.
                mRecommendAdapter = new RingtoneListAdapter(mActivity, mRecommendResult.wks, SelectRingViewEntity.this, 
                        0, mBliType, (ListView)mDownloadListView.getRefreshableView());
                mDownloadListView.setAdapter(mRecommendAdapter);
            } else {
                mRecommendAdapter.notifyDataSetChanged();;
            }
            showDownload();
        }
    }
    
    /**
     * 过滤搜藏列表或推荐列表
     */
    private void filterRingWorksResult(List<RingResItem> wks) {
        // Removes, in place, rows the current mBliType cannot use. For type 0 it drops nulls and
        // items that are not color-ring settable unless the logged-in user authored them; for
        // types 1 to 3 it drops nulls and items not settable locally; types 4 and 5 are left
        // unfiltered. Example, type 0 logged in as user A: a non-settable work by A stays, and one
        // by user B is removed.
        if (!CollectionUtils.isEmpty(wks)) {
            if (mBliType == 0) {
                ConfigInfo config = SessionManager.getInstance().getConfigInfo();
                // When logged out, userId is null, so the author comparison below can no longer
                // match a logged-in user's works.
                String userId = config.isLogin() ? config.getUserId() : null;
                // Removal goes through the iterator so the list can shrink while it is being
                // walked without a ConcurrentModificationException.
                Iterator<RingResItem> iter = wks.iterator();
                while (iter.hasNext()) {
                    RingResItem item = iter.next();
                    if (item == null) {
                        iter.remove();
                        continue;
                    } else if (!RingResHelper.getInstance().isColorRingSettable(item)) {
                        if (item.mAuthor == null || !TextUtils.equals(item.mAuthor.mUserId, userId)) {
                            iter.remove();
                        }
                    }
                }
            } else if (mBliType == 1 || mBliType == 2 || mBliType == 3) {
                Iterator<RingResItem> iter = wks.iterator();
                while (iter.hasNext()) {
                    RingResItem item = iter.next();
                    if (item == null || !item.isCanSetLocal()) {
                        iter.remove();
                    }
                }
            }
        }
    }
    
    /**
     * resType of the list now playing, with -1 for none. markPlayingRow uses it to pick the single
     * adapter that shows a play highlight.
     */
    private int mPlayType = -1;
    /**
     * Row and list of the last set request. mCurPos is passed to every analyseSetEvent call,
     * including those made after a download completes.
     */
    private int mCurResType = -1;
    private int mCurPos;
    /**
     * Contact from the arguments. When present, ringtone sets target that contact and update the
     * cached contact list.
     */
    private ContactInfo mContactInfo;
    /**
     * Current ring download and its item. startDownload replaces both, and stopDownload cancels
     * and clears the task.
     */
    private MusicDownloadTask mWebDownload;
    private WebMusicItem mMusicItem;
    /**
     * Adapter whose row shows download progress. It is set to the recommend or like adapter by
     * onSetItem and to null for local lists, so the download callbacks do nothing for local picks.
     */
    private SupportPlayerViewAdapter mDownLoadingAdapter;
    
    /**
     * Play request passed to playOrStop and handed back to formatAudioCacheFileName and
     * createPlayableItem. It holds either an AudioInfo for local lists or a RingResItem for server
     * lists, plus the resType that tells them apart.
     */
    private static class PlayItemHelper {
        AudioInfo mAudioInfo;
        int mResType;
        RingResItem mRingResItem;
        
        public PlayItemHelper(AudioInfo audioInfo, RingResItem ringResItem, int resType) {
            mAudioInfo = audioInfo;
            mResType = resType;
            mRingResItem = ringResItem;
        }
    }

    /**
     * Run after a color ring is set; it reports RESULT_OK and finishes the activity, if one is
     * still attached.
     */
    private Command setCRCommend = new Command() {
        @Override
        public void execute(String extras) {
            if (mActivity != null) {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        }
    };

    /**
     * getArguments must not be null. A missing type leaves mBliType at -1, for which
     * queryRecommedRes sends nothing and getTitle returns null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        
        mBliType = bundle.getInt("type", -1);
        mContactInfo = (ContactInfo)bundle.getSerializable("contact");
    }
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Must be read before the pages are built, since it decides whether the like page is
        // added.
        mHasLike = AppConfig.getInstance(mActivity).isCanSetColRing();
        
        View view = (View)inflater.inflate(R.layout.choose_and_set_ring_layout, null);
        
        mLocalDownloadLayout = view.findViewById(R.id.local_download_layout);
        mLocalDownloadTv = (TextView)view.findViewById(R.id.local_download_list_tv);
        mLocalDownloadIV = view.findViewById(R.id.local_download_list_iv);
        
        mDownloadLayout = view.findViewById(R.id.download_layout);
        mDownloadTv = (TextView)view.findViewById(R.id.download_list_tv);
        mDownloadIV = view.findViewById(R.id.download_list_iv);
        
        mLikeLayout = view.findViewById(R.id.like_layout);
        mLikeTv = (TextView)view.findViewById(R.id.like_list_tv);
        mLikeIV = view.findViewById(R.id.like_list_iv);
        
        mLocalLayout = view.findViewById(R.id.local_layout);
        mLocalTv = (TextView)view.findViewById(R.id.local_list_tv);
        mLocalIV = view.findViewById(R.id.local_list_iv);
        
        mViewPager = (ViewPager) view.findViewById(R.id.list_pager);
        
        //推荐的铃声tab
        View ringToneListView = inflater.inflate(R.layout.choose_and_set_ring_list, null);
        mDownloadListView = (PullToRefreshListView) ringToneListView.findViewById(R.id.ring_list);
        mDownloadVS = (ViewStub) ringToneListView.findViewById(R.id.view_stub);
        mDownloadEmptylayout = ringToneListView.findViewById(R.id.empty_layout);
        mDownloadEmptyTV = (TextView) ringToneListView.findViewById(R.id.empty_tip_text);
        mDownloadCreateTV = (TextView) ringToneListView.findViewById(R.id.create_work_textview); 
        
        //喜欢的铃声tab
        View collionRingToneListView = inflater.inflate(R.layout.choose_and_set_ring_list, null);
        mLikeListView = (PullToRefreshListView) collionRingToneListView.findViewById(R.id.ring_list);
        mLikeVS = (ViewStub) collionRingToneListView.findViewById(R.id.view_stub);
        mLikeEmptylaout = collionRingToneListView.findViewById(R.id.empty_layout);
        mLikeEmptyTV = (TextView) collionRingToneListView.findViewById(R.id.empty_tip_text);
        mLikeCreateTV = (TextView) collionRingToneListView.findViewById(R.id.create_work_textview); 
        
        //本地铃声tab
        View localRingToneListView = inflater.inflate(R.layout.choose_and_set_localring_list, null);
        mLocalListView = (ListView) localRingToneListView.findViewById(R.id.ring_list);
        mRescanBtn = localRingToneListView.findViewById(R.id.restart_scan);
        
        //本地下载铃声tab
        View localDownloadRingToneListView = inflater.inflate(R.layout.choose_and_set_localring_list, null);
        mLocalDownloadListView = (ListView) localDownloadRingToneListView.findViewById(R.id.ring_list);
        mRescanDownloadBtn = localDownloadRingToneListView.findViewById(R.id.restart_scan);

        mRescanDownloadBtn.setOnClickListener(this);
        
        // The order of adds fixes the page indexes used by onClick, onPageSelected and
        // getCurIndex.
        List<View> list = new ArrayList<View>();
        list.add(ringToneListView);

        if (mHasLike) {
            list.add(collionRingToneListView);
            mLikeLayout.setVisibility(View.VISIBLE);
        } else {
            mLikeLayout.setVisibility(View.GONE);
        }

        // Color-ring mode (type 0) gets no local pages, so at most pages 0 and 1 exist.
        if (mBliType != 0) {
            list.add(localDownloadRingToneListView);
            list.add(localRingToneListView);
        }
        
        mViewPager.setAdapter(new MyPagerAdapter(list));
        mViewPager.setOnPageChangeListener(this);
        
        mLocalDownloadLayout.setOnClickListener(this);
        mLocalDownloadTv.setOnClickListener(this);
        
        mDownloadLayout.setOnClickListener(this);
        mDownloadTv.setOnClickListener(this);
        
        mLikeLayout.setOnClickListener(this);
        mLikeTv.setOnClickListener(this);
        
        mLocalLayout.setOnClickListener(this);
        mLocalTv.setOnClickListener(this);
        
        mRescanBtn.setOnClickListener(this);
        
        mDownloadListView.setOnRefreshListener(this);
        mLikeListView.setOnRefreshListener(this);
        
        
        // 默认打开推荐界面
        mSelPageIndex = 0;
        
        // The recommend tab starts selected, and its first page is requested at once with a wait
        // dialog.
        setTabState(mSelPageIndex);
        
        queryRecommedRes(true,true);
        
        
        if(mBliType == 0){
            mLocalLayout.setVisibility(View.GONE);
            mLocalDownloadLayout.setVisibility(View.GONE);
        } else {
            mLocalLayout.setVisibility(View.VISIBLE);
            mLocalDownloadLayout.setVisibility(View.VISIBLE);
        }
        
        mViewPager.setCurrentItem(0); //默认打开推荐界面
        
        return view;
    }
    
    /**
     * getCurIndex returns resType codes, not page indexes: 3 means the local page and 6 the
     * download page. A page that was left empty is rescanned when the fragment resumes. The like
     * page is refetched only when logged in, empty and selected.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBliType != 0) {
            if (getCurIndex() == 3 && (mAudioInfos == null || mAudioInfos.isEmpty())) {
                doScan();
            } else if (getCurIndex() == 6 && (mDownloadRingInfos == null || mDownloadRingInfos.isEmpty())) {
                doScanDownload();
            }
        }

        if (mHasLike) {
            if (SessionManager.getInstance().getConfigInfo().isLogin()) {
                if ((mLikeResult == null || mLikeResult.isEmpty()) && mSelPageIndex == 1) {
                    requestLike(true, true);
                }
            }
        }
    }
    
    /**
     * Uses the cached local list when it has data and starts a full scan otherwise. The adapter is
     * rebuilt so rows match the new mAudioInfos.
     */
    private void doScan() {

        AudioInfoData data = CacheManager.loadLocalAudio(true);
        if (data != null && data.hasData()) {
            mAudioInfos = (ArrayList<AudioInfo>) data.getList();
            mLocalAdapter = new SelectMusicAdapter(mActivity, mAudioInfos, this, 3, mBliType,
                    mLocalListView);
            mLocalListView.setAdapter(mLocalAdapter);
        } else {
            startScan();
        }
    }
    
    /**
     * Builds a ScanThread whose listener posts results to mHandler, and shows a wait dialog under
     * DLGID_SCAN_LOCALDOWNLOAD so that cancelling it stops this thread.
     */
    private void doScanDownload() {
        mThread = new ScanThread();
        mThread.setListener(new ScanThread.ScanListener() {

            @Override
            public void onScanComplete(final ArrayList<AudioInfo> scannedList) {
                if (scannedList != null && scannedList.size() > 0) {
                    // Sorting happens on the scan callback's thread before posting, using
                    // AudioInfo's natural ordering.
                    Collections.sort(scannedList);
                }
                mHandler.postEvent(new Runnable() {

                    @Override
                    public void run() {
                        
                        dismissWaitDialog();
                        // Stored even when null or empty, so onPageSelected and onResume see an
                        // empty list and scan again next time.
                        mDownloadRingInfos = scannedList;
                        
                        if (scannedList == null || scannedList.size() <= 0) {
                            toast("没有扫描到音乐");
                        } else {
                            mLocalDownloadAdapter = new SelectMusicAdapter(mActivity, mDownloadRingInfos,
                                    SelectRingViewEntity.this, 6, mBliType,
                                    mLocalDownloadListView);
                            mLocalDownloadListView.setAdapter(mLocalDownloadAdapter);
                        }
                    }
                });
            }

            @Override
            public void onScanFailed() {
                mHandler.postEvent(new Runnable() {
                    @Override
                    public void run() {
                        toast("没有扫描到音乐");
                        dismissWaitDialog();
                    }
                });
            }
        });
        showWaitDialog(true, -1, DLGID_SCAN_LOCALDOWNLOAD);
    }
    
    
    /**
     * Marks the recommend tab and chooses between the list and the empty tip. It always hides the
     * retry view first, so the two never show together.
     */
    private void showDownload() {
        setTabState(0);
        
        setEmptyViewVisilivbity(false, 0);
        
        if(mRecommendResult == null || mRecommendResult.size() <= 0){
            
           
            mDownloadEmptyTV.setText("暂无推荐铃声");
            mDownloadEmptyTV.setVisibility(View.VISIBLE);
            mDownloadCreateTV.setVisibility(View.GONE);
            
            mDownloadEmptylayout.setVisibility(View.VISIBLE);
            if (mDownloadListView != null) {
               mDownloadListView.setVisibility(View.GONE);
           }
            
        } else {
            mDownloadEmptylayout.setVisibility(View.GONE);
            if (mDownloadListView != null) {
                mDownloadListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    
    /**
     * Same as showDownload for the like page. The tip text used here is later overwritten by
     * requestLike when the user is logged out.
     */
    private void showLike() {
        
        setTabState(1);
        
        setEmptyViewVisilivbity(false, 2);
        if(mLikeResult == null || mLikeResult.isEmpty()){
            
           
            mLikeEmptyTV.setText("你收藏的铃声会在这里");
            mLikeCreateTV.setVisibility(View.GONE);
            mLikeEmptyTV.setVisibility(View.VISIBLE);
            
            mLikeEmptylaout.setVisibility(View.VISIBLE);
            if(mLikeListView != null) {
                mLikeListView.setVisibility(View.GONE);
            }
        } else {
            mLikeEmptylaout.setVisibility(View.GONE);
            if(mLikeListView != null) {
                mLikeListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    
    /**
     * Only marks the tab and shows the list; scanning is triggered separately by onPageSelected or
     * onResume.
     */
    private void showLocal() {
        setTabState(3);
        if (mLocalListView != null) {
            mLocalListView.setVisibility(View.VISIBLE);
        }
    }
    private void showLocalDown() {
        setTabState(2);
        if (mLocalDownloadListView != null) {
            mLocalDownloadListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Takes a tab code, not a page index: 0 recommend, 1 like, 2 local download, 3 local. Without
     * a like page, onPageSelected maps pages 1 and 2 to codes 2 and 3. Codes 2 and 3 change
     * nothing in color-ring mode, where those tabs are hidden.
     */
    private void setTabState(int type) {
        Resources res = getResources();
        int unselectedColor = res.getColor(R.color.taoringtab_nor);
        int selectedColor = res.getColor(R.color.taoringtab_sel);
        switch (type) {
            case 0: // 推荐
                mDownloadIV.setVisibility(View.VISIBLE);
                mLikeIV.setVisibility(View.INVISIBLE);
                mLocalDownloadIV.setVisibility(View.INVISIBLE);
                mLocalIV.setVisibility(View.INVISIBLE);
                mDownloadTv.setTextColor(selectedColor);
                mLikeTv.setTextColor(unselectedColor);
                mLocalDownloadTv.setTextColor(unselectedColor);
                mLocalTv.setTextColor(unselectedColor);
                break;
            case 1: // 喜欢
                mLikeIV.setVisibility(View.VISIBLE);
                mLocalDownloadIV.setVisibility(View.INVISIBLE);
                mDownloadIV.setVisibility(View.INVISIBLE);
                mLikeTv.setTextColor(selectedColor);
                mDownloadTv.setTextColor(unselectedColor);
                mLocalDownloadTv.setTextColor(unselectedColor);
                mLocalIV.setVisibility(View.INVISIBLE);
                mLocalTv.setTextColor(unselectedColor);
                break;

            case 2: // 本地下载
                if (mBliType != 0) {
                    mLocalDownloadIV.setVisibility(View.VISIBLE);
                    mDownloadIV.setVisibility(View.INVISIBLE);
                    mLocalIV.setVisibility(View.INVISIBLE);
                    mLikeIV.setVisibility(View.INVISIBLE);
                    mLocalDownloadTv.setTextColor(selectedColor);
                    mDownloadTv.setTextColor(unselectedColor);
                    mLocalTv.setTextColor(unselectedColor);
                    mLikeTv.setTextColor(unselectedColor);
                }
                break;
            case 3: // 本地音乐
                if (mBliType != 0) {
                    mLocalIV.setVisibility(View.VISIBLE);
                    mLocalDownloadIV.setVisibility(View.INVISIBLE);
                    mDownloadIV.setVisibility(View.INVISIBLE);
                    mLikeIV.setVisibility(View.INVISIBLE);
                    mLocalTv.setTextColor(selectedColor);
                    mLocalDownloadTv.setTextColor(unselectedColor);
                    mDownloadTv.setTextColor(unselectedColor);
                    mLikeTv.setTextColor(unselectedColor);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The tab buttons select a page, shifted down by one when there is no like page; for example,
     * local download is page 2 with likes and page 1 without. The same click then goes through the
     * login checks and the rescan and retry actions below.
     */
    @Override
    public void onClick(View view) {
        // 点击按钮切换显示
        switch (view.getId()) {
            case R.id.download_layout: // 推荐
            case R.id.download_list_tv:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.like_layout://喜欢列表
            case R.id.like_list_tv:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.local_download_layout: //本地下载
            case R.id.local_download_list_tv: 
                if (mHasLike) {
                    mViewPager.setCurrentItem(2);
                } else {
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.local_layout: //本地音乐
            case R.id.local_list_tv:
            // The color-ring ids jump to the same page as the local tab.
            case R.id.colorring_layout: // 彩铃
            case R.id.colorring_list_tv:
                if (mHasLike) {
                    mViewPager.setCurrentItem(3);
                } else {
                    mViewPager.setCurrentItem(2);
                }
                break;
            default:
                break;
        }
        
        // The empty tips and their buttons first demand a login. onPhoneLoginSuccess then queries
        // recommendations for 22 or likes for 21, when mBLIType holds that value.
        if(view == mDownloadEmptyTV || view == mDownloadCreateTV) {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            // 没登录
            if (configInfo == null || configInfo.isNotLogin()) {
                loginWithCaller(22, -1);
                return;
            }
        } else if(view == mLikeEmptyTV || view == mLikeCreateTV) {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
            // 没登录
            if (configInfo == null || configInfo.isNotLogin()) {
                loginWithCaller(21, -1);
                return;
            }
        }
    
        // Rescans, and retry taps on the error views, which hide the retry view before querying
        // the first page again.
        if(view == mRescanBtn) {
            startScan();
        } else if (view == mRescanDownloadBtn) {
            doScanDownload();
        }else if (view == mDownloadEmptyView) {
            setEmptyViewVisilivbity(false, 0);
            queryRecommedRes(true, true);
        } else if (view == mLikeEmptyView) {
            setEmptyViewVisilivbity(false, 2);
            requestLike(true, true);
        }
    }
    
    /**
     * Sends a like request and returns false when nothing is sent: when logged out, in which case
     * a login prompt replaces the list, or when asking for a next page with none left. first tags
     * the request ID_LIKE_REFRESH; otherwise page is pageIndex plus 1, so after page 2 it asks for
     * "3", together with the pageId from the last result.
     */
    private boolean requestLike(boolean first, boolean showWait) {
        SessionManager sessionManager = SessionManager.getInstance();
        //是否登录
        ConfigInfo configInfo = sessionManager.getConfigInfo();
        if(configInfo == null || configInfo.isNotLogin()) {
            mLikeCreateTV.setText("登录");
            mLikeCreateTV.setOnClickListener(this);
            mLikeEmptyTV.setText("登录后才能查看哦");
            mLikeEmptyTV.setVisibility(View.VISIBLE);
            mLikeCreateTV.setVisibility(View.VISIBLE);
            mLikeEmptylaout.setVisibility(View.VISIBLE);
            if(mLikeListView != null) {
                mLikeListView.setVisibility(View.GONE);
            }
            return false;
        } 
        
        mLikeEmptylaout.setVisibility(View.GONE);
        
        String userId = configInfo.getUserId();
        
        QueryLikeRingWorksRequest request = new QueryLikeRingWorksRequest(userId);
        if(!first) {
            if(mLikeResult == null || !mLikeResult.hasMore()) {
                return false;
            }
            
            request.setPage(String.valueOf(mLikeResult.getPageIndex() + 1));
            request.setPageId(mLikeResult.getPageId());
        } else {
            request.setRequestTypeId(ID_LIKE_REFRESH);
        }
        String content = request.getPostContent();
        mLikeReqHandler = RequestDispatcher.sendRequestWithContext(request, mLikeHttpListener, content, mActivity);
        // A wait dialog or a silent timer is started, keyed by the request-type id that onCancel
        // and onTimeout switch on.
        if(showWait) {
            showWaitDialog(true, 0, request.getRequestTypeId());
        } else {
            startTimer(request.getRequestTypeId(), 0);
        }
        
        return true;
    }
    
    /**
     * Cancels the in-flight like request, if any, and hides the footer spinner.
     */
    private void cancelLike() {
        if(mLikeReqHandler != null) {
            mLikeReqHandler.cancel();
            mLikeReqHandler = null;
        }
        removeLoadingLayout3();
    }
    
    /**
     * Sends a recommend request and returns false when nothing is sent. isFlip true asks for the
     * first page, and false asks for the next page, which is possible only while hasMore is true.
     * isInit chooses a wait dialog over a silent timer.
     */
    private boolean queryRecommedRes(boolean isFlip, boolean isInit) {

        mDownloadEmptylayout.setVisibility(View.GONE);
        // 查询请求
        QueryColumnResRequest request = null;
        String columnId = null;
        // The column depends on the ring type; types 1 and 4 use a different column when a contact
        // with an id was passed.
        switch (mBliType) {
            case 0:
                columnId = "3001";
                break;
            case 1:
            case 4:
                if (mContactInfo != null && !StringUtils.isEmpty(mContactInfo.getId())) {
                    columnId = "3005";
                } else {
                    columnId = "3002";
                }
                break;
            case 2:
                columnId = "3003";
                break;
            case 3:
            case 5:
                columnId = "3004";
                break;
            // Any other type sends nothing, so a fragment opened without a valid type shows no
            // recommendations.
            default:
                return false;
        }
        
        request = new QueryColumnResRequest(columnId);
        if (!isFlip) {
            if(mRecommendResult == null || !mRecommendResult.hasMore()) {
                return false;
            }
            request.setPage(String.valueOf(mRecommendResult.getPageIndex() + 1));
            request.setPageId(mRecommendResult.getPageId());
        }
        String content = request.getPostContent();
        mRecommendResHandler = RequestDispatcher.sendRequestWithContext(request, mRecommendHttpListener, content,
                mActivity);
        if(isInit) {
            showWaitDialog(true, 0, request.getRequestTypeId());
        } else {
            startTimer(request.getRequestTypeId(), 0);
        }
        
        return true;
    }
    
    /**
     * Cancels the in-flight recommend request, if any. Unlike cancelLike, it has no footer to
     * hide.
     */
    private void cancelDownload() {
        if(mRecommendResHandler != null) {
            mRecommendResHandler.cancel();
            mRecommendResHandler = null;
        }
    }
    
    /**
     * Starts a full local search. Results arrive in onLoadLocalAudioComplete; the dialog id -1000
     * ties cancelling the dialog to this engine.
     */
    private void startScan() {
        mLocalSearchEngine = new LocalSearchEngine();
        mLocalSearchEngine.startSearch(mActivity, this, true);
        showWaitDialog(true,-1,-1000);
    }
    
    /**
     * Dialogs are matched by id: -1000 is the local search, the recommend and like ids are the
     * network requests, and DLGID_SCAN_LOCALDOWNLOAD is the ScanThread.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        switch (((CustomProgressDialog)dialog).getDialogId()) {
            case -1000:
                if (mLocalSearchEngine != null) {
                    mLocalSearchEngine.cancel();
                    mLocalSearchEngine = null;
                }
                break;
            case ID_DOWNLOAD_REFRESH:
            case 243:
                cancelDownload();
                break;
            case ID_LIKE_REFRESH:
            case 317:
               cancelLike();
               break;
            case DLGID_SCAN_LOCALDOWNLOAD:
                if (mThread != null) {
                    mThread.cancel();
                    mThread = null;
                }
                break;
        }
    }
   
    /**
     * On a timeout, the request for that id is cancelled and a timeout toast is shown. The retry
     * view appears only if that list has nothing loaded. The first-page ids use the plain toast,
     * and the others pass a log tag.
     */
    @Override
    public void onTimeout(CustomProgressDialog dialog, int requestTypeId) {
        super.onTimeout(dialog, requestTypeId);
        switch (requestTypeId) {
            case ID_DOWNLOAD_REFRESH:
            case 243:
            case 120:
                cancelDownload();
                if(requestTypeId == ID_DOWNLOAD_REFRESH) {
                    toast(R.string.network_timeout);
                } else {
                    toast(R.string.network_timeout,"SelectRingViewEntity::6");
                }
                if(mRecommendResult == null || mRecommendResult.size() <= 0){
                    setEmptyViewVisilivbity(true, 0);
                }
                break;
            case ID_LIKE_REFRESH :
            case 317:
             cancelLike();
             if(requestTypeId == ID_LIKE_REFRESH) {
                 toast(R.string.network_timeout);
             } else {
                 toast(R.string.network_timeout,"SelectRingViewEntity::8");
             }
             if(mLikeResult == null || mLikeResult.isEmpty()) {
                 setEmptyViewVisilivbity(true, 2);
             }
             break;
        }
    }
    
    /**
     * Maps mBliType to the set-type code for setLocalRing: 1 and 4 give "0", 2 gives "1", 3 and 5
     * give "2". Type 0 and unknown types give null.
     */
    private String convertSetType() {
        String type = null;
        switch (mBliType) {
            case 1:
                // 来电铃声
            case 4:
                type = "0";
                break;
            case 2:
                // 闹钟铃声
                type = "1";
                break;
            case 3:
                // 短信铃声
            case 5:
                type = "2";
                break;
        }

        return type;
    }
    
    /**
     * Sets a local file as the system ring for mBliType. RingSetter returns 1 for success;
     * isSuccess starts at 2, so a missing path, a missing file or an unmatched type leaves it
     * unchanged. Example: type 2 with an existing file calls setAlarm and, on 1, reports event
     * "105" and finishes with the path.
     */
    private void doSetLocalRing(AudioInfo audioInfo) {
        String filePath = audioInfo.mPath;
        int isSuccess = 2;
        int msgReasult = 0;
        int setResultId = 0;
        if (filePath != null) {
            File file = new File(filePath);
            // A deleted file gets its own message and skips the setter entirely.
            if (!file.exists()) {
                toast("设置失败：文件已被删除!");
            } else {
                // The file's base name is passed to RingSetter as its name argument.
                String mineType = FileTypeUtils.getBaseName(filePath);
                switch (mBliType) {
                    case 1: // 系统来电铃声
                        if (mContactInfo == null) {
                            isSuccess = RingSetter.setRingtone(mActivity, filePath, mineType,
                                    FileUtil.getMediaDuration(file.getAbsolutePath()), false);
                        } else {
                            isSuccess = RingSetter.setRingtone(mActivity, filePath, mineType,
                                    FileUtil.getMediaDuration(file.getAbsolutePath()), mContactInfo.getId(), false);
                            if (1 == isSuccess) {
                                updateContactList(filePath, mineType);
                            }
                        }
                        setResultId = R.string.set_ringring_success;// 设置为全局来电铃声
                        msgReasult = R.string.set_ringring_failed;// 设置来电铃声失败!
                        if (1 == isSuccess) {
                            analyseSetEvent(audioInfo, "104", mCurPos);// 分析用户设置事件
                        }
                        break;
                    case 4:// 系统特殊来电铃声
                        isSuccess = RingSetter.setRingtoneSlotTwo(mActivity, file.getAbsolutePath(),
                                mineType, FileUtil.getMediaDuration(file.getAbsolutePath()),false);
                        setResultId = R.string.set_special_ringring_success;// 设置系统特殊来电铃声
                        msgReasult = R.string.set_ringring_failed;// 设置来电铃声失败!
                        if (1 == isSuccess) {
                            analyseSetEvent(audioInfo, "104", mCurPos);// 分析用户设置事件
                        }
                        break;
                    case 2: // 系统闹钟铃声
                          isSuccess = RingSetter.setAlarm(mActivity, filePath, mineType, FileUtil.getMediaDuration(file.getAbsolutePath()),false);
                          setResultId = R.string.set_alarm_success;
                          msgReasult = R.string.set_alarm_failed;
                          if (1 == isSuccess) {
                            analyseSetEvent(audioInfo, "105", mCurPos);// 分析用户设置事件
                        }
                          break;
                    case 3: // 系统短信铃声
                          isSuccess = RingSetter.setSmsRing(mActivity, filePath, mineType, FileUtil.getMediaDuration(file.getAbsolutePath()), false);
                          setResultId = R.string.set_sms_success;// 设置系统短信铃声
                          msgReasult = R.string.set_sms_failed;// 设置短消息铃声失败!
                          if (1 == isSuccess) {
                            analyseSetEvent(audioInfo, "106", mCurPos);// 分析用户设置事件
                        }
                          break;
                    case 5: // 系统特殊短信铃声
                          isSuccess = RingSetter.setSmsRingSlotTwo(mActivity, file.getAbsolutePath(), mineType, FileUtil.getMediaDuration(file.getAbsolutePath()),false);
                          setResultId = R.string.set_sms_success;// 设置系统短信铃声
                          msgReasult = R.string.set_sms_failed;// 设置短消息铃声失败!
                          if (1 == isSuccess) {
                            analyseSetEvent(audioInfo, "106", mCurPos);// 分析用户设置事件
                        }
                          break;
                }
                // The success toast is shown only when no named contact was chosen. Either way,
                // onSetOK then finishes the activity; a result of 2 shows the type's failure text.
                if (1 == isSuccess) { // 设置成功
                    if ((mContactInfo == null) || (StringUtils.isEmpty(mContactInfo.mName))) {// 联系人信息为空时才提示
                        Toast.makeText(MyApplication.getInstance(), setResultId, Toast.LENGTH_LONG).show();
                    }
                    onSetOK(file.getAbsolutePath(), audioInfo.mName);
                } else if (2 == isSuccess) { // 设置失败
                    toast(msgReasult);
                    AppLog.logError("toast","SelectRingViewEntity::11");
                }
            }
        }
    }

    /*
     * 将播放的条目进行缓存
     */
    @Override
    protected String formatAudioCacheFileName(Object playItem) {
        // Local items use the file path itself as the cache name, so nothing is copied for them;
        // server items use the name formatPlayCacheFileByRingItem derives from the ring item.
        if (playItem instanceof PlayItemHelper) {
            if (((PlayItemHelper) playItem).mAudioInfo != null) {// 本地或下载铃声
                AudioInfo audioInfo = ((PlayItemHelper) playItem).mAudioInfo;
                return audioInfo.mPath;
            } else if (((PlayItemHelper) playItem).mRingResItem != null) {// 推荐或喜欢的铃声
                return formatPlayCacheFileByRingItem(((PlayItemHelper) playItem).mRingResItem);
            }
        }
        return null;
    }
    /**
     * 创建播放的实体，可以为本地文件也可以网络播放项目
     * 
     */
    @Override
    protected PlayableItem createPlayableItem(Object playItem, String audioCacheFileName) {
        // Builds a network item for recommend (0) and like (2) rows and a LocalFileItem for any
        // other resType. mPlayType is updated only when an item is built, and null is returned
        // when the helper lacks the needed object.
        PlayItemHelper helper = ((PlayItemHelper) playItem);
        PlayableItem item = null;
        switch (helper.mResType) {
            case 0:
                //推荐铃声
            case 2:
                //喜欢的铃声
                RingResItem ringResItem = helper.mRingResItem;
                if (ringResItem != null) {
                    item = createPlayableItemByRingItem(ringResItem,audioCacheFileName);
                    mPlayType = helper.mResType;
                }
                break;
            default:
                //本地或下载铃声
                AudioInfo mAudioInfo = helper.mAudioInfo;
                if (mAudioInfo != null && mAudioInfo.mPath != null) {
                    item = new LocalFileItem(mAudioInfo.mPath);
                    mPlayType = helper.mResType;
                }
                break;
        }
        
        return item;
    }
    
    // 判断现在要播放歌曲跟传递过来的歌曲比较
    @Override
    protected boolean isTheSamePlayableItem(PlayableItem curItem, PlayableItem requestItem, int resType, int position) {
        // Items are compared by reference, row position and whether their list is on the selected
        // page. For local (3) and download (6) playback, the page check uses mPlayType instead of
        // the requested resType.
        if(requestItem == null){
            return false;
        }
        //处理本地铃声和下载铃声单独播放问题
        if(mPlayType == 3 || mPlayType == 6){
            if(curItem == requestItem && position == mCurPlayIndex && isCurIndex(mPlayType)){
                return true;
            }else{
                return false;
            }
        }

        if (isCurIndex(resType) && curItem == requestItem && position == mCurPlayIndex) {
            return true;
        }
        return false;
    }
    @Override
    protected void onPlayerStarted(int eventType)
    {
        // Only a play started by a tap loads the playing ad and increments the play counter; the
        // flag is cleared so that later start events do not count again.
        if (mIsClickPlay) {
            loadPlayringAD();
            
            RingOptStore.incrementRingPlayIndex();
            
            mIsClickPlay = false;
        }
        markPlayingRow();
    }

    /**
     * Highlights mCurPlayIndex in the one adapter matching mPlayType and clears the others; any
     * other value clears all four.
     */
    private void markPlayingRow() {
        switch (mPlayType) {
            case 0:
                // 推荐铃声
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(mCurPlayIndex);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }

                break;
            case 2:
                // 喜欢铃声
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(mCurPlayIndex);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }

                break;
            case 3:
                // 本地铃声
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(mCurPlayIndex);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }

                break;
            case 6:
                // 下载铃声
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(mCurPlayIndex);
                }
                break;
            default:
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.setPlayIndex(-1);
                }
                if (mLikeAdapter != null) {
                    mLikeAdapter.setPlayIndex(-1);
                }
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setPlayIndex(-1);
                }
                if (mLocalAdapter != null) {
                    mLocalAdapter.setPlayIndex(-1);
                }
                break;
        }
    }
    
    /**
     * 播放停止
     */
    @Override
    protected void onPlayerStopped() {
        // Clears the playing type and every highlight.
        super.onPlayerStopped();
        mPlayType = -1;
        
        if (mRecommendAdapter != null) {
            mRecommendAdapter.setPlayIndex(-1);
        }  
        
        if (mLikeAdapter != null) {
            mLikeAdapter.setPlayIndex(-1);
        }
        
        if (mLocalAdapter != null) {
            mLocalAdapter.setPlayIndex(-1);
        }
        
        if (mLocalDownloadAdapter != null) {
            mLocalDownloadAdapter.setPlayIndex(-1);
        }
        
        if (mBliType != 0 && mLocalAdapter != null) {
            mLocalAdapter.setPlayIndex(-1);
        }
    }
    
    
    @Override
    protected void onPlayerError(String error)
    {
       
        // A failed local file (type 3) only shows a toast and keeps its state. Other lists defer
        // to the base handler and clear every highlight.
        if (mPlayType == 3) {
            toast("歌曲无法播放，格式不支持或者文件不存在");
        } else {
            super.onPlayerError(error);
            mPlayType = -1;

            if (mRecommendAdapter != null) {
                mRecommendAdapter.setPlayIndex(-1);
            }

            if (mLikeAdapter != null) {
                mLikeAdapter.setPlayIndex(-1);
            }
            
            if (mLocalAdapter != null) {
                mLocalAdapter.setPlayIndex(-1);
            }

            if (mLocalDownloadAdapter != null) {
                mLocalDownloadAdapter.setPlayIndex(-1);
            }
        }
    }
    
    
    
    /**
     * Builds the page title from mBliType. Types 1 and 3 use a slot-one string on single-slot
     * phones, and type 1 with a contact shows a generic prompt. Other types return null.
     */
    @Override
    public CharSequence getTitle() {
        String title = null;
        switch (mBliType) {
            case 1:
                if (mContactInfo == null) {
                    if (!RingtoneSetter.isDoubleSlot(mActivity))
                        title = mActivity.getString(R.string.set_slot_one_ringtone);
                    else
                        title = "设置"+mActivity.getString(R.string.mine_tab_phone_ring);
                } else {
                    title = "请选择铃声";
                }
                break;
            case 0:
                title = "设置彩铃";
                break;
            case 2:
                title = "设置"+mActivity.getString(R.string.mine_tab_alarm_ring);
                break;
            case 4:
                // 系统特殊来电铃声
                title = mActivity.getString(R.string.set_slot_two_ringtone);
                break;
            case 3:
                // 系统短信铃声
                if (!RingtoneSetter.isDoubleSlot(mActivity))
                    title = mActivity.getString(R.string.set_slot_one_sms);
                else
                    title = "设置"+mActivity.getString(R.string.mine_tab_sms_ring);
                break;
            case 5:
                // 系统特殊短信铃声
                title = mActivity.getString(R.string.set_slot_two_sms);
                break;
        }
        return title;
    }
    
    /**
     * 扫描完毕，显示结果
     */
    @Override
    public void onLoadLocalAudioComplete(final ArrayList<AudioInfo> scannedList) {
        // Sorted on the search thread; the list is then cached as local audio and shown. The
        // player is stopped forcibly first, because row positions change with the new list.
        if (scannedList != null && scannedList.size() > 0) {
            Collections.sort(scannedList);
        }
        mHandler.postEvent(new Runnable() {
            @Override
            public void run() {
                mAudioInfos = scannedList;
                dismissWaitDialog();
                if (mAudioInfos != null && !mAudioInfos.isEmpty()) {
                    stopPlayerForce(); // 每次重刷数据需要停止播放，避免播放列表的东西已经变化
                    AudioInfoData audioInfoData = new AudioInfoData();
                    audioInfoData.setList(scannedList);
                    CacheManager.saveLocalAudio(audioInfoData, false);
                    mLocalAdapter = new SelectMusicAdapter(mActivity, mAudioInfos, SelectRingViewEntity.this,
                            3, mBliType, mLocalListView);
                    mLocalListView.setAdapter(mLocalAdapter);
                } else {
                    toast("没有扫描到音乐");
                }
            }
        });
    }

    //点击listview播放
    @Override
    public void onPlayItem(int pos, int resType) 
    {
        // Set before playOrStop so that onPlayerStarted counts this play. All highlights are
        // cleared, then the item at pos is built from the list matching resType. pos must lie
        // within that list, and the local and download lists must be non-null.
        mIsClickPlay = true;

        // All highlights are cleared first; markPlayingRow at the end restores the one for
        // the new mPlayType.
        if (mRecommendAdapter != null) {
            mRecommendAdapter.setPlayIndex(-1);
        }  
        
        if (mLikeAdapter != null) {
            mLikeAdapter.setPlayIndex(-1);
        }
        if (mLocalAdapter != null) {
            mLocalAdapter.setPlayIndex(-1);
        }
        if (mLocalDownloadAdapter != null) {
            mLocalDownloadAdapter.setPlayIndex(-1);
        }
        
        switch (resType) {
            case 0:
                // 推荐铃声
                if(mRecommendResult != null && CollectionUtils.isNotEmpty(mRecommendResult.wks)) {
                    RingResItem ringResItem = mRecommendResult.wks.get(pos);
                    // mPlayType is also set by createPlayableItem; setting it here keeps
                    // markPlayingRow right when no item is built.
                    playOrStop(new PlayItemHelper(null,ringResItem, 0), 0, pos);
                    mPlayType = 0;
                }
                break;
            case 2 :
                // 喜欢铃声
                if(mLikeResult != null && !mLikeResult.isEmpty()) {
                    RingResItem ringResItem2 = mLikeResult.mResItems.get(pos);
                    playOrStop(new PlayItemHelper(null,ringResItem2, 2), 2, pos);
                    mPlayType = 2;
                }
                break;
            case 3:
                AudioInfo audioInfo = mAudioInfos.get(pos);
                // 本地铃声
                boolean isExist = new File(audioInfo.mPath).exists();
                if(isExist){
                    playOrStop(new PlayItemHelper(audioInfo, null,3), 3, pos);
                    mPlayType = 3;
                }else{
                    toast("歌曲无法播放，格式不支持或者文件不存在");
                }
                
                break;
            case 6:
                AudioInfo audioInfo2 = mDownloadRingInfos.get(pos);
                // 下载铃声
                boolean isExist2 = new File(audioInfo2.mPath).exists();
                if(isExist2){
                    playOrStop(new PlayItemHelper(audioInfo2, null,6), 6, pos);
                    mPlayType = 6;
                }else{
                    toast("歌曲无法播放，格式不支持或者文件不存在");
                }
               

                break;
        }
        markPlayingRow();
    }

    @Override
    public void onSetItem(int pos, int resType) {
        // 选中
        String from = null;
        
        // Applies the row at pos from the list named by resType. For server rows in non-color-ring
        // modes, that row's adapter becomes mDownLoadingAdapter and the row is marked as
        // downloading before setLocalRing. An event is reported with a source code chosen by ring
        // type.
        mCurPos = pos;
        mCurResType = resType;
        
        if (resType == 0) {
            // 推荐铃声
            mDownLoadingAdapter = mRecommendAdapter;

            RingResItem ringResItem = mRecommendResult.wks.get(pos);
            if (mBliType != 0) {
                if(mDownLoadingAdapter != null){
                    mDownLoadingAdapter.setDownLoadingIndex(pos);
                }
                setLocalRing(convertSetType(), ringResItem);
                if(mBliType == 1 || mBliType == 4) {
                    from = "112";
                } else if(mBliType == 2) {
                    from = "113";
                } else if(mBliType == 3 || mBliType == 5) {
                    from = "114";
                }
            } else {
                // 判断是否可以设置
                if (!RingResHelper.getInstance().isColorRingSettable(ringResItem)) {
                    // A recommended work that cannot be set as a color ring shows the configured
                    // tip and stops before any event is reported.
                    toast(MyApplication.getInstance().getConfigs().mInvalidRingTip);
                    return;
                }
        
                setColorRing(ringResItem, false,pos, true, setCRCommend,true);
                if(ringResItem.isCoolRingRes()){
                    from = "111";
                }else if(ringResItem.isNormalCR()){
                    from = "115";
                }
            }
            analyseSetEvent(ringResItem, from, mCurPos);// 分析用户设置事件
            
        } else if(resType == 2) {
            // 喜欢铃声
            mDownLoadingAdapter = mLikeAdapter;
            
            RingResItem ringResItem = mLikeResult.mResItems.get(pos);
            if(mBliType != 0) {
                if(mDownLoadingAdapter != null){
                    mDownLoadingAdapter.setDownLoadingIndex(pos);
                }
                setLocalRing(convertSetType(), ringResItem);
                if(mBliType == 1 || mBliType == 4) {
                    from = "112";
                } else if(mBliType == 2) {
                    from = "113";
                } else if(mBliType == 3 || mBliType == 5) {
                    from = "114";
                }
            } else {
                // Unlike the recommend branch, this branch makes no settable check; for type 0 the
                // like list has already been filtered by filterRingWorksResult.
                setColorRing(ringResItem, false,pos, true, setCRCommend,true);
                if(ringResItem.isCoolRingRes()){
                    from = "111";
                }else if(ringResItem.isNormalCR()){
                    from = "115";
                }
            }
            
            analyseSetEvent(ringResItem, from, mCurPos); // 分析用户设置事件
            
        } else if (resType == 3) {
            // 本地铃声
            mDownLoadingAdapter = null;

            // Local picks need no download, so mDownLoadingAdapter is cleared and the file is set
            // at once. In color-ring mode only the event is reported, with a null source.
            AudioInfo audioInfo = mAudioInfos.get(pos);
            if(mBliType != 0) {
                doSetLocalRing(audioInfo);
                if (mLocalAdapter != null) {
                    mLocalAdapter.setSelection(pos);
                }
                if(mBliType == 1 || mBliType == 4) {
                    from = "112";
                } else if(mBliType == 2) {
                    from = "113";
                } else if(mBliType == 3 || mBliType == 5) {
                    from = "114";
                }
            }
            analyseSetEvent(audioInfo, from, mCurPos);
        } else if (resType == 6) {
            // 下载铃声
            mDownLoadingAdapter = null;
            
            AudioInfo audioInfo = mDownloadRingInfos.get(pos);
            if(mBliType != 0) {
                doSetLocalRing(audioInfo);
                if (mLocalDownloadAdapter != null) {
                    mLocalDownloadAdapter.setSelection(pos);
                }
                if(mBliType == 1 || mBliType == 4) {
                    from = "112";
                } else if(mBliType == 2) {
                    from = "113";
                } else if(mBliType == 3 || mBliType == 5) {
                    from = "114";
                }
                
            }
            analyseSetEvent(audioInfo, from, mCurPos);
        }
    }

    @Override
    public void onClickDownloadCtl(int pos, int resType) {

        // Toggles the active download. State 1 (downloading) becomes 2 and the task is cancelled;
        // any other state becomes 1 and the download restarts from the beginning.
        if(mDownLoadingAdapter != null) {
            if(mDownLoadingAdapter.getDownloadState() == 1) {
                mDownLoadingAdapter.setDownloadState(2);
                stopDownload();
            } else {
                mDownLoadingAdapter.setDownloadState(1);
                startDownload();
            }
        }
    }
    
    private void stopDownload() {
        if(mWebDownload != null) {
            mWebDownload.cancel();
            mWebDownload = null;
        }
    }
    
    @Override
    public void onDownloadRingring(final String url) {
        // A blank URL fails with a toast. Without a network nothing happens and no message is
        // shown. Otherwise the download starts and the recommend adapter's progress is reset.
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (url == null || "".equals(url.trim())) {
                    toast("设置失败，请稍后再试");
                } else if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    startDownload();
                    if (mRecommendAdapter != null) {
                        mRecommendAdapter.resetDownloadProgress();
                    }
                }  
            }
        });
    }
    
    private void startDownload() {
        // Needs mSetLocalRing and a non-empty download URL, and returns silently otherwise. The
        // file is named from getRingTitle, saved under the ring directory, and reported back
        // through this fragment's listener methods.
        String url = null;
        if(mSetLocalRing != null) {
            url = getDownloadUrl(mSetLocalRing);
        }
        if(StringUtils.isEmpty(url)) {
            return;
        }
        
        String ringTitle = "";
        if(mSetLocalRing != null) {
            ringTitle = getRingTitle(mSetLocalRing, url);
        }
        
        mMusicItem = new WebMusicItem();
        mMusicItem.setFileDownloadUrl(url);
        mMusicItem.setFileName(ringTitle);
        
        mWebDownload = new MusicDownloadTask(mMusicItem,mActivity, StoragePaths
                .getInstance().getRingDir(),true);
        mWebDownload.setListener(this);
        mWebDownload.startTask();
    }
    
    @Override
    public void onDownloadStarted(WebMusicItem musicInfo) {
        // Puts the row into state 1 with zero progress on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(mDownLoadingAdapter != null) {
                    mDownLoadingAdapter.updateDownloadProgress(0, 0);
                    mDownLoadingAdapter.setDownloadState(1);
                }
                
            }
        });
    }

    @Override
    public void onProgressMax() {
    }

    @Override
    public void onProgress(WebMusicItem musicInfo) {
        // Sizes are read on the download thread and captured as finals. A row in state 2 is not
        // updated, so a stopped download's bar stays still.
        if (musicInfo != null && mActivity != null && mDownLoadingAdapter != null) {
            final int curSize = musicInfo.getCurrentDownloadingSize();
            final int total = musicInfo.getFileLength();
            AppLog.logError("XXXXX", "进度：" + curSize + "/" + total);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownLoadingAdapter != null
                            && mDownLoadingAdapter.getDownloadState() != 2) {
                        mDownLoadingAdapter.updateDownloadProgress(curSize, total);
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadCompleted() {
        // Resets the row to state 0 with no downloading index, then sets the file found at ring
        // directory plus file name. If that file is missing, only a log entry is written.
        if(mDownLoadingAdapter != null && mMusicItem != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mDownLoadingAdapter != null) {
                        mDownLoadingAdapter.setDownloadState(0);
                        mDownLoadingAdapter.setDownLoadingIndex(-1);
                    }
                    String fileName = mMusicItem.getFileName();
                    String filePath = StoragePaths.getInstance().getRingDir() + fileName;
                    File file = new File(filePath);
                    if(file.exists()) {
                       startSetRingtone(file, fileName, filePath);
                    } else {
                        AppLog.logError("debug", "不应该到这里，这是一个BUG");
                    }
                }
            });
        }
    }
    
    /**
     * 开始设置铃声
     */
    private void startSetRingtone(File file, String fileName, String filePath) {
        // Strips the extension before passing the name on: "abc.mp3" becomes "abc". A name such as
        // ".mp3" has its dot at index 0 and is kept whole.
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot > 0) {
            fileName = fileName.substring(0, lastDot);
        }
        
        int isSuccess = 0;
        int setResultId = 0;
        int msgReasult = 0;
        
        // Types 4, 5, 2 and 3 use their own setters; every other type, including 1, falls through
        // to the ringtone branch below.
        if (mBliType == 4) {//设置系统特殊来电铃声
            isSuccess = RingSetter.setRingtoneSlotTwo(mActivity, file.getAbsolutePath(), fileName,
                    FileUtil.getMediaDuration(file.getAbsolutePath()),false);
            setResultId = R.string.set_special_ringring_success;
            msgReasult = R.string.set_ringring_failed;
            if (1 == isSuccess && mSetLocalRing != null) {
                analyseSetEvent(mSetLocalRing, "104", mCurPos);// 分析用户设置事件
            }
        } else if (mBliType == 5) {//设置系统特殊短信铃声
            isSuccess = RingSetter.setSmsRingSlotTwo(mActivity, file.getAbsolutePath(), fileName,
                    FileUtil.getMediaDuration(file.getAbsolutePath()),false);
            setResultId = R.string.set_sms_success;
            msgReasult = R.string.set_sms_failed;
            if (1 == isSuccess && mSetLocalRing != null) {
                analyseSetEvent(mSetLocalRing, "106", mCurPos);// 分析用户设置事件
            }
        }else if (mBliType == 2) {
            isSuccess = RingSetter.setAlarm(mActivity, file.getAbsolutePath(), fileName, FileUtil.getMediaDuration(file.getAbsolutePath()),false);
            setResultId = R.string.set_alarm_success;
            msgReasult = R.string.set_alarm_failed;
            if (1 == isSuccess && mSetLocalRing != null) {
                analyseSetEvent(mSetLocalRing, "105", mCurPos);// 分析用户设置事件
            }
        } else if (mBliType == 3) {
            isSuccess = RingSetter.setSmsRing(mActivity, file.getAbsolutePath(), fileName, FileUtil.getMediaDuration(file.getAbsolutePath()),false);
            setResultId = R.string.set_sms_success;
            msgReasult = R.string.set_sms_failed;
            if (1 == isSuccess && mSetLocalRing != null) {
                analyseSetEvent(mSetLocalRing, "106", mCurPos);// 分析用户设置事件
            }
        } else {
            // With no contact id the ring is set globally and the cached contact list is cleared
            // on success; with an id, only that contact's cached entry is updated.
            if (mContactInfo == null || mContactInfo.getId() == null) {
                isSuccess = RingSetter.setRingtone(mActivity, file.getAbsolutePath(), fileName,
                        FileUtil.getMediaDuration(file.getAbsolutePath()),false);
                if (1 == isSuccess) {
                    ContactManager.getInstance().clear();
                }
            } else {
                isSuccess = RingSetter.setRingtone(mActivity, file.getAbsolutePath(), fileName,
                        FileUtil.getMediaDuration(file.getAbsolutePath()), mContactInfo.getId(),false);
                if (1 == isSuccess) {
                    updateContactList(file.getAbsolutePath(), fileName);
                }
            }
            
            // A named contact skips the toast and the analytics: success finishes at once through
            // onSetOK, and a result of 2 shows the failure toast.
            if (mContactInfo != null && !StringUtils.isEmpty(mContactInfo.mName)) { // 来电回复设置成功，跳转
                if (1 == isSuccess) {
                    onSetOK(file.getAbsolutePath(), fileName);
                } else if (2 == isSuccess) { // 设置失败
                    toast(R.string.set_ringring_failed);
                    AppLog.logError("toast","SelectRingViewEntity::11");
                }
                return;
            }
            
            if (1 == isSuccess && mSetLocalRing != null) {
                analyseSetEvent(mSetLocalRing, "104", mCurPos);// 分析用户设置事件
            }
            setResultId = R.string.set_ringring_success;
            msgReasult = R.string.set_ringring_failed;
        }
        
        if (1 == isSuccess) {
            Toast.makeText(MyApplication.getInstance(), setResultId, Toast.LENGTH_LONG).show();
            onSetOK(file.getAbsolutePath(), fileName);
        } else if (2 == isSuccess) { // 设置失败
            toast(msgReasult,"SelectRingViewEntity::11");
        }
    }
    
    @Override
    public void onError(final boolean connected) {
        // Resets the row's progress, state and index, then chooses the busy message when connected
        // and the no-network message otherwise.
        if(mDownLoadingAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(mDownLoadingAdapter != null) {
                        mDownLoadingAdapter.updateDownloadProgress(0, 0);
                        mDownLoadingAdapter.setDownloadState(0);
                        mDownLoadingAdapter.setDownLoadingIndex(-1);
                    }
                    AppLog.logError("XXXXX", "onError设置为DOWNLOAD_SELECT");
                    if (connected) {
                        toast(R.string.system_busy, "SearchResultViewEntity::4");
                    } else {
                        toast(R.string.network_disable_please_check_it, "SearchResultViewEntity::7");
                    }
                }
            });
        }
    }
    
    @Override
    public void onSdcardSpaceError() {
        // Same row reset as onError, with a storage-space message.
        if(mDownLoadingAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(mDownLoadingAdapter != null) {
                        mDownLoadingAdapter.updateDownloadProgress(0, 0);
                        mDownLoadingAdapter.setDownloadState(0);
                        mDownLoadingAdapter.setDownLoadingIndex(-1);
                    }
                    AppLog.logError("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
                    toast(R.string.sd_no_storage_tips, "SearchResultViewEntity::5");
                }
            });
        }
    }
    
    @Override
    public void onSdcardInvalid() {
        // Same row reset, with a message asking the user to check the storage card.
        if(mDownLoadingAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(mDownLoadingAdapter != null) {
                        mDownLoadingAdapter.updateDownloadProgress(0, 0);
                        mDownLoadingAdapter.setDownloadState(0);
                        mDownLoadingAdapter.setDownLoadingIndex(-1);
                    }
                    AppLog.logError("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
                    toast(R.string.please_check_sd, "SearchResultViewEntity::6");
                }
            });
        }
    }
    
    
    /**
     * 设置铃声成功
     */
    private void onSetOK(String path, String name) {
        // Returns the path and name under SETTING_RING_PATH and SETTING_RING_NAME and closes the
        // activity; every successful set ends here.
        Intent data = new Intent();
        data.putExtra(SETTING_RING_PATH, path);
        data.putExtra(SETTING_RING_NAME, name);
        mActivity.setResult(Activity.RESULT_OK, data);
        mActivity.finish();
    }
   
    private void updateContactList(String path, String name) {

        // Does nothing without a contact id or a cached list. Every entry whose id matches,
        // ignoring case, gets the new ring name and path, and the list is written back.
        if (mContactInfo == null || mContactInfo.getId() == null) {
            return;
        }

        ArrayList<ContactInfo> contactInfos = (ArrayList<ContactInfo>) ContactManager.getInstance().getContacts();
        if (contactInfos == null) {
            return;
        } else {
            for (int i = 0; i < contactInfos.size(); i++) {
                ContactInfo info = contactInfos.get(i);
                // 更新
                if (info.getId() != null && info.getId().equalsIgnoreCase(mContactInfo.getId())) {
                    info.mRingName = name;
                    info.mRingPath = path;
                }
            }
            ContactManager.getInstance().setContacts(contactInfos);
        }
    }

    private boolean isCurIndex(int resType) {
        // True when the selected page shows the list with this resType code; the -1 from an
        // unknown page never matches.
        return (resType == getCurIndex());
    }

    /**
     * Maps the selected page index to the resType code its list uses: 0→0 recommend, 1→2 like, 2→6
     * download, 3→3 local; without the like page 1→6 download, 2→3 local. isCurIndex compares the
     * result against resType codes.
     */
    private int getCurIndex() {
        int type = -1;

        switch (mSelPageIndex) {
            case 0:
                type = 0;
                break;
            case 1:
                type = mHasLike ? 2 : 6;
                break;
            case 2:
                type = mHasLike ? 6 : 3;
                break;
            case 3:
                type = 3;
                break;
            default:
                break;
        }

        return type;
    }
    
    @Override
    public void onDestroy() {
        // Cancels any ring download and releases the player, which also stops playback.
        super.onDestroy();
        stopDownload();
        // 释放会停止播放
        PlayerService player = getPlayer();
        if (null != player) {
            player.release();
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // With a like page, pages 0 to 3 map straight to tab codes. Empty server lists are
        // fetched, and empty local lists are scanned 100 ms later through mHandler. mSelPageIndex
        // is updated last, so getCurIndex reflects the new page only after this returns.
        if (mHasLike) {
            if (pos == 0) {
                if (mRecommendResult != null && mRecommendResult.size() > 0) {
                    showDownload();
                } else {
                    queryRecommedRes(true, true);
                }
                // Leaving for another list cancels a download owned by a different adapter and
                // clears its downloading row.
                if (mDownLoadingAdapter != null && mDownLoadingAdapter != mRecommendAdapter) {
                     stopDownload();
                       mDownLoadingAdapter.setDownLoadingIndex(-1);
                }

            } else if (pos == 1) {
                if (mLikeResult == null || mLikeResult.isEmpty()) {
                    requestLike(true, true);
                } else {
                    showLike();
                }
                if (mDownLoadingAdapter != null && mDownLoadingAdapter != mLikeAdapter) {
                    stopDownload();
                    mDownLoadingAdapter.setDownLoadingIndex(-1);
                }
            } else if (pos == 2) {
                if (mDownloadRingInfos == null || mDownloadRingInfos.isEmpty()) {
                    mHandler.sendEmptyMessageDelayed(SCAN_DOWNLOAD_RING, 100);
                }
                showLocalDown();// 切换到本地下载选项卡
            } else if (pos == 3 && mBliType != 0) {
                if (mAudioInfos == null || mAudioInfos.isEmpty()) {
                    mHandler.sendEmptyMessageDelayed(SCAN_LOCAL_RING, 100);
                }
                showLocal();// 切换到本地选项卡
            }
            setTabState(pos);
            this.mSelPageIndex = pos;
        } else {
            // Without a like page, page 1 is local download and page 2 is local, so they are shown
            // with tab codes 2 and 3.
            if (pos == 0) {
                if (mRecommendResult != null && mRecommendResult.size() > 0) {
                    showDownload();
                } else {
                    queryRecommedRes(true, true);
                }

                if (mDownLoadingAdapter != null && mDownLoadingAdapter != mRecommendAdapter) {
                    stopDownload();
                    mDownLoadingAdapter.setDownLoadingIndex(-1);
                }

            } else if (pos == 1) {
                if (mDownloadRingInfos == null || mDownloadRingInfos.isEmpty()) {
                    mHandler.sendEmptyMessageDelayed(SCAN_DOWNLOAD_RING, 100);
                }
                showLocalDown();// 切换到本地下载选项卡
            } else if (pos == 2 && mBliType != 0) {
                if (mAudioInfos == null || mAudioInfos.isEmpty()) {
                    mHandler.sendEmptyMessageDelayed(SCAN_LOCAL_RING, 100);
                }
                showLocal();// 切换到本地选项卡
            }

            if (pos == 0) {
                setTabState(pos);
            } else if (pos == 1) {
                setTabState(2);
            } else if (pos == 2) {
                setTabState(3);
            }

            this.mSelPageIndex = pos;
        }
    }
    
   
    /**
     * 
     * 初始化更多底部加载布局
     * */
    protected final void initLoadingLayout3(ListView listview, AutoLoadListener.AutoLoadCallback autoLoadCallbackListener) {
        // Adds the footer spinner to the list and replaces its scroll listener with an
        // AutoLoadListener that calls back near the end of the list.
        mGetMoreView3 = LayoutInflater.from(mActivity).inflate(R.layout.getmore_progressbar, null);
        mGetMoreView3.setVisibility(View.GONE);
        listview.addFooterView(mGetMoreView3);
        listview.setOnScrollListener(new AutoLoadListener(autoLoadCallbackListener));
    }
    
    protected final void addLoadingLayout3() {
        if(mGetMoreView3 != null) {
            mGetMoreView3.setVisibility(View.VISIBLE);
        }
    }
    protected final void removeLoadingLayout3() {
        if(mGetMoreView3 != null) {
            mGetMoreView3.setVisibility(View.GONE);
        }
    }
    
    protected final void initLoadingLayout4(ListView listview, AutoLoadListener.AutoLoadCallback autoLoadCallbackListener) {
        // Same as initLoadingLayout3, but stores the footer in mGetMoreView4.
        mGetMoreView4 = LayoutInflater.from(mActivity).inflate(R.layout.getmore_progressbar, null);
        mGetMoreView4.setVisibility(View.GONE);
        listview.addFooterView(mGetMoreView4);
        listview.setOnScrollListener(new AutoLoadListener(autoLoadCallbackListener));
    }
    
    protected final void addLoadingLayout4() {
        if(mGetMoreView4 != null) {
            mGetMoreView4.setVisibility(View.VISIBLE);
        }
    }
    protected final void removeLoadingLayout4() {
        if(mGetMoreView4 != null) {
            mGetMoreView4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(int pos, int resType) {
        // A row tap plays or stops that row, exactly as its play control does.
        onPlayItem(pos, resType);
    }

    @Override
    public void notifySetColorRingAdapter() {
        // Filters both server lists again, for example after a color ring has been set. If a list
        // ends up empty while its page is showing, its first page is requested again. The adapters
        // are notified after filtering because rows were removed in place.
        if (mLikeAdapter != null && mLikeResult != null && !CollectionUtils.isEmpty(mLikeResult.mResItems)) {
            filterRingWorksResult(mLikeResult.mResItems);

            if (CollectionUtils.isEmpty(mLikeResult.mResItems) && mViewPager.getCurrentItem() == 1) {
                requestLike(true, true);
            }

            mLikeAdapter.notifyDataSetChanged();
        }

        if (mRecommendAdapter != null && mRecommendResult != null && !CollectionUtils.isEmpty(mRecommendResult.wks)) {
            filterRingWorksResult(mRecommendResult.wks);

            if (CollectionUtils.isEmpty(mRecommendResult.wks) && mViewPager.getCurrentItem() == 0) {
                queryRecommedRes(true, true);
            }

            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    // listType: 0 推荐列表, 2 喜欢列表
    private void setEmptyViewVisilivbity(boolean isVisibility, int listType) {
        // Shows or hides the retry view for list 0 (recommend) or 2 (like). Showing it inflates
        // the stub on first use and hides both the tip layout and the list; other listType values
        // do nothing.
        if(isVisibility) {
            switch(listType){
                case 0:
                    if(mDownloadEmptyView == null) {
                        mDownloadEmptyView = mDownloadVS.inflate();
                        mDownloadVS = null;
                        mDownloadEmptyView.setOnClickListener(this);
                    }
                    mDownloadEmptyView.setVisibility(View.VISIBLE);
                    mDownloadEmptylayout.setVisibility(View.GONE);
                    mDownloadListView.setVisibility(View.GONE);
                    break;
                case 2:
                    if(mLikeEmptyView == null) {
                        mLikeEmptyView = mLikeVS.inflate();
                        mLikeVS = null;
                        mLikeEmptyView.setOnClickListener(this);
                    }
                    mLikeEmptyView.setVisibility(View.VISIBLE);
                    mLikeEmptylaout.setVisibility(View.GONE);
                    mLikeListView.setVisibility(View.GONE);
                    break;
            }
        } else {
            switch (listType){
                case 0:
                    if(mDownloadEmptyView != null) {
                        mDownloadEmptyView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if(mLikeEmptyView != null) {
                        mLikeEmptyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
    
   
    /**
     * Reports a set event for a server work, with a category and label chosen by mBliType;
     * position is not used. Example: type 3 or 5 reports category "31".
     */
    private void analyseSetEvent(RingResItem resItem,String from, int position) {
        if (resItem != null) {
            String userTag = resItem.getId();
            String musicName = resItem.getTitle();

            String resId = null;
            String ringCategory = null;
            if (mBliType == 0) {
                ringCategory = "11";// 彩铃
                resId = "彩铃-推荐";
            } else if (mBliType == 1||mBliType == 4) {
                ringCategory = "21";// 来电铃声
                resId = "来电-推荐";
            } else if (mBliType == 2) {
                ringCategory = "41";// 闹钟铃声
                resId = "闹铃-推荐";
            } else if (mBliType == 3||mBliType == 5) {
                ringCategory = "31";// 短信铃声
                resId = "短信-推荐";
            }

            EventStatHelper.getInstance().reportCurRingEvent("1", ringCategory,
                    resId, userTag, musicName, from);
        }
    }
    
    /**
     * Same for a local file, with a null user tag. Color-ring mode (type 0) leaves the category
     * and label null.
     */
    private void analyseSetEvent(AudioInfo info,String from, int position) {
        if (info != null) {
            String userTag = null;
            String musicName = info.getTitle();

            String ringCategory = null;
            String resId = null;
            if (mBliType == 1||mBliType == 4) {
                ringCategory = "24";// 来电铃声
                resId = "来电-本地";
            } else if (mBliType == 3||mBliType == 5) {
                ringCategory = "34";// 短信铃声
                resId = "短信-本地";
            } else if (mBliType == 2) {
                ringCategory = "44";// 闹钟铃声
                resId = "闹铃-本地";
            }

            EventStatHelper.getInstance().reportCurRingEvent("1", ringCategory,
                    resId, userTag, musicName, from);
        }
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {

        // A pull-up that sends no request still has to end the refresh, so a completion message is
        // queued to close the spinner.
        if (refreshView == mDownloadListView) {
            if(!queryRecommedRes(false, false)) {
                mHandler.sendEmptyMessage(REC_COMPLETE);
            }
        } else if(refreshView == mLikeListView) {
            if(!requestLike(false, false)) {
                mHandler.sendEmptyMessage(LIKE_COMPLETE);
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Finishes the pull-up spinners and runs the scans deferred by onPageSelected.
        super.handleMessage(msg);
        
        switch (msg.what) {
            case LIKE_COMPLETE:
                mLikeListView.onRefreshComplete();
                break;
            case SCAN_LOCAL_RING:
                doScan();
                break;
            case SCAN_DOWNLOAD_RING:
                doScanDownload();
                break;
            case REC_COMPLETE:
                mDownloadListView.onRefreshComplete();
                break;
            default:
                break;

        }
    }
   
    @Override
    protected void onPhoneLoginSuccess() {
        super.onPhoneLoginSuccess();
        // Resumes the action that asked for a login: 21 loads the like list and 22 the recommend
        // list.
        switch (mBLIType) {
            case 21:
                requestLike(true, true);
                break;
            case 22:
                queryRecommedRes(true, true);
                break;
            default:
                break;
        }
    }
}
