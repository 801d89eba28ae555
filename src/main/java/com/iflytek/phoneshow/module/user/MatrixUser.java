package com.iflytek.phoneshow.module.user;

import java.io.Serializable;

/**
 * The phone-show user as the server returns it in the "data" of a login answer.
 */
public class MatrixUser implements Serializable {
    /** The user's phone number. */
    public String phone;
    /** The user's id on the server. */
    public String userid;
}
