/*
 * Feeds literal answer bodies straight into the XML and JSON result parsers and checks the
 * BaseResult fields and paging values they fill in. The XML parsers read status, returncode and
 * returndesc from inside a <result> root element. JsonResultParser reads the same fields from a
 * nested "result" object. JsonResultParser2 reads flat retcode and retdesc keys. The paged parsers
 * also fill item lists and page data on their result subclasses.
 */
package com.iflytek.http.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.http.protocol.queryringreslist.QueryRingResListParser;
import com.iflytek.http.protocol.queryringreslist.QueryRingResListResult;
import com.iflytek.http.protocol.rank.RankTopResResult;
import com.iflytek.http.protocol.rank.RankTopResResultParser;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Answers read through the XML and JSON parser families into BaseResult and its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultParsersTest {

    /**
     * The parsers take the whole answer as a ByteArrayOutputStream, so this helper writes the text
     * into one as UTF-8.
     */
    private static ByteArrayOutputStream body(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(text.getBytes("utf-8"));
        return out;
    }

    /**
     * Wraps the inner elements in the XML declaration and the <result> root element that these XML
     * parsers read.
     */
    private static String xml(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + inner + "</result>";
    }

    @Test
    public void xmlStatusDecidesSuccess() throws Exception {
        // "success" makes requestSuccess true, and addmoney "5" becomes the int 5 in mAddMoney.
        BaseResult ok = new ResultParser().parse(body(xml(
                "<status>success</status><returncode>0000</returncode><addmoney>5</addmoney>")));
        assertTrue(ok.requestSuccess());
        assertEquals(5, ok.mAddMoney);

        // With status "failure", requestFailed is true, and the returncode and returndesc are
        // still kept for the caller.
        BaseResult failed = new ResultParser().parse(body(xml(
                "<status>failure</status><returncode>1001</returncode><returndesc>no</returndesc>")));
        assertTrue(failed.requestFailed());
        assertEquals("1001", failed.getReturnCode());
        assertEquals("no", failed.getReturnDesc());

        // Each resitem becomes one list entry, so two items give a size of 2. Page 0 with pgcount
        // 3 gives hasMore true.
        QueryRingResListResult page = (QueryRingResListResult) new QueryRingResListParser().parse(body(xml(
                "<status>success</status><pgid>p1</pgid><page>0</page><pgcount>3</pgcount>"
                + "<resitem><id>r1</id><title>T</title></resitem><resitem><id>r2</id></resitem>")));
        assertTrue(page.requestSuccess());
        assertEquals(2, page.getRingResListSize());
        assertTrue(page.hasMore());
    }

    @Test
    public void jsonStatusPagingAndRetcode() throws Exception {
        // In this JSON form the status sits under a nested "result" object; "failure" makes
        // requestSuccess false and keeps the description.
        BaseResult failed = new JsonResultParser().parse(body(
                "{\"result\":{\"status\":\"failure\",\"returncode\":\"2002\",\"returndesc\":\"busy\"}}"));
        assertFalse(failed.requestSuccess());
        assertEquals("busy", failed.getReturnDesc());

        // Paging values arrive as JSON strings ("12" reads as the int 12). With hasmore "0",
        // hasMore is false, and each element of the wks array becomes one entry of mResItems.
        RankTopResResult page = (RankTopResResult) new RankTopResResultParser().parse(body(
                "{\"result\":{\"status\":\"success\",\"pgid\":\"p2\",\"page\":\"1\",\"pcount\":\"2\","
                + "\"total\":\"12\",\"hasmore\":\"0\"},\"wks\":[{\"id\":\"w1\"}]}"));
        assertTrue(page.requestSuccess());
        assertEquals("p2", page.getPageId());
        assertEquals(12, page.getTotal());
        assertFalse(page.hasMore());
        assertEquals("w1", page.mResItems.get(0).getId());

        // JsonResultParser2 has no status field: retcode "0000" counts as success. The code 4001
        // below makes requestFailed true and is kept as the return code.
        BaseResult ok = new JsonResultParser2().parse(body("{\"retcode\":\"0000\",\"addmoney\":\"3\"}"));
        assertTrue(ok.requestSuccess());
        assertEquals(3, ok.mAddMoney);
        BaseResult refused = new JsonResultParser2().parse(body("{\"retcode\":\"4001\",\"retdesc\":\"bad\"}"));
        assertTrue(refused.requestFailed());
        assertEquals("4001", refused.getReturnCode());
    }
}
