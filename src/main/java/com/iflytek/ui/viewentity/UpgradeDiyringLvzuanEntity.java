/*
 * Renders a screen whose content depends on which ring services the current caller has opened, and
 * starts the opening flow from its button. initUserStatus reads the caller's operator node and
 * ring status from RingStatusCache and stores one of three DLG_STATUS values in mDialogStatus. It
 * then shows either the user-info block (avatar, description, service contacts) or the open block
 * (fees and tips), and refreshes the title, which getTitle derives from that same status.
 * startOpen hands the caller to a presenter from DialogFactory; its completion command re-runs
 * initUserStatus so the view follows the new status. Avatar loading goes through the application
 * image cache, and onImageLoaded matches results against mMyIconID.
 */
package com.iflytek.ui.viewentity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.DialogFactory;
import com.iflytek.business.command.Command;
import com.iflytek.business.contract.OptQueryContract;
import com.iflytek.business.model.DataRequestHelper;
import com.iflytek.business.model.RingStatusCache;
import com.iflytek.cache.CacheManager;
import com.iflytek.common.utils.StringUtils;
import com.iflytek.control.CustomProgressDialog;
import com.iflytek.control.dialog.NoticeMeDialog;
import com.iflytek.control.dialog.OpenDiyRingSuccessTipDialog;
import com.iflytek.control.dialog.OpenvipListAdapter;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.openring.OpenRingResult;
import com.iflytek.http.protocol.q_opinfo.OptNodeV5;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.player.PlayableItem;
import com.iflytek.ui.BaseTitleFragmentActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SessionManager;
import com.iflytek.ui.fragment.BaseBLIVFragment;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.AppLog;
import com.iflytek.voiceshow.R;

import edu.mit.mobile.android.imagecache.c;

import java.util.ArrayList;

/**
 * 定制彩铃界面
 * 
 */
public class UpgradeDiyringLvzuanEntity extends BaseBLIVFragment implements View.OnClickListener, c.e {

    // 状态分类
    public static final int DLG_STATUS_ISDIYUSER = 1; // 已经是优化彩铃的用户

    public static final int DLG_STATUS_ISRINGUSER = 2; // 非优化彩铃的彩铃用户

    public static final int DLG_STATUS_NEEDBOTHOPEN = 3; // 非优化彩铃用户， 也不是彩铃用户

    /**
     * One of the DLG_STATUS values, written only by initUserStatus. getTitle and checkVipTELUNI
     * read it, so it is 0 until the first initUserStatus call.
     */
    private int mDialogStatus;

    private TextView mVipFeeTv, mColorringFeeTv;

    private TextView mDescTv1,mDescTv2;

    private View mClickBtn;

    private ListView mDesListView;

    private View mUserInfoLayout;

    private View mOpenLayout;

    private TextView mServerQQ, mServerCaller;

    private ImageView mUserIcon;

    private TextView mVipDesc, mClickTitle;

    private String mBusinessName, mRingName;

    private c mImageCache;

    /**
     * Request id of the newest avatar load. onImageLoaded drops any result carrying another id, so
     * a slow earlier request cannot overwrite a newer avatar.
     */
    private Integer mMyIconID = null;

    /**
     * Passed to the presenter's startCommand. When the presenter runs it, the screen is rebuilt
     * from the cache's current status.
     */
    private Command showVIPPrivilegeCommend = new Command() {
        public void execute(String params) {
            initUserStatus();
        }
    };

