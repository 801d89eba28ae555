/*
 * Plain JSON reply that holds only a return code and a description. requestSuc is true only when
 * retcode equals "0000", so a null code counts as failure.
 */
package com.iflytek.http.protocol.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.framework.http.HttpResponse;

import java.io.Serializable;

public class BaseSmartCallResult extends HttpResponse implements Serializable {
	public String retcode;
	public String retdesc;

	@JSONField(serialize = false)
	@Override
	public boolean requestSuc() {
		return "0000".equals(retcode);
	}

	@Override
	public String toString() {
		return "BaseSmartCallResult{" +
				"retcode='" + retcode + '\'' +
				", retdesc='" + retdesc + '\'' +
				'}';
	}
}
