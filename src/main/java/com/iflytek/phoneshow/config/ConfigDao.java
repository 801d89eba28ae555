package com.iflytek.phoneshow.config;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;

/**
 * The phone-show module's configuration: the address of the "问题和反馈" web page, on the
 * phone-show server that the host app names.
 */
public class ConfigDao {
    private static final String ADV_PAGE = "phoneshow/faq.html";
    private static ConfigDao sInstance;

    public static synchronized ConfigDao getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigDao();
        }
        return sInstance;
    }

    public String getAdvUrl() {
        String base = PhoneShowAPIImpl.getBaseUrl();
        return base.endsWith("/") ? base + ADV_PAGE : base + "/" + ADV_PAGE;
    }
}
