/*
 * Turns the bytes of a `config` answer or of config.xml into a new ConfigInfo by walking the
 * pull-parser events once, matching tag names without regard to case. Plain text nodes go straight
 * into fields, and the account and business nodes are handed to their own parsers. Free-flow
 * entries are built across several events through two cursors, flowItem and flowHost, which are
 * opened at their start tags and filed or dropped at their end tags.
 */
package com.iflytek.http.protocol.loadconfig;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import com.iflytek.http.protocol.querydymlist.AccountInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the `config` answer, and the local config.xml that ConfigInfo.save writes in the same
 * form:
 * <pre>
 * &lt;result&gt;&lt;status/&gt;&lt;returncode/&gt;&lt;returndesc/&gt;
 *   &lt;baseurl/&gt;&lt;publicurl/&gt;&lt;sid/&gt;&lt;uid/&gt;&lt;userid/&gt;&lt;token/&gt;
 *   &lt;needupdate/&gt;&lt;updateversion/&gt;&lt;searchhint/&gt;&lt;diyfee/&gt;
 *   &lt;candiyring/&gt;&lt;ringtonesetable/&gt;&lt;officialopen/&gt;&lt;freeflowfee/&gt;
 *   &lt;accountinfo&gt;...&lt;/accountinfo&gt; (AccountInfo.parse)
 *   &lt;userbussnessinfo&gt;...&lt;/userbussnessinfo&gt; (UserBusinessInfo.parse)
 *   &lt;freeflowlist&gt;&lt;freeflow&gt;&lt;flowtype/&gt;&lt;hosturl/&gt;
 *     &lt;host&gt;&lt;oldhost/&gt;&lt;newhost/&gt;&lt;/host&gt;...&lt;/freeflow&gt;...&lt;/freeflowlist&gt;
 * &lt;/result&gt;
 * </pre>
 */
public class ConfigInfoParser {

	public static ConfigInfo parse(ByteArrayOutputStream source) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		// The bytes are read as UTF-8, the same encoding ConfigInfo.save writes.
		parser.setInput(new ByteArrayInputStream(source.toByteArray()), "utf-8");

		ConfigInfo info = new ConfigInfo();
		FreeFlowItem flowItem = null;
		FreeFlowHost flowHost = null;
		// The loop starts on START_DOCUMENT, which matches no branch, so the first real event is
		// reached by next() at the bottom.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// For text and document events this is null, and it then matches nothing because each
			// constant is the receiver of equalsIgnoreCase.
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if ("status".equalsIgnoreCase(name)) {
					info.setStatus(XmlTagUtils.readTagText(parser, name));
				} else if ("returncode".equalsIgnoreCase(name)) {
					info.setReturnCode(XmlTagUtils.readTagText(parser, name));
				} else if ("returndesc".equalsIgnoreCase(name)) {
					info.setReturnDesc(XmlTagUtils.readTagText(parser, name));
				} else if ("baseurl".equalsIgnoreCase(name)) {
					info.mBaseUrl = XmlTagUtils.readTagText(parser, name);
				} else if ("publicurl".equalsIgnoreCase(name)) {
					info.mPublicUrl = XmlTagUtils.readTagText(parser, name);
				} else if ("sid".equalsIgnoreCase(name)) {
					info.mSid = XmlTagUtils.readTagText(parser, name);
				} else if ("uid".equalsIgnoreCase(name)) {
					info.mUid = XmlTagUtils.readTagText(parser, name);
				} else if ("userid".equalsIgnoreCase(name)) {
					info.mUserId = XmlTagUtils.readTagText(parser, name);
				} else if ("token".equalsIgnoreCase(name)) {
					info.token = XmlTagUtils.readTagText(parser, name);
				} else if ("needupdate".equalsIgnoreCase(name)) {
					info.mNeedUpdate = XmlTagUtils.readTagText(parser, name);
				} else if ("updateversion".equalsIgnoreCase(name)) {
					info.mUpdateVersion = XmlTagUtils.readTagText(parser, name);
				} else if ("searchhint".equalsIgnoreCase(name)) {
					info.mSearchHint = XmlTagUtils.readTagText(parser, name);
				} else if ("diyfee".equalsIgnoreCase(name)) {
					info.mDiyFee = XmlTagUtils.readTagText(parser, name);
				} else if ("candiyring".equalsIgnoreCase(name)) {
					info.mCanOpenDiyRing = XmlTagUtils.readTagText(parser, name);
				} else if ("ringtonesetable".equalsIgnoreCase(name)) {
					info.mRingtoneSetable = XmlTagUtils.readTagText(parser, name);
				} else if ("officialopen".equalsIgnoreCase(name)) {
					info.mOfficialOpen = XmlTagUtils.readTagText(parser, name);
				} else if ("freeflowfee".equalsIgnoreCase(name)) {
					info.mFreeFlowFee = XmlTagUtils.readTagText(parser, name);
				} else if ("accountinfo".equalsIgnoreCase(name)) {
					info.mAccountInfo = AccountInfo.parse(parser, name);
				} else if ("userbussnessinfo".equalsIgnoreCase(name)) {
					// UserBusinessInfo.readFrom consumes events through the node's own closing
					// tag, so ringtoneuser and freeflowapn are never seen by this loop.
					info.mUserBussnessInfo = UserBusinessInfo.parse(parser);
				} else if ("freeflowlist".equalsIgnoreCase(name)) {
					// Each freeflowlist start tag sets up a fresh empty list, and entries are
					// appended to it only as their freeflow closing tags arrive.
					info.mFreeFlowList = new ArrayList<FreeFlowItem>();
				} else if ("freeflow".equalsIgnoreCase(name)) {
					flowItem = new FreeFlowItem();
				} else if ("flowtype".equalsIgnoreCase(name) && flowItem != null) {
					flowItem.mFlowType = XmlTagUtils.readTagText(parser, name);
				} else if ("hosturl".equalsIgnoreCase(name) && flowItem != null) {
					flowItem.mHostUrl = XmlTagUtils.readTagText(parser, name);
				} else if ("host".equalsIgnoreCase(name)) {
					flowHost = new FreeFlowHost();
				} else if ("oldhost".equalsIgnoreCase(name) && flowHost != null) {
					flowHost.mOldHost = XmlTagUtils.readTagText(parser, name);
				} else if ("newhost".equalsIgnoreCase(name) && flowHost != null) {
					flowHost.mNewHost = XmlTagUtils.readTagText(parser, name);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("host".equalsIgnoreCase(name)) {
					// A host rule is kept only when it sits inside a freeflow entry and has both
					// oldhost and newhost; for example, a host with just oldhost is discarded.
					if (flowItem != null && flowHost != null && flowHost.mOldHost != null
							&& flowHost.mNewHost != null) {
						flowItem.mHostsList.add(flowHost);
					}
					// Clearing the cursor here stops a stray oldhost or newhost after this node
					// from writing into a rule that has already been filed.
					flowHost = null;
				} else if ("freeflow".equalsIgnoreCase(name)) {
					// A freeflow entry that comes before any freeflowlist start tag has no list to
					// join, so it is dropped.
					if (flowItem != null && info.mFreeFlowList != null) {
						info.mFreeFlowList.add(flowItem);
					}
					flowItem = null;
				} else if ("result".equalsIgnoreCase(name)) {
					// Parsing ends at the closing result tag, so anything after it in the input is
					// never read.
					break;
				}
			}
			eventType = parser.next();
		}
		return info;
	}
}
