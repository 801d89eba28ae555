/*
 * Reuses the base uploader's block upload but sends each block to UploadAudioV5.aspx. The query
 * string is otherwise identical, with the path parameter added only when a path has been set.
 */
package com.iflytek.http.protocol.uploadscript;

public class UploadAudioV5Uploader extends UploadScriptUploader{


    @Override
    protected String buildUrl(String url, String type) {
        return path != null ? 
                url + "UploadAudioV5.aspx?t=" + type
                + "&appid=" + appId + "&uid=" + userId + "&path=" + path + "&blkindex=" + blockIndex + "&blkcount=" + blockCount : 
                url + "UploadAudioV5.aspx?t=" + type
                + "&appid=" + appId + "&uid=" + userId + "&blkindex=" + blockIndex + "&blkcount=" + blockCount;
    }


}
