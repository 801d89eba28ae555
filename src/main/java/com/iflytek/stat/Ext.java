package com.iflytek.stat;

import java.io.Serializable;

/**
 * Extension payload attached to a statistics record; subclasses add their fields. Records keep a
 * clone, so later changes by the caller do not reach them.
 */
public class Ext implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