    public static UpgradeDiyringLvzuanEntity getInstance() {
        UpgradeDiyringLvzuanEntity tmp = new UpgradeDiyringLvzuanEntity();
        // An empty Bundle is attached so that getArguments on this fragment returns a bundle
        // rather than nothing.
        tmp.setArguments(new Bundle());
        return tmp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup vg, Bundle savedInstanceState) {
        this.mBusinessName = SessionManager.getInstance().getConfigInfo().getBusinessName(mActivity);

        // Every view field is bound before initUserStatus at the end of this method, because that
        // method writes to all of them.
        View v = layoutInflater.inflate(R.layout.open_diyring_layout_at_mine, null);

        this.mOpenLayout = v.findViewById(R.id.click_open_layout);
        this.mDescTv1 = (TextView) v.findViewById(R.id.desc1);
        this.mDescTv2 = (TextView) v.findViewById(R.id.desc2);
        this.mClickBtn = v.findViewById(R.id.click_btn);
        this.mClickTitle = (TextView) v.findViewById(R.id.click_title);
        this.mVipFeeTv = (TextView) v.findViewById(R.id.kuyin_vip_fee);
        this.mColorringFeeTv = (TextView) v.findViewById(R.id.colorring_fee);
        this.mDesListView = (ListView) v.findViewById(R.id.desc_list);

        this.mUserInfoLayout = v.findViewById(R.id.userinfo_layout);
        this.mServerQQ = (TextView) v.findViewById(R.id.kuyin_server_qq);
        this.mServerCaller = (TextView) v.findViewById(R.id.kuyin_server_caller);
        this.mUserIcon = (ImageView) v.findViewById(R.id.user_icon);
        this.mVipDesc = (TextView) v.findViewById(R.id.kuyin_vip_desc);

        this.mClickBtn.setOnClickListener(this);
        this.mDesListView.setAdapter(new OpenvipListAdapter(mActivity));

        // 初始化界面
        initUserStatus();
        return v;
    }

    private void initUserStatus() {
        // 用户状态
        RingStatusCache cache = RingStatusCache.getInstance();
        ConfigInfo config = SessionManager.getInstance().getConfigInfo();
        // The operator node and ring status are both keyed by the caller number. Either can be
        // null when nothing is cached yet, and the code below checks for that.
        OptNodeV5 optNode = cache.getOptNode(config.getCaller());
        QueryUserRingStatusResultV5 ringStatus = cache.getRingStatusByTag(config.getCaller());

        // The ring name is the first literal only for operator type 2 and the second otherwise,
        // including when no node is cached. It is substituted into the fee and tip strings below.
        this.mRingName = optNode != null && optNode.mOptType == 2 ? "炫铃" : "彩铃";

        // Precedence is DIY first, then plain ring service, then neither. A caller with both flags
        // set is therefore treated as a DIY user.
        if (cache.hasOpenDiy()) {
            mDialogStatus = DLG_STATUS_ISDIYUSER;
        } else {
            if (cache.hasOpenRing()) {
                mDialogStatus = DLG_STATUS_ISRINGUSER;
            } else {
                mDialogStatus = DLG_STATUS_NEEDBOTHOPEN;
            }
        }

        switch (mDialogStatus) {
        case DLG_STATUS_ISDIYUSER:
            mUserInfoLayout.setVisibility(View.VISIBLE);
            mOpenLayout.setVisibility(View.GONE);
            // The fragment registers itself with the shared image cache so that it receives
            // onImageLoaded for the avatar request started below.
            mImageCache = MyApplication.getInstance().getImageCache();
            mImageCache.a(this);
            if (config.getAccountInfo() != null) {
                String url = config.getAccountInfo().mHeadPicUrl;
                if (!StringUtils.isBlank(url)) {
                    loadUserImage(url);
                }
            }
            String nickName = config.getNickName();
            String caller = config.getCaller();

            String desc = String.format(mActivity.getString(R.string.open_kuyin_vip_desc), caller);
            SpannableString ss = new SpannableString(desc);
            if (caller != null) {
                // The span colours the last caller.length() characters, which is where the caller
                // sits when the format string ends with it. Example: a 30-character description
                // with an 11-character caller gives start 19 and end 30.
                int start = desc.length() - caller.length();
                int end = desc.length();
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.client_normal_red)), start, end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            mVipDesc.setText(ss);
            initQQAndCaller();
            break;
        case DLG_STATUS_ISRINGUSER:
            mUserInfoLayout.setVisibility(View.GONE);
            mOpenLayout.setVisibility(View.VISIBLE);

            initDesc1(config, optNode, ringStatus);
            // A caller who already has ring service sees only the VIP fee, so the colour-ring fee
            // line is hidden.
            mColorringFeeTv.setVisibility(View.GONE);
            mClickTitle.setText(R.string.open_kuyin_vip_click_desc);
            
            this.mDescTv2.setText(R.string.open_kuyin_vip_user_tip4);
            break;
        case DLG_STATUS_NEEDBOTHOPEN:
            mUserInfoLayout.setVisibility(View.GONE);
            mOpenLayout.setVisibility(View.VISIBLE);
            initDesc1(config, optNode, ringStatus);
            
            mColorringFeeTv.setVisibility(View.VISIBLE);
            // When no operator node is cached, this generic ring-fee text stays. With a node, it
            // is replaced by text naming the operator and giving the node's ring fee.
            String colorringFee = String.format(getString(R.string.open_colorring_fee), mRingName);
            if (optNode != null) {
                colorringFee = String.format(getString(R.string.open_colorring_only_fee), mRingName, OptNodeV5.getOperateName(optNode.mOptType),
                        optNode.getRingFee());
            }
            mColorringFeeTv.setText(colorringFee);
            
            mClickTitle.setText(String.format(getString(R.string.open_kuyin_vip_click_desc1), mRingName));
            this.mDescTv2.setText(String.format(getString(R.string.open_kuyin_vip_user_tip5),mRingName));
            break;

        default:
            break;
        }

