package com.iflytek.bli;

import android.content.Context;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.xml.pack.XmlPacker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Builds the XML body of a protocol request. Every builder gives the same layout:
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;
 * &lt;request&gt;
 *   &lt;base&gt;appid uid userid caller sid imei imsi cuid apn nettype protocolver osid ua version appcode&lt;/base&gt;
 *   params ...                      (no wrapper name: the parameters stand directly in request)
 *   &lt;qpm&gt;params ...&lt;/qpm&gt;          (with a wrapper name such as "qpm" or "qparam")
 * &lt;/request&gt;
 * </pre>
 *
 * A paged request adds &lt;pgid&gt;, &lt;page&gt; and, when given, &lt;pagesize&gt; after the
 * parameters, inside the wrapper when there is one. The common fields come from AppInfo.
 */
public class BusinessLogicalProtocol {

	public static final String ROOT_TAG = "request";

	public static final String BASE_TAG = "base";

	/** Flat body: the parameters stand directly under the root. */
	public String buildXml(ProtocolParams params) {
		return build(params, null, false, null, 0, null);
	}

	public String buildContent(ProtocolParams params) {
		return buildXml(params);
	}

	public String buildPostContent(ProtocolParams params) {
		return buildXml(params);
	}

	public String a(ProtocolParams params) {
		return buildXml(params);
	}

	public String c(ProtocolParams params) {
		return buildXml(params);
	}

	/** Parameters nested under the element named wrapper. */
	public String buildPostContent(ProtocolParams params, String wrapper) {
		return build(params, wrapper, false, null, 0, null);
	}

	public String buildWrappedPostContent(ProtocolParams params, String wrapper) {
		return buildPostContent(params, wrapper);
	}

	public String buildRequest(ProtocolParams params, String wrapper) {
		return buildPostContent(params, wrapper);
	}

	public String a(ProtocolParams params, String wrapper) {
		return buildPostContent(params, wrapper);
	}

	/**
	 * Flat body whose requestParams are added to the common fields in &lt;base&gt;.
	 */
	public String a(ProtocolParams bodyParams, ProtocolParams requestParams) {
		XmlPacker xp = new XmlPacker();
		xp.startTag(ROOT_TAG);
		AppInfo info = AppInfo.getInstance();
		writeBase(xp, info.getUid(), info.getUserId(), info.getCaller(), info.getSid(), requestParams);
		writeParams(xp, bodyParams);
		xp.endTag(ROOT_TAG);
		return xp.getXml();
	}

	/** Paged body, parameters and paging nested under wrapper. */
	public String buildPostContent(ProtocolParams params, String wrapper, String pageId, int page,
			Integer pageSize) {
		return build(params, wrapper, true, pageId, page, pageSize);
	}

	public String buildPageRequest(ProtocolParams params, String wrapper, String pageId, int page,
			Integer pageSize) {
		return buildPostContent(params, wrapper, pageId, page, pageSize);
	}

	public String buildPagedPostContent(ProtocolParams params, String wrapper, String pageId,
			int page, Integer pageSize) {
		return buildPostContent(params, wrapper, pageId, page, pageSize);
	}

	public String buildTargetedRequest(ProtocolParams params, String wrapper, String pageId,
			int page, Integer pageSize) {
		return buildPostContent(params, wrapper, pageId, page, pageSize);
	}

	public String a(ProtocolParams params, String wrapper, String pageId, int page,
			Integer pageSize) {
		return buildPostContent(params, wrapper, pageId, page, pageSize);
	}

	/** Flat paged body. */
	public String buildRequest(ProtocolParams params, String pageId, int page, Integer pageSize) {
		return build(params, null, true, pageId, page, pageSize);
	}

