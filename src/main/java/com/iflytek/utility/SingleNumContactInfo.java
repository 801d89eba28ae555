/*
 * Contact with one phone number, matched in searches against name, number, full pinyin and
 * word-initial pinyin, in that order.
 */
package com.iflytek.utility;

import com.iflytek.common.utils.StringUtils;

/**
 * 单号码联系人实体
 */
public class SingleNumContactInfo extends ContactInfo {


    private static final long serialVersionUID = -5687435111827676992L;

    public String getPhoneNumber() {
        return mNumber;
    }

    public void setPhoneNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    /**
     * 匹配条件
     */
    @Override
    public boolean isMatch(String searchCondition) {
        if (searchCondition == null) {
            return false;
        }
        // Stored values are upper-cased but the condition is only trimmed. So "zh" does not match
        // a name holding "zh" or "ZH", and a null condition matches nothing.
        searchCondition = searchCondition.trim();
        if (mName != null && mName.trim().toUpperCase().contains(searchCondition)) {
            return true;
        } else if (StringUtils.isNotBlank(mNumber) && mNumber.trim().contains(searchCondition)) {
            return true;
        } else if ((mFullPinYin != null && mFullPinYin.trim().toUpperCase().contains(searchCondition))) {
            return true;
        } else if ((mWordPinYinPrefix != null && mWordPinYinPrefix.trim().toUpperCase()
                .contains(searchCondition))) {
            return true;
        }
        return false;
    }


    public String mNumber;

}
