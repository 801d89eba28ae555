package com.iflytek.http.protocol.queryimports;

import com.iflytek.http.protocol.BaseResult;

import java.util.List;

/**
 * The guide / promotion entries of the "q_import" answer ("data").
 */
public class QueryImportResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public List<AppImport> appImports;
}
