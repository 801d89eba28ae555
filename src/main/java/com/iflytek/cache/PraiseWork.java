package com.iflytek.cache;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Ids of the works the user has praised, kept by CacheForEverHelper.savePraiseWork.
 */
public class PraiseWork implements Serializable {
	private static final long serialVersionUID = 1L;

	public HashSet<String> mPraiseWorkIds = new HashSet<String>();
}
