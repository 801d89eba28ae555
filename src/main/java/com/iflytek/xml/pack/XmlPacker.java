package com.iflytek.xml.pack;

/**
 * Small XML writer for request bodies: an XML declaration, then nested tags and text nodes.
 * Text is escaped, except a value that the caller already wrapped in a CDATA section, which is
 * written as it is.
 */
public class XmlPacker {

	private static final String CDATA_START = "<![CDATA[";

	private final StringBuilder sb = new StringBuilder();

	public XmlPacker() {
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	}

	public void startTag(String tag) {
		sb.append('<').append(tag).append('>');
	}

	public void endTag(String tag) {
		sb.append("</").append(tag).append('>');
	}

	/**
	 * Writes &lt;tag&gt;value&lt;/tag&gt;; a null value gives an empty element.
	 */
	public void addNode(String value, String tag) {
		startTag(tag);
		if (value != null) {
			if (value.startsWith(CDATA_START)) {
				sb.append(value);
			} else {
				appendEscaped(value);
			}
		}
		endTag(tag);
	}

	public void addNode(int value, String tag) {
		addNode(String.valueOf(value), tag);
	}

	public void addNode(long value, String tag) {
		addNode(String.valueOf(value), tag);
	}

	private void appendEscaped(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
			}
		}
	}

	public String getXml() {
		return sb.toString();
	}

	@Override
	public String toString() {
		return getXml();
	}
}
