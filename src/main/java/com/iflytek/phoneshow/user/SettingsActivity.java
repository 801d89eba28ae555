package com.iflytek.phoneshow.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phresanduser.R;

/**
 * The phone-show settings: whether the other party's net show is shown on calls.
 */
public class SettingsActivity extends PhoneShowBaseTitleActivity {

    @Override
    protected String getActivtyTitle() {
        return getString(R.string.psres_settings_title);
    }

    @Override
    protected View getContentView() {
        CheckBox taNetShow = new CheckBox(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        taNetShow.setPadding(padding, padding, padding, padding);
        taNetShow.setText(R.string.psres_settings_ta_net_show);
        taNetShow.setChecked(PhoneShowSettings.getInstance(this).isTaNetShowOn());
        taNetShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PhoneShowSettings.getInstance(SettingsActivity.this).setTaNetShowOn(isChecked);
            }
        });
        return taNetShow;
    }

    @Override
    protected boolean isRightVisible() {
        return false;
    }

    @Override
    protected void onClickRightBtn() {
    }

    @Override
    protected String getCurLoc() {
        return "4003";
    }
}
