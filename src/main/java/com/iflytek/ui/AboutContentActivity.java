/*
 * Shows the About screen: title, version and app name, a two-size WeChat tip, a marker when the
 * loaded config reports a new version, and up to two official QQ numbers from the queried configs.
 * Tapping the service row opens the dialer with a number from those configs or a string fallback.
 * The update row starts a version check through AppUpdateManager, and the weibo rows open web
 * pages. Both config objects come from the SessionManager and MyApplication singletons, read at
 * creation or click time.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import activity.iflytek.com.commonlib.util.AppVersionUtils;
import com.iflytek.common.utils.DensityUtils;
import com.iflytek.common.utils.ScreenUtils;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.upgrade.AppUpdateManager;
import com.iflytek.utility.SafeParser;
import com.iflytek.utility.UrlLauncher;
import com.iflytek.voiceshow.R;

public class AboutContentActivity extends CustomBaseActivity implements View.OnClickListener {
    
    private ImageView aboutImage;
    private TextView currentVersion;
    private TextView aboutContent;
    private TextView wxTipTextView;    
    private String appName;
    private View serviceInfoView;
    private View checkUpdateView;
    private TextView officialQqText;
    private View officialQqLayout;
    private View tencentWb;
    private View sinaWb;
    private LinearLayout wxLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.aboutview);
        // The app name is inserted into the about format string, and the same name later fills
        // aboutContent.
        setTitleText(String.format(getString(R.string.about), getString(R.string.app_name)));

        aboutImage = (ImageView) this.findViewById(R.id.about_image);
        currentVersion = (TextView) this.findViewById(R.id.current_version);
        aboutContent = (TextView) this.findViewById(R.id.aboutcontent);
        wxTipTextView = (TextView) this.findViewById(R.id.wx_tip_textview);
        // 设置版本号
        String version = AppVersionUtils.getPackageVersionName(this, getPackageName());

        // The version name comes from this package's own info via AppVersionUtils and is inserted
        // into the current_version_format resource.
        currentVersion.setText(String.format(getString(R.string.current_version_format), version));

        // 应用名称
        appName = getString(R.string.app_name);
        aboutContent.setText(appName);
        
        wxTipTextView.setText(buildWxTip());
        
        serviceInfoView = (View)findViewById(R.id.service_info);
        serviceInfoView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialCaller();
            }
        });
        
        checkUpdateView = (View) this.findViewById(R.id.check_update);
        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showUpgradeDialog();
            }
        });
        
        getString(R.string.show_net_service_on_about).equalsIgnoreCase("1");
        officialQqText = (TextView) this.findViewById(R.id.official_qq);
        officialQqLayout = this.findViewById(R.id.official_qq_layout);
        tencentWb = this.findViewById(R.id.tencent_wb);
        sinaWb = this.findViewById(R.id.sina_wb);
        
        // These three views share this activity's onClick, which picks a branch by comparing the
        // view reference.
        officialQqLayout.setOnClickListener(this);
        tencentWb.setOnClickListener(this);
        sinaWb.setOnClickListener(this);
        
        View verImg = findViewById(R.id.ver_arrow_img);
        View verTip = findViewById(R.id.new_ver_tip);
        
        // A new version is shown only when needupdate parses to 1 or 2. For example, "2" shows the
        // tip and hides the arrow, while a null config, a null or blank value, or anything else it
        // parses to keeps the arrow.
        boolean bNewVer = false;
        ConfigInfo info = SessionManager.getInstance().getConfigInfo();
        if (info != null) {
            String needupdate = info.getNeedupdate();
            if (needupdate != null && needupdate.trim().length() > 0) {
                int n = SafeParser.parseInt(needupdate);
                bNewVer = n == 1 || n == 2;
            }
        }
        
        if (bNewVer) {
            verTip.setVisibility(View.VISIBLE);
            verImg.setVisibility(View.GONE);
        } else {
            verTip.setVisibility(View.GONE);
            verImg.setVisibility(View.VISIBLE);
        }
        
        updateQqNumbers();
    }
        
    private void updateQqNumbers() {
        // With two or more numbers the first two are joined by mQQSep, or by "、" when that is
        // blank, so [A, B, C] with an empty separator shows "A、B" and C is dropped. A single
        // number is shown as is, and a missing or empty list leaves the layout's text unchanged.
        QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
        if (configs != null && configs.mQQList != null 
                && !configs.mQQList.isEmpty()) {
            
            if (configs.mQQList.size() >= 2) {
                
                String sep = configs.mQQSep;
                if (StringUtils.isBlank(sep)) {
                    
                    sep = "、";
                }
                String text = configs.mQQList.get(0) + sep + configs.mQQList.get(1);
                
                officialQqText.setText(text);
                
            } else {
                
                String text = configs.mQQList.get(0);
                officialQqText.setText(text);
            }
        }
    }
    
    private SpannableStringBuilder buildWxTip() {
        // 微信相关
        String tips = String.format(getResources().getString(R.string.click_wx_tip), getResources().getString(R.string.open_kuyin_server_weixin));
        SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
        // Both sizes are derived from 14 and 12 with the screen density and applied as absolute
        // pixel sizes, since AbsoluteSizeSpan is built without the dip flag.
        float densityScale = ScreenUtils.getScreenDensity(this);
        int size = DensityUtils.multiplyRoundedCopy(14.0f, densityScale);
        // The first four characters get the larger size and the rest the smaller, so the formatted
        // tip must be at least four characters long or setSpan throws.
        ssb.setSpan(new AbsoluteSizeSpan(size), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        size = DensityUtils.multiplyRoundedCopy(12.0f, densityScale);
        ssb.setSpan(new AbsoluteSizeSpan(size), 4, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    
    private void showUpgradeDialog() {
        final AppUpdateManager appUpdateManager = new AppUpdateManager(this,
                getString(R.string.apk_name), SessionManager.getInstance().getConfigInfo()
                        .getUpdateVersion(), 3, "关于");
        appUpdateManager.setEnabled(false);
        appUpdateManager.requestVersionCheck();        
        appUpdateManager.setCallback(new AppUpdateManager.UpdateCallback() {
            
            @Override
            public void onInstallApk() {
            }
            
            @Override
            public void onDownloadFailEvent() {
            }
            
            @Override
            public void onCancelUpdate() {
                // A cancel only matters when the update is forced: the static
                // HomeTabFragmentActivity.sDebugMode is set and this screen closes; any other
                // cancel does nothing here.
                if (appUpdateManager.isForceUpdate()) {
                    HomeTabFragmentActivity.sDebugMode = true;
                    AboutContentActivity.this.finish();
                }
            }

            @Override
            public void onClickUnRemind() {
                super.onClickUnRemind();
            }
        });
    }
    
    private void dialCaller() {
    	QueryConfigsResult configs = MyApplication.getInstance().getConfigs();
        String caller = null;
        // The first caller number in the queried configs wins. The resource number is used when
        // the configs or the list are missing or empty, or when that first entry is blank.
        if (configs != null && configs.mCallerList != null && !configs.mCallerList.isEmpty()) {
            caller = configs.mCallerList.get(0);
            if (StringUtils.isBlank(caller)) {
                caller = getString(R.string.open_kuyin_server_caller_num);
            }
        } else {
            caller = getString(R.string.open_kuyin_server_caller_num);
        }
        
        Intent offer = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        offer.setAction(Intent.ACTION_DIAL);
        // The number is inserted into the server_caller_call format to build the URI handed to the
        // dialer.
        offer.setData(Uri.parse(String.format(getString(R.string.server_caller_call), caller)));
        startActivity(offer);
    }
    
    @Override
    public void onClick(View v) {
        // Branches compare view identity; a click from a view that matches none of them does
        // nothing.
        if (v == tencentWb) {
            UrlLauncher.openUrl(this, getString(R.string.tx_weibo_url));
        } else if (v == sinaWb) {
            UrlLauncher.openUrl(this, getString(R.string.sina_weibo_url));
        } else if (v == wxLayout) {
            ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            cm.setText(getString(R.string.kuyin_official_wx_account));
            Toast.makeText(this, R.string.copy_wx_to_clip_tip, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        flowerCollectorPageStart();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        flowerCollectorPageEnd();
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
}
