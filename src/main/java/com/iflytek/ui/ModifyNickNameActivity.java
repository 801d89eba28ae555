/*
 * Edits the logged-in user's nickname. onCreate fills the field from the session account, caps its
 * length and shows the right title button. That button checks the name and sends a
 * ModifyUserInfoRequest. The HTTP callbacks post their work to the UI thread. On success the
 * returned account, carrying the old ring status values, replaces the session account and the
 * screen closes with RESULT_OK.
 */
package com.iflytek.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.common.utils.TextLengthUtils;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.RequestDispatcher;
import com.iflytek.http.protocol.modifyuserinfo.ModifyUserInfoRequest;
import com.iflytek.http.protocol.modifyuserinfo.ModifyUserInfoResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.utility.LengthLimitTextWatcher;
import com.iflytek.voiceshow.R;

public class ModifyNickNameActivity extends CustomBaseActivity implements HttpRequestListener {
    private EditText nickNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        inflateContent(R.layout.modify_nickname);
        nickNameEdit = (EditText) findViewById(R.id.edit_user_nickname);
        
        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        String nickName = configInfo.getAccountInfo().formatNickName();
        
        nickNameEdit.setText(nickName);
        // The watcher caps typing at 12, and isNickNameTooLong checks the same limit again with
        // TextLengthUtils.getByteLength on submit.
        nickNameEdit.addTextChangedListener(new LengthLimitTextWatcher(this, nickNameEdit, 12));
        // Moves the cursor to the end of the prefilled name; a failure only logs a stack trace.
        int pos = nickNameEdit.getText().toString().length();
        try {
            nickNameEdit.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        setTitleText("昵称修改");
        setRightButtonVisibility(View.VISIBLE);
    }
    
    private void requestModify(String nickName) {
        // Blank and whitespace-only names are rejected, but a valid name is sent untrimmed.
        if (nickName == null || "".equals(nickName.trim())) {
            Toast.makeText(ModifyNickNameActivity.this, "请输入昵称", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        ModifyUserInfoRequest requestInfo = new ModifyUserInfoRequest();
        requestInfo.setUserId(SessionManager.getInstance().getConfigInfo().getUserId());
        requestInfo.setNickname(nickName);
        // This activity is the listener, so both callbacks below come back here, and requestHandle
        // keeps the pending request. The dialog shown next is dismissed on every callback path.
        requestHandle = RequestDispatcher.sendRequestWithContext(requestInfo, this, requestInfo.getPostContent(),
                this);
        showProgressDialog(0, true);
    }

    @Override
    public void onHttpRequestCompleted(final BaseResult baseResult, int requestToken) {
        // Only results with token 117 are handled; any other token just dismisses the dialog.
        if (117 == requestToken) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ModifyNickNameActivity.this, baseResult.getReturnDesc(), Toast.LENGTH_SHORT).show();
                    if (baseResult.requestSuccess()) {
                        nickNameEdit.setEnabled(false);
                        dismissProgressDialog();
                        ModifyUserInfoResult result = (ModifyUserInfoResult) baseResult;
                        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
                        // Read before setAccountInfo replaces the account, so the old status
                        // values carry over onto the returned AccountInfo.
                        String diyRingStatus2 = configInfo.getUserDiyRingStatus2();
                        String ringStatus2 = configInfo.getUserRingStatus2();
                        
                        AccountInfo info = result.getAccountInfo();
                        if (info != null) {
                            info.setUserDIYRingStatus2(diyRingStatus2, true, ModifyNickNameActivity.this);
                            info.setUserRingStatus2(ringStatus2, true);
                        }
                        configInfo.setAccountInfo(info);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        dismissProgressDialog();
                    }
                }
            });
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onHttpRequestError(int requestToken, final int errorCode, String errorDesc) {
        // Every error gets the same generic toast; errorCode and errorDesc are not shown.
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                Toast.makeText(ModifyNickNameActivity.this, R.string.network_exception_retry_later,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    @Override
    public void onRightButtonClick() {
        String nickName = "";
        Editable editable = nickNameEdit.getText();
        if (editable != null) {
            nickName = editable.toString();
            if (nickName == null) {
                nickName = "";
            }
        }
        // The length check runs first, then an exact comparison with the session nickname. For
        // example, "abc " counts as a new name when the session holds "abc".
        if (isNickNameTooLong(nickName)) {
            return;
        }
        if (!nickName.equals(SessionManager.getInstance().getConfigInfo().getNickName())) {
            requestModify(nickName);
        } else {
            Toast.makeText(this, "请输入新昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        
    }
    
    /**
     * 判断昵称是否超长
     */
    private boolean isNickNameTooLong(String nickName) {
        // A null name is never too long; the toast shows only when the measured length exceeds 12.
        boolean result = false;
        int length = 0;
        if (nickName != null) {
            length = TextLengthUtils.getByteLength(nickName);
            if (length > 12) {
                Toast.makeText(this, getString(R.string.outof_rename_num), Toast.LENGTH_SHORT).show();
                result = true;
            }
        }
        return result;
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Page tracking starts in onResume and ends in onPause.
    	flowerCollectorPageStart();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	flowerCollectorPageEnd();
    }
}
