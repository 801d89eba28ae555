/*
 * Builds the text-to-speech ring request. Callers set the text, anchor, background audio URL and
 * ring id through the setters before the content is built. getPostContent serializes all six
 * values to XML and logs it, and DiyRingTtsHandler handles the exchange.
 */
package com.iflytek.http.protocol.diyringbytts;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.utility.AppLog;

public class DiyRingByTtsRequest extends BaseRequest {

	private String text;
	private String anchorId;
	private String bgAudioUrl;
	private String ringId;
	private String sampleRate;
	private String channel;

	public void setText(String text) {
		this.text = text;
	}

	public void setAnchorId(String anchorId) {
		this.anchorId = anchorId;
	}

	public void setBgAudioUrl(String bgAudioUrl) {
		this.bgAudioUrl = bgAudioUrl;
	}

	public void setRingId(String ringId) {
		this.ringId = ringId;
	}

	public DiyRingByTtsRequest() {
		_requestName = "diy_ring_by_tts";
		_requestTypeId = 113;
		// Sample rate and channel have no setters, so every request sends 44100 and 1.
		sampleRate = "44100";
		channel = "1";
	}

	@Override
	public String getPostContent() {
		ProtocolParams params = new ProtocolParams();
		
		//文本内容以 CDATA 包裹
		params.addStringParam("textcontent", "<![CDATA[" + text + "]]>");
		// A setter that was never called leaves its field null, and that null is what gets passed
		// for the parameter.
		params.addStringParam("anchorid", anchorId);
		params.addStringParam("bgaudiourl", bgAudioUrl);
		params.addStringParam("id", ringId);
		params.addStringParam("samplerate", sampleRate);
		params.addStringParam("channel", channel);
		BusinessLogicalProtocol logicalProtocol = new BusinessLogicalProtocol();
		String strXml = logicalProtocol.buildXml(params);
		AppLog.logError("ttsuser", strXml);
		return strXml;
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new DiyRingTtsHandler();
	}

}
