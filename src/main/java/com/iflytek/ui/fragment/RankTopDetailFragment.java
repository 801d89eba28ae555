/*
 * Shows the rings of one ranking list in a pull-to-refresh list and handles play, like, download
 * and ring-setting actions on its rows. createView reads the ranking from the fragment arguments
 * and starts an async load of its cached result, while onResume and pull-down issue a first-page
 * query through a Volley queue. onVolleyResponse routes each reply by type id, either replacing
 * the result (and re-saving the cache) or appending a further page. Row clicks from the adapter
 * drive the player, a like toggle that is applied at once and reverted on failure, and a single
 * MusicDownloadTask whose callbacks are posted to the UI thread. On completion, the stored set
 * type picks how the downloaded file is applied.
 */
package com.iflytek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.StoragePaths;
import com.iflytek.gg.BaseAdProvider;
import com.iflytek.http.MusicDownloadTask;
import com.iflytek.http.WebMusicItem;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.PagedRequest;
import com.iflytek.http.protocol.RequestBridge;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.rank.QueryRankTopResRequest;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.http.protocol.rank.RankTopResResult;
import com.iflytek.http.protocol.setorcancellike.SetOrCancelLikeRequest;
import com.iflytek.player.PlayableItem;
import com.iflytek.config.AppConfig;
import com.iflytek.config.RingOptStore;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.search.SearchRingListAdapter;
import com.iflytek.ui.setring.SetSpecialRingActivity;
import com.iflytek.ui.title.TitleClickListener;
import com.iflytek.utility.BackgroundRequestPool;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ContactFetcher;
import com.iflytek.utility.ContactInfo;
import com.iflytek.utility.ContactListHelper;
import com.iflytek.utility.FileUtil;
import com.iflytek.utility.NetworkUtils;
import com.iflytek.utility.RingSetter;
import com.iflytek.utility.SingleNumContactInfo;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for the list's refresh gestures, its row buttons, Volley replies,
 * background like requests and download progress, so all of these paths share the fields below.
 */
