package com.iflytek.ui.helper;

import android.content.Context;

import com.iflytek.common.utils.StoragePaths;
import com.iflytek.http.MultiFileDownloader;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesParser;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesResult;
import com.iflytek.http.protocol.querysplashimages.SplashImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The splash images of the last "querysplashimages" answer: the answer text is kept in the splash
 * folder and read back at start, the images are downloaded beside it (SplashImageItem.getFilePath)
 * and the splash screen shows the first image whose time has come.
 */
public class SplashImageManager {

	private static final String SAVED_ANSWER = "splash_images.xml";

	private List<SplashImageItem> items = new ArrayList<SplashImageItem>();

	public SplashImageManager(Context context) {
		File saved = new File(StoragePaths.getInstance().getSplashDir(), SAVED_ANSWER);
		if (saved.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(saved);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				BaseResult result = new QuerySplashImagesParser().parse(out);
				if (result instanceof QuerySplashImagesResult) {
					items = new ArrayList<SplashImageItem>(((QuerySplashImagesResult) result).getList());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(in);
			}
		}
	}

	/**
	 * Keeps the answer for the next starts; an answer without text keeps the saved one.
	 */
	public void saveSplashImages(Context context, QuerySplashImagesResult result) {
		if (result == null || result.getXML() == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(StoragePaths.getInstance().ensureSplashDir(), SAVED_ANSWER));
			out.write(result.getXML().getBytes("utf-8"));
			items = new ArrayList<SplashImageItem>(result.getList());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Images still to download: those not yet on disk whose end time has not passed.
	 */
	public List<MultiFileDownloader.FileItem> getImageItems() {
		List<MultiFileDownloader.FileItem> list = new ArrayList<MultiFileDownloader.FileItem>();
		for (SplashImageItem item : items) {
			if (!item.isTimeout() && !item.isValid()) {
				list.add(item.toFileItem());
			}
		}
		return list;
	}

	/**
	 * The images in their time that are already downloaded; null when there is none.
	 */
	public SplashImageSet getCurrentSet() {
		List<SplashImageItem> set = new ArrayList<SplashImageItem>();
		for (SplashImageItem item : items) {
			if (item.isInTime() && item.isValid()) {
				set.add(item);
			}
		}
		return set.isEmpty() ? null : new SplashImageSet(set);
	}

	/**
	 * The images in their time, downloaded or not; null when there is none.
	 */
	public SplashImageSet getDefaultSet() {
		List<SplashImageItem> set = new ArrayList<SplashImageItem>();
		for (SplashImageItem item : items) {
			if (item.isInTime()) {
				set.add(item);
			}
		}
		return set.isEmpty() ? null : new SplashImageSet(set);
	}

	public void release() {
		items = new ArrayList<SplashImageItem>();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splash images in their answer order; an index out of range gives null.
	 */
	public static class SplashImageSet {
		private final List<SplashImageItem> items;

		SplashImageSet(List<SplashImageItem> items) {
			this.items = items;
		}

		public SplashImageItem getItem(int index) {
			return index >= 0 && index < items.size() ? items.get(index) : null;
		}

		public String getImagePath(int index) {
			SplashImageItem item = getItem(index);
			return item != null ? item.getFilePath() : null;
		}

		public String getClickUrl(int index) {
			SplashImageItem item = getItem(index);
			return item != null ? item.mLinkUrl : null;
		}
	}
}
