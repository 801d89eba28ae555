/*
 * Reads JSON replies into BaseResult objects. parse decodes the buffer as UTF-8 and calls
 * parseFromJson, which takes status, returndesc and returncode from the nested result object and
 * addmoney from the top level; any exception there is printed and turns into a null result.
 * parseBasePageResult and parseBaseResult copy the same status keys, plus the paging keys for the
 * former, from an object the caller has already located.
 */
package com.iflytek.http.protocol;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.utility.SafeParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * JSON返回
 * 
 *
 */
public class JsonResultParser extends ResultParser {

    /**
     * Json结果解析
     */
	@Override
	public BaseResult parse(ByteArrayOutputStream source)
			throws XmlPullParserException, IOException {
		BaseResult result = null;
		try {
			String content = source.toString("utf-8");
			
			result = parseFromJson(content);
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells the caller that parsing failed; the declared XML exceptions do not come
			// from here.
			return null;
		}
		return result;
	}
	
	/**
	 * 把字节数组转化成Json对象
	 * @param jsonBytes
	 * @return
	 */
    protected BaseResult parseFromJson(byte[] jsonBytes){
		// Decodes with the platform default charset, whereas parse uses UTF-8.
		return parseFromJson(new String(jsonBytes));
	}
	
    protected BaseResult parseFromJson(String json){
    	JSONObject jo_json = JSONObject.parseObject(json);
    	// Status keys are read from the nested result object, while addmoney is read from the top
    	// level.
    	JSONObject jo_result = jo_json.getJSONObject("result");
    	BaseResult result = new BaseResult();
    	if(jo_result.containsKey("status")){    		
    		result.setStatus(jo_result.getString("status"));
    	}
    	
    	if(jo_result.containsKey("returndesc")){    		
    		result.setReturnDesc(jo_result.getString("returndesc"));
    	}
    	
    	if(jo_result.containsKey("returncode")){    			
    		result.setReturnCode(jo_result.getString("returncode"));
    	}
    	if (jo_json.containsKey("addmoney"))
    	{
    		// A missing addmoney key leaves mAddMoney at its default.
    		result.mAddMoney = SafeParser.parseInt(jo_json.getString("addmoney"));
    	}
		return result;
	}
	
	protected void parseBasePageResult(BasePageResult basePageResult,
			JSONObject jsonObj) {
		if(jsonObj.containsKey("status")){    		
			basePageResult.setStatus(jsonObj.getString("status"));
    	}
    	
    	if(jsonObj.containsKey("returndesc")){    		
    		basePageResult.setReturnDesc(jsonObj.getString("returndesc"));
    	}
    	
    	if(jsonObj.containsKey("returncode")){    			
    		basePageResult.setReturnCode(jsonObj.getString("returncode"));
    	}
		
    	if(jsonObj.containsKey("pgid")){    		
			basePageResult.setPageId(jsonObj.getString("pgid"));
    	}
    	
    	if(jsonObj.containsKey("pcount")){  		
    		// Numeric keys arrive as strings and are converted by SafeParser.
    		basePageResult.setPageCount(SafeParser.parseInt(jsonObj.getString("pcount")));
    	}
    	
		if(jsonObj.containsKey("total")){    		
			basePageResult.setTotal(SafeParser.parseInt(jsonObj.getString("total")));
    	}
		
    	if(jsonObj.containsKey("pgsize")){     		
    		basePageResult.setPageSize(SafeParser.parseInt(jsonObj.getString("pgsize")));
    	}
    	
    	if(jsonObj.containsKey("page")){     		
    		basePageResult.setPageIndex(SafeParser.parseInt(jsonObj.getString("page")));
    	}
    	
		if(jsonObj.containsKey("hasmore")){    		
			basePageResult.setHasMore(jsonObj.getString("hasmore"));
    	}
		

	}
	
	protected void parseBaseResult(BaseResult baseResult,JSONObject jsonObj) {
		if(jsonObj.containsKey("status")){    		
			baseResult.setStatus(jsonObj.getString("status"));
    	}
		
    	if(jsonObj.containsKey("returndesc")){    		
    		baseResult.setReturnDesc(jsonObj.getString("returndesc"));
    	}
    	
    	if(jsonObj.containsKey("returncode")){    			
    		baseResult.setReturnCode(jsonObj.getString("returncode"));
    	}
	}

}