public class RankTopDetailFragment extends BaseBLIVFragment implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, MusicDownloadTask.DownloadListener,
        RequestBridge.RequestCallback, SearchRingListAdapter.OnSearchRingClickListener,
        BackgroundRequestPool.Callback {

    /**
     * Argument key whose value must be a Serializable RankTop; without it createView finishes the
     * activity.
     */
    public final static String KEY_RANKTOP = "ranktop";
    /**
     * Sent to the inherited mHandler with the cache time tag as obj once the cached result has
     * been read.
     */
    private final static int MSGID_LOAD_DATA_COMPLETE = 100002;// 加载本地缓存完成
    private final static int MSGID_NO_MORE = 100001; // 没有更多数据
    private final static int MSGID_PLAY_CONTINUALLY_SCROLL = 100003; // 播放中的连续滚动
    public final static String KEY_FROM_PID = "from_pid";
    /**
     * Modulus for mProgressTick, so the tick cycles through 0, 1, 2, 3, 4 and back to 0.
     */
    public static final int PROGRESS_STEP = 5;// 进度变化步长
    // R.id.list_view
    private PullToRefreshListView mListView;
    // 空白提示
    private View mFailedLayout;
    // UI更新处理器
    private BaseFragment.IFlytekHandler handler = new BaseFragment.IFlytekHandler(this);
    // 主view
    private View mLvLayout;
    /**
     * Rebuilt by setAdapter after each successful first-page query; many callbacks check it for
     * null because it stays null until then.
     */
    private SearchRingListAdapter mAdapter;
    // 自定义view
    private ViewStub mFailedViewStub;
    // 来自广告
    private String mFromPid = "12";
    // 排行榜
    private RankTop mTop;
    /**
     * Set on share clicks; it keeps only the ring and adapter, not the position.
     */
    private EnjoyDymInfoLabel mShareDymInfoLabel;
    // 查询结果
    private RankTopResResult mRingResult = null;
    // 是否正在下载铃铛
    private boolean mIsDownloadQieZi = false;
    // 播放到的下载元素
    private RingResItem mDownloadingItem;
    // 网络下载类
    private MusicDownloadTask mWebDownload;
    // 下载进度对应的item
    private WebMusicItem mMusicItem;
    // 进度tick显示
    private int mProgressTick = 0; // 0~4五种显示状态
    private TitleClickListener searchButtonTitle;
    // volley队列
    private RequestQueue mRequestQueue = Volley
            .newRequestQueue(MyApplication.getInstance());
    // 加载缓存
    private Runnable mLoadCacheRunnable = new Runnable() {
        // Runs off the UI thread through CacheForEverHelper.runAsync and sets mRingResult before
        // any network reply arrives, which is why a later failed query does not show the failed
        // layout when the cache held data.
        @Override
        public void run() {
            if (mTop != null) {
                mRingResult = CacheForEverHelper.loadRankTopRes(mTop.id);
                String cacheTag = CacheForEverHelper.loadRankTopResTime(mTop.id);
                // Posted with a 10 ms delay; the cache time tag travels as the message object.
                Message msg = mHandler.obtainMessage(MSGID_LOAD_DATA_COMPLETE, 0, 0, cacheTag);
                mHandler.sendMessageDelayed(msg, 10L);
            }
        }
    };
    // 是否喜欢
    private boolean mIsEnjoy;
    // “喜欢”标记
    private RingResItem mEnjoyRingMark;

    /**
     * Declared but not referenced anywhere in this class.
     */
    private BaseAdProvider manager;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Cleared first so a missing argument bundle leaves mTop null and takes the finish branch
        // below.
        mTop = null;
        if (args != null) {
            mTop = (RankTop) (args.getSerializable(KEY_RANKTOP));
            // Bundle.getString returns null when the key is absent, so the default "12" is
            // replaced by null in that case.
            mFromPid = args.getString(KEY_FROM_PID);
        }

        this.mLvLayout = inflater.inflate(R.layout.ranktop_detail, null);
        mFailedViewStub = (ViewStub) mLvLayout
                .findViewById(R.id.query_failed_veiw_stub);
        mListView = (PullToRefreshListView) mLvLayout
                .findViewById(R.id.list_view);
        searchButtonTitle = new TitleClickListener((AnimationActivity) getActivity(), this, mLvLayout, null);
        searchButtonTitle.setPsrc("2");

        mListView.onRefreshComplete();
        mFailedViewStub = (ViewStub) mLvLayout
                .findViewById(R.id.query_failed_veiw_stub);
        // The header size is given in pixels, so 50 dp is converted for the screen density first.
        mListView.setHeaderDefaultSize(DensityUtils.dipToPixels(50, mActivity));

        mListView.setOnRefreshListener(this);

        View retView = null;
        // 如果top为空，关掉当前页面
        if (mTop == null) {
            // The layout is still returned, because createView must hand back a view even while
            // the activity is closing.
            mActivity.finish();
            retView = mLvLayout;
        } else {
            // 加载缓存
            CacheForEverHelper.runAsync(mLoadCacheRunnable);
            retView = mLvLayout;
        }

        return retView;

    }


    @Override
    public void onResume() {
        super.onResume();
        if (mTop != null) {
            // Runs on every resume, so returning to this screen always reloads the first page.
            refreshRes();
        }
    }

    @Override
    protected String formatAudioCacheFileName(Object item) {
        // Callers must pass RingResItem instances, since any non-null item is cast without a
        // check.
        return item == null ? null : formatPlayCacheFileByRingItem((RingResItem) item);
    }

    @Override
    protected PlayableItem createPlayableItem(Object item, String url) {
        return item == null ? null : createPlayableItemByRingItem((RingResItem) item, url);
    }

    @Override
    protected boolean isTheSamePlayableItem(PlayableItem a, PlayableItem b,
                                            int aIndex, int bIndex) {
        // Matches by reference only and requires the second index to be the current play index;
        // aIndex is not consulted.
        return a == b && bIndex == mCurPlayIndex;
    }

    @Override
    public void notifySetColorRingAdapter() {
        if (this.mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // 刷新铃铛
    private void refreshRes() {
        PagedRequest q = new QueryRankTopResRequest(mTop.id);
        // Page "0" with a null page id asks for the first page; later pages reuse the page id from
        // the previous reply.
        q.setPage("0");
        q.setPageId(null);
        mRequestQueue.add(RequestBridge.createRequest(q, this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTop != null) {
            // Volley's cancelAll drops pending requests whose tag equals the rank id, then stop
            // halts the queue's dispatchers.
            mRequestQueue.cancelAll(mTop.id);
        }
        mRequestQueue.stop();
        stopDownload();
        setPlayNotifiExitSecPgFlag();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        refreshRes();
    }

    // 请求更多
    private boolean requestMoreRing() {
        // Returns true only when a next-page request was queued; false tells onPullUpToRefresh
        // there is nothing more to load.
        boolean ret = false;
        if (mRingResult != null)
            if (mRingResult.hasMore()) {
                // Example: a result at page index 2 leads to a request for page "3" with the same
                // page id.
                int pageIndex = mRingResult.getPageIndex();
                int nextIndex = pageIndex + 1;
                String pageId = mRingResult.getPageId();
                // 查请求
                PagedRequest q = new QueryRankTopResRequest(mTop.id);
                q.setPage(String.valueOf(nextIndex));
                q.setPageId(pageId);
                // Type id -1 makes the reply arrive in the -1 branch of onVolleyResponse, so it is
                // appended, not used as a replacement.
                q.setRequestTypeId(-1);
                mRequestQueue.add(RequestBridge.createRequest(q, this));
                ret = true;
            }
        return ret;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 如果没有更多
        if (!requestMoreRing()) {
            // The no-more message goes to the inherited mHandler, which handles the end of paging.
            mHandler.obtainMessage(MSGID_NO_MORE).sendToTarget();
        }
    }


    @Override
    public void onVolleyResponse(BaseResult resp, int what, boolean isCache) {

        // The type id chooses the handler: -1 for appended pages, 244 for the reply that replaces
        // the list.
        switch (what) {
            // 查询更多铃声
            case -1: {
                // A reply served from the Volley cache is treated the same as no reply, so only
                // fresh network data is merged.
                if (resp == null || isCache) {
                    onQueryMoreRingResult(null);
                } else {
                    onQueryMoreRingResult((RankTopResResult) resp);
                }
                break;
            }

            case 244: {
                // 关闭对话框
                dismissWaitDialog();
                // 查询查询铃声
                if (resp == null || isCache) {
                    // Passing null makes onQueryRingResult end the refresh and show the failed
                    // layout when no data is loaded yet.
                    onQueryRingResult(null);
                } else {
                    onQueryRingResult((RankTopResResult) resp);
                }
                break;
            }

        }

    }

    // 查询更多铃声完成
    private void onQueryMoreRingResult(RankTopResResult resp) {

        // Assumes mRingResult is already set, which holds because more pages are requested only
        // after a first result exists.
        if (resp != null && resp.requestSuccess()) {
            // merge is called before the new items are appended, and hasMore below is read from
            // the merged result.
            mRingResult.merge(resp);
            mRingResult.mResItems.addAll(resp.mResItems);
            // 更新适配器
            mAdapter.notifyDataSetChanged();
        } else if (resp != null) {
            // A reply that came back but failed shows its own description; a null reply only ends
            // the refresh.
            toast(resp.getReturnDesc());
        }
        mListView.onRefreshComplete();
        // 还有更多
        if (mRingResult.hasMore()) {
            // BOTH keeps pull-up enabled so the next page can be requested; otherwise only
            // pull-down refresh remains.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.n();
        }
    }

    // 查询铃声完成
    private void onQueryRingResult(RankTopResResult resp) {

        // The refresh header is closed first, so it also stops on the failure path that returns
        // early.
        mListView.onRefreshComplete();
        // An empty item list counts as a failure, the same as a failed or missing reply.
        if (resp != null && resp.requestSuccess() && resp.mResItems != null
                && !resp.mResItems.isEmpty()) {

            mRingResult = resp;
            // 设置适配器
            setAdapter();
            // 停止播放
            stopPlayer();
            // 保存铃声内容到缓存
            CacheForEverHelper.saveRankTopRes(mTop.id, mRingResult);
            setPlayNotifiExitSecPgFlag();
        } else {
            showFailedLayout(true);
            return;
        }
        // 还有更多
        if (mRingResult.hasMore()) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mListView.n();
        }

    }

    // 设置适配器
    private void setAdapter() {
        // Each call builds a new adapter over the current result's items and total, replacing any
        // earlier adapter.
        if(mRingResult!=null && mRingResult.mResItems != null){
            mAdapter = new SearchRingListAdapter(mActivity,
                    mRingResult.mResItems, (ListView) mListView.getRefreshableView(),
                    null, 0, mRingResult.getTotal(), this);
        }else{
            mAdapter = new SearchRingListAdapter(mActivity,
                    null, (ListView) mListView.getRefreshableView(),
                    null, 0, mRingResult.getTotal(), this);
        }

        mListView.setAdapter(mAdapter);
    }

    // 显示空白页
    private void showFailedLayout(boolean shouldShow) {
        // Acts only while no result is loaded, so a failed refresh keeps an already shown list
        // visible.
        if (mRingResult == null) // 如果是第一页
            if (shouldShow) {
                initFailedLayout();
                mListView.setVisibility(View.GONE);
                // initFailedLayout is called first because mFailedLayout does not exist until the
                // stub is inflated.
                mFailedLayout.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                if (mFailedLayout != null) {
                    mFailedLayout.setVisibility(View.GONE);
                }
            }
    }

    private void initFailedLayout() {
        // A ViewStub can be inflated only once, so the inflated view is kept and the stub
        // reference is cleared.
        if (mFailedLayout == null) {
            mFailedLayout = mFailedViewStub.inflate();
            mFailedLayout.setOnClickListener(this);
            mFailedViewStub = null;
        }
    }


    @Override
    public void onClick(final View v) {
        // 重试
        if (mFailedLayout != null && v == mFailedLayout) {
            showFailedLayout(false);
            // 拉去数据
            mListView.setRefreshing();
            return;
        }

    }

    // 喜欢配置
    private void enjoyRing() {
        // Reads the ring saved by onClickLike, which must be set before this runs.
        RingResItem ring = mEnjoyRingMark;
        if (ring != null) {
            BackgroundRequestPool pool = MyApplication.getInstance()
                    .getRequestPool();
            // The old like state is kept in mIsEnjoy; the ring is flipped at once so the row
            // updates before the request returns.
            mIsEnjoy = ring.isLike();
            String tips = null;
            ring.setLike(!mIsEnjoy);
            // 喜欢
            if (mIsEnjoy) {
                tips = "由于网络原因，取消喜欢\"%s\"失败";
                ring.addLikeCount(-1);
            } else {
                tips = "由于网络原因，喜欢\"%s\"失败";
                ring.addLikeCount(1);
            }
            mAdapter.notifyDataSetChanged();
            String userId = SessionManager.getInstance().getConfigInfo()
                    .getUserId();
            // The formatted tip and the ring go along as source and extra so that a failure can
            // restore the ring and show the tip.
            pool.submit(new SetOrCancelLikeRequest(userId, ring.getId(),
                    "5", !mIsEnjoy), String.format(
                    tips, ring.getTitle()), mEnjoyRingMark, this);
        }
    }

    // 停止下载
    private void stopDownload() {
        if (mWebDownload != null) {
            // The task is cancelled and the field cleared, so the later null check makes repeated
            // calls harmless.
            mWebDownload.cancel();
            mWebDownload = null;
        }
    }

    @Override
    public void onClickPlay(int position, RingResItem ring) {
        // Marks this play as user-started so onPlayerStarted loads the play ad and counts the play
        // only once.
        mIsClickPlay = true;
        // The open row is read before playback changes, so it can be compared with the clicked
        // position below.
        int index = mAdapter.getOpenIndex();
        mCurPlayRingResItem = ring;
        int ret = playOrStop(ring, position);
        // Only a result of 1 from playOrStop updates the adapter's playing row, play item and play
        // count.
        if (ret == 1) {
            // 打开更新listview内动画
            mAdapter.setPlayingIndex(position);
            // Playing a row other than the open one cancels its download and resets the download
            // state to 0.
            if (index != position) {
                stopDownload();
                mAdapter.setDownloadState(0);
            }
            mAdapter.setPlayItem(mCurPlayItem);
            mAdapter.addPlayCount(position);

        }
    }

    @Override
    public void onClickRingItem(int position, RingResItem ring) {
        onClickPlay(position, ring);
    }

    @Override
    public void onClickLike(int position, RingResItem ring) {
        ConfigInfo configInfo = SessionManager.getInstance()
                .getConfigInfo();
        // Saved before the login check so enjoyRing can read it; without a logged-in config,
        // loginWithCaller is called instead.
        mEnjoyRingMark = ring;
        // 非法临时用户
        if (configInfo != null && !configInfo.isNotLogin()) {
            enjoyRing();
        } else {
            loginWithCaller(14,
                    -1);
        }
    }

    @Override
    public void onClickSetColorRing(int position, RingResItem ring) {
        if (ring != null) {
            setColorRing(ring, false, position);
        }
    }

    @Override
    public void onClickOpen(int position, RingResItem ring) {
        // 停止下载
        stopDownload();
        // Clicking the open row closes it (index -1); clicking any other row opens it. The
        // download state resets to 0 in both cases.
        int openTmp = mAdapter.getOpenIndex();
        if (openTmp != position) {
            // 切到设置
            mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(position);
        } else {
            // 关闭
            mAdapter.setDownloadState(0);
            mAdapter.setOpenIndex(-1);
        }
    }

    private int mSetType = -1;

    @Override
    public void onClickDownload(int position, RingResItem ring, final int setType) {
        // Cleared so that the completed download reaches the ring-setting branch in
        // onDownloadCompleted.
        mIsDownloadQieZi = false;
        // Stored for onDownloadCompleted, which uses it to choose how to apply the file: 0 media
        // store and toast, 1 ringtone, 2 SIM ringtone, 3 alarm, 4 contacts, 5 nothing.
        mSetType = setType;
        stopDownload();
        // Without a network, nothing starts and mDownloadingItem keeps its earlier value.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            mDownloadingItem = ring;
            setLocalRing("4",
                    ring);
            startDownload();
        }
    }

    @Override
    public void onClickShare(int position, RingResItem ring) {
        if (ring != null) {
            mShareDymInfoLabel = new EnjoyDymInfoLabel(position, ring,
                    mAdapter);
        }
    }

    @Override
    public void onClickDetail(int position, RingResItem ring) {

    }

    // 开启下载
    private void startDownload() {
        // A null URL leaves no task running, since stopDownload has already cleared any earlier
        // one.
        String downloadUrl = getDownloadUrl(mDownloadingItem);
        if (downloadUrl != null) {
            // The file name set here is joined to the ring directory again in onDownloadCompleted
            // to locate the file.
            String fileName = getRingTitle(mDownloadingItem, downloadUrl);
            mMusicItem = new WebMusicItem();
            mMusicItem.setFileDownloadUrl(downloadUrl);
            mMusicItem.setFileName(fileName);
            mWebDownload = new MusicDownloadTask(mMusicItem, mActivity,
                    StoragePaths.getInstance().getRingDir(), true);
            mWebDownload.setListener(this);
            mWebDownload.startTask();
            // The progress tick restarts from 0 for each new task.
            mProgressTick = 0;

        }
    }

    @Override
    public void onClickDownloadCtrl(int position, RingResItem ring) {
        // State 1 is downloading and 2 is paused: pausing cancels the task, and resuming starts a
        // new task through startDownload.
        if (mAdapter.getDownloadState() == 1) {
            // 暂停下载
            stopDownload();
            mAdapter.setDownloadState(2);
        } else {
            // 开始下载
            startDownload();
            mAdapter.setDownloadState(1);
        }

    }

    @Override
    public void onBackgroundPoolRequestCompleted(BaseResult resp,
                                                 int requestType, String source, Object extra) {
        // A null or failed reply is handled like an error with code -1, so the like is reverted in
        // both cases.
        if (resp == null || resp.requestFailed()) {
            onBackgroundPoolRequestError(-1, requestType, source, extra);
        }
    }

    @Override
    public void onBackgroundPoolRequestError(int retCode, int requestType,
                                             String source, Object extra) {
        // Only like requests pass a RingResItem as extra, so other background replies are ignored
        // here.
        if (extra instanceof RingResItem) {
            final RingResItem ring = (RingResItem) extra;
            final String tips = source;
            handler.postEvent(new Runnable() {
                @Override
                public void run() {
                    // Reverses the toggle: e.g. a ring flipped to unliked with 9 likes gets +1 and
                    // is liked again with 10. The source string is the failure tip built in
                    // enjoyRing.
                    ring.addLikeCount(ring.isLike() ? -1 : 1);
                    ring.setLike(!ring.isLike());
                    notifySetColorRingAdapter();
                    toast(tips);
                }
            });
        }
    }

    // 开始
    @Override
    public void onDownloadStarted(WebMusicItem item) {

        // Adapter changes are posted to the UI thread because list views may only be touched
        // there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.updateDownloadProgress(0, 0);
                    mAdapter.setDownloadState(1);
                }
            }
        });

    }

    // 进度条变化
    @Override
    public void onProgress(WebMusicItem item) {
        if (item != null && mActivity != null) {
            // Sizes are copied into finals before posting, so the UI shows the values from the
            // time of this callback.
            final int curSize = item.getCurrentDownloadingSize();
            final int total = item.getFileLength();
            AppLog.logError("XXXXX", "进度：" + curSize + "/" + total);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 非暂停中
                    if (mAdapter.getDownloadState() != 2) {
                        mAdapter.updateDownloadProgress(curSize, total);
                        mProgressTick = (mProgressTick + 1) % PROGRESS_STEP;
                    }
                }
            });
        }
    }

    // 下载出错
    @Override
    public void onError(final boolean isConnection) {
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    AppLog.logError("XXXXX", "onError设置为DOWNLOAD_SELECT");
                    mAdapter.setDownloadState(0);
                    // isConnection chooses the system-busy message; otherwise the
                    // network-unavailable message is shown.
                    if (isConnection) {
                        toast(R.string.system_busy, "SearchResultViewEntity::4");
                    } else {
                        toast(R.string.network_disable_please_check_it,
                                "SearchResultViewEntity::7");
                    }
                }
            });
        }
    }

    // SD卡空间不足
    @Override
    public void onSdcardSpaceError() {
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    AppLog.logError("XXXXX", "onSdcardSpaceError设置为DOWNLOAD_SELECT");
                    // Resets to state 0, the same as other download errors, so the row offers
                    // download again.
                    mAdapter.setDownloadState(0);
                    toast(R.string.sd_no_storage_tips, "SearchResultViewEntity::5");
                }
            });
        }
    }

    // SD卡不可用
    @Override
    public void onSdcardInvalid() {
        if (mAdapter != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateDownloadProgress(0, 0);
                    AppLog.logError("XXXXX", "onSdcardInvalid设置为DOWNLOAD_SELECT");
                    mAdapter.setDownloadState(0);
                    toast(R.string.please_check_sd, "SearchResultViewEntity::6");
                }
            });
        }
    }

    @Override
    public void onProgressMax() {
    }

    @Override
    public void onDownloadCompleted() {

        if (mAdapter != null && mMusicItem != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 0 is set first, so the row leaves the progress display whatever
                    // happens next.
                    mAdapter.setDownloadState(0);
                    if (mSetType == 0) {
                        // With set type 0, the file is added to the media store only when isGn
                        // holds; the completion toast is shown either way.
                        if (AppConfig.getInstance(mActivity).isGn()) {
                            // 加入铃铛文件库
                            String fileName = mMusicItem.getFileName();
                            String localPath = StoragePaths.getInstance()
                                    .getRingDir() + fileName;
                            // A negative duration from the file is clamped to 0 before it is
                            // passed to the media store.
                            long ringItemDuration = FileUtil.getMediaDuration(localPath);
                            if (ringItemDuration < 0) {
                                ringItemDuration = 0;
                            }
                            int result = RingSetter.addToMediaStore(
                                    mActivity,
                                    localPath,
                                    fileName,
                                    ringItemDuration,
                                    false);
                            if (1 == result) {
                                AppLog.logError("ringlog", "下载成功后加入金立手机媒体库成功");
                            } else {
                                AppLog.logError("ringlog", "下载成功后加入金立手机媒体库失败");
                            }
                        }
                        toastAfterDownloadComplete();
                    } else {
                        String fileName = mMusicItem.getFileName();
                        String localPath = StoragePaths.getInstance()
                                .getRingDir() + fileName;
                        File file = new File(localPath);
                        // Needs the file at the same concatenated path it was saved to, and
                        // mIsDownloadQieZi false.
                        if (file.exists() && !mIsDownloadQieZi) {
                            // 设置铃声
                            int count = -1;
                            if (mSetType == 5) {
                                count = -1;
                            } else if (mSetType == 1) {

                                count = RingSetter.setRingtone(mActivity, localPath,
                                        fileName, getRingItemDuration(localPath), false);
                                if (count != 1) {
                                    // When the main setter does not return 1, the fallback setter
                                    // is tried with the same path and duration.
                                    count = RingSetter.setRingtoneFallback(
                                            mActivity,
                                            localPath,
                                            fileName,
                                            getRingItemDuration(localPath),
                                            false);
                                }

                            } else if (mSetType == 2) {
                                count = RingSetter.setSimRingtone(mActivity, localPath,
                                        fileName, getRingItemDuration(localPath), false);

                                if (count != 1) {
                                    count = RingSetter.setSimRingtoneFallback(
                                            mActivity,
                                            localPath,
                                            fileName,
                                            getRingItemDuration(localPath),
                                            false);
                                }
                            } else if (mSetType == 3) {
                                count = RingSetter.setAlarm(mActivity, localPath,
                                        fileName, getRingItemDuration(localPath), false);
                            } else if (mSetType == 4) {
                                // Contacts are read asynchronously and count stays -1, so no toast
                                // is shown here; the contact screen handles the result.
                                readContact(localPath, fileName);
                            }

                            if (count == 1) {
                                Toast.makeText(mActivity, "设置成功",
                                        Toast.LENGTH_SHORT).show();
                                // The set-ring ad is loaded only after a confirmed success.
                                loadSetringAD();
                            } else if (count != -1) {
                                Toast.makeText(mActivity, "设置失败",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            AppLog.logError("flowlog", "不应该到这里，这是一个BUG");
                        }
                    }
                }
            });
        }

    }

    private void readContact(final String ringPath, final String ringName) {
        // Contacts are fetched in the background; only the full-list callback is handled, and it
        // is posted to the UI handler.
        new ContactFetcher().fetchContacts(mActivity, false,
                new ContactFetcher.ContactFetcherListener() {
                    @Override
                    public void onFetcherSingleNubContactsComplete(
                            List<SingleNumContactInfo> contactList) {
                    }

                    @Override
                    public void onFetcherContactsComplete(
                            final List<ContactInfo> contactList) {
                        handler.postEvent(new Runnable() {
                            @Override
                            public void run() {
                                onFetchOK(contactList, ringPath, ringName);
                            }
                        });
                    }
                });
        Toast.makeText(mActivity, "正在读取通讯录", Toast.LENGTH_LONG).show();
        // Blocks the screen for up to 30 000 ms (30 * 1000) until onFetchOK dismisses the dialog.
        showWaitDialog(true, 30 * 1000, -1);
    }

    private void onFetchOK(List<ContactInfo> contactList, String ringPath,
                           String ringName) {
        // The wait dialog is dismissed first, so it also closes when no contacts were found.
        dismissWaitDialog();

        if (contactList != null && !contactList.isEmpty()) {
            Intent intent = new Intent(mActivity, SetSpecialRingActivity.class);
            intent.putExtra("name", ringName);
            intent.putExtra("path", ringPath);
            // The contact list is wrapped in ContactListHelper so it can be carried as an Intent
            // extra; request code 102 identifies the result.
            intent.putExtra("contacts", new ContactListHelper(contactList));
            this.startActivityForResult(intent, 102,
                    R.anim.push_left_in, R.anim.push_right_out);
        } else {
            Toast.makeText(mActivity, "未获取到联系人", Toast.LENGTH_LONG).show();
        }
    }

    private long getRingItemDuration(String localPath) {
        long duration = 0;
        // Prefers the duration stored on the ring. Example: 0 stored leads to reading the file,
        // and a file result of -1 becomes 0.
        if (mDownloadingItem != null) {
            duration = mDownloadingItem.getRingItemDuration();
        }
        if (duration <= 0) {
            duration = FileUtil.getMediaDuration(localPath);
        }
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    // 喜欢信息
    private static class EnjoyDymInfoLabel {
        /**
         * Holds the ring and adapter of a share click.
         */
        public SearchRingListAdapter mAdapter;
        public RingResItem mRingResItem;

        public EnjoyDymInfoLabel(int position, RingResItem ringResItem,
                SearchRingListAdapter adapter) {
            mRingResItem = ringResItem;
            mAdapter = adapter;
        }
    }

    /**
     * 启动播放提示失败
     *
     */
    @Override
    protected void onPlayerError(String digest) {
        super.onPlayerError(digest);
        if (mAdapter != null) {
            // -1 clears the adapter's playing row so no row keeps showing as playing after the
            // error.
            mAdapter.setPlayingIndex(-1);
        }
    }

    /**
     * 设置播放停止的提示
     *
     */
    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlayerStarted(int eventType) {

        // 加载铃铛播放
        if (mIsClickPlay) {
            // Only clicks set mIsClickPlay, so starts that were not user-initiated skip the ad and
            // the play counter; the flag is cleared so each click counts once.
            loadPlayringAD();
            RingOptStore.incrementRingPlayIndex();
            mIsClickPlay = false;
        }

        // The adapter refresh goes through the UI handler so the row's play state updates on the
        // main thread.
        handler.postEvent(new Runnable() {
            @Override
            public void run() {
                notifySetColorRingAdapter();
            }
        });
    }
}
