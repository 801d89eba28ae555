/*
 * Turns a JSON promotion reply into a QueryAppPromotionResult. Paging fields come from the nested
 * result object, and the lproms and gproms arrays each become a list of AppPromotion, built one
 * element at a time with the same loop.
 */
package com.iflytek.http.protocol.queryapppromotion;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 应用推广结果解析类
 * 
 */
public class AppPromotionResultParser extends JsonResultParser
{
    /*
     * (non-Javadoc)
     * 
     * @see com.iflytek.http.protocol.JsonResultParser#parseFromJson(java.lang.String)
     */
    @Override
    protected BaseResult parseFromJson(String content)
    {
        JSONObject rootObj = JSONObject.parseObject(content);

        JSONObject resultObj = rootObj.getJSONObject("result");

        QueryAppPromotionResult result = new QueryAppPromotionResult();

        // Without a result object the paging fields keep their defaults, but the promotion arrays
        // are still read.
        if (resultObj != null)
        {
            parseBasePageResult(result, resultObj);
        }

        Iterator<Object> iterator;

        // A list stays null when its key is missing or its value is null, and it becomes an empty
        // list for an empty array.
        if (rootObj.containsKey("lproms"))
        {
            JSONArray listProms = rootObj.getJSONArray("lproms");
            if (listProms != null)
            {
                iterator = listProms.iterator();
                result.lproms = new ArrayList<AppPromotion>();

                while (iterator.hasNext())
                {
                    // Null elements are skipped. An element that is not a JSON object makes this
                    // cast throw ClassCastException, which ends the parse.
                    JSONObject ld = (JSONObject) iterator.next();
                    if (null == ld)
                    {
                        continue;
                    }
                    AppPromotion promotion = new AppPromotion(ld);
                    result.lproms.add(promotion);
                }
            }
        }

        if (rootObj.containsKey("gproms"))
        {
            JSONArray gridProms = rootObj.getJSONArray("gproms");
            if (gridProms != null)
            {
                iterator = gridProms.iterator();
                result.gproms = new ArrayList<AppPromotion>();

                while (iterator.hasNext())
                {
                    JSONObject ld = (JSONObject) iterator.next();
                    if (null == ld)
                    {
                        continue;
                    }
                    AppPromotion promotion = new AppPromotion(ld);
                    result.gproms.add(promotion);
                }
            }
        }
        return result;
    }
}
