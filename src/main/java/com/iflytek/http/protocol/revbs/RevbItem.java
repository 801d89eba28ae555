/*
 * Describes one revbs entry, filled either from a server JSON object or from an XML resource
 * bundled with the app. The JSON constructor copies only the keys that are present. parse walks
 * the XML with a pull parser, starting a new entry at each item tag and filling it from the child
 * tags that follow.
 */
package com.iflytek.http.protocol.revbs;

import activity.iflytek.com.commonlib.util.XmlTagUtils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.utility.SafeParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 试听配音结构
 */
public class RevbItem implements Serializable {

    private static final long serialVersionUID = 8360219027313109685L;

    public String name;

    public int id;

    /**
     * Filled only by the XML parse; the JSON constructor does not read picname.
     */
    public String picname;

    public String desc;

    public String bimg;

    public String simg;

    public String sampleaudio;

    //仅在本地使用，标记是否选中
    public boolean mSelect = false;

    public RevbItem() {

    }

    /**
     * Missing keys leave fields at their defaults: null for the strings and 0 for id.
     */
    public RevbItem(JSONObject object) {
        if (object.containsKey("id")) {
            id = SafeParser.parseInt(object.getString("id"));
        }

        if (object.containsKey("name")) {
            name = object.getString("name");
        }
        if (object.containsKey("desc")) {
            desc = object.getString("desc");
        }
        if (object.containsKey("bimg")) {
            bimg = object.getString("bimg");
        }
        if (object.containsKey("simg")) {
            simg = object.getString("simg");
        }
        if (object.containsKey("sampleaudio")) {
            sampleaudio = object.getString("sampleaudio");
        }

    }
    
    /**
     * 解析本地的配音文件
     */
    public static List<RevbItem> parse (int resId , Context context) throws XmlPullParserException, IOException {
        List<RevbItem> list = new ArrayList<RevbItem>();  
        // The parser is closed in the finally block, including on the early return at the list end
        // tag and when an exception is thrown.
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
        int eventType=parser.getEventType();
        RevbItem item = null;
        String name;
        while(eventType!=XmlPullParser.END_DOCUMENT){
            name=parser.getName();
            switch (eventType){
                case XmlPullParser.START_TAG:
                    // Each item is added to the list at once and then filled in place by the child
                    // tags that follow, so child tags must sit inside an item. Tag names match
                    // case-insensitively and unknown tags are ignored. For example,
                    // <item><id>3</id><name>A</name></item> yields one entry with id 3 and name A.
                    if("item".equalsIgnoreCase(name)){
                        item = new RevbItem();
                        list.add(item);
                    }else if ("name".equalsIgnoreCase(name)) {
                        item.name = XmlTagUtils.readTagText(parser, name);
                    }else if ("id".equalsIgnoreCase(name)) {
                        item.id = SafeParser.parseInt(XmlTagUtils.readTagText(parser, name));
                    }else if ("picname".equalsIgnoreCase(name)) {
                        item.picname = XmlTagUtils.readTagText(parser, name);
                    }else if ("desc".equalsIgnoreCase(name)) {
                        item.desc = XmlTagUtils.readTagText(parser, name);
                    }else if ("bimg".equalsIgnoreCase(name)) {
                        item.bimg = XmlTagUtils.readTagText(parser, name);
                    }else if ("simg".equalsIgnoreCase(name)) {
                        item.simg = XmlTagUtils.readTagText(parser, name);
                    }else if ("sampleaudio".equalsIgnoreCase(name)) {
                        item.sampleaudio = XmlTagUtils.readTagText(parser, name);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing the list tag returns early; otherwise the loop ends at the document
                    // end and returns what was collected, which is empty if no item tag appeared.
                    if ("list".equalsIgnoreCase(name)) {
                        return list;
                    }
                    break;
            }
            eventType=parser.next();
        }
        return list;
        } finally {
            parser.close();
        }
    }


}
