package com.iflytek.phoneshow.module.user;

import com.iflytek.http.protocol.model.BaseSmartCallResult;

/**
 * The answer to the login request (l_m): the status words and the user.
 */
public class MatrixUserResult extends BaseSmartCallResult {
    public MatrixUser data;
}
