/*
 * Holds one column node built from a JSON object: scalar fields are copied as strings, sub-columns
 * go into cols as nested Colres, and works go into wks as RingResItem. The JSON constructor
 * recurses into cols, so a root node carries the whole tree. When the node's type is HOME_BANNER,
 * it keeps only the children whose type is WEB. isDataValid checks a date against the optional
 * stime/etime window, and QueryColResResult calls it on the tree's nodes. The fields marked
 * serialize = false are left out when fastjson serializes the object.
 */
package com.iflytek.control.gnactivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.queryringreslist.RingResItem;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class Colres implements Serializable {

	private static final long serialVersionUID = 3080495589423317100L;

	// 栏目类别-栏目首页象限
	public final static String COLUMN = "10010001";
	public final static String EXCTAB = "10020001";
	public final static String SUIT = "10030001";
	public final static String HOME_ALBUM = "10040001";
	public final static String PIC_ALBUM = "10040002";
	public final static String VIDEO_ALBUM = "10040003";
	public final static String HOME_RANK = "10050001";
	public final static String RANK = "10050002";
	public final static String HOME_RING = "10060001";
	/**
	 * HOME_BANNER and WEB drive the child filter in the JSON constructor; the other codes are
	 * matched against the type field by QueryColResResult, and RANK and PROGINFO by isRank and
	 * isColumn.
	 */
	public final static String HOME_BANNER = "10070001";
	public final static String HOME_SHORTCUT = "10070002";
	public final static String HOME_AD = "10070003";
	public final static String SPLASH = "10070004";
	public final static String APK_DOWN = "10070005";
	public final static String APK_LINK = "10070006";
	public final static String WEB = "10070007";
	public final static String DAYREGISTER = "10070008";
	public final static String HOME_CAT = "10080001";
	public final static String CATEGORY = "10080002";
	public final static String PROGINFO = "10080003";
	public final static String HOME_HOT_CAT = "10080004";

	public final static String RINGCHECK_PHONE = "10100003";

	public final static String DIY_PIC_THEME = "10090001";
	public final static String DIY_VIDEO_THEME = "10090002";
	public final static String STAR_ZONE = "10110001";

	// 铃声秀
	public final static String RINGSHOW_ACT ="10120002";

	/**
	 * Both stime and etime must use this exact layout: four-digit year, month, day, then 24-hour
	 * hours, minutes and seconds. They are parsed with the default locale.
	 */
	private final String timePattern = "yyyy-MM-dd HH:mm:ss";
	// id
		public String id;

		// name
		public String name;
		// desc
		@JSONField(serialize = false)
		public String desc;

		// intro
		@JSONField(serialize = false)
		public String intro;

		// type
		@JSONField(serialize = false)
		public String type;

		// simg
		@JSONField(serialize = false)
		public String simg;

		// detimg
		@JSONField(serialize = false)
		public String detimg;

		// videourl
		@JSONField(serialize = false)
		public String videourl;

		// shwd
		@JSONField(serialize = false)
		public String shwd;

		// shtimes
		@JSONField(serialize = false)
		public String shtimes;

		// listentimes
		@JSONField(serialize = false)
		public String listentimes;

		// videoplaytimes
		@JSONField(serialize = false)
		public String videoplaytimes;

		// commenttimes
		@JSONField(serialize = false)
		public String commenttimes;

		// settimes
		@JSONField(serialize = false)
		public String settimes;

		// enjoytimes
		@JSONField(serialize = false)
		public String enjoytimes;

		// ringcount
		@JSONField(serialize = false)
		public String ringcount;

		// albumcount
		@JSONField(serialize = false)
		public String albumcount;

		// soundskincount
		@JSONField(serialize = false)
		public String soundskincount;

		// promotionshowmode
		@JSONField(serialize = false)
		public String promotionshowmode;

		// worksshowmode
		@JSONField(serialize = false)
		public String worksshowmode;

		// authorid
		@JSONField(serialize = false)
		public String authorid;

		// linkurl
		@JSONField(serialize = false)
		public String linkurl;

		// linkbrowsetype
		@JSONField(serialize = false)
		public String linkbrowsetype;

		// targetid
		@JSONField(serialize = false)
		public String targetid;

		// fimg
		@JSONField(serialize = false)
		public String fimg;

		// updatetime
		@JSONField(serialize = false)
		public String updatetime;

		// sub columns
		public ArrayList<Colres> cols;

		// works
		public ArrayList<RingResItem> wks;

	    // stime
		@JSONField(serialize = false)
		public String stime;

	    // etime
		@JSONField(serialize = false)
		public String etime;

		/**
		 * Every field stays null here, so isEmpty and isRingEmpty both return true.
		 */
		public Colres() {

		}

		/**
		 * A null list and an empty list count the same; QueryColResResult.merge uses this to
		 * decide whether to allocate a fresh cols list before appending.
		 */
		public boolean isEmpty() {
			return cols == null || cols.isEmpty();
		}

		public boolean isRingEmpty() {
			return wks == null || wks.isEmpty();
		}

		/**
		 * Returns true when both stime and etime are blank. Otherwise date must be non-null. The
		 * bounds are inclusive because only strict before/after comparisons fail: a date exactly
		 * equal to stime passes. A bound that cannot be parsed makes the node invalid rather than
		 * throwing.
		 */
		public boolean isDataValid(Date date) {
			boolean flag = true;
			// No formatter is built when neither bound is set.
			if (!StringUtils.isBlank(stime) || !StringUtils.isBlank(etime)) {
				SimpleDateFormat format = new SimpleDateFormat(timePattern, Locale.getDefault());
				if (!StringUtils.isBlank(stime) && StringUtils.isBlank(etime)) {
					try {
						Date stimeDate = format.parse(stime);
						if (date.getTime() < stimeDate.getTime()) {
							flag = false;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						// A malformed stime is treated as out of window, so the node is hidden
						// rather than shown unchecked.
						flag = false;
					}
				} else if (StringUtils.isBlank(stime) && !StringUtils.isBlank(etime)) {
					try {
						Date etimeDate = format.parse(etime);
						if (date.getTime() > etimeDate.getTime()) {
							flag = false;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						flag = false;
					}
				} else {
					try {
						Date dateStime = format.parse(stime);
						Date dateEtime = format.parse(etime);
						long currentTime = date.getTime();
						if (currentTime < dateStime.getTime() || currentTime > dateEtime.getTime()) {
							flag = false;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						flag = false;
					}
				}
			}
			return flag;
		}

		/**
		 * Each key is copied only when present; absent keys leave the field null. An obj of null
		 * throws at the first containsKey.
		 */
		public Colres(JSONObject obj) {
			if (obj.containsKey("id")) {
				id = obj.getString("id");
			}
			if (obj.containsKey("name")) {
				name = obj.getString("name");
			}
			if (obj.containsKey("desc")) {
				desc = obj.getString("desc");
			}
			if (obj.containsKey("intro")) {
				intro = obj.getString("intro");
			}
			if (obj.containsKey("type")) {
				type = obj.getString("type");
			}
			if (obj.containsKey("simg")) {
				simg = obj.getString("simg");
			}
			if (obj.containsKey("detimg")) {
				detimg = obj.getString("detimg");
			}
			if (obj.containsKey("videourl")) {
				videourl = obj.getString("videourl");
			}
			if (obj.containsKey("shwd")) {
				shwd = obj.getString("shwd");
			}
			if (obj.containsKey("shtimes")) {
				shtimes = obj.getString("shtimes");
			}
			if (obj.containsKey("listentimes")) {
				listentimes = obj.getString("listentimes");
			}
			if (obj.containsKey("videoplaytimes")) {
				videoplaytimes = obj.getString("videoplaytimes");
			}
			if (obj.containsKey("commenttimes")) {
				commenttimes = obj.getString("commenttimes");
			}
			if (obj.containsKey("settimes")) {
				settimes = obj.getString("settimes");
			}
			if (obj.containsKey("enjoytimes")) {
				enjoytimes = obj.getString("enjoytimes");
			}
			if (obj.containsKey("ringcount")) {
				ringcount = obj.getString("ringcount");
			}
			if (obj.containsKey("albumcount")) {
				albumcount = obj.getString("albumcount");
			}
			if (obj.containsKey("soundskincount")) {
				soundskincount = obj.getString("soundskincount");
			}
			if (obj.containsKey("promotionshowmode")) {
				promotionshowmode = obj.getString("promotionshowmode");
			}
			if (obj.containsKey("worksshowmode")) {
				worksshowmode = obj.getString("worksshowmode");
			}
			if (obj.containsKey("authorid")) {
				authorid = obj.getString("authorid");
			}
			if (obj.containsKey("linkurl")) {
				linkurl = obj.getString("linkurl");
			}
			if (obj.containsKey("linkbrowsetype")) {
				linkbrowsetype = obj.getString("linkbrowsetype");
			}
			if (obj.containsKey("targetid")) {
				targetid = obj.getString("targetid");
			}
			if (obj.containsKey("fimg")) {
				fimg = obj.getString("fimg");
			}
			if (obj.containsKey("updatetime")) {
				updatetime = obj.getString("updatetime");
			}
			if (obj.containsKey("stime")) {
				stime = obj.getString("stime");
			}
			if (obj.containsKey("etime")) {
				etime = obj.getString("etime");
			}
			// type is read above, before cols, because the child filter below compares this node's
			// type; moving this block earlier would let banner children through unfiltered.
			if (obj.containsKey("cols")) {
				JSONArray array = obj.getJSONArray("cols");
				if (array != null) {
					Iterator<Object> it = array.iterator();
					// The list is allocated even for an empty array, so cols can be non-null yet
					// isEmpty() still returns true.
					cols = new ArrayList<Colres>();
					while (it.hasNext()) {
						// Each element must be a JSON object; any other element type throws
						// ClassCastException.
						JSONObject item = (JSONObject) it.next();
						if (item != null) {
							Colres colres = new Colres(item);
							// Children of a HOME_BANNER node are kept only if their own type is
							// WEB. For example, a banner with one WEB child and one APK_LINK child
							// keeps just the WEB one. Nodes of any other type, including a null
							// type (equalsIgnoreCase(null) is false), keep all children. The
							// comparison ignores case.
							if (!HOME_BANNER.equalsIgnoreCase(type) || WEB.equalsIgnoreCase(colres.type)) {
								cols.add(colres);
							}
						}
					}
				}
			}

			// Works are parsed the same way as cols but with no type filter. null entries are
			// skipped.
			if (obj.containsKey("wks")) {
				JSONArray array = obj.getJSONArray("wks");
				if (array != null) {
					Iterator<Object> it = array.iterator();
					wks = new ArrayList<RingResItem>();
					while (it.hasNext()) {
						JSONObject item = (JSONObject) it.next();
						if (item != null) {
							RingResItem ringItem = new RingResItem(item);
							wks.add(ringItem);
						}
					}
				}
			}
		}

		/**
		 * An exact, case-sensitive match, unlike the case-insensitive comparisons in the
		 * constructor.
		 */
		public boolean isRank() {
			return RANK.equals(type);
		}

		/**
		 * True only for PROGINFO, not for COLUMN.
		 */
		public boolean isColumn() {
			return PROGINFO.equals(type);
		}
}
