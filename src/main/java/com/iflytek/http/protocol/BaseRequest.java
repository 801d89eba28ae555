package com.iflytek.http.protocol;

/**
 * Describes what to send. getRequestHandler supplies the object that builds the URL and performs
 * the call.
 */
public abstract class BaseRequest {

	/**
	 * 请求名称
	 */
	protected String _requestName;
	
	/**
	 * 请求类型
	 */
	protected int _requestTypeId;

	/**
	 * Object对象 处理请求的方法
	 * @return
	 */
	public abstract AbstractHttpRequest getRequestHandler();
	
	/**
	 * 获取请求内容
	 */
	public abstract String getPostContent();
	
	
	/**
	 * 是否检查压升级包
	 */
	private boolean mHandleUpgrate = true;
	
	public boolean isKeepNotZip(){
		return false;
	}
	/**
	 * 设置是否检查压升级包
	 * @param handleUpgrate true 是  false 否
	 */
	public void setHandleUpgrate(boolean handleUpgrate){
		// Defaults to true until a caller turns it off.
		mHandleUpgrate = handleUpgrate ;
		
	}
	public boolean getHandleUpgrate(){
		return mHandleUpgrate;
	}
	
	/**
	 * 设置 调用者 名称
	 * @param callerName 调用者名称
	 */
	public void setCaller(String callerName){}

	
    /**
     * 返回请求名信息
     * @return 
     */
    public String getRequestName(){
        return _requestName;
    }

    /**
     * @param requestName
     */
    public void setRequestName(String requestName) {
    	_requestName = requestName;
    }	
	
    /**
     * 返回请求类型ID
     * @return
     */
    public int getRequestTypeId(){
        return _requestTypeId;
    }
    
    /**
     * 设置请求类型ID
     * @param requestTypeId 请求ID信息
     */
    public void setRequestTypeId(int requestTypeId) {
    	_requestTypeId = requestTypeId;
    }
    
	public boolean isAnalyse(){
		return true;
	}
}
