/*
 * Builds category key strings for works: categoryKey prefixes "cat_" (e.g. "ring" becomes
 * "cat_ring"), and the other methods return fixed keys.
 */
package com.iflytek.ui.bussness;

/**
 * 作品种类
 */
public class WorkCategories
{
    public static final String categoryKey(String category)
    {
        return "cat_" + category;
    }

    public static final String userWorkCategory()
    {
        return "userwork";
    }

    public static final String loveWorkCategory()
    {
        return "lovework";
    }

    public static final String defaultCategory()
    {
        return "default";
    }
}
