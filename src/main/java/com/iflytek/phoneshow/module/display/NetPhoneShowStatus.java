package com.iflytek.phoneshow.module.display;

import com.iflytek.phoneshow.netshow.NetShowBean;

/**
 * The result of a net-show lookup (DisplayNetShowFetcher): the show, when one was found (status
 * 0), and the status that tells why there is none.
 */
public class NetPhoneShowStatus {
    public final NetShowBean show;
    public final int status;

    public NetPhoneShowStatus(NetShowBean show, int status) {
        this.show = show;
        this.status = status;
    }
}
