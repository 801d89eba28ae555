/*
 * Builds request URLs from the base address of a BaseUrlProvider: buildUrl and buildV5Url append a
 * path, the token and optional zip flags, buildServiceUrl appends a service id and action, and
 * buildUrlWithParams starts from AppConfig.serverUrl and adds non-blank query parameters.
 */
package com.iflytek.http.protocol;

import com.iflytek.AppConfig;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.common.utils.StringUtils;

import java.util.ArrayList;

/**
 * 用于请求地址的构建
 */

public class UrlBuilder {

	private BaseUrlProvider provider;

	public UrlBuilder(BaseUrlProvider provider) {

		super();

		this.provider = provider;

		// A null provider is rejected here, so getBaseUrl can dereference it without a check.
		if (this.provider == null) {

			throw new IllegalArgumentException("参数错误");

		}
	}

	private String getBaseUrl() {
		return provider.getBaseUrl();
	}

	/**
	 * These named helpers only fix the path passed to buildUrl.
	 */
	public String getConfigUrl(String token, boolean zipup, boolean zipdown) {
		return buildUrl("config", token, zipup, zipdown);
	}

	public String getUserAdviceUrl(String token, boolean zipup, boolean zipdown) {
		return buildUrl("useradvice", token, zipup, zipdown);
	}

	public String getDiyRingUrl(String token, boolean zipup, boolean zipdown) {
		return buildUrl("diyringbytts", token, zipup, zipdown);
	}

	public String getModifyUserInfoUrl(String token, boolean zipup,
			boolean zipdown) {
		return buildUrl("modifyuserinfo", token, zipup, zipdown);
	}

	public String getQueryUserInfoUrl(String token, boolean zipup,
			boolean zipdown) {
		return buildUrl("queryuserinfo", token, zipup, zipdown);
	}

	public String getQueryResPageUrl(String token, boolean zipup,
			boolean zipdown) {
		return buildUrl("queryrespage", token, zipup, zipdown);
	}

	public String buildUrl(String path, String token, boolean zipup,
			boolean zipdown) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getBaseUrl());
		sb.append(path);
		// Example: base B, path config, token abc, zipup true, zipdown false gives
		// Bconfig.aspx?t=abc&zipup=1.
		sb.append(".aspx?");
		sb.append("t=");
		sb.append(token);
		if (zipup) {
			sb.append("&zipup=1");
		}
		if (zipdown) {
			sb.append("&zipdown=1");
		}
		return sb.toString();
	}
	
	public String buildV5Url(String baseUrl,String token, boolean zipup,
			boolean zipdown) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getBaseUrl());
		// Same shape as buildUrl but under v5/ and without the .aspx suffix, e.g.
		// Bv5/name?t=abc&zipdown=1.
		sb.append("v5/");
		sb.append(baseUrl);
		sb.append("?");
		sb.append("t=");
		sb.append(token);
		if (zipup) {
			sb.append("&zipup=1");
		}
		if (zipdown) {
			sb.append("&zipdown=1");
		}
		return sb.toString();
	}

	public String buildServiceUrl(String action, String sId) {
		StringBuilder sb = new StringBuilder();
		String baseUrl = getBaseUrl();
		if (null != baseUrl) {
			// The DiyRing31ClientProxyService/ segment is removed from the base; a null base
			// yields just sId/action.
			sb.append(baseUrl.replace("DiyRing31ClientProxyService/", ""));
		}
		sb.append(sId).append("/").append(action);
		return sb.toString();
	}

	public String buildUrlWithParams(String sId, String action,
			ProtocolParams params) {
		StringBuilder urlSb = new StringBuilder();
		urlSb.append(AppConfig.serverUrl.replace("DiyRing31ClientProxyService/", "")).append(sId).append("/").append(action);
		if (params != null) {
			ArrayList<ProtocolParams.ProtocolParam> list = params.getParams();
			// Only non-blank values are written: the first gets ?, the rest &, so a empty, b=1 and
			// c=x give ?b=1&c=x.
			boolean isFirstParam = true;
			for (int i = 0; i < list.size(); i++) {
				String value = list.get(i).Value;
				if (StringUtils.isNotBlank(value)) {
					if (isFirstParam) {
						urlSb.append("?");
						isFirstParam = false;
					} else {
						urlSb.append("&");
					}
					urlSb.append(list.get(i).Name).append("=").append(value);
				}
			}
		}
		return urlSb.toString();
	}

	/**
	 * 用于提供基地址用
	 */

	public interface BaseUrlProvider {

		String getBaseUrl();

	}

}
