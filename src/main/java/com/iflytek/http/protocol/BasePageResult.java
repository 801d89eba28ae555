/*
 * Holds the paging fields of a server reply, filled by fastjson through the JSONField names or by
 * parsers through the setters, and decides whether a next page exists.
 */
package com.iflytek.http.protocol;

/**
 * 基本的分页的返回结果
 * 
 *
 */
public class BasePageResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	/**
	 * 版本
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "version")
	public String version;
	
	/**
	 * 服务器返回的分页ID
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "pgid")
	public String pageId;
	/**
	 * 服务器返回的分页数量
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "pcount")
	public int pageCount;
	/**
	 * 服务器返回的分页的总额
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "total")
	public int total = -1;
	/**
	 * 服务器返回的分页尺寸
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "pgsize")
	public int pageSize;
	/**
	 * 服务器返回当前第几页
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "page")
	public int pageIndex;
	
	/**
	 * 服务器返回是否还有更多的数据
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "hasmore")
	public String hasMore;
	
	/**
	 * Page indexes are zero-based here: index 0 is the first page.
	 */
	public boolean isFirstPage() {
		return pageIndex == 0;
	}

	/**
	 * 合并上一页的數據
	 */
	public void merge(BasePageResult lastPage) {
		// Overwrites this page's paging and status fields with lastPage's values; version is not
		// copied, and a null lastPage changes nothing.
		if (lastPage != null) {
			pageId = lastPage.pageId;
			pageCount = lastPage.pageCount;
			total = lastPage.total;
			pageSize = lastPage.pageSize;
			pageIndex = lastPage.pageIndex;
			hasMore = lastPage.hasMore;
			returnCode = lastPage.returnCode;
			returnDesc = lastPage.returnDesc;
			status = lastPage.status;
		}
	}

	public void decreaseTotal() {
		// Stops at 0, so this never makes total negative; the default -1 stays -1.
		if (total >= 1) {
			total--;
		}
	}
	
	/**
	 * 设置分页ID
	 * 
	 * @param pageId 分页ID
	 */
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * 获取分页ID
	 */
	public String getPageId() {
		return pageId;
	}
	/**
	 * 设置分页数量
	 * 
	 * @param pageCount 分页数量
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * 获取分页数量
	 */
	public int getPageCount() {
		return pageCount;
	}
	/**
	 * 设置总记录
	 * 
	 * @param total 总记录
	 */
	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * 获取总的记录数量
	 */
	public int getTotal() {
		return total;
	}
	/**
	 * 设置分页大小
	 * 
	 * @param pageSize 分页大小
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 获取分页大小
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置当前第几页
	 * 
	 * @param pageIndex 第几页 
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * 获取当前页面
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	public boolean hasMore() {
       // 行数是否到达
        if (pageIndex < pageCount - 1) {
                return true;
        }
 
        // 接口返回的HasMore值
        return "1".equals(hasMore);	
 	}

	/**
	 * 设置是否还有更多记录
	 * 
	 * @param hasMore 是否更多
	 */
	public void setHasMore(String hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * 获取是否还有更多记录
	 */
	public String getHasMore() {
		return hasMore;
	}	
}
