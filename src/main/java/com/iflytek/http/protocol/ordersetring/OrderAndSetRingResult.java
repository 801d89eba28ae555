/*
 * Adds the efftime string to the common smart-call reply fields.
 */
package com.iflytek.http.protocol.ordersetring;

import com.iflytek.http.protocol.model.BaseSmartCallResult;

public class OrderAndSetRingResult extends BaseSmartCallResult {
    public String efftime;
}
