/*
 * Holds one page of promotions in two lists, list-style and grid-style, on top of the paging
 * fields of BasePageResult. merge appends a later page. needShowReddot and synchroCache compare
 * the list-style entries with a cached earlier result, matching them through AppPromotion.equals
 * on id, name and desc. synchroCache copies the clicked state onto fresh entries, and
 * needShowReddot reports whether any unclicked reddot entry remains.
 */
package com.iflytek.http.protocol.queryapppromotion;

import com.iflytek.common.utils.CollectionUtils;
import com.iflytek.http.protocol.BasePageResult;
import com.iflytek.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推广结果实体
 * 
 */
public class QueryAppPromotionResult extends BasePageResult
{
    private static final long serialVersionUID = -7396583038744225751L;

    /**
     * 列表式的应用推广
     */
    public ArrayList<AppPromotion> lproms;

    /**
     * 网格式的应用推广
     */
    public ArrayList<AppPromotion> gproms;

    /**
     * 是否没有数据
     * 
     * @return
     */
    public boolean isEmpty()
    {
        return CollectionUtils.isEmpty(lproms) && CollectionUtils.isEmpty(gproms);
    }

    /**
     * 添加列表式的应用推广
     * 
     * @param list
     */
    public void addListProms(ArrayList<AppPromotion> list)
    {
        // A null argument is ignored. The target list is created on first use, so entries can be
        // added to a result whose parser left the list null.
        if (null == list)
        {
            return;
        }

        if (null == lproms)
        {
            lproms = new ArrayList<AppPromotion>();
        }

        lproms.addAll(list);
    }

    /**
     * 添加网格式的应用推广
     * 
     * @param list
     */
    public void addGridProms(ArrayList<AppPromotion> list)
    {
        if (null == list)
        {
            return;
        }

        if (null == gproms)
        {
            gproms = new ArrayList<AppPromotion>();
        }

        gproms.addAll(list);
    }

    /**
     * 获取列表式的应用推广
     * 
     * @return
     */
    public List<AppPromotion> getListProms()
    {
        return lproms;
    }

    /**
     * 获取网格式的应用推广
     * 
     * @return
     */
    public List<AppPromotion> getGridProms()
    {
        return gproms;
    }

    /**
     * 合并
     * 
     * @param page
     */
    public void merge(QueryAppPromotionResult page)
    {
        super.merge(page);

        // Unlike addListProms, merge appends only when this result already has the list, so if
        // lproms is null here the page's list-style entries are not added. The same holds for
        // gproms.
        if (null != lproms && null != page && null != page.getListProms())
        {
            lproms.addAll(page.getListProms());
        }
        if (null != gproms && null != page && null != page.getGridProms())
        {
            gproms.addAll(page.getGridProms());
        }
    }

    /**
     * 是否需要显示reddot
     * 
     * @param cached
     * @return
     */
    public boolean needShowReddot(QueryAppPromotionResult cached)
    {
        // Only list promotions count; grid ones never show a reddot. Returns true for the first
        // entry that has reddot RED_DOT_YES and is not clicked, when either no cached list exists,
        // no equal cached entry exists, or an equal cached entry is not marked clicked with
        // RED_DOT_YES.
        if (null == lproms)
        {
            return false;
        }

        for (AppPromotion p : lproms)
        {
            if (null == p)
            {
                continue;
            }

            if (!StringUtils.isEqual(AppPromotion.RED_DOT_YES, p.reddot))
            {
                continue;
            }

            if (p.hasClickedReddot)
            {
                continue;
            }

            if (null == cached || null == cached.lproms)
            {
                return true;
            }

            // p.hasClickedReddot is set as a side effect below, so calling needShowReddot changes
            // this result as well as answering.
            boolean matched = false;
            for (AppPromotion cp : cached.lproms)
            {
                if (null == cp)
                {
                    continue;
                }

                if (!cp.equals(p))
                {
                    continue;
                }

                matched = true;
                // p's flag is false on the first match, because clicked entries were skipped
                // above. After a clicked match sets it, any later equal cached entry also takes
                // this branch. Example: the cached list holds two equal entries, the first clicked
                // with reddot 1 and the second not. p is marked by the first, so the second does
                // not return true.
                if ((StringUtils.isEqual(AppPromotion.RED_DOT_YES, cp.reddot) && cp.hasClickedReddot)
                        || p.hasClickedReddot)
                {
                    p.hasClickedReddot = true;
                    continue;
                }

                // An equal cached entry that is not both reddot RED_DOT_YES and clicked means the
                // reddot has not been seen yet.
                return true;
            }

            if (!matched)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 从已缓存的结果中同步点击状态到本次结果
     * 
     * @param cached
     */
    public void synchroCache(QueryAppPromotionResult cached)
    {
        // Without both lists there is nothing to copy, and the clicked flags of this result stay
        // as parsed.
        if (null == lproms || null == cached || null == cached.lproms)
        {
            return;
        }

        for (AppPromotion p : lproms)
        {
            if (null == p)
            {
                continue;
            }

            if (null == cached.lproms)
            {
                continue;
            }

            for (AppPromotion cp : cached.lproms)
            {
                if (null == cp)
                {
                    continue;
                }

                if (!cp.equals(p))
                {
                    continue;
                }

                // Flags are only set here, never cleared. A fresh entry is marked if any equal
                // cached entry is clicked with reddot RED_DOT_YES, whatever the fresh entry's own
                // reddot is. Example: cached {id 5, reddot 1, clicked} marks a fresh entry with
                // the same id, name and desc even if its reddot is now 0.
                if (StringUtils.isEqual(AppPromotion.RED_DOT_YES, cp.reddot) && cp.hasClickedReddot)
                {
                    p.hasClickedReddot = true;
                }
            }
        }
    }
}
