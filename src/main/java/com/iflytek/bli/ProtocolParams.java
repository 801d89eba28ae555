package com.iflytek.bli;

import java.util.ArrayList;

/**
 * Ordered name/value list of one request's parameters. BusinessLogicalProtocol writes it into
 * the XML request body, UrlBuilder into a query string.
 */
public class ProtocolParams {

	/**
	 * One parameter; the field names are the ones UrlBuilder reads.
	 */
	public static class ProtocolParam {
		public String Name;
		public String Value;

		public ProtocolParam(String name, String value) {
			Name = name;
			Value = value;
		}
	}

	private final ArrayList<ProtocolParam> params = new ArrayList<ProtocolParam>();

	/**
	 * Appends the pair; a null value is kept and sent as an empty value.
	 */
	public void addStringParam(String name, String value) {
		params.add(new ProtocolParam(name, value));
	}

	public void addIntParam(String name, int value) {
		params.add(new ProtocolParam(name, String.valueOf(value)));
	}

	public ArrayList<ProtocolParam> getParams() {
		return params;
	}
}
