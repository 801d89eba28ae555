/*
 * Mutable record of one ad view: id and type from the constructor, state, position (-1 until set),
 * and the parent container.
 */
package com.iflytek.gg;

import android.view.ViewGroup;

public class AdViewInfo {
	public int state;
	public int position = -1;
	public String adId;			
	public String adType;		
	public ViewGroup container; //父容器
	
	public AdViewInfo(String adId, String adType) {
		this.adId = adId;
		this.adType = adType;
	}
}
