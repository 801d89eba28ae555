/*
 * Serializable, cloneable set of location and object fields describing where a stat event came
 * from. ext is optional and must be assigned after construction, because the constructor does not
 * take it.
 */
package com.iflytek.stat;

import java.io.Serializable;

/**
 * 统计信息类
 */
public class StatInfo implements Serializable, Cloneable {

    public String loc;// 位置
    public String locId;// 位置ID
    public String locName;// 位置名称
    public String locType;// 位置类型
    public String obj;// 对象
    public String objtype;// 对象类型
    public int pos;// 位置
    public Ext ext;// 扩展字段

    public StatInfo(String loc, String locId, String locName, String locType, String obj,
            String objtype, int pos) {
        this.loc = loc;
        this.locId = locId;
        this.locName = locName;
        this.locType = locType;
        this.obj = obj;
        this.objtype = objtype;
        this.pos = pos;
    }

    @Override
    public Object clone() {
        StatInfo clone = null;
        try {
            clone = (StatInfo) super.clone();
            // super.clone copies fields shallowly, so ext is replaced by its own clone. If
            // super.clone fails, null is returned. If only the Ext clone fails, the returned copy
            // still shares the original ext.
            if (ext != null && ext instanceof Ext) {
                clone.ext = (Ext) ext.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

}
