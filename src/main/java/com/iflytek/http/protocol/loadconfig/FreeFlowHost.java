package com.iflytek.http.protocol.loadconfig;

import java.io.Serializable;

/**
 * One host rewrite rule of a free-flow entry: a URL that contains mOldHost gets mNewHost in its
 * place (see FreeFlowHelper.rewriteFreeFlowHost).
 */
public class FreeFlowHost implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mOldHost;

	public String mNewHost;
}
