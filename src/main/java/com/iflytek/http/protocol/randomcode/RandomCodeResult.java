package com.iflytek.http.protocol.randomcode;

import com.iflytek.http.protocol.BaseResult;

/**
 * Answer of the SMS / picture code request: the picture code image, when the server asks for one.
 */
public class RandomCodeResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mImage;

	public void setImage(String image) {
		mImage = image;
	}
}
