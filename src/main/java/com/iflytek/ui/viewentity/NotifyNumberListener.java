package com.iflytek.ui.viewentity;

/**
 * Told how many items a list holds once it has loaded them (e.g. the number of works).
 */
public interface NotifyNumberListener {

	void onNotifyNumber(Object source, int count);
}
