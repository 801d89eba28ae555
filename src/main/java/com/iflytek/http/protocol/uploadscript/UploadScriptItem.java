/*
 * Holds one piece of an uploaded script: its kind, id, text, anchor id and file size, each with a
 * plain getter and setter. appendXMLNode writes these fields as child nodes of a named element
 * into an XmlPacker.
 */
package com.iflytek.http.protocol.uploadscript;

import com.iflytek.xml.pack.XmlPacker;

import java.io.IOException;
import java.io.Serializable;

public class UploadScriptItem implements Serializable {
    
    private static final long serialVersionUID = -2827419918102735194L;
    
    /**
     * These values are written out as itemtype, but nothing here checks that mItemType is one of
     * them.
     */
    public final static int TYPE_TEXT   = 0x0001;
    public final static int TYPE_RECORD = 0x0002;
    public final static int TYPE_SOUND  = 0x0003;
    public final static int TYPE_LOCAL  = 0x0004;
    public final static int TYPE_USEWORK = 0x0005;
    
    private int    mItemType;
    private String mItemId;
    private String mItemText;
    private String mAnchorId;
    private long   mFileSize;
    
    public void setItemType(int value) {
        mItemType = value;
    }
    
    public int getItemType() {
        return mItemType;
    }
    
    public void setItemId(String value) {
        this.mItemId = value;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemText(String value) {
        this.mItemText = value;
    }

    public String getItemText() {
        return mItemText;
    }

    public void setAnchorId(String value) {
        this.mAnchorId = value;
    }

    public String getAnchorId() {
        return mAnchorId;
    }

    public void setFileSize(long value) {
        this.mFileSize = value;
    }

    public long getFileSize() {
        return mFileSize;
    }
    
    /**
     * The five child tags are written in a fixed order inside nodeTag, and startTag and endTag
     * must stay paired to keep the XML balanced. Null string fields are passed to addNode as they
     * are.
     */
    public void appendXMLNode(String nodeTag, XmlPacker xp) 
             throws IllegalArgumentException, IllegalStateException, IOException {
        
        xp.startTag(nodeTag);
        xp.addNode(mItemType, "itemtype");
        xp.addNode(mItemId,   "itemid");
        xp.addNode(mItemText, "itemtext");
        xp.addNode(mAnchorId, "anchorid");
        xp.addNode(mFileSize, "filesize");
        xp.endTag(nodeTag);
        
    }
}
