/*
 * Prepares an API request for sending: initVolleyParam turns getPostContent into UTF-8 bytes,
 * encrypts them with a key derived from a fresh nonce, optionally gzips them into mContent, and
 * then builds mUrl from the request name, nonce and zip flags. VolleyProtocolRequest later reads
 * getUrl, getContent, isZipDown and getCustomRequestHeader, so initVolleyParam must run before
 * that request object is built, which is the order RequestBridge uses.
 */
package com.iflytek.http.protocol;

import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.utility.AppLog;
import com.iflytek.utility.ByteEncryptor;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 构造请求的基类
 */
public abstract class ApiRequest extends BaseRequest
{
    // 是否使用 v5 接口地址
    protected boolean mIsNewInterface = true;

    /**
     * When true, the POST constructor of VolleyProtocolRequest installs a retry policy with zero
     * retries.
     */
    protected boolean mNotRetry = false;
    protected boolean mZipUp = true;
    protected boolean mZipDown = true;

    protected String postContent;
    /**
     * 请求包路径
     */
    protected String mUrl;

    /**
     * 请求包内容
     */
    protected byte[] mContent;

    /**
     * Subclasses supply the parser; with this null default VolleyProtocolRequest.parseBody returns
     * a null result.
     */
    public ResultParser getResultParser()
    {
        return null;
    }

    public void initVolleyParam()
    {
        String postContent = getPostContent();
        AppLog.logError("somusic", "请求包: " + postContent);
        String nonce = SecurityUtils.generateToken();
        try
        {
            byte[] key = SecurityUtils.buildKey(MyApplication.getInstance(), nonce, false);
            byte[] content = null;
            content = postContent.getBytes("utf-8");// 先转码
            byte[] bookbytes = ByteEncryptor.encrypt(content, key);// ##### 编码
            if (mZipUp)
            {
                try
                {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    body.write(bookbytes);
                    ByteArrayOutputStream out = GzipUtils.compress(body);
                    mContent = out.toByteArray();
                    body.close();
                    out.close();
                }
                catch (IOException e)
                {// 异常时不压缩
                    // Compression failure clears mZipUp before the URL is built below, so the
                    // URL's zipup flag matches the uncompressed body that is sent.
                    mZipUp = false;
                    mContent = bookbytes;
                }
            }
            else
            {
                mContent = bookbytes;
            }
        }
        catch (Exception e)
        {
        }
        // Runs even if encryption threw above; in that case mContent keeps whatever value it had
        // before.
        if (mIsNewInterface)
        {
            mUrl = SessionManager.getInstance().getApiClient().buildV5Url(_requestName, nonce, mZipUp, mZipDown);
        }
        else
        {
            mUrl = SessionManager.getInstance().getApiClient().buildUrl(_requestName, nonce, mZipUp, mZipDown);
        }
        AppLog.logError("somusic", "请求地址: " + mUrl);
    }

    public byte[] getContent()
    {
        return mContent;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public boolean isZipDown()
    {
        return mZipDown;
    }
    
    public Map<String, String> getCustomRequestHeader()
    {   
    	return null;
    }
}
