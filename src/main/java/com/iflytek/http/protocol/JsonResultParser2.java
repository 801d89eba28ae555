/*
 * Turns a UTF-8 JSON response body into a BaseResult: parse decodes the bytes, parseResult builds
 * the result, fillResult copies status, description and return code, and an optional addmoney
 * field is read last.
 */
package com.iflytek.http.protocol;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.utility.SafeParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class JsonResultParser2 extends ResultParser
{
	@Override
	public BaseResult parse(ByteArrayOutputStream inputData) throws XmlPullParserException, IOException
	{
		String data = null;
		BaseResult result = null;
		try
		{
			// Any exception or error, including malformed JSON, ends with a null result.
			data = new String(inputData.toByteArray(), "utf-8");
			
			result = parseResult(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
		}
		return result;
	}
	

	protected BaseResult parseResult(String data)
	{	
		JSONObject json = JSONObject.parseObject(data);
		BaseResult result = null;
		// A null parse result yields a null BaseResult.
		if(json == null)
		{
			return result;
		}
		result = new BaseResult();
		fillResult(result, json);
		if (json.containsKey("addmoney")){
			
			result.mAddMoney = SafeParser.parseInt(json.getString("addmoney"));
		}
		return result;
	}
	
		
	protected void fillResult(BaseResult result, JSONObject json)
	{
		if (null == json)
		{
			return;
		}
		if (json.containsKey("status"))
		{
			result.setStatus(json.getString("status"));
		}
		if (json.containsKey("retdesc"))
		{
			result.setReturnDesc(json.getString("retdesc"));
		}
		// Checked after status, so a retcode overrides it: 0000, 2000 and 2001 give success, and
		// any other code, e.g. 1001, gives failure.
		if (json.containsKey("retcode"))
		{
			String retCode = json.getString("retcode");
			if ("0000".equals(retCode) || "2000".equals(retCode) || "2001".equals(retCode))
			{
				result.setStatus("success");
			}
			else
			{
				result.setStatus("failure");
			}
			result.setReturnCode(retCode);
		}
	}
	
			
}
