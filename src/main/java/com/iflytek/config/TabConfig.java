/*
 * Reads the bottom-tab layout from an XML resource and maps tab ids to fragments and icons. One
 * class serves two roles: the root object holds tabStyle and the tabs list, and each list entry
 * holds only tabId and tabLabel. createFragment and getTabIconRes switch on the same id strings,
 * compared case-insensitively, and return null or -1 for an id they do not recognise. For some ids
 * the fragment choice depends on AppConfig flags.
 */
package com.iflytek.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;

import com.iflytek.phoneshow.fragments.SquareFragmet;
import com.iflytek.ui.create.CreateFragment;
import com.iflytek.ui.create.LocalMusicEditFragment;
import com.iflytek.ui.fragment.CategoryFragmentV6;
import com.iflytek.ui.fragment.ConductivityFragment;
import com.iflytek.ui.fragment.GoodAppFragment;
import com.iflytek.ui.fragment.GoodAppFragment1;
import com.iflytek.ui.fragment.MineAndSetFragment;
import com.iflytek.ui.fragment.MineTabFragment;
import com.iflytek.ui.fragment.RankTopFragment;
import com.iflytek.ui.fragment.RecomRingTabFragment;
import com.iflytek.ui.fragment.TaoRingTabFragment;
import com.iflytek.ui.search.TextSearchLabelFragment;
import com.iflytek.voiceshow.R;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 从tab_config.xml中获取tab配置信息，主要使用其中获取tab的fragment类、iconref、显示名字
 */
public class TabConfig {

    public String tabId;
    public String tabLabel;
    /**
     * Set only on the root object, and only when the closing config tag is reached.
     */
    public List<TabConfig> tabs;
    /**
     * Stays 1 when the file has no tabstyle tag.
     */
    public int tabStyle = 1;

    public static boolean isJingxuan(String id){
        return "jingxuan".equalsIgnoreCase(id);
    }
    public static boolean isJianji(String id){
        return "jianji".equalsIgnoreCase(id);
    }

    /**
     * Builds a new fragment on every call. An unknown or null id returns null.
     */
    public static Fragment createFragment(Context ctx, String id){
        Fragment retFrag = null;
        if ("jingxuan".equalsIgnoreCase(id) ){
            retFrag = new TaoRingTabFragment();
        }else if ("jianji".equalsIgnoreCase(id)){
        	// For jianji, edit tab style 2 gives CreateFragment. Any other style, including a
        	// missing config, gives LocalMusicEditFragment.
        	retFrag = AppConfig.getInstance(ctx).isEditTabStyleTwo() ?
        			new CreateFragment() : new LocalMusicEditFragment();
        } else if("faxian".equalsIgnoreCase(id)){
            // For faxian, findTabStyle 1 picks between the two GoodApp fragments using
            // isOldGoodFragment, 2 gives ConductivityFragment and 3 gives RecomRingTabFragment.
            // Any other value, including 0 from a missing tag, falls back to GoodAppFragment.
            if(AppConfig.getInstance(ctx).isFindTabStyleOne()){
            	retFrag = AppConfig.getInstance(ctx).isOldGoodFragment() ? new GoodAppFragment1() : new GoodAppFragment(); 
            }else if(AppConfig.getInstance(ctx).isFindTabStyleTwo()){
                retFrag = new  ConductivityFragment();
            }else if(AppConfig.getInstance(ctx).isFindTabStyleThree()){
                retFrag = new RecomRingTabFragment();
            }
            else{
            	retFrag =new GoodAppFragment();
            }
        }else if ("wode".equalsIgnoreCase(id) ){
            retFrag = new MineTabFragment();
        }else if("sousuo".equalsIgnoreCase(id)){
            retFrag = new TextSearchLabelFragment();
        } else if ("wode_no_account".equalsIgnoreCase(id)) {
        	// Reuses MineAndSetFragment and sets its layout type to mine before returning it.
        	retFrag = new MineAndSetFragment();
        	((MineAndSetFragment) retFrag).setLayOutType("mine");
        } else if ("ranktop".equalsIgnoreCase(id)) {
        	retFrag = new RankTopFragment();
        } else if ("fenlei".equalsIgnoreCase(id)) {
        	retFrag = new CategoryFragmentV6();
        } else if ("phoneshow".equalsIgnoreCase(id)) {
        	retFrag = new SquareFragmet();
        } 
        else{
            retFrag = null;
        }
        return retFrag;
    }
    
