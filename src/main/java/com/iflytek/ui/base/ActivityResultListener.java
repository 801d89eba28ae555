/*
 * Callback given an activity's result code and returned data intent.
 */
package com.iflytek.ui.base;

import android.content.Intent;

/**
 * Activity返回结果监听
 */
public interface ActivityResultListener {
    void execute(int resultCode, Intent data);
}
