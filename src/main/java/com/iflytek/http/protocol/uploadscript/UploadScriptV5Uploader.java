/*
 * Sends blocks to the v5 "u_wk" endpoint and parses its JSON reply. buildUrl takes the user id
 * from the session config rather than from the userId field, appends the constructor's format, and
 * numbers blocks from one. onUploadComplete copies the whole reply into memory, passes it to
 * UploadScriptResultV5Parser, and reports through onSuccessV5.
 */
package com.iflytek.http.protocol.uploadscript;

import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.ui.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class UploadScriptV5Uploader extends UploadScriptUploader{

    /**
     * Appended unchanged as the fmt parameter of every block URL.
     */
    private String format;

    public UploadScriptV5Uploader(String format) {
        this.format = format;
    }



    @Override
    protected String buildUrl(String url, String type) {
        String result;
        if (path != null) {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();

            // With no session config the URL is the empty string, which is still passed to the
            // uploader.
            if(configInfo == null){
                result = "";
            }else{
                String userId = configInfo.getUserId();
                // A null user id is sent as an empty userid value.
                if (userId == null) {
                    userId = "";
                }

                // Example: url "U", type "1", user id "7", path "p", blockIndex 0, blockCount 3
                // and format "mp3" give "Uv5/u_wk?t=1&userid=7&url=p&index=1&total=3&fmt=mp3".
                // String.concat throws on null, so type, path and format must be non-null.
                result = url.concat("v5/").concat("u_wk?t=").concat(type).concat("&userid=").concat(userId)
                    .concat("&url=").concat(path).concat("&index=").concat(String.valueOf(blockIndex + 1))
                    .concat("&total=").concat(String.valueOf(blockCount)).concat("&fmt=").concat(format);
            }

        } else {
            ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();

            if(configInfo == null){
                result = "";
            }else{
                String userId = configInfo.getUserId();
                if (userId == null) {
                    userId = "";
                }

                // Without a path the url parameter is still present but empty, as in
                // "&url=&index=1".
                result = url.concat("v5/").concat("u_wk?t=").concat(type).concat("&userid=").concat(userId)
                    .concat("&url=").concat("").concat("&index=").concat(String.valueOf(blockIndex + 1))
                    .concat("&total=").concat(String.valueOf(blockCount)).concat("&fmt=").concat(format);
            }
        }

        return result;

    }

    @Override
    public void onUploadComplete(InputStream inStream) {
        if (inStream == null) {
            onUploadError(-1);
            return;
        }

        if (listener != null) {
            UploadScriptResultV5 ret = null;
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                int c;
                // Reads the reply one byte at a time until end of stream, and the parser then
                // receives the buffered bytes.
                while ((c = inStream.read()) != -1) {
                    outStream.write(c);
                }
                UploadScriptResultV5Parser parser = new UploadScriptResultV5Parser();
                ret = (UploadScriptResultV5)parser.parse(outStream);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A read or parse failure leaves ret null and is reported as error -1.
            if (ret == null) {
                onUploadError(-1);
                return;
            }

            listener.onSuccessV5(ret);
        }
    }

}
