/*
 * Turns the import query's JSON response into a QueryImportResult whose appImports list is mapped
 * from the "data" array. It returns null when the text does not parse to an object, when "data" is
 * absent, or when the array cannot be mapped to AppImport. In those last two cases fillResult has
 * already run, but on a result that is then discarded.
 */
package com.iflytek.http.protocol.queryimports;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser2;

import java.util.List;

public class ImportResultParser extends JsonResultParser2 {

    @Override
    protected BaseResult parseResult(String jsText) {
        QueryImportResult queryImportResult = null;
        JSONObject json = JSONObject.parseObject(jsText);
        if (json != null) {
            QueryImportResult parsedResult = new QueryImportResult();
            fillResult(parsedResult, json);

            if (json.containsKey("data")) {
                try {
                    List<AppImport> appImports = JSONObject.parseArray(
                            json.getString("data"), AppImport.class);
                    parsedResult.appImports = appImports;
                    queryImportResult = parsedResult;
                } catch (Exception e) {
                    // 解析失败时返回null
                }
            }
        }
        return queryImportResult;
    }

}