        ((BaseTitleFragmentActivity) mActivity).refreshTitle();
    }
    
    /**
     * Fills the first description and the VIP fee line, which are shared by both "not yet DIY"
     * states.
     */
    private void initDesc1(ConfigInfo config,OptNodeV5 optNode,QueryUserRingStatusResultV5 ringStatus) {
        config.getNickName();
        String caller = config.getCaller();
        // With no operator node, the carrier name is looked up for type 0.
        String carrierName = OptNodeV5.getOptSimpCompanyName(optNode != null ? optNode.mOptType : 0);
        String desc = String.format(getString(R.string.open_kuyin_vip_user_tip1), carrierName,caller);
        SpannableString ss = new SpannableString(desc);
        if (caller != null) {
            int start = desc.length() - caller.length();
            int end = desc.length();
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.client_normal_red)), start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        this.mDescTv1.setText(ss);
        
        //设置价格
        String vipfee = config.getDiyFee();
        if (optNode != null) {
            vipfee = optNode.getDiyFee(ringStatus != null ? ringStatus.mChargeType : null);
        }
        
        mVipFeeTv.setText(String.format(getString(R.string.open_kuyin_vip_fee), vipfee));
    }

    /**
     * Fills the QQ-group and hotline lines from the server configs. If getConfigs returns null,
     * both text views keep their layout text.
     */
    private void initQQAndCaller() {
        QueryConfigsResult queryConfigsResult = MyApplication.getInstance().getConfigs();
        if (queryConfigsResult != null) {
            ArrayList<String> qqList = queryConfigsResult.mQQList;
            if (qqList != null && !qqList.isEmpty()) {
                int qqSize = qqList.size();
                // At most the first two entries are shown. Example: a list of A, B, C with a blank
                // separator shows "A、B". A single entry is shown alone, and a null or empty list
                // falls back to the string resource.
                if (qqSize >= 2) {
                    String sep = queryConfigsResult.mQQSep;
                    if (StringUtils.isBlank(sep)) {
                        sep = "、";
                    }
                    String qqStr = qqList.get(0) + sep + qqList.get(1);
                    this.mServerQQ.setText(String.format("官方QQ群：%s", qqStr));
                } else {
                    this.mServerQQ.setText(String.format("官方QQ群：%s", qqList.get(0)));
                }
            } else {
                String qqStr = getString(R.string.official_qq);
                this.mServerQQ.setText(String.format("官方QQ群：%s", qqStr));
            }

            ArrayList<String> callerList = queryConfigsResult.mCallerList;
            if (callerList != null && !callerList.isEmpty()) {
                int callerSize = callerList.size();
                // Uses the same two-entry rule as the QQ list, with its own separator and its own
                // resource fallback.
                if (callerSize >= 2) {
                    String sep = queryConfigsResult.mCallerSep;
                    if (StringUtils.isBlank(sep)) {
                        sep = "、";
                    }
                    String callerStr = callerList.get(0) + sep + callerList.get(1);
                    this.mServerCaller.setText(String.format("VIP客服电话：%s", callerStr));
                } else {
                    this.mServerCaller.setText(String.format("VIP客服电话：%s", callerList.get(0)));
                }
            } else {
                String callerStr = getString(R.string.open_kuyin_server_caller_num);
                this.mServerCaller.setText(String.format("VIP客服电话：%s", callerStr));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public CharSequence getTitle() {
        // Only the DIY-user status gets the first title. Every other value gets the second,
        // including 0 before initUserStatus has run.
        return mDialogStatus == DLG_STATUS_ISDIYUSER ? getContext().getString(R.string.mypage_open_lvzuan) : getContext().getString(R.string.open_kuyin_vip_title);
    }

    @Override
    public void onClick(View arg0) {
        if (arg0 == mClickBtn) {
            startOpen();
        }
    }
    
    /**
     * Does nothing when there is no ConfigInfo. Otherwise the presenter is chosen by the caller's
     * operator type, taken from the cache or queried first.
     */
    private void startOpen() {
        ConfigInfo info = SessionManager.getInstance().getConfigInfo();
        if (info != null) {
            final String phoneNumber = info.getCaller();
            OptNodeV5 optNode = RingStatusCache.getInstance().getOptNode(phoneNumber);
            if (optNode == null) {
                // The wait dialog is shown after the query is issued, and each callback dismisses
                // it before continuing.
                DataRequestHelper.getInstance().queryOptInfo(phoneNumber, new OptQueryContract.OptInfoCallback() {

                    @Override
                    public void onQueryOptInfoSuccess(OptNodeV5 optNodeV5, String phoneNumber) {
                        dismissWaitDialog();
                        // An existing presenter is kept only if it accepts this operator type;
                        // otherwise a new one is built for it. Either way it receives the refresh
                        // command.
                        if (setCRPresenter == null || !setCRPresenter.isOptTypeAllowed(optNodeV5.mOptType)) {
                            setCRPresenter = DialogFactory.create(getContext(), UpgradeDiyringLvzuanEntity.this, optNodeV5.mOptType);
                        }
                        setCRPresenter.startCommand(phoneNumber, showVIPPrivilegeCommend);
                    }

                    @Override
                    public void onQueryOptInfoFailed(boolean netError) {
                        dismissWaitDialog();
                        // A network error stops here with a toast. Any other failure falls back to
                        // a presenter for operator type 0.
                        if (netError) {
                            toast(R.string.player_controller_network_tip);
                        } else {
                            setCRPresenter = DialogFactory.create(getContext(), UpgradeDiyringLvzuanEntity.this, 0);
                            setCRPresenter.startCommand(phoneNumber, showVIPPrivilegeCommend);
                        }
                    }
                });
                showWaitDialog(false, 0, 316);
                
            } else {
                if (setCRPresenter == null || !setCRPresenter.isOptTypeAllowed(optNode.mOptType)) {
                    setCRPresenter = DialogFactory.create(getContext(), this, optNode.mOptType);
                }
                setCRPresenter.startCommand(phoneNumber, showVIPPrivilegeCommend);
            }
        }
    }

    /**
     * Chooses between the notice dialog and startOpenDiyRing for the two "not yet DIY" states.
     * With neither service and opening allowed, it does nothing when opening must happen on the
     * official website. A ring-service user also needs the ringtone to be settable.
     */
    private void checkVipTELUNI(ConfigInfo configInfo) {
        boolean ringToneSetAble = configInfo.isRingtoneSetable();
        // 是否可以开通定制彩铃业务
        boolean canOpenDiyRing = configInfo.isCanOpenDiyRing();

        if (mDialogStatus == DLG_STATUS_NEEDBOTHOPEN) {//非优化彩铃用户， 也不是彩铃用户
            if (!canOpenDiyRing) {
                new NoticeMeDialog(mActivity).show();
                return;
            }
            
            if (!configInfo.isNeedOpenOnOfficeWebsite()) {
                startOpenDiyRing(DLG_STATUS_NEEDBOTHOPEN);
            }
        }
          // mDialogStatus does not change inside this method, so at most one of the two status
          // blocks runs.
          if (mDialogStatus == DLG_STATUS_ISRINGUSER) {
            if (!ringToneSetAble || !canOpenDiyRing) {
                // 不满足彩铃业务的开通和设置条件
                new NoticeMeDialog(mActivity).show();
            } else {
                // 非优化彩铃用户
                startOpenDiyRing(DLG_STATUS_ISRINGUSER);
            }
        }
    }

    private void startOpenDiyRing(int dlgStatus) {
    }

    /**
     * http请求成功的回调
     */
    private void onHttpRequestSucc(BaseResult baseResult, int control) {
        String tips = getString(R.string.open_kuyin_vip_success_tip);

        ConfigInfo configInfo = SessionManager.getInstance().getConfigInfo();
        // Business info is copied only from an OpenRingResult. Other result types still get the
        // status updates below.
        if (baseResult instanceof OpenRingResult) {
            configInfo.setUserBussnessInfo(((OpenRingResult) baseResult).getUserBussnessInfo());
        }

        // Marks both DIY and ring service as open, in the config and in the CacheManager store for
        // this user id. The screen is then rebuilt.
        configInfo.setUserDIYRingStatus2("1", true, mActivity);// 更新彩铃状态
        configInfo.setUserRingStatus2("1", true);
        String userId = configInfo.getUserId();
        CacheManager.saveDyStatus("1", userId);
        CacheManager.saveRingStatus("1", userId);

        // 初始化用户状态
        initUserStatus();

        OpenDiyRingSuccessTipDialog dialog = new OpenDiyRingSuccessTipDialog(mActivity, tips, true,false);

        dialog.setListener(new OpenDiyRingSuccessTipDialog.onOpenSuccessDlgListener() {

            @Override
            public void onTipOk() {

                // The OK action finishes the host activity only if mActivity is still set.
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });

        dialog.show();
    }

    /**
     * 加载用户头像
     * 
     * @param iconUrl 头像地址
     */
    private void loadUserImage(String iconUrl) {
        // The request id left on the ImageView by an earlier load is passed to the cache's d
        // method before a new request is started.
        Integer id = (Integer) mUserIcon.getTag(R.id.ic__load_id);
        if (id != null) {
            this.mImageCache.d(id);
        }

        // The URL is rewritten through FreeFlowHelper before it is parsed and tagged on the view,
        // so the tagged URI is the rewritten one.
        iconUrl = FreeFlowHelper.rewriteFreeFlowHost(mActivity, iconUrl);
        AppLog.logError("loadimage", "MyPageTabFragment: " + iconUrl);

        mMyIconID = IdGenerator.getInstance().nextPrimaryId();
        Uri uri = Uri.parse(iconUrl);

        this.mUserIcon.setTag(R.id.ic__load_id, mMyIconID);
        this.mUserIcon.setTag(R.id.ic__uri, uri);

        try {
            int width = 120;
            int height = 120;
            // The image is requested at 120 by 120. A null return shows the placeholder for now,
            // and a later onImageLoaded with the matching id replaces it. An exception also leaves
            // the placeholder.
            Drawable drawable = this.mImageCache.a(mMyIconID, uri, width, height);
            if (drawable != null) {
                mUserIcon.setImageDrawable(drawable);
            } else {
                mUserIcon.setImageResource(R.drawable.auther_img);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mUserIcon.setImageResource(R.drawable.auther_img);
        }
    }

    @Override
    public void onImageLoaded(int requestId, Uri imageUri, Drawable d) {
        // mMyIconID is boxed, so the null check guards the unboxing in the comparison.
        if (mMyIconID != null && mMyIconID == requestId) {
            mUserIcon.setImageDrawable(d);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void notifySetColorRingAdapter() { }

    @Override
    protected String formatAudioCacheFileName(Object obj) {
        return null;
    }
    
    @Override
    protected String formatAudioTempFileName(String arg0) {
        return super.formatAudioTempFileName(arg0);
    }

    @Override
    protected boolean isTheSamePlayableItem(PlayableItem obj, PlayableItem item, int objIndex,
            int currIndex) {
        return false;
    }
    
    @Override
    protected PlayableItem createPlayableItem(Object obj, String urlPath) {
        return null;
    }
    
    @Override
    public void onTimeout(CustomProgressDialog dialog, int showingControl) { }

    @Override
    public void onCancel(DialogInterface dialog) { }
}
