/*
 * Sends feedback text and contact as a useradvice request with a fixed title and type "0", and
 * reports the answer. comit cancels any request still running before it sends, so mRequest holds
 * only the latest submission. destory cancels and drops the listener, so a late answer no longer
 * calls back into the screen, though its toast still shows. Both HTTP callbacks post their work to
 * a main-looper Handler, so toasts and the listener run on the main thread.
 */
package com.iflytek.phoneshow.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.http.protocol.AbstractHttpRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.useradvice.UserAdviceRequest;
import com.iflytek.phresanduser.R;

/**
 * Sends the phone-show feedback as the app's feedback request (useradvice) and tells the screen
 * when it was taken.
 */
public class FeedbackPresenter implements HttpRequestListener {

    public interface OnComitListener {
        void onComitSuc();
    }

    private final Context mContext;
    private OnComitListener mListener;
    private AbstractHttpRequest mRequest;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FeedbackPresenter(Context context, OnComitListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void comit(String content, String contact) {
        cancel();
        UserAdviceRequest request = new UserAdviceRequest();
        request.setTitle("来电秀");
        request.setType("0");
        request.setContent(content);
        request.setContact(contact);
        // The body is built here, after the setters, so it carries all four values; the returned
        // handler is kept so cancel can stop it.
        mRequest = RequestDispatcher.sendRequestWithContext(request, this, request.getPostContent(), mContext);
    }

    private void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    public void destory() {
        cancel();
        mListener = null;
    }

    @Override
    public void onHttpRequestCompleted(final BaseResult result, int request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a later comit or destory does not try to cancel a request that
                // has already ended.
                mRequest = null;
                // Success shows the success toast and tells the listener; a failed answer with a
                // description shows that text; a null result (the handler returns null when
                // parsing fails) or a missing description falls back to the retry text.
                if (result != null && result.requestSuccess()) {
                    Toast.makeText(mContext, R.string.commitsuccess, Toast.LENGTH_SHORT).show();
                    if (mListener != null) {
                        mListener.onComitSuc();
                    }
                } else if (result != null && !TextUtils.isEmpty(result.getReturnDesc())) {
                    Toast.makeText(mContext, result.getReturnDesc(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onHttpRequestError(int mode, int request, String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRequest = null;
                // Any transport error gives the same retry text, whatever the mode or error
                // string.
                Toast.makeText(mContext, R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
