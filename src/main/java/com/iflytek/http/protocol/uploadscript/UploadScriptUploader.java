/*
 * Uploads one block of a stream over HTTP and reports the parsed XML reply to a Listener. Callers
 * set the stream and listener, then either call upload, which stores the app id, user id, path and
 * block position, or set those fields themselves and call startUpload. startUpload creates an
 * HttpUploader with this object as its callback, so results come back through onUploadComplete or
 * onUploadError. Subclasses change only the target URL or the reply parsing.
 */
package com.iflytek.http.protocol.uploadscript;

import android.content.Context;

import com.iflytek.http.HttpPostRequestTest;
import com.iflytek.http.HttpUploader;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class UploadScriptUploader implements HttpPostRequestTest.UploadListener {

    /**
     * This class reports through onSuccess and the V5 subclass through onSuccessV5. onError
     * receives the uploader's error code or -1.
     */
    public interface Listener {
        public void onError(int e);
        public void onSuccess(UploadScriptResult result);
        public void onSuccessV5(UploadScriptResultV5 result);
    }

    protected HttpUploader uploader;
    protected Listener listener;
    protected InputStream stream;
    protected String contentType;

    protected String appId;
    protected String userId;
    /**
     * When null, the path parameter is left out of the URL entirely.
     */
    protected String path;
    /**
     * Sent as-is in blkindex here, whereas the V5 subclass sends it plus one.
     */
    protected int blockIndex;
    protected int blockCount;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Example: url "U", type "1", appId "a", userId "u", path null, block 0 of 2 gives
     * "Uuploadscript.aspx?t=1&appid=a&uid=u&blkindex=0&blkcount=2". Values are appended without
     * URL encoding.
     */
    protected String buildUrl(String url, String type) {
        return path != null ? 
                url + "uploadscript.aspx?t=" + type
                + "&appid=" + appId + "&uid=" + userId + "&path=" + path + "&blkindex=" + blockIndex + "&blkcount=" + blockCount : 
                url + "uploadscript.aspx?t=" + type
                + "&appid=" + appId + "&uid=" + userId + "&blkindex=" + blockIndex + "&blkcount=" + blockCount;
    }

    public void upload(Context context, String url, String type, String appId,
            String userId, String path, int blockIndex, int blockCount) throws IOException {
        setAppId(appId);
        setUserId(userId);
        setPath(path);
        setBlockIndex(blockIndex);
        setBlockCount(blockCount);

        startUpload(context, url, type);
    }

    /**
     * The stream must be set first, because its available() value is handed to the uploader as the
     * length to send.
     */
    public void startUpload(Context context, String url, String type) throws IOException {
        uploader = new HttpUploader(context);
        // Each call replaces uploader, so cancel reaches only the most recent upload.
        uploader.setListener(this);		

        uploader.setInputStream(stream, stream.available());		
        url = buildUrl(url, type);

        uploader.setUrl(url, contentType);
        uploader.start();		
    }

    public void cancel() {
        if (uploader != null)
            uploader.cancel();
    }

    @Override
    public void onUploadError(int errcode) {
        if (listener != null) listener.onError(errcode);		
    }

    @Override
    public void onUploadComplete(InputStream inStream) {
        // A null reply is reported as error -1 through onUploadError, which checks the listener
        // itself.
        if (inStream == null) {
            onUploadError(-1);
            return;
        }

        // Without a listener the reply is not parsed at all.
        if (listener != null) {
            UploadScriptResult ret = null;
            try {
                UploadScriptResultParser parser = new UploadScriptResultParser();
                ret = (UploadScriptResult)parser.parse(inStream);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Parse failures are only logged and leave ret null, so they also surface as error -1.
            if (ret == null) {
                onUploadError(-1);
                return;
            }

            listener.onSuccess(ret);	
        }
    }

}
