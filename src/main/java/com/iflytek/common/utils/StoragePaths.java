/*
 * Builds the app's storage paths under one root directory on external storage and creates the
 * folders on demand. It also measures free space, builds hashed cache file names, sums folder
 * sizes and deletes recursively. The root is a static field reached through a lazily created
 * singleton, so setRootDir changes every path handed out afterwards. Each getter appends a folder
 * name ending in '/' directly to the root, so a root set by the caller must itself end with a
 * separator.
 */
package com.iflytek.common.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StoragePaths {
	private static final String defaultRootDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "hispace_ring" + File.separator;
	private static StoragePaths instance = null;

	private static String rootDir = defaultRootDir;

	public static StoragePaths getInstance() {
		if (instance == null)
			instance = new StoragePaths();
		return instance;
	}

	private StoragePaths() {
	}

	/** 设置根目录 */
	public void setRootDir(String dir) {
		rootDir = dir;
	}

	/** 获取根目录 */
	public String getRootDir() {
		return rootDir;
	}

	/** 获取铃声目录 */
	public String getRingDir() {
		String dir = getRootDir() + "ring/";
		// ensureDir's result is ignored here, so the path is returned even if the folder could not
		// be made; ensureRingDir reports whether it exists.
		ensureDir(dir);
		return dir;
	}

	public boolean ensureRingDir() {
		return ensureDir(getRingDir());
	}

	/** 获取图片缓存目录 */
	public String getPicDir() {
		String dir = getRootDir() + "pic/";
		ensureDir(dir);
		return dir;
	}

	/** 获取splash目录 */
	public String getSplashDir() {
		// Unlike the other folder getters, this one does not create the folder; ensureSplashDir
		// does.
		return getRootDir() + "splash/";
	}

	public String ensureSplashDir() {
		String dir = getSplashDir();
		ensureDir(dir);
		return dir;
	}

	/** 确保目录存在 */
	public static boolean ensureDir(String dirPath) {
		File dir = new File(dirPath);
		// A plain file at the path is deleted so that mkdirs can create the folder there; mkdirs
		// returns false if that still fails.
		if (dir.exists()) {
			if (dir.isDirectory())
				return true;
			dir.delete();
		}
		return dir.mkdirs();
	}

	/** 外部存储是否可用 */
	public boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& getAvailableStorageBytes() > 0;
	}

	/** 获取外部存储可用空间字节数 */
	public long getAvailableStorageBytes() {
		long availableSize = -1;
		try {
			// API 18 added the long-returning StatFs methods. Older levels use the int ones, and
			// because blockSize is long the product is computed in long.
			if (android.os.Build.VERSION.SDK_INT >= 18) {
				File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSizeLong();
				availableSize = stat.getAvailableBlocksLong() * blockSize;
			} else {
				File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				availableSize = stat.getAvailableBlocks() * blockSize;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return availableSize;
	}

	/**
	 * 构造缓存文件名
	 * 
	 * @param url
	 *            原始字符串
	 * @param suffix
	 *            文件扩展名，为null表示不拼接扩展名
	 * @return 不包含路径的纯文件名
	 */
	public String buildFileName(String url, String suffix) {
		String fileMd5Name = null;
		if (url != null) {
			// The name is the MD5 hex of the url, so equal urls map to the same file. A null url
			// or a failed hash gives null.
			fileMd5Name = Md5Utils.md5(url);
			if (fileMd5Name != null && suffix != null) {
				// A suffix of "mp3" or ".mp3" both yield "<md5>.mp3".
				if (!suffix.startsWith(".")) {
					suffix = "." + suffix;
				}
				fileMd5Name += suffix;
			}
		}

		return fileMd5Name;
	}
	

	/** 获取音频文件缓存目录 */
	public String getAudioCacheDir() {
		return getRootDir() + "audio_cache/";
	}

	/** 获取音频文件缓存路径 */
	public String getAudioFilePath(String url, String suffix) {
		String dir = getAudioCacheDir();
		ensureDir(dir);
		return dir + buildFileName(url, suffix);
	}

	public String getAudioFilePath(String url) {
		return getAudioFilePath(url, "");
	}

    /** 获取我的作品目录 */
    public String getMyWorksDir() {
        // 删除同名文件
        File file = new File(getRootDir() + "my_works");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        String dir = getRootDir() + "my_works/";
        ensureDir(dir);
        return dir;
    }

    /** 获取保存录音的aac文件路径 */
    public String getAacPath(String soundName) {
        return getMyWorksDir() + soundName + ".aac";
    }

    /**
     * 获取保存录音的pcm文件路径
     */
    public String getPcmPath(String soundName) {
        return getMyWorksDir() + soundName + ".pcm";
    }

    /**
     * 获取保存录音的pcm文件路径,文件名拼接毫秒
     */
    public String getTimestampedPcmPath(String soundName) {
        // The millisecond count follows the name with no separator, e.g. name "rec" at 123 ms
        // gives "rec123.pcm".
        return getMyWorksDir() + soundName + System.currentTimeMillis() + ".pcm";
    }

    /** 获取裁剪图片保存路径 */
    public String getCropImageDir() {
        String dir = getRootDir() + "cropimg/";
        ensureDir(dir);
        return dir;
    }
	/**
	 * 计算文件或文件夹（含子文件夹）的字节数，不存在时为0
	 */
	public long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null on an I/O error, and such a folder then adds 0.
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/**
	 * 递归删除文件或文件夹内的文件
	 */
    public static void deleteRecursively(File file) {
		// Only files are removed; folders, including the one passed in, stay in place with their
		// files deleted.
		if (file.isFile()) {
			file.delete();
		} else if(file.isDirectory()) {
			File[] files = file.listFiles();
			if(files==null || files.length==0) { // 是空目录或出错
				return;
			}	
			for (File f : files) {
				deleteRecursively(f);
			}
		}
	}
}
