/*
 * Feeds reply bodies straight to the handlers' onParse, with no network and no screen, to pin down
 * how each one reads "code" and "datas". A 200 code puts the parsed data in obj, list or map,
 * depending on the handler and the request id. Any other code keeps only what that handler copies:
 * the login handler keeps the text, and the notice handler keeps nothing but the code. Bodies that
 * are not JSON, or that have no code, make onParse throw instead of returning a message.
 */
package com.tellerex.mall.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.tellerex.mall.bean.NoticeBean;
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.bean.WhiteBillBean;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the handlers make of reply bodies: code 200 against an error code, and where the data goes. */
@RunWith(RobolectricTestRunner.class)
public class HandlerParsingTest {

    @Test
    public void loginPutsTheUserInObjOnlyFor200() throws Exception {
        // A null host is enough because onParse only builds the message and reports to no screen.
        HttpLoginHandler handler = new HttpLoginHandler((LActivity) null);
        LMessage ok = handler.onParse("{\"code\":200,\"datas\":{\"state\":\"active\",\"key\":\"k1\",\"expired_time\":\"1900000000\"}}",
                HttpLoginHandler.LOGIN);
        assertEquals(200, ok.getWhat());
        UserBean user = (UserBean) ok.getObj();
        assertEquals("active", user.state);
        assertEquals("k1", user.key);

        // The code is given as the string "400" and is still read as the number 400, and the text
        // in datas becomes str.
        LMessage refused = handler.onParse("{\"code\":\"400\",\"datas\":\"密码错误\"}", HttpLoginHandler.LOGIN);
        assertEquals(400, refused.getWhat());
        assertNull(refused.getObj());
        assertEquals("密码错误", refused.getStr());
    }

    @Test
    public void noticesGoToTheListAndAnErrorLeavesOnlyTheCode() throws Exception {
        HttpNoticeHandler handler = new HttpNoticeHandler((LFragment) null);
        LMessage ok = handler.onParse("{\"code\":200,\"datas\":{\"notices\":[{\"notice_name\":\"a\"},{\"notice_name\":\"b\"}]}}", 0);
        List<NoticeBean> list = ok.getList();
        assertEquals(2, list.size());

        // Unlike the login handler, the notice handler drops the error text, so both list and str
        // stay null.
        LMessage refused = handler.onParse("{\"code\":400,\"datas\":\"请登录\"}", 0);
        assertEquals(400, refused.getWhat());
        assertNull(refused.getList());
        assertNull(refused.getStr());
    }

    @Test
    public void whiteBillSummaryGoesToTheMapUnderTheCodesKeys() throws Exception {
        HttpWhiteHandler handler = new HttpWhiteHandler((LActivity) null);
        // The summary fields are copied into a map under the handler's own key names, for example
        // title_month into thitle_month and this_month_need_pay into title_month_need_pay.
        LMessage info = handler.onParse("{\"code\":200,\"datas\":{\"title_month\":\"12月\",\"this_month_need_pay\":\"10.00\","
                + "\"next_month_need_pay\":\"0\",\"month_str\":\"2026-12\"}}", HttpWhiteHandler.WHITE_INFO);
        Map<String, String> map = info.getMap();
        assertEquals("12月", map.get("thitle_month"));
        assertEquals("10.00", map.get("title_month_need_pay"));

        // For WHITE_BILL the same handler builds a WhiteBillBean in obj instead of a map.
        LMessage bill = handler.onParse("{\"code\":200,\"datas\":{\"order_list\":[{\"order_id\":\"7\"}]}}", HttpWhiteHandler.WHITE_BILL);
        assertEquals("7", ((WhiteBillBean) bill.getObj()).order_list.get(0).order_id);
    }

    @Test
    public void aBodyThatIsNotJsonOrHasNoCodeIsRefused() throws Exception {
        HttpLoginHandler handler = new HttpLoginHandler((LActivity) null);
        try {
            // A body that is not JSON throws JSONException out of onParse.
            handler.onParse("<html>", HttpLoginHandler.LOGIN);
            throw new AssertionError("parsed");
        } catch (JSONException expected) {
            // goes to onParseExc
        }
        try {
            // A body with no code ends in NumberFormatException rather than a JSON error, so
            // callers must catch both kinds.
            handler.onParse("{\"datas\":\"x\"}", HttpLoginHandler.NPS);
            throw new AssertionError("parsed");
        } catch (NumberFormatException expected) {
            // goes to onOtherExc
        }
    }
}
