package com.iflytek.gg;

import java.util.ArrayList;
import java.util.List;

public class AdData {
	public String imageUrl; // 图片链接
	public String iconUrl; // 图标链接
	public String landingUrl; // 落地页url
	public String title; // 标题
	public String description; // 描述
	public String clickUrl; // 点击链接
	
	/**
	 * Starts as an empty list, never null, so callers can add directly.
	 */
	public List<String> imageUrls = new ArrayList<String>(); // 图片组
}
