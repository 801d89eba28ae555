package com.iflytek.stat;

/**
 * Extension payload of an event reported by a web page through the JS bridge.
 */
public class WebjsExt extends Ext {
    private static final long serialVersionUID = 1L;
}
