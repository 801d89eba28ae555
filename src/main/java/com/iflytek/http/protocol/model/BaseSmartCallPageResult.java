/*
 * Paged JSON reply. requestSuc is true only when retcode is "0000", and hasMore is true only when
 * hsmore is exactly "1"; a blank hsmore counts as no more pages.
 */
package com.iflytek.http.protocol.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.framework.http.HttpResponse;

import java.io.Serializable;

public class BaseSmartCallPageResult extends HttpResponse implements Serializable {
	public int pcount;
	public int pindex;
	public int total;
	public String hsmore;
	public String retcode;
	public String retdesc;

	@JSONField(serialize = false)
	@Override
	public boolean requestSuc() {
		return "0000".equals(retcode);
	}

	@JSONField(serialize = false)
	public boolean hasMore() {
		if (StringUtils.isBlank(this.hsmore)) {
			return false;
		} else {
			return this.hsmore.equals("1");
		}
	}

	@JSONField(serialize = false)
	public void merge(BaseSmartCallPageResult other) {
		this.pcount = other.pcount;
		this.pindex = other.pindex;
		this.hsmore = other.hsmore;
	}
}
