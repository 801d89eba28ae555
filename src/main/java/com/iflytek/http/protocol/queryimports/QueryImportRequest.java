/*
 * Describes the import query request. The constructor sets the fixed routing fields,
 * getProtocolParams assembles query parameters from app, build and session state, and responses
 * are handed to ImportResultParser.
 */
package com.iflytek.http.protocol.queryimports;

import com.iflytek.AppConfig;
import com.iflytek.bli.AppInfo;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.SecureRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.SessionManager;

public class QueryImportRequest extends SecureRequest {

    public QueryImportRequest() {
        _requestName = "q_import";
        pathPrefix = "upgrade";
        _requestTypeId = 315;

        requestMode = 0;
    }

    @Override
    protected ProtocolParams getProtocolParams() {

        ProtocolParams params = new ProtocolParams();

        // These parameters are always sent: the app version as v, AppConfig.sourceId as cn, a
        // fixed pi of "001", AppConfig.agentCode as an, and the device id as di.
        String version = AppInfo.getInstance().getVersion();
        params.addStringParam("v", version);
        String cn = AppConfig.sourceId;
        params.addStringParam("cn", cn);
        String pi = "001";
        params.addStringParam("pi", pi);
        String an = AppConfig.agentCode;
        params.addStringParam("an", an);

        String imei = AppInfo.getInstance().getDeviceId();
        params.addStringParam("di", imei);

        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        // Caller-related parameters are added only once the session holds a ConfigInfo; without
        // one, the request carries just the five parameters above.
        if(configInfo != null){
            String phone = configInfo.getCaller();
            params.addStringParam("phone", phone);

            String p = configInfo.getCallerProvince();
            params.addStringParam("p", p);

            //ct值暂时为空
            String ct = null;
            // ct is always added here with a null value.
            params.addStringParam("ct", ct);

            //拉取导量的类型
            AccountInfo accountInfo = configInfo.getAccountInfo();
            // tt carries mOptType as a decimal string and is omitted when there is no AccountInfo.
            if(accountInfo != null)
                params.addStringParam("tt", ""+accountInfo.mOptType);
        }

        return params;
    }

    @Override
    public String getPostContent() {
        return null;
    }

    @Override
    public ResultParser getResultParser() {
        return new ImportResultParser();
    }

}
