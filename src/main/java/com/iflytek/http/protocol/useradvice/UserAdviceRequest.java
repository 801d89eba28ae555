/*
 * Builds the feedback request: the setters fill four string fields, and getPostContent packs them
 * as named string parameters into a body built by BusinessLogicalProtocol. getRequestHandler
 * supplies a handler that takes the URL from the session's API client and parses the reply with
 * ResultParser. The fields are read only when getPostContent runs, so the setters must be called
 * before it.
 */
package com.iflytek.http.protocol.useradvice;

import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.ui.SessionManager;

import java.io.ByteArrayOutputStream;

/**
 * The feedback form's `useradvice` request (title, content, contact, type), posted to the URL
 * of UrlBuilder.getUserAdviceUrl; the answer is a plain status.
 */
public class UserAdviceRequest extends BaseRequest {

	private String title;
	private String content;
	private String contact;
	private String type;

	public UserAdviceRequest() {
		_requestName = "useradvice";
		_requestTypeId = 107;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getPostContent() {
		// Each field goes in under its own name as a string parameter, whatever value the setter
		// left in it.
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("title", title);
		params.addStringParam("content", content);
		params.addStringParam("contact", contact);
		params.addStringParam("type", type);
		return new BusinessLogicalProtocol().buildPostContent(params);
	}

	@Override
	public AbstractHttpRequest getRequestHandler() {
		return new UserAdviceHandler();
	}

	private static class UserAdviceHandler extends AbstractHttpRequest {

		@Override
		protected String buildUrl(BaseRequest request, String token, boolean zipup, boolean zipdown) {
			// The URL comes from the session's API client, with the caller's token and compression
			// flags passed through unchanged; the request argument is not read.
			return SessionManager.getInstance().getApiClient().getUserAdviceUrl(token, zipup, zipdown);
		}

		@Override
		protected BaseResult parseResponse(ByteArrayOutputStream output) {
			// Any parse exception is printed and turned into a null result, so the listener gets
			// null instead of an exception.
			try {
				return new ResultParser().parse(output);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
