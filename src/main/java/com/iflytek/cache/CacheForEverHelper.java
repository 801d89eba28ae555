/*
 * Keeps app data under string keys in an org.a.a.a instance opened under the package name plus
 * ".forever", with an optional 10-entry Android LruCache in front of it. init must run before
 * anything else, because every static helper fetches the singleton through getInstance and, when
 * that throws, returns false, null or nothing. Saves either queue a CacheWriteTask on a
 * single-thread executor or call cache.a on the caller's thread. Loads check memCache first, then
 * call cache.b, and copy the result into memory only for keys recorded in foreverKeys. The typed
 * save/load pairs below each fix a key string and check the loaded object's class with instanceof.
 */
package com.iflytek.cache;

import android.content.Context;
import android.util.LruCache;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryapplist.QueryAppListResult;
import com.iflytek.http.protocol.queryapppromotion.QueryAppPromotionResult;
import com.iflytek.http.protocol.querycategorylist.QueryCategoryListResult;
import com.iflytek.http.protocol.querycolumnlist.QueryColumnListResult;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResResult;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryhomeres.QueryHomeResResult;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsResult;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesResult;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.queryringworks.RingWorksResult;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelResult;
import com.iflytek.http.protocol.rank.RankTopResResult;
import com.iflytek.http.protocol.rank.RankTopResult;
import com.iflytek.http.protocol.revbs.QueryRevbsResult;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.create.VoiceChangeAdapter;
import com.iflytek.ui.helper.AnalyseEventManager;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.KeyWordHistory;
import com.iflytek.utility.PhoneNoDisturb;
import com.iflytek.utility.SafeParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheForEverHelper {
	private static CacheForEverHelper instance;
	
	/**
	 * Uses LruCache's default size of 1 per entry, so at most 10 keys stay in memory and the least
	 * recently used one is dropped when an eleventh arrives. It is filled only by saveAsync with
	 * degrate true and by loadTyped for keys in foreverKeys.
	 */
	private final LruCache<String, Object> memCache;	// 内存缓存，用以减轻硬盘的压力
	private final org.a.a.a cache;
	/**
	 * Filled only by saveAsync with degrate true and never emptied in this class, so a key stays
	 * listed for the life of the instance even after remove.
	 */
	private final HashSet<String> foreverKeys = new HashSet<String>();	// 记录哪些key需要保存在内存中
	
	/**
	 * Single thread, so queued writes and runAsync tasks run one at a time in the order they were
	 * submitted; CacheManager reuses this same executor for its own writes.
	 */
	public ExecutorService executor;
	
	private CacheForEverHelper(Context context) {
		// The name differs from the one CacheManager passes (the bare package name), so the two
		// classes keep separate stores.
		cache = org.a.a.a.a(context, context.getPackageName() + ".forever");
		this.memCache = new LruCache<String, Object>(10);
		executor = Executors.newSingleThreadExecutor();
	}
	public static final CacheForEverHelper getInstance(){
		// Throws instead of returning null, which is why the static helpers wrap this call in
		// try/catch and turn the exception into false, null or an early return.
		if (null == instance) {
			throw new NullPointerException("还没有调用初始化函数");
		}
		return instance;
	}
	
	/**初始化。
	 *  没有被调用时在getInstance()或用到该函数的函数时会抛出NullPointerException异常.
	 * @param context
	 */
	public static final void init(Context context){
		// Only the first call builds the instance; later calls, even with another Context, change
		// nothing.
		if (null == instance) {
			instance = new CacheForEverHelper(context);
		}
	}

	/**
	 * 存储永久保存的内存缓存。<p>
	 * 由于采用LruCache，内存中最多只保留10个key
	 */
	public static final boolean saveWithMemory(String key, Serializable data, boolean degrate){
		// The memory cache is filled only when degrate is true; ttl -1 is passed, and the write
		// itself happens later on the executor thread.
		return saveAsync(key, data, -1, degrate);
	}
	
	public static final boolean saveSync(String key, Serializable data, boolean degrate){
		// Writes on the caller's thread and ignores degrate, so memCache and foreverKeys are left
		// untouched and any memory copy of the key stays as it was until remove or eviction.
		return saveSyncTtl(key, data, -1, degrate);
	}
	
	
	
	/**保存不自动删除的数据
	 * @param key 
	 * @param data
	 * @param ttl		缓存有效期（秒），-1表示不过期
	 * @return
	 */
	public static final boolean saveAsync(String key, Serializable data, int ttl, boolean degrate){
		boolean ret = false;

		CacheForEverHelper helper;
		try {
			helper = CacheForEverHelper.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}
		if (null != helper) {
            // With degrate the value enters memory before the queued write runs, so an immediate
            // load already sees it; recording the key lets later loads put it back in memory after
            // eviction.
            if (degrate) {
                helper.memCache.put(key, data);
                helper.foreverKeys.add(key);
            }

            org.a.a.a cache = helper.cache;
            if (null != cache) {
                // Returning true only means the task was queued; a failing write is logged inside
                // CacheWriteTask and never reaches this caller.
                helper.executor.execute(new CacheWriteTask(key, data, ttl, cache));
                ret = true;
            }
		}
		return ret;
	}

    public static final boolean saveSyncTtl(String key, Serializable data, int ttl, boolean degrate){
        boolean ret = false;

        CacheForEverHelper helper;
        try {
            helper = CacheForEverHelper.getInstance();
            if (null == helper) {
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
        org.a.a.a cache = helper.cache;
        if (null != cache) {
            // Runs on the caller's thread and is not wrapped in try/catch, so any exception from
            // cache.a goes straight to the caller, unlike the queued path.
            cache.a(key, data, ttl);
            ret = true;
        }
        return ret;
    }
	
	
	public static final boolean saveForDays(String key, Serializable data, int days) {
		// Converts days to seconds, e.g. 7 days gives 7 * 86400 = 604800; the int product stays
		// valid only up to 24855 days. degrate is false, so nothing goes into memory.
		return saveAsync(key, data, days * 60 * 60 * 24, false);
	}
	
	/**注意！NULL！
	 * 可能返回null！
	 */
	public static final Object load(String key) {
		// No class is given, so any object found in memory or returned by cache.b comes back as
		// is; the typed loaders below check it with instanceof.
		return loadTyped(key, null);
	}
	
	
	/**可能返回null
	 * 带类型检查的load()，如果类型不一致，则认为数据过期，不再返回
	 * @param key
	 * @param claz
	 * @return
	 */
	public static final Object loadTyped(String key, Class<?> claz){
		Object data = null;
		CacheForEverHelper helper;
		try {
			helper = CacheForEverHelper.getInstance();
			if (null == helper) {
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		}
			
		// A memory hit must match claz exactly via getClass, so an instance of a subclass counts
		// as a mismatch, is removed from memory, and the lookup falls through to cache.b.
		Object memData = helper.memCache.get(key);
		if (null != memData) {
			if (null == claz) {
				return memData;
			}
			else if (memData.getClass() == claz) {
				return memData;
			}
			else {
				helper.memCache.remove(key);
			}
		}
		
		org.a.a.a cache = helper.cache;
		if (null != cache) {
			long time = System.currentTimeMillis();
			// Example: "key_word", saved with degrate true and later pushed out of memory by ten
			// newer entries, is read here and, being in foreverKeys, is put back into memCache.
			data = cache.b(key);
			
			// 判断是否需要进入LRU内存cache
			if(helper.foreverKeys.contains(key) && null != data 
					&& (null == claz 
						|| (null != claz && data.getClass() == claz))){
				// Only keys that were first saved with degrate true are copied into memory, and
				// only when the object is non-null and matches claz, or claz is null.
				helper.memCache.put(key, data);
			}
			
			time = System.currentTimeMillis() - time;
			// The logged milliseconds cover the cache.b call and the memory insert.
			AppLog.logVerbose("Cache", "加载数据耗时：" + time + ", key = " + key);
		}
		return data;
	}

	
//******************************************************************	
	public static final boolean saveRecordExamples(QueryRecordExamplesResult data)
	{
		return (null != data) ? 
				saveWithMemory("record_examples", data, false) : false;
	}
	/**
	 * Like the other typed loaders, this returns null both when nothing is stored and when the
	 * stored object is of another class.
	 */
	public static final QueryRecordExamplesResult loadRecordExamples(){
		Object data = load("record_examples");
		return (null != data) && (data instanceof QueryRecordExamplesResult) 
				? (QueryRecordExamplesResult)data : null; 
	}
	
	
	
//******************************************************************

	public static final boolean saveVoiceModel(QueryVoiceModelResult data)
	{
		return (null != data) ? 
				saveWithMemory("voice_model", data, false) : false;
	}

//******************************************************************
	public static final boolean saveCategory(QueryColumnListResult data)
	{
		return (null != data) ? 
				saveWithMemory("category", data, false) : false;
	}
	public static final QueryColumnListResult loadCategory(){
		Object data = load("category");
		return (null != data) && (data instanceof QueryColumnListResult) 
				? (QueryColumnListResult)data : null; 
	}

	
//******************************************************************	
	public static final boolean saveCategoryResource(String column, QueryColumnResResult data) {
		// The column id is appended directly to the key, e.g. column "12" is stored under
		// "category_resource_12".
		return (null != data) ?  
				saveWithMemory("category_resource_"+ column, data, false) : false;
	}
	public static final QueryColumnResResult loadCategoryResource(String column) {
		Object data = load("category_resource_"+ column);
		return (null != data) && (data instanceof QueryColumnResResult) ?
				(QueryColumnResResult)data : null;
	}
	
	
	
//******************************************************************	
    private static class ListHistoryHelper implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the caller's list by reference; the wrapper gives the stored object a class that
		 * loadKeywordsHistory can check with instanceof.
		 */
		public ArrayList<String> mDataList;
		
		ListHistoryHelper(ArrayList<String> list) {
			mDataList = list;
		}
	}
	
	/**
	 * 保存用户搜索历史
	 * @param dataList 搜索关键词列表
	 * @return
	 */
	public static final boolean saveKeywordsHistory(ArrayList<String> dataList) {
		// A null or empty list is not saved, so any older history stays. With degrate true the
		// memory entry holds the caller's own list object, so changing that list later also
		// changes what loadKeywordsHistory returns while the entry stays in memory.
		return null != dataList && !dataList.isEmpty()
				? saveWithMemory("keywords_history1", new ListHistoryHelper(dataList), true) : false;
	}

	public static ArrayList<String> loadKeywordsHistory() {
		Object result = load("keywords_history1");
		if (null != result && result instanceof ListHistoryHelper) {
			ListHistoryHelper tmp = (ListHistoryHelper)result;
			return tmp.mDataList;
		}
		else {
			return null;
		}
	}
	
	

//******************************************************************	
	public static final void remove(String key) {
		CacheForEverHelper helper;
		try {
			helper = CacheForEverHelper.getInstance();
			if (null == helper) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
			
		// The memory entry is dropped first so a following load cannot return it; the key stays in
		// foreverKeys, so a later load through cache.b puts the value back in memory.
		helper.memCache.remove(key);
		
		org.a.a.a cache = helper.cache;
		if (null != cache) {
			cache.c(key);
		}
	}

//******************************************************************
	public static final void saveKeyWords(QueryKeywordsResult keywords) {
		if ((null == keywords) || keywords.isEmpty()) {
			return;
		}
		
		// KeyWordHistory receives the keywords before they are saved, and only when they are
		// non-null and not empty.
		KeyWordHistory.getInstance().postInit(keywords);
		
		saveWithMemory("key_word", keywords, true);
	}
	public static final QueryKeywordsResult loadKeyWords() {
		Object obj = load("key_word");
		return (null != obj) && (obj instanceof QueryKeywordsResult) 
				? (QueryKeywordsResult)obj : null;
	}


    // 空实现
    public static void placeholderSave(String key, String value)
    {
    }

    // 空实现
    public static void placeholderLoad(String key, String value)
    {
    }

    public static final void saveApps(QueryAppListResult param)
    {
        if (null != param) {
            saveWithMemory("apps", param, false);
        }
    }
    public static final QueryAppListResult loadApps()
    {
        Object data = load("apps");
        if ((null != data) && (data instanceof QueryAppListResult)) {
            return (QueryAppListResult)data;
        }
        else {
            return null;
        }
    }
    public static final void saveAppPromotions(QueryAppPromotionResult param)
    {
        if (null != param) {
            saveWithMemory("app_proms", param, false);
        }
    }
    public static final QueryAppPromotionResult loadAppPromotions()
    {
        Object data = load("app_proms");
        if ((null != data) && (data instanceof QueryAppPromotionResult)) {
            return (QueryAppPromotionResult)data;
        }
        else
        {
            return null;
        }
    }

	// 保存铃声分享格式
	public static final void saveRingShareFormat(String param){
		if (!StringUtils.isBlank(param)) {
			saveWithMemory("ring_share_format", param, false);
		}
	}
	
	// 保存活动分享格式
	public static final void saveEvtShareFormat(String param) 
	{
		if (!StringUtils.isBlank(param)) {
			saveWithMemory("evt_share_format", param, false);
		}
	}
	
	// 保存主题分享格式
	public static final void saveThemeShareFormat(String param)
	{
		if (!StringUtils.isBlank(param)) {
			saveWithMemory("theme_share_format", param, false);
		}
	}
	// 保存话题分享格式
	public static final void saveExcShareFormat(String param)
	{
		if (!StringUtils.isBlank(param)) {
			saveWithMemory("exc_share_format", param, false);
		}
	}
	
	/**
	 * 保存铃音搜索结果
	 * @param key
	 * @param data
	 * @return
	 */
	public static final boolean saveSearchRingResult(String key, SearchRingAndSuitResult data) {
		// The search key becomes part of the cache key, e.g. "abc" is stored under
		// "search_ring_result_abc", with a 7-day ttl.
		return (null != data) ? 
				saveForDays(String.format("search_ring_result_%s", key), data, 7)
				: false;
	}
	/**
	 * 读取铃音搜索结果
	 * @param key
	 * @return
	 */
	public static final SearchRingAndSuitResult loadSearchRingResult(String key) {
		Object data = load(String.format("search_ring_result_%s", key));
		return (null != data) && (data instanceof SearchRingAndSuitResult) 
				? (SearchRingAndSuitResult)data : null;
	}
	
	public static final boolean saveRecommendRingRes(QueryRingResListResult data) {
		return (null == data) ? false : saveForDays("category_resource_recommend_ringres", data, 7);
	}
	
	public static final void saveDownloadTimes(String key, int data){
		// Stored as a decimal string with the key appended directly, e.g. key "42" and count 3
		// give "key_download_times42" holding "3".
		saveWithMemory("key_download_times"+key, ""+data, false);
	}
	
	public static final int loadDownloadTimes(String key) {
		Object data = load("key_download_times"+key);
		// Gives 0 when nothing is stored; otherwise the stored string goes through
		// SafeParser.parseInt.
		return (null != data) ? SafeParser.parseInt(data.toString()) : 0;
	}
	
	/**
	 * Per-user counter of MyApplication, stored as a decimal string like saveDownloadTimes.
	 */
	public static final void saveCount(String userId, int count) {
		saveWithMemory("key_count_" + userId, "" + count, false);
	}

	/**
	 * Returns 0 when nothing is stored for the user.
	 */
	public static final int loadCount(String userId) {
		Object data = load("key_count_" + userId);
		return (null != data) ? SafeParser.parseInt(data.toString()) : 0;
	}

	public static final void saveRingIndex(String userId, int ringIndex) {
		// Stored as a decimal string under a per-user key, e.g. user "u1" with index 2 gives
		// "key_ring_index_u1" holding "2".
		saveWithMemory("key_ring_index_" + userId, "" + ringIndex, false);
	}

	public static final void saveCancelRecTimes(String key, int data){
		// Kept for 3 days, i.e. 259200 seconds, as a decimal string.
		saveForDays("key_cancel_rec_times"+key, ""+data, 3);
	}
	
	public static void saveUserMakeResult(String userPhone, RingWorksResult result){
	    if (StringUtils.isNotEmpty(userPhone) && result != null)
	    {
	    	// Uses a per-phone key with a 5-day ttl; removeUserMakeResult clears both the memory
	    	// entry and the stored one.
	    	saveForDays(String.format("key_user_make_result_%s", userPhone), result, 5);
	    }
	}
	
	public static void removeUserMakeResult(String userPhone){
	    if (!StringUtils.isEmpty(userPhone))
	    {
	    	remove(String.format("key_user_make_result_%s", userPhone));
	    }
	}
	
	public static RingWorksResult loadUserMakeResult(String userPhone) {
        if (StringUtils.isEmpty(userPhone)) {
			return null;
		}
        Object data = load(String.format("key_user_make_result_%s", userPhone));
        return (null != data) && (data instanceof RingWorksResult) 
        		? (RingWorksResult)data : null;
	}
	
	
	public static void saveUserLoveRingResult(String userPhone, RingWorksResult result){
	    if (StringUtils.isNotEmpty(userPhone) && result != null)
	    {
	    	saveForDays(String.format("key_user_love_ring_result_%s", userPhone), result, 5);
	    }
	}
	
	public static RingWorksResult loadUserLoveRingResult(String userPhone) {
		if (StringUtils.isEmpty(userPhone)) {
			return null;
		}
		
		Object data = load(String.format("key_user_love_ring_result_%s", userPhone));
        return (null != data) && (data instanceof RingWorksResult) 
        		? (RingWorksResult)data : null;
	}
	
	public static void removeUserLoveRingResult(String userPhone){
	    if (!StringUtils.isEmpty(userPhone))
	    {
	    	remove(String.format("key_user_love_ring_result_%s", userPhone));
	    }
	}
	
	
	public static final void saveKuRingTab(QueryHomeResResult param)
	{
	    // Nothing is saved when the list field is null or size() is 0 or less; param itself must
	    // not be null, since its field is read first.
	    if( param.mKuRingResList == null || param.size()<=0)
	    {
	        return;
	    }
        saveWithMemory("key_kuring_tab", param, false);
	}
	public static void removeKuRingTab() {
		remove("key_kuring_tab");
	}
	
	/**保存一条数据，若已经有数据，则合并并更改文件
	 * @param data
	 */
	public static void addEvtData(AnalyseEventManager.BaseEvtData data){
		if (null != data) {
			// Load, append, write back: the whole stored list is read, the item is added, and the
			// full list is rewritten on the caller's thread with saveSync, so each call costs more
			// as stored events grow.
			ArrayList<AnalyseEventManager.BaseEvtData> list = loadEvtDataList();
			if(null == list) {
				list = new ArrayList<AnalyseEventManager.BaseEvtData>();
			}
			list.add(data);
			saveSync("key_event_data", new EvtDataListHelper(list), false);
		}
	}
	
	/**直接保存一个List，若已经有数据，则合并并更改文件
	 * @param dataList
	 */
	public static void addEvtDataList(ArrayList<AnalyseEventManager.BaseEvtData> dataList){
		if (null != dataList && dataList.size() > 0) {
			ArrayList<AnalyseEventManager.BaseEvtData> list = loadEvtDataList();
			if(null == list) {
				list = new ArrayList<AnalyseEventManager.BaseEvtData>();
			}
			// Merging only appends, so events present in both dataList and the stored list end up
			// twice.
			list.addAll(dataList);
			saveSync("key_event_data", new EvtDataListHelper(list), false);
		}
	}
	
	/**读取数据，返回值可能为null
	 * @return
	 */
	public static ArrayList<AnalyseEventManager.BaseEvtData> loadEvtDataList(){
		Object data = load("key_event_data");
		// Only an EvtDataListHelper counts; any other object under the key gives null.
		return (null != data && data instanceof EvtDataListHelper) 
				? ((EvtDataListHelper)data).mEvtDataList : null;
	}
	
	/**删除保存的统计数据
	 */
	public static final void removeEvtData()
	{
		CacheForEverHelper helper;
		try {
			helper = CacheForEverHelper.getInstance();
			if (null == helper) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		org.a.a.a cache = helper.cache;
		if (null != cache) {
			// Only cache.c is called for the key; memCache is not touched here.
			cache.c("key_event_data");
		}
	}
	
	/**在后台异步执行一个小任务
	 * @param runnable
	 * @return
	 */
	public static final boolean runAsync(Runnable runnable) {
		boolean ret = false;
		CacheForEverHelper helper;
		try {
			helper = CacheForEverHelper.getInstance();
			if (null == helper) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}
			
		// The runnable shares the single write thread, so it starts only after every write queued
		// before it, and a long task holds up later writes.
		helper.executor.execute(runnable);
		return true;
	}
	
	
//******************************************************************
	
	public static String loadMacAddr(){
		Object data = load("key_mac_addr");
		return (null != data && data instanceof String) ? (String)data : null;
	}
	public static void saveMacAddr(String macAddr){
		if (null != macAddr) {
			saveWithMemory("key_mac_addr", macAddr, false);
		}
	}
	
	// 保存免打扰白名单
	public static void saveNoDisturbWhiteList(PhoneNoDisturb data){
		long startTime = System.currentTimeMillis();
		// Removing first drops any memory copy; saveSync never updates memCache, so without this
		// step a later load could still return an older list from memory.
		remove("key_phone_white_list");
		saveSync("key_phone_white_list", data, false);
		// Logs the elapsed milliseconds for the remove plus the synchronous write.
		AppLog.logError("asmith", "保存勿扰模式数据时间" + (System.currentTimeMillis() - startTime));
	}
	
	// 读取免打扰的白名单
	public static PhoneNoDisturb loadNoDisturbWhiteList(){
		Object result = load("key_phone_white_list");
        return (null != result && result instanceof PhoneNoDisturb)
				? (PhoneNoDisturb)result : null;
	}
	
	
    public static void savePraiseWork(PraiseWork data)
    {
        // Null data or an empty id set is not written, so any existing entry stays.
        if ((null == data) || data.mPraiseWorkIds.isEmpty()) {
            return;
        }

        saveSync("praise_work", data, false);
    }
	
	/**
	 * 保存分类结果
	 * @param queryResult
	 */
	public static final void saveCategoryResultList(QueryCategoryListResult queryResult) {
		// No null check here, unlike most savers in this class.
		saveWithMemory("key_category_result", queryResult, false);
	}
    
    /**
     * 删除分类结果
     */
    public static void removeCategoryResult() {
    	remove("key_category_result");
	}

	/**
	 * 加载分类原始数据结果
	 * @return
	 */
	public static final QueryCategoryListResult loadCategoryResult() {
		Object obj = load("key_category_result");
		return (null != obj) && (obj instanceof QueryCategoryListResult) 
				? (QueryCategoryListResult)obj : null; 
	}
    
    /**
     * 保存排行铃音原始数据
     */
    public static final void saveRankTop(RankTopResult param)
    {
        saveWithMemory("key_ranktop", param, false);
    }

	/**
	 * 删除铃音排行原始数据
	 */
	public static void removeRankTop()
	{
		remove("key_ranktop");
	}
    
    /**
     * 保存排行铃音资源数据
     * @param key  排行榜id 
     */
    public static void saveRankTopRes(String key, RankTopResResult param)
    {
        if((key == null) || (param==null)){
            return ;
        }
        
        // The leaderboard id is appended to the key, e.g. "5" gives "key_ranktop_res_5"; the
        // column saver below uses the same scheme.
        saveWithMemory(String.format("key_ranktop_res_%s", key), param, false);
        return ;
    }    
    
    
    
    /**
     * 获取排行榜资源数据
     * @param key
     * @return
     */
    public static RankTopResResult loadRankTopRes(String key){
        if(key == null){
            return null;
        }
        Object obj = load(String.format("key_ranktop_res_%s", key));
        return (null != obj) && (obj instanceof RankTopResResult) 
                ? (RankTopResResult)obj : null; 
    }
    
    
    /**保存不同分类铃音资源数据 
     * @param key  分类id 
     */
    public static void saveColumnRes(String key, QueryColumnResResult param)
    {
        if ((key == null) || (param == null)) {
            return;
        }

        saveWithMemory(String.format("key_column_res_%s", key), param, false);
        return;
    }    
    
    /**获取不同分类铃音资源数据
     * @param key
     * @return
     */
    public static QueryColumnResResult loadColumnRes(String key){
        if(key == null){
            return null;
        }
        Object obj = load(String.format("key_column_res_%s", key));
        return (null != obj) && (obj instanceof QueryColumnResResult) 
                ? (QueryColumnResResult)obj : null; 
    }
    
    /**
     * 获取排行榜榜单更新时间
     * @param key 
     * @return
     */
     public static String loadRankTopResTime(String key){
         if(key == null){
             return null;
         }
         Object obj = load(String.format("key_ranktop_res_time_%s", key));
         return (null != obj) && (obj instanceof String) 
                 ? (String )obj : null; 
     }


    /**
     * 服务器的配置参数
     *
     * @return
     */
    public static QueryConfigsResult loadServerConfigs()
    {
        Object obj = load("server_configs");
        return (null != obj) && (obj instanceof QueryConfigsResult)
                ? (QueryConfigsResult)obj : null;
    }

    /**
     * 服务器的配置参数
     *
     * @param result
     */
    public static void saveServerConfigs(QueryConfigsResult result)
    {
        if (null != result) {
            saveWithMemory("server_configs", result, false);
        }
    }


    /**
     * 录制页面，服务器的配置参数
     */
    public static QueryImportResult loadImportConfigs()
    {
        Object obj = load("import_configs");
        return (null != obj) && (obj instanceof QueryImportResult)
                ? (QueryImportResult)obj : null;
    }

    /**
     * 录制页面，服务器的配置参数
     *
     * @param result
     */
    public static void saveImportConfigs(QueryImportResult result)
    {
        if (null != result) {
            saveWithMemory("import_configs", result, false);
        }
    }

    /**
     * 录制页面，变声资源名与别名索引
     * @return
     */
    public static RecordWorkNameIndexData loadRecordNameIndex()
    {
        Object obj = load("record_name_index");
        return (null != obj) && (obj instanceof RecordWorkNameIndexData)
                ? (RecordWorkNameIndexData)obj : null;
    }

    /**
     * 录制页面，变声资源名与别名索引
     * @param result
     */
    public static void saveRecordNameIndex(RecordWorkNameIndexData result)
    {
        if (null != result) {
            saveWithMemory("record_name_index", result, false);
        }
    }

    /**
     * Wraps the list so loadRecordNameIndex can recognize the stored object with instanceof.
     */
    public static class RecordWorkNameIndexData implements Serializable{
        private static final long serialVersionUID = 1L;
        public List<VoiceChangeAdapter.VoicerNameIndex> list;
    }


    public static final void saveRevbs(QueryRevbsResult result)
    {
        // Kept for 7 days; degrate is false, so nothing goes into memory.
        saveForDays("key_revbs", result, 7);
    }

    public static final QueryRevbsResult loadRevbs()
    {
        QueryRevbsResult result = null;
        Object obj = load("key_revbs");
        if ((null != obj) && obj instanceof QueryRevbsResult) {
            result = (QueryRevbsResult)obj;
        }
        return result;
    }

	/**
	 * Wraps the event list so loadEvtDataList can recognize it with instanceof; the no-argument
	 * constructor leaves mEvtDataList null.
	 */
	public static class EvtDataListHelper implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<AnalyseEventManager.BaseEvtData> mEvtDataList;

		public EvtDataListHelper() {
		}

		public EvtDataListHelper(ArrayList<AnalyseEventManager.BaseEvtData> list) {
			mEvtDataList = list;
		}
	}

	public static void startOpenColorRingTask()
	{
		ConfigInfo cInfo = SessionManager.getInstance().getConfigInfo();
		if (null != cInfo && cInfo.hasCaller()) {
			String key = String.format("key_opencolorringtask_%s", cInfo.getCaller());
			int orderTaskTime = MyApplication.getInstance().getConfigs().mOrderTasktime;
			// Uses the configured mOrderTasktime as the ttl when it is positive, else 1800; e.g. 0
			// or -5 gives 1800, while 600 gives 600.
			int tmpTime = 0 < orderTaskTime
					? orderTaskTime
					: 1800;
			// Written on the caller's thread with value "1", which is the only value
			// isOpenColorRingTaskActive accepts.
			saveSyncTtl(key, "1", tmpTime, false);
		}
	}

	public static void cancelOpenColorRingTask()
	{
		ConfigInfo cInfo = SessionManager.getInstance().getConfigInfo();
		if (null != cInfo && cInfo.hasCaller()) {
			String key = String.format("key_opencolorringtask_%s", cInfo.getCaller());
			// Overwrites the flag with "0" and no ttl instead of removing the key; any value other
			// than "1" reads as inactive.
			saveSync(key, "0", false);
		}
	}

	public static boolean isOpenColorRingTaskActive()
	{
		boolean result = false;
		ConfigInfo cInfo = SessionManager.getInstance().getConfigInfo();
		if (null != cInfo && cInfo.hasCaller()) {
			String key = String.format("key_opencolorringtask_%s", cInfo.getCaller());
			// Without a config or a caller the task is inactive; the key is per caller, so a
			// different caller reads a different flag.
			Object obj = load(key);
			result = (null != obj && obj instanceof String
					&& ((String)obj).equalsIgnoreCase("1"))
					? true : false;
		}
		return result;
	}

	/**
	 * Uses the same scheme as the color ring task under its own key prefix, with the same 1800
	 * fallback ttl.
	 */
	public static void startOpenDiyRingTask()
	{
		ConfigInfo cInfo = SessionManager.getInstance().getConfigInfo();
		if (null != cInfo && cInfo.hasCaller()) {
			String key = String.format("key_opendiyringtask_%s", cInfo.getCaller());
			int orderTaskTime = MyApplication.getInstance().getConfigs().mOrderTasktime;
			int tmpTime = 0 < orderTaskTime
					? orderTaskTime
					: 1800;
			saveSyncTtl(key, "1", tmpTime, false);
		}
	}

	public static void cancelOpenDiyRingTask()
	{
		ConfigInfo cInfo = SessionManager.getInstance().getConfigInfo();
		if (null != cInfo && cInfo.hasCaller()) {
			String key = String.format("key_opendiyringtask_%s", cInfo.getCaller());
			saveSync(key, "0", false);
		}
	}

	public static boolean isOpenDiyRingTaskActive()
	{
		boolean result = false;
		ConfigInfo cInfo = SessionManager.getInstance().getConfigInfo();
		if (null != cInfo && cInfo.hasCaller()) {
			String key = String.format("key_opendiyringtask_%s", cInfo.getCaller());
			Object obj = load(key);
			result = (null != obj && obj instanceof String
					&& ((String)obj).equalsIgnoreCase("1"))
					? true : false;
		}
		return result;
	}

}
