/*
 * Keeps a second org.a.a.a instance, opened under the bare package name, for data such as local
 * audio lists and status strings. init builds CacheForEverHelper first and borrows its
 * single-thread executor, so writes from both classes share one queue, and then calls flush.
 * Writes are queued as CacheWriteTask, reads call cache.b directly with no memory layer, and every
 * static call returns false, null or nothing before init.
 */
package com.iflytek.cache;

import android.content.Context;

import com.iflytek.utility.AudioInfoData;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;

public class CacheManager {
	private static CacheManager instance;
	private ExecutorService executor;
	
	private final org.a.a.a cache;
	
	private static final CacheManager requireInstance() {
		if (null == instance) {
			throw new NullPointerException("还没有调用初始化函数");
		}
		return instance;
	}
	
	public static final void init(Context context) {
		if (null == instance) {
			CacheForEverHelper.init(context);
			
			instance = new CacheManager(context);
			// Must follow CacheForEverHelper.init, or getInstance would throw here.
			instance.executor = CacheForEverHelper.getInstance().executor;
			
			// instance is already set, so cache.a() runs once as part of init.
			flush();
		}
	}
	
	public static final void flush() {
		if(null != instance) {
			instance.cache.a();
		}
	}

	private CacheManager(Context context) {
		cache = org.a.a.a.a(context, context.getPackageName());
	}
	
	public org.a.a.a getCache() {
		return cache;
	}

	public static final boolean put(String key, Serializable obj) {
		return putWithTtl(key, obj, -1);
	}
	
	public static final boolean putWithTtl(String key, Serializable obj, int ttl) {
		boolean ret = false;
		
		CacheManager manager;
		try {
			manager = CacheManager.requireInstance();
			if (null == manager) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}
			
		org.a.a.a cache = manager.getCache();
		if (null != cache) {
			// True only means the write was queued on the shared thread.
			manager.executor.execute(new CacheWriteTask(key, obj, ttl, cache));
			ret = true;
		}
		
		return ret;
	}
	
	
	public static final Object get(String key) {
		Object obj = null;
		
		CacheManager manager;
		try {
			manager = CacheManager.requireInstance();
			if (null == manager) {
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return obj;
		}
			
		org.a.a.a cache = manager.getCache();
		if(null != cache){
			// A get right after put can run before the queued write has executed.
			obj = cache.b(key);
		}
		
		return obj;
	}
	
	
//******************************************************************	
	
    // 本地音乐缓存
    public static boolean saveLocalAudio(AudioInfoData data, boolean isMp3)
    {
        // Nothing is saved unless hasData is true; isMp3 picks one of two keys, so the MP3-only
        // list and the full list are kept apart.
        return ((null != data) && data.hasData())
                ? isMp3 ? CacheManager.put("local_audio_only_mp3", data) : CacheManager.put("local_audio_all", data)
                : false;
    }
    public static AudioInfoData loadLocalAudio(boolean isMp3)
    {
        Object result = isMp3 ? CacheManager.get("local_audio_only_mp3") : CacheManager.get("local_audio_all");
        return (null != result) && (result instanceof AudioInfoData)
                ? (AudioInfoData)result : null;
    }
    public static final void removeLocalAudio(boolean isMp3)
    {
        CacheManager manager;
        try {
            manager = CacheManager.requireInstance();
            if (null == manager) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        org.a.a.a cache = manager.getCache();
        if (null != cache) {
            if (isMp3) {
                cache.c("local_audio_only_mp3");
            }
            else {
                cache.c("local_audio_all");
            }
        }
    }

    public static void saveDyStatus(String status, String dySrc)
    {
        String key = "key_dy_status" + dySrc;
        if (null != status) {
            // Kept for 3600 seconds; the source is appended with no separator, e.g. "x" gives
            // "key_dy_statusx".
            putWithTtl(key, status, 60 * 60);
        }
   }

    public static void saveRingStatus(String status, String ringSrc)
    {
        String key = "key_ring_status" + ringSrc;
        if (null != status) {
            putWithTtl(key, status, 60 * 60);
        }
    }


}