    /**
     * Returns the selected or plain drawable for an id: sousuo shares faxian's icons, and
     * wode_no_account shares wode's. The initial value is always replaced, so an unknown id yields
     * -1 rather than a drawable.
     */
    public static int getTabIconRes(boolean checked, String id){
        int icon = R.drawable.tab_3_select;
        if ("jingxuan".equalsIgnoreCase(id)){
            icon = checked ? R.drawable.tab_1_select : R.drawable.tab_1;
        }else if ("jianji".equalsIgnoreCase(id)){
            icon = checked ? R.drawable.tab_2_select : R.drawable.tab_2;
        }else if ("faxian".equalsIgnoreCase(id)) {
            icon = checked ? R.drawable.tab_3_select : R.drawable.tab_3;
        }else if ("wode".equalsIgnoreCase(id)) {
            icon = checked ? R.drawable.tab_4_select : R.drawable.tab_4;
        }else if("sousuo".equalsIgnoreCase(id)){
        	icon = checked ? R.drawable.tab_3_select : R.drawable.tab_3;
        } else if ("wode_no_account".equalsIgnoreCase(id)) {
        	icon = checked ? R.drawable.tab_4_select : R.drawable.tab_4;
        } else if ("ranktop".equalsIgnoreCase(id)) {
        	icon = checked ? R.drawable.tab_5_select : R.drawable.tab_5;
        } else if ("fenlei".equalsIgnoreCase(id)) {
        	icon = checked ? R.drawable.tab_6_select : R.drawable.tab_6;
        } else if ("phoneshow".equalsIgnoreCase(id)) {
        	icon = checked ? R.drawable.tab_7_select : R.drawable.tab_7;
        }
        else{
            icon = -1;
        }
        return icon;
    }
    
    /**
     * Unlike FunctionConfig, getXml runs before the try, so a bad resource id throws to the
     * caller. Other exceptions are printed and give null.
     */
    public static TabConfig parseFromXml(int resourceId, Context ctx){
        if (ctx != null){
            XmlResourceParser xmlParser = ctx.getResources().getXml(resourceId);
            int event;
            try {
                List<TabConfig> tabList = new ArrayList<TabConfig>();
                TabConfig retObj = new TabConfig();

                for (event = xmlParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlParser.next()) {
                    String tag = xmlParser.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if ("tabstyle".equalsIgnoreCase(tag)){
                                retObj.tabStyle = Integer.valueOf(xmlParser.nextText());
                            }else if("tab".equalsIgnoreCase(tag)) {
                                TabConfig aTab = new TabConfig();
                                // Takes the first attribute whatever its name, so the id must be
                                // the tab element's first attribute. A tab with no attributes
                                // throws here, and the whole parse returns null.
                                aTab.tabId = xmlParser.getAttributeValue(0);
                                // nextText reads the label and moves past the tab's end tag, so a
                                // tab element may contain only text.
                                aTab.tabLabel = xmlParser.nextText();
                                tabList.add(aTab);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("config".equalsIgnoreCase(tag)){
                                // The list is attached only here. A document that ends without
                                // this tag returns a root whose tabs field is null, which
                                // AppConfig.hasTabs reports as no tabs.
                                retObj.tabs = tabList;
                                return retObj;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return retObj;
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
                // Runs on every path inside the try, including the early return and after a caught
                // exception.
                xmlParser.close();
            }
        }
        return null;
    }
    
}
