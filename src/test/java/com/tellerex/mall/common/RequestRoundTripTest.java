/*
 * Drives a real login and then a keyed notice request through the handlers and the running local
 * server. Each handler reports to a bare Host screen, and the await helper pumps the main looper
 * until the reply for a given request id lands. Log-in must come first because the notice request
 * needs the key that the login returns. A third case points at an address with no server to show
 * the network-failure path.
 */
package com.tellerex.mall.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.tellerex.mall.StubServer;
import com.tellerex.mall.bean.NoticeBean;
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.handler.HttpLoginHandler;
import com.tellerex.mall.handler.HttpNoticeHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A real handler, MHandler and MNetwork against the stand-in server: log in, then a request with the key. */
@RunWith(RobolectricTestRunner.class)
public class RequestRoundTripTest {

    /**
     * Must match the URL that StubServer's server answers on, port 80 of this machine.
     */
    private static final String BASE = "http://www.shop.example/mobile/";

    /** A screen that keeps the last result it was handed. */
    public static class Host extends LActivity {
        /**
         * Written only by onResultHandler; the tests read these fields after await.
         */
        LMessage msg;
        /**
         * Starts at -1 so that no real request id matches before a reply arrives.
         */
        int requestId = -1;

        @Override
        protected void onLCreate(Bundle savedInstanceState) {
        }

        /**
         * Runs on the main looper, which is why await must idle that looper for the result to land
         * here.
         */
        @Override
        public void onResultHandler(LMessage msg, int requestId) {
            this.msg = msg;
            this.requestId = requestId;
        }
    }

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Connects to a running server, or starts one in this JVM, before any request is sent.
        StubServer.ensureRunning();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private LMessage await(int requestId) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about 5 s in all, idling the main looper each
        // time so that posted results are delivered.
        for (int i = 0; i < 500 && host.requestId != requestId; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop ran out, this fails with the last id seen instead of returning a stale
        // message.
        assertEquals(requestId, host.requestId);
        return host.msg;
    }

    @Test
    public void loginThenARequestWithTheKey() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", "13800000000");
        params.put("password", "123456");
        params.put("client", "android");
        // The login reply is parsed into a UserBean, which the handler puts in the message's obj.
        new HttpLoginHandler(host).request(new LReqEntity(BASE + "index.php?act=login", params), HttpLoginHandler.LOGIN);
        LMessage login = await(HttpLoginHandler.LOGIN);
        assertEquals(200, login.getWhat());
        UserBean user = (UserBean) login.getObj();
        assertEquals("active", user.state);
        // The key is what the next request sends to prove the login.
        assertFalse(user.key.isEmpty());

        // Clears the id left by the login, so that a match on 7 can only come from the notice
        // reply.
        host.requestId = -1;
        Map<String, String> list = new HashMap<String, String>();
        list.put("key", user.key);
        list.put("pagenum", "0");
        list.put("pagesize", "10");
        // 7 is an arbitrary request id, echoed back to onResultHandler so that await can recognise
        // the reply.
        new HttpNoticeHandler(host).request(new LReqEntity(BASE + "index.php?act=member_notice&op=notice_list", list), 7);
        LMessage notices = await(7);
        assertEquals(200, notices.getWhat());
        assertTrue(((List<NoticeBean>) notices.getList()).size() > 0);
    }

    @Test
    public void aWrongPasswordComesBackAsTheServersText() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", "13800000000");
        params.put("password", "wrong");
        new HttpLoginHandler(host).request(new LReqEntity(BASE + "index.php?act=login", params), HttpLoginHandler.LOGIN);
        LMessage refused = await(HttpLoginHandler.LOGIN);
        // A refusal carries the server's code, no UserBean, and the server's message text in str.
        assertTrue(refused.getWhat() != 200);
        assertNull(refused.getObj());
        assertFalse(refused.getStr().isEmpty());
    }

    @Test
    public void anUnreachableServerGivesTheNetworkToastAndANullMessage() throws Exception {
        // Nothing is expected to answer at this address, so the request fails before any reply
        // body exists.
        new HttpLoginHandler(host).request(new LReqEntity("http://127.0.0.1:9/mobile/index.php?act=login"), HttpLoginHandler.LOGIN);
        // On a network failure the handler still calls back with the request id, but with a null
        // message, and it shows a toast.
        assertNull(await(HttpLoginHandler.LOGIN));
        assertEquals("网络请求发现异常", ShadowToast.getTextOfLatestToast());
    }
}
