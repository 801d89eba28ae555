package com.iflytek.http.protocol;

import com.iflytek.bli.ProtocolParams;

/**
 * 基本的对于返回分页结果的处理
 * 
 */
public abstract class PagedRequest extends ApiRequest {
	protected String mPageId;
	protected String mPage;
	protected String mPageSize;

	/**
	 * 解析上一次请求结果，准备下一页请求
	 * @param requestResult
	 * @return
	 */
	public final boolean setNextPageInfo(BasePageResult requestResult) {
		// Moves to pageIndex + 1 and takes the server's page id only when hasMore() is true. On
		// false the request keeps its old page, so false means stop fetching.
		boolean result = false;
		if (requestResult.hasMore()) {
			setPage(requestResult.getPageIndex() + 1);
			setPageId(requestResult.getPageId());
			result = true;
		}
		return result;
	}

	/**
	 * @return the page
	 */
	public final String getPage() {
		return mPage;
	}


	/**
	 * @param page
	 *            the page to set
	 */
	public final void setPage(String page) {
		mPage = page;
	}


	/**
	 * @param page
	 *            the page to set
	 */
	public final void setPage(int page) {
		// Stored as a decimal string because every protocol parameter is sent as a string.
		mPage = String.valueOf(page);
	}

	/**
	 * @return the pageSize
	 */
	public final String getPageSize() {
		return mPageSize;
	}

	
	/**
	 * @param pageSize
	 *            the pageSize to set
	 */
	public final void setPageSize(String pageSize) {
		mPageSize = pageSize;
	}

	/**
	 * 设置分页ID
	 * @param pageId 分页ID
	 */
	public final void setPageId(String pageId) {
		mPageId = pageId;
	}

	/**
	 * 获取分页ID
	 */
	public final String getPageId() {
		return mPageId;
	}

	/**
	 * 添加分页参数
	 * @param params 基本参数内容
	 */
	protected final ProtocolParams addPageParams(ProtocolParams params) {
		params.addStringParam("page", this.getPage());
		params.addStringParam("pgid", this.getPageId());
		// Sent as "pagesize", while responses report the size under "pgsize".
		params.addStringParam("pagesize", this.getPageSize());
		return params;
	}

}