	/**
	 * Flat body whose account fields (uid, userid, caller, sid) come from the given config
	 * instead of the session, for requests sent before that config is applied.
	 */
	public String buildPostContentWithConfig(Context context, ProtocolParams params,
			ConfigInfo configInfo) {
		if (configInfo == null) {
			return buildXml(params);
		}
		XmlPacker xp = new XmlPacker();
		xp.startTag(ROOT_TAG);
		writeBase(xp, configInfo.getUid(), configInfo.getUserId(), configInfo.getCaller(),
				configInfo.getSid(), null);
		writeParams(xp, params);
		xp.endTag(ROOT_TAG);
		return xp.getXml();
	}

	/**
	 * Parameters nested under paramTag, then one element named itemTag per list item holding the
	 * item's public non-null fields.
	 */
	public String buildXmlWithList(ProtocolParams params, String paramTag, List<?> items,
			String itemTag) {
		XmlPacker xp = new XmlPacker();
		xp.startTag(ROOT_TAG);
		AppInfo info = AppInfo.getInstance();
		writeBase(xp, info.getUid(), info.getUserId(), info.getCaller(), info.getSid(), null);
		xp.startTag(paramTag);
		writeParams(xp, params);
		xp.endTag(paramTag);
		if (items != null) {
			for (Object item : items) {
				if (item != null) {
					xp.startTag(itemTag);
					writeFields(xp, item);
					xp.endTag(itemTag);
				}
			}
		}
		xp.endTag(ROOT_TAG);
		return xp.getXml();
	}

	/**
	 * The parameters as a sequence of &lt;name&gt;value&lt;/name&gt; elements, without
	 * declaration, root or common fields.
	 */
	public String formatParams(ProtocolParams params) {
		XmlPacker xp = new XmlPacker();
		int start = xp.getXml().length();
		writeParams(xp, params);
		return xp.getXml().substring(start);
	}

	private String build(ProtocolParams params, String wrapper, boolean paged, String pageId,
			int page, Integer pageSize) {
		XmlPacker xp = new XmlPacker();
		xp.startTag(ROOT_TAG);
		AppInfo info = AppInfo.getInstance();
		writeBase(xp, info.getUid(), info.getUserId(), info.getCaller(), info.getSid(), null);
		if (wrapper != null) {
			xp.startTag(wrapper);
		}
		writeParams(xp, params);
		if (paged) {
			xp.addNode(pageId, "pgid");
			xp.addNode(String.valueOf(page), "page");
			if (pageSize != null) {
				xp.addNode(String.valueOf(pageSize), "pagesize");
			}
		}
		if (wrapper != null) {
			xp.endTag(wrapper);
		}
		xp.endTag(ROOT_TAG);
		return xp.getXml();
	}

	private void writeBase(XmlPacker xp, String uid, String userId, String caller, String sid,
			ProtocolParams extra) {
		AppInfo info = AppInfo.getInstance();
		xp.startTag(BASE_TAG);
		xp.addNode(info.getAppId(), "appid");
		xp.addNode(uid, "uid");
		xp.addNode(userId, "userid");
		xp.addNode(caller, "caller");
		xp.addNode(sid, "sid");
		xp.addNode(info.getImei(), "imei");
		xp.addNode(info.getImsi(), "imsi");
		xp.addNode(info.getCuid(), "cuid");
		xp.addNode(info.getApn(), "apn");
		xp.addNode(info.getNetType(), "nettype");
		xp.addNode(info.getProtocolVersion(), "protocolver");
		xp.addNode(info.getOsId(), "osid");
		xp.addNode(info.getUserAgent(), "ua");
		xp.addNode(info.getVersion(), "version");
		xp.addNode(info.getAppCode(), "appcode");
		writeParams(xp, extra);
		xp.endTag(BASE_TAG);
	}

	private void writeParams(XmlPacker xp, ProtocolParams params) {
		if (params == null) {
			return;
		}
		for (ProtocolParams.ProtocolParam p : params.getParams()) {
			xp.addNode(p.Value, p.Name);
		}
	}

	private void writeFields(XmlPacker xp, Object item) {
		for (Field f : item.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Object value = f.get(item);
				if (value != null) {
					xp.addNode(String.valueOf(value), f.getName());
				}
			} catch (IllegalAccessException e) {
				// public fields only; nothing to skip
			}
		}
	}
}
