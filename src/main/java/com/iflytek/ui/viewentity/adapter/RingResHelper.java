/*
 * Derives display state for a RingResItem from the item, the logged-in caller's cached operator
 * node and ring status, and client configuration. getRingResFlags packs the ring kind plus new and
 * hot markers into a bit mask, and uses isColorRingSettable to decide bit 2. joinWithSeparator
 * builds the "a · b" captions used beside the flags. The single instance holds no state of its
 * own; every call reads the current session and caches.
 */
package com.iflytek.ui.viewentity.adapter;

import android.text.TextUtils;

import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;

/**
 * 基本铃音adapter子项判断封装
 *
 */
public class RingResHelper {
    private static RingResHelper instance = null;
    
    /**
     * Created on first call and reused afterwards.
     */
    public static RingResHelper getInstance() {
        if(instance == null) {
            instance = new RingResHelper();
        }
        return instance;
    }

    /**
     * Bit 1 (cool ring) and bit 2 (settable color ring) are exclusive, because 2 is checked only
     * when 1 is not set; bits 4 (new) and 8 (hot) are independent. For example, a hot, new cool
     * ring gives 1|8|4 = 13.
     */
    public int getRingResFlags(RingResItem item) {
        int flags = 0; 
        
        if (item.isCoolRingRes()) {
            flags |= 1;
        } else if (isColorRingSettable(item)) {
            flags |= 2;
        }
        
        if (item.isHotIcon()) {
            flags |= 8;
        }
        
        if (item.isNewIcon()) {
            flags |= 4;
        }
        
        return flags;
    }
    
    /**
     * 判断是否可设彩铃<br>
     * 先根据用户状态判断，如果没有用户状态，根据运营商 是否CR判断
     */
    public boolean isColorRingSettable(RingResItem item) {
        // Stays 0 unless a logged-in caller has an operator node whose type is within 1..3; that
        // value is what the final isCanSetColorRing call receives.
        int optType = 0;
        
        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.isLogin() && configInfo.hasCaller()) {
            OptNodeV5 optNode = RingStatusCache.getInstance().getOptNode(configInfo.getCaller());
            // With no usable node, the item counts as settable unless it is a normal color ring
            // lacking info for operator 1.
            if (optNode == null || optNode.mOptType < 1 || optNode.mOptType > 3) {
                return !item.isNormalCR() || item.hasCRInfoAtOperator(1);
            }
            optType = optNode.mOptType;
            // Only type 1 with a normal color ring that has operator 1 info consults the user's
            // ring status, and only some status combinations return the client setting; every
            // other case falls through to the item's own check.
            if (optType == 1 && item.isNormalCR() && item.hasCRInfoAtOperator(1)) {
                QueryUserRingStatusResultV5 userStatus = RingStatusCache.getInstance().getRingStatusByTag(configInfo.getCaller());
                if (userStatus != null) {
                    if(userStatus.hasOpenDiy()){
                        //普通彩铃用户
                        if (!userStatus.isCRPayMonthlyUser()) {
                            return MyApplication.getInstance().getConfigs().mIsClientSetOptRingAsDiy;
                        }
                    } 
                    else if((TextUtils.equals(optNode.mDiyOn, "1") && TextUtils.equals(userStatus.mChargeType, "4")) ||
                            (TextUtils.equals(optNode.mDiyOn, "4") && TextUtils.equals(userStatus.mChargeType, "1"))){
                        //非彩铃用户，按客户端配置决定是否允许diy彩铃设置
                        return MyApplication.getInstance().getConfigs().mIsClientSetOptRingAsDiy;
                    }
                }
            }
        }
        return item.isCanSetColorRing(optType);
    }
    
    /**
     * A blank s1 becomes empty. For example, ("A", "B") gives "A · B", (null, "B") gives " · B",
     * and ("A", blank) gives "A".
     */
    public  String joinWithSeparator(String s1, String s2){
        if(StringUtils.isBlank(s1))
            s1 = "";
        
        if(!StringUtils.isBlank(s2))
            return String.format("%1$s · %2$s", s1,s2);
        else
            return s1;
    }
}
