package com.iflytek.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.bli.AppInfo;
import com.iflytek.bli.BusinessLogicalProtocol;
import com.iflytek.bli.ProtocolParams;
import com.iflytek.control.gnactivity.QueryColResParser;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.framework.http.HttpResponse;
import com.iflytek.http.HttpCancelHelper;
import com.iflytek.http.loginplatform.LoginPlatformParser;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.JsonResultParser;
import com.iflytek.http.protocol.ResultParser;
import com.iflytek.http.protocol.UrlBuilder;
import com.iflytek.http.protocol.diyringbytts.DiyRingTtsResultParser;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.ConfigInfoParser;
import com.iflytek.http.protocol.login.LoginResult;
import com.iflytek.http.protocol.login.LoginResultParser;
import com.iflytek.http.protocol.model.IRequestParams;
import com.iflytek.http.protocol.model.SmartCallRequest;
import com.iflytek.http.protocol.modifyuserinfo.ModifyUserInfoResult;
import com.iflytek.http.protocol.modifyuserinfo.ModifyUserInfoResultParser;
import com.iflytek.http.protocol.orderbiz.OrderBziParams;
import com.iflytek.http.protocol.ordersetring.OrderAndSetRingParams;
import com.iflytek.http.protocol.q_opinfo.OptInfoResult;
import com.iflytek.http.protocol.q_opinfo.OptInfoResultParser;
import com.iflytek.http.protocol.queryapplist.AppListResultParser;
import com.iflytek.http.protocol.queryapppromotion.AppPromotionResultParser;
import com.iflytek.http.protocol.querycategorylist.QueryCategoryListParser;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsParser;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.querycurcolorring.DefColorRingResult;
import com.iflytek.http.protocol.querycurcolorring.QueryCurColorRingRequest;
import com.iflytek.http.protocol.queryimports.ImportResultParser;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.querycolumnlist.QueryColumnListParser;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResParser;
import com.iflytek.http.protocol.querycolumnres.QueryColumnResResult;
import com.iflytek.http.protocol.querykeywords.QueryKeywordsParser;
import com.iflytek.http.protocol.querysearchmatchword.QuerySearchMatchWordResult;
import com.iflytek.http.protocol.querysearchmatchword.SearchMatchWordParser;
import com.iflytek.http.protocol.queryrecordexamples.QueryRecordExamplesParser;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListParser;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryringworks.QueryRingWorksParser;
import com.iflytek.http.protocol.queryringworks.RingWorksResult;
import com.iflytek.http.protocol.querysplashimages.QuerySplashImagesParser;
import com.iflytek.http.protocol.queryuserinfo.QueryUserInfoParser;
import com.iflytek.http.protocol.queryuserinfo.QueryUserInfoResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusParser;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelParser;
import com.iflytek.http.protocol.queryvoicemodel.QueryVoiceModelResult;
import com.iflytek.http.protocol.randomcode.RandomCodeParser;
import com.iflytek.http.protocol.rank.RankTopResResultParser;
import com.iflytek.http.protocol.rank.RankTopResult;
import com.iflytek.http.protocol.rank.RankTopResultParser;
import com.iflytek.http.protocol.revbs.QueryRevbsResultParser;
import com.iflytek.http.protocol.s_task_sync.TaskSyncResultParser;
import com.iflytek.http.protocol.s_work_sh.VoiceShareResultParser;
import com.iflytek.http.protocol.savework.SaveWorkResult;
import com.iflytek.http.protocol.savework.SaveWorkResultParser;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitParser;
import com.iflytek.http.protocol.searchringandsuit.SearchRingAndSuitResult;
import com.iflytek.http.protocol.setcolorringbyidv3.ShareResultParser;
import com.iflytek.http.protocol.update.CheckVersionResultParser;
import com.iflytek.http.protocol.updateuserdownloadringstatus.UpdateUserDownloadRingStatusResultParser;
import com.iflytek.http.protocol.uploadscript.UploadScriptResult;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultParser;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5;
import com.iflytek.http.protocol.uploadscript.UploadScriptResultV5Parser;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.module.user.MatrixUserResult;
import com.iflytek.phoneshow.module.user.l_m;
import com.iflytek.phoneshow.module.user.q_mrc;
import com.iflytek.ui.AppHost;
import com.iflytek.utility.AesEncryptor;
import com.iflytek.utility.ByteEncryptor;
import com.iflytek.utility.GzipUtils;
import com.iflytek.utility.SecurityUtils;
import com.iflytek.voiceshow.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in server as the app meets it: bodies built by BusinessLogicalProtocol and sealed
 * like ApiRequest does (SecurityUtils, ByteEncryptor, GzipUtils), URLs from UrlBuilder, sent to
 * the app's placeholder hosts through the JVM routing, answers read by the app's own parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private static final String BASE = "http://client.tone-service.example/ToneClientProxyService/";
    private static final String PHONE = "13800000001";
    private static final BusinessLogicalProtocol BLP = new BusinessLogicalProtocol();

    private StandInServer server;
    private String userId = "";

    /** An event of the evtstat upload, as EvtData gives its public fields. */
    public static class Evt {
        public String evt;

        Evt(String evt) {
            this.evt = evt;
        }
    }

    @BeforeClass
    public static void beforeApplication() {
        AppHost.beforeApplication();
    }

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0).installRouting();
        AppInfo.getInstance().init(RuntimeEnvironment.getApplication(), new AppInfo.RequestParams() {
            public String getAppKey() { return "app1"; }
            public String getChannelId() { return "ch1"; }
            public String getProtocolVersion() { return "3.0"; }
            public String getImei() { return "imei1"; }
            public String getDeviceInfo() { return "ua1"; }
        }, new AppInfo.AccountParams() {
            public String getCaller() { return null; }
            public String getUid() { return "uid1"; }
            public String getSid() { return "sid1"; }
            public String getUserId() { return userId; }
        }, false);
    }

    @After
    public void stop() {
        server.close();
        HttpCancelHelper.release();
        AppInfo.getInstance().init(null, null, null, false);
    }

    @Test
    public void searchReturnsOnlyMatchingRingsPageByPage() throws Exception {
        List<String> found = new ArrayList<String>();
        SearchRingAndSuitResult page;
        int index = 0;
        do {
            page = (SearchRingAndSuitResult) ask("searchring", true,
                    BLP.buildPostContent(params("keyword", "LOVE"), "qpm", null, index++, 2), new SearchRingAndSuitParser());
            assertTrue(page.requestSuccess());
            assertTrue(page.mRingList.size() <= 2);
            for (RingResItem ring : page.mRingList) {
                String text = (ring.getTitle() + " " + ring.mSinger).toLowerCase(Locale.US);
                assertTrue(text, text.contains("love"));
                found.add(ring.getId());
            }
        } while (page.hasMore());
        assertEquals(3, index);
        assertEquals(5, page.total);
        assertEquals(5, new HashSet<String>(found).size());
        assertFalse(found.contains("r02"));

        assertFalse(ask("searchring", true, BLP.buildPostContent(params("keyword", ""), "qpm", null, 0, 2),
                new SearchRingAndSuitParser()).requestSuccess());
    }

    @Test
    public void smsSignInNeedsTheCodeFromTheOutbox() throws Exception {
        assertTrue(ask("randomcode", false, BLP.buildPostContent(params("ustring", PHONE, "use", "login", "cmd", "getsm")),
                new RandomCodeParser()).requestSuccess());
        String code = server.outboxCode(PHONE);
        assertNotNull(code);
        LoginResult refused = (LoginResult) ask("login", false, login("000000".equals(code) ? "111111" : "000000"),
                new LoginResultParser());
        assertTrue(refused.requestFailed());
        assertNull(refused.mAccountInfo);

        LoginResult signedIn = (LoginResult) ask("login", false, login(code), new LoginResultParser());
        assertTrue(signedIn.requestSuccess());
        assertEquals(PHONE, signedIn.mAccountInfo.mCaller);
        assertNotNull(signedIn.mToken);
        assertTrue(ask("login", false, login(code), new LoginResultParser()).requestFailed()); // used up

        userId = signedIn.mAccountInfo.mId;
        QueryUserInfoResult info = (QueryUserInfoResult) ask("query_user_info", false,
                BLP.buildPostContent(params("userid", userId)), new QueryUserInfoParser());
        assertEquals(PHONE, info.getAccountInfo().mCaller);
        assertTrue(ask("modifyuserinfo", false, BLP.buildPostContent(params("userid", userId, "nickname", " ")),
                new ModifyUserInfoResultParser()).requestFailed());
        ModifyUserInfoResult renamed = (ModifyUserInfoResult) ask("modifyuserinfo", false,
                BLP.buildPostContent(params("userid", userId, "nickname", "<![CDATA[Ann]]>")), new ModifyUserInfoResultParser());
        assertEquals("Ann", renamed.getAccountInfo().mNickName);

        // binding the number to another user takes a fresh code too
        String bind = "d9";
        assertTrue(ask("bindaccount", false, flat("userid", bind, "token", code, "acctype", "1", "account", PHONE),
                new LoginResultParser()).requestFailed());
        ask("randomcode", false, BLP.buildPostContent(params("ustring", PHONE)), new RandomCodeParser());
        LoginResult bound = (LoginResult) ask("bindaccount", false,
                flat("userid", bind, "token", server.outboxCode(PHONE), "acctype", "1", "account", PHONE), new LoginResultParser());
        assertEquals(bind, bound.mAccountInfo.mId);
        assertEquals(PHONE, bound.mAccountInfo.mCaller);

        // the phone-show sign-in takes its own code the same way
        q_mrc askCode = new q_mrc();
        askCode.phone = PHONE;
        assertTrue(smartCall(askCode).requestSuc());
        l_m showLogin = new l_m();
        showLogin.phone = PHONE;
        showLogin.rc = "x";
        assertFalse(smartCall(showLogin).requestSuc());
        showLogin.rc = server.outboxCode(PHONE);
        assertEquals(PHONE, ((MatrixUserResult) smartCall(showLogin)).data.phone);
    }

    @Test
    public void likesAndWorksAreRememberedAndADeletedWorkIsGone() throws Exception {
        userId = "d1";
        assertTrue(ask("setOrcancelenjoywork", false, like("r03", "1"), new ShareResultParser(1)).requestSuccess());
        RingWorksResult liked = list("q_colt_wks");
        assertEquals(1, liked.mResItems.size());
        assertEquals("r03", liked.mResItems.get(0).getId());
        assertTrue(liked.mResItems.get(0).isLike());
        assertTrue(ask("setOrcancelenjoywork", false, like("r03", "0"), new ShareResultParser(1)).requestSuccess());
        assertTrue(list("q_colt_wks").mResItems.isEmpty());

        SaveWorkResult saved = (SaveWorkResult) ask("s_wk", true,
                BLP.buildRequest(params("wkname", "My ring", "wkurl", BASE + "my.wav"), "qpm"), new SaveWorkResultParser());
        assertTrue(saved.requestSuccess());
        assertEquals(saved.mWorkNo, list("q_user_wks").mResItems.get(0).getId());
        String delete = BLP.buildXml(params("id", saved.mWorkNo, "typeid", "2", "userid", userId));
        assertTrue(ask("deleteuserringwork", false, delete, new ResultParser()).requestSuccess());
        assertTrue(list("q_user_wks").mResItems.isEmpty());
        assertTrue(ask("deleteuserringwork", false, delete, new ResultParser()).requestFailed());
    }

    @Test
    public void billingAnswersUnpaidUntilATestMarksTheNumberPaid() throws Exception {
        OrderBziParams biz = new OrderBziParams();
        biz.phone = PHONE;
        OrderAndSetRingParams ring = new OrderAndSetRingParams();
        ring.phone = PHONE;
        ring.wno = "r05";
        assertFalse(smartCall(biz).requestSuc());
        assertFalse(smartCall(ring).requestSuc());
        OptInfoResult op = (OptInfoResult) ask("q_opinfo", true,
                BLP.buildPostContent(params("phoneno", PHONE, "onlyct", "0"), "qpm"), new OptInfoResultParser());
        assertTrue(op.requestSuccess());
        assertEquals("0", op.mRingStatus);
        assertEquals(1, op.mOptNode.mOptType);
        String current = BLP.buildPostContent(params("caller", PHONE), "qpm");
        assertEquals("200001", ask("q_cur_cr", true, current, new QueryCurColorRingRequest(PHONE).getResultParser()).getReturnCode());
        assertTrue(new String(fetch("GET", "http://ringtone.example/app?ct=1", null, null), "utf-8").contains("Not paid"));

        server.markPaid(PHONE);
        assertTrue(smartCall(biz).requestSuc());
        assertTrue(smartCall(ring).requestSuc());
        assertEquals("r05", ((DefColorRingResult) ask("q_cur_cr", true, current,
                new QueryCurColorRingRequest(PHONE).getResultParser())).mDefColorRingItem.getId());
    }

    /** Each request name gets an answer that its parser reads; media, uploads and stats are served. */
    @Test
    public void everyRequestIsAnsweredInTheFormItsParserReads() throws Exception {
        userId = "d1";
        Object[][] calls = {
            {"update", false, flat("downfrom", "1"), new CheckVersionResultParser(), true},
            {"updateclient", false, flat("downfrom", "1"), new CheckVersionResultParser(), true},
            {"querysplashimages", false, flat(), new QuerySplashImagesParser(), true},
            {"queryrespage", false, flat("type", "1", "page", "0", "pagesize", "5", "categoryid", "c3"), new QueryRingResListParser(), true},
            {"queryhotkeywords", false, flat(), new QueryKeywordsParser(), true},
            {"queryapplist", false, flat(), new AppListResultParser(), true},
            {"queryvoicemodel", false, flat(), new QueryVoiceModelParser(), true},
            {"queryrecordexamples", false, flat("start", "0", "count", "2"), new QueryRecordExamplesParser(), true},
            {"setlocalringbyid", false, flat("userid", "d1", "id", "r01", "settype", "1"), new ShareResultParser(1), true},
            {"updateuserdownloadringstatus", false, flat("action", "0", "userid", "d1"), new UpdateUserDownloadRingStatusResultParser(), true},
            {"deletedownloadwork", false, flat("userid", "d1", "id", "r01"), new ResultParser(), true},
            {"deletedownloadwork", false, flat("userid", "d1", "id", "r01"), new ResultParser(), false},
            {"takefreeusediyring", false, flat("actid", "1", "caller", PHONE, "freetype", "1"), new ResultParser(), true},
            {"diy_ring_by_tts", false, flat("textcontent", "Hello there", "anchorid", "1"), new DiyRingTtsResultParser(), true},
            {"useradvice", false, flat("title", "t", "content", "Nice", "contact", PHONE, "type", "1"), new ResultParser(), true},
            {"q_col_list", true, BLP.buildPageRequest(params("id", "2"), "qpm", null, 0, null), new QueryColumnListParser(), true},
            {"q_col_res", true, BLP.buildPageRequest(params("id", "c1"), "qpm", null, 0, null), new QueryColumnResParser(), true},
            {"q_cols", true, BLP.buildPostContent(params("id", "11", "np", "1", "ns", "1"), "qpm", null, 0, null), new QueryColResParser(), true},
            {"q_cat_list", true, BLP.buildPageRequest(null, "qpm", null, 0, 10), new QueryCategoryListParser(), true},
            {"q_top_list", true, BLP.buildRequest(null, null, 0, null), new RankTopResultParser(), true},
            {"q_top_res", true, BLP.buildTargetedRequest(params("id", "t1"), "qpm", null, 0, null), new RankTopResResultParser(), true},
            {"associate", true, flat("word", "rain"), new SearchMatchWordParser(), true},
            {"q_app_prom", true, BLP.buildPagedPostContent(null, "qpm", null, 0, null), new AppPromotionResultParser(), true},
            {"q_cfgs", true, BLP.buildPostContent(params("type", "0"), "qpm", null, 0, null), new QueryConfigsParser(), true},
            {"q_revbs", true, BLP.buildTargetedRequest(null, "qpm", null, 0, null), new QueryRevbsResultParser(), true},
            {"q_ringanddiystatus", true, BLP.buildWrappedPostContent(params("phoneno", PHONE, "qtype", "1"), "qparam"), new QueryUserRingStatusParser(), true},
            {"s_task_sync", true, BLP.buildRequest(params("issetring", "0", "wkname", "Synced"), "qpm"), new TaskSyncResultParser(), true},
            {"s_task_sync", true, BLP.buildRequest(params("issetring", "1", "wkname", "Set"), "qpm"), new TaskSyncResultParser(), false},
            {"q_user_wks", true, BLP.buildPagedPostContent(params("id", "d1"), "qpm", null, 0, null), new QueryRingWorksParser(), true},
            {"s_voice_sh", true, BLP.buildRequest(params("wkno", "w1", "shword", "hi"), "qpm"), new VoiceShareResultParser(), true},
            {"s_usr_adv", true, BLP.buildRequest(params("type", "1", "desc", "Missing ring", "contact", PHONE), "qpm"), new JsonResultParser(), true},
            {"m_rpt_wk", true, BLP.buildRequest(params("wkno", "r01", "rsn", "noise"), "qpm"), new JsonResultParser(), true},
            {"evtstat", true, BLP.buildXmlWithList(params("ev", "v5.0.1"), "evtparam", Arrays.asList(new Evt("open")), "evtdata"), new JsonResultParser(), true},
        };
        Map<String, BaseResult> got = new HashMap<String, BaseResult>();
        for (Object[] call : calls) {
            BaseResult result = ask((String) call[0], (Boolean) call[1], (String) call[2], (ResultParser) call[3]);
            assertNotNull((String) call[0], result);
            assertEquals((String) call[0], call[4], result.requestSuccess());
            got.put((String) call[0], result);
        }
        // the lists each parser reads from its answer
        assertEquals(1, ((QueryVoiceModelResult) got.get("queryvoicemodel")).getRoleList().get(0).mParams.size());
        assertFalse(((RankTopResult) got.get("q_top_list")).tops.isEmpty());
        assertFalse(((QuerySearchMatchWordResult) got.get("associate")).mTipWordsList.isEmpty());
        assertEquals(50, ((QueryConfigsResult) got.get("q_cfgs")).mTTsMaxLen);
        assertEquals(2, server.feedback().size());
        assertEquals(1, server.reports().size());
        assertTrue(server.events().toString().contains("open"));

        ConfigInfo config = ConfigInfoParser.parse(post("config", false, flat("productid", "003")));
        assertTrue(config.requestSuccess());
        assertEquals(BASE, config.getBaseUrl());
        UrlBuilder urls = new UrlBuilder(() -> BASE);
        assertFalse(((QueryImportResult) new ImportResultParser().parse(secure(
                urls.buildUrlWithParams("upgrade", "q_import", params("v", "1.0")), null))).appImports.isEmpty());
        assertEquals("0000", new LoginPlatformParser().parse(secure(urls.buildServiceUrl("l_ring", "core"),
                BLP.c(params("phone", PHONE, "type", "1")))).getReturnCode());

        // uploads: a work's audio in two blocks, then served back whole at the answered URL
        String v5 = BASE + "v5/u_wk?t=123456&userid=d1&fmt=mp3&url=";
        UploadScriptResultV5 first = (UploadScriptResultV5) new UploadScriptResultV5Parser().parse(
                buffer(fetch("POST", v5 + "&index=1&total=2", "abc".getBytes("utf-8"), null)));
        new UploadScriptResultV5Parser().parse(buffer(fetch("POST", v5 + first.mServerAudioUrl + "&index=2&total=2",
                "def".getBytes("utf-8"), null)));
        assertEquals("abcdef", new String(fetch("GET", first.mServerAudioUrl, null, null), "utf-8"));
        UploadScriptResult old = (UploadScriptResult) new UploadScriptResultParser().parse(
                buffer(fetch("POST", BASE + "uploadscript.aspx?t=1&blkindex=0&blkcount=1", "x".getBytes("utf-8"), null)));
        assertTrue(old.requestSuccess() && old.getPath() != null);

        // the stat platform takes a gzipped JSON log
        fetch("POST", "http://stat.service.example/statplatform?proid=1&gzip=1",
                GzipUtils.compress(buffer("{\"cm\":{},\"log\":[{\"e\":\"start\"}]}".getBytes("utf-8"))).toByteArray(), null);
        assertTrue(server.events().toString().contains("start"));

        // media the answers point at
        QueryColumnResResult column = (QueryColumnResResult) ask("q_col_res", true,
                BLP.buildPageRequest(params("id", "c1"), "qpm", null, 0, null), new QueryColumnResParser());
        RingResItem ring = column.wks.get(0);
        assertTrue(new String(fetch("GET", ring.getAudioUrl(), null, null), "ISO-8859-1").startsWith("RIFF"));
        assertEquals((byte) 'P', fetch("GET", ring.getIcon(), null, null)[1]);
        assertEquals((byte) 'P', fetch("GET", "http://downloads.example/client/3009/app.apk", null, null)[0]);
        // the pages the app opens in its web views: a plain page each
        for (String page : new String[] {RuntimeEnvironment.getApplication().getString(R.string.recommend_h5_url),
                ConfigDao.getInstance().getAdvUrl(), ((QueryColResResult) got.get("q_cols")).mColres.cols.get(0).linkurl}) {
            assertTrue(page, new String(fetch("GET", page, null, null), "utf-8").contains("<html>"));
        }
    }

    // ---- helpers ----

    private static ProtocolParams params(String... pairs) {
        ProtocolParams p = new ProtocolParams();
        for (int i = 0; i < pairs.length; i += 2) {
            p.addStringParam(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    private static String flat(String... pairs) {
        return BLP.buildPostContent(params(pairs));
    }

    private static String login(String code) {
        return flat("account", PHONE, "acctype", "1", "token", code);
    }

    private String like(String ring, String setType) {
        return flat("userid", userId, "id", ring, "type", "5", "settype", setType);
    }

    private RingWorksResult list(String name) throws Exception {
        return (RingWorksResult) ask(name, true, BLP.buildPagedPostContent(params("id", userId), "qpm", null, 0, 20),
                new QueryRingWorksParser());
    }

    private BaseResult ask(String name, boolean v5, String body, ResultParser parser) throws Exception {
        return parser.parse(post(name, v5, body));
    }

    /** Posts body as ApiRequest does: encrypted with the key of the URL's token, then gzipped. */
    private static ByteArrayOutputStream post(String name, boolean v5, String body) throws Exception {
        String t = SecurityUtils.generateToken();
        byte[] sealed = ByteEncryptor.encrypt(body.getBytes("utf-8"), SecurityUtils.buildKey(null, t, false));
        UrlBuilder urls = new UrlBuilder(() -> BASE);
        String url = v5 ? urls.buildV5Url(name, t, true, true) : urls.buildUrl(name, t, true, true);
        return GzipUtils.decompress(buffer(fetch("POST", url, GzipUtils.compress(buffer(sealed)).toByteArray(), null)));
    }

    /** Sends as SecureRequest and the smart-call requests do: AES keyed by headers t and f. */
    private static ByteArrayOutputStream secure(String url, String body) throws Exception {
        String t = SecurityUtils.generateToken();
        String f = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("t", t);
        headers.put("f", f);
        byte[] sealed = body == null ? null
                : GzipUtils.compress(buffer(AesEncryptor.encrypt(body, SecurityUtils.buildAesKey(t, f)))).toByteArray();
        return GzipUtils.decompress(buffer(fetch(body == null ? "GET" : "POST", url, sealed, headers)));
    }

    /** Runs the app's SmartCallRequest and waits for its listener. */
    private static HttpResponse smartCall(IRequestParams params) throws Exception {
        final HttpResponse[] out = new HttpResponse[1];
        new SmartCallRequest<IRequestParams>("sid1", (response, flag) -> out[0] = response, params)
                .startRequest(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        while (out[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return out[0];
    }

    private static byte[] fetch(String method, String url, byte[] body, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        assertEquals(url, 200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static ByteArrayOutputStream buffer(byte[] bytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes);
        return out;
    }
}
