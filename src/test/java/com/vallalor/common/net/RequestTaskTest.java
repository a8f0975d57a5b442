/*
 * Tests the network layer against StubBackend, a local server the tests start. A request's data
 * must go out as query parameters in the request's encoding, and replies must parse into
 * WalletResp. A failed request must fall back to a reply cached for its URL, and the login cookie
 * must move between saved preferences, HTTP requests and the WebView cookie store. offline
 * simulates an outage by routing connections through an unreachable proxy. Replies arrive on a
 * callback and reach the test thread through a blocking queue.
 */
package com.vallalor.common.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.CookieManager;

import com.prinebex.wealth.backend.StubBackend;
import com.prinebex.wealth.bean.em.FundCorg;
import com.prinebex.wealth.bean.req.WalletReqData;
import com.prinebex.wealth.bean.resp.WalletResp;
import com.vallalor.common.R;
import com.vallalor.common.bean.req.BaseReq;
import com.vallalor.common.bean.resp.BaseResp;
import com.vallalor.common.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The request callback adds to this queue. poll with a 10 s limit lets the test thread wait
     * for the asynchronous reply and returns null on timeout.
     */
    private final BlockingQueue<BaseResp> replies = new LinkedBlockingQueue<>();

    /** Runs the action with every connection sent to a proxy on a closed port: the network is down. */
    public static <T> T offline(Callable<T> action) throws Exception {
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
            }
        });
        try {
            return action.call();
        } finally {
            ProxySelector.setDefault(normal);
        }
    }

    private WalletResp fundAssets(FundCorg corg, boolean cache) throws Exception {
        StubBackend.start();
        WalletReqData data = new WalletReqData();
        data.setFUND_CORG(corg);
        BaseReq req = new BaseReq("fundOrgAssets", data);
        // The encoding must appear as the charset in the Content-type header.
        req.setEncoding("GBK");
        req.setEnableCache(cache);
        // The callback may run off the test thread, and the queue hands its reply back.
        RequestExecutor.getInstance().newTask(app, req, replies::add);
        return (WalletResp) replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void sendsTheDataAsQueryInItsEncodingAndParsesTheKeysClass() throws Exception {
        WalletResp resp = fundAssets(FundCorg.FG, false);
        StubBackend backend = StubBackend.start();
        // The FUND_CORG enum value is sent by its name, "FG".
        assertEquals("FG", backend.lastQuery("rest/fundOrgAssets").get("FUND_CORG"));
        assertTrue(backend.lastHeaders("rest/fundOrgAssets").get("Content-type").endsWith("charset=GBK"));
        assertEquals("成功 10000.00", resp.getMsgInfo() + " " + resp.getRSP_TOTAL_AMT());
    }

    @Test
    public void aFailureGivesTheReplyCachedForItsUrlElseTheNetworkError() throws Exception {
        // Caches the ZL reply, so the same request made offline returns it. The FG request differs
        // only in its query and gets no cached reply, so the cache key includes the query.
        fundAssets(FundCorg.ZL, true);
        assertEquals("2500.00", offline(() -> fundAssets(FundCorg.ZL, true)).getRSP_TOTAL_AMT());
        // Offline, a request without caching and a cached request for an uncached URL both get
        // RESP_NET_ERROR with the network-error text.
        for (WalletResp failed : offline(() -> new WalletResp[]{fundAssets(FundCorg.ZL, false), fundAssets(FundCorg.FG, true)})) {
            assertEquals("RESP_NET_ERROR " + app.getString(R.string.vallalor_err_net_error), failed.getMsgCode() + " " + failed.getMsgInfo());
        }
    }

    /** The saved cookie | the one a new HttpClient sends | the WebView's. */
    private String cookies(CookieManager web, String server) throws Exception {
        // Sends one POST to rest/tabData through a new HttpClient, then joins the three places
        // with "|". A "null" slot means that place holds nothing.
        StubBackend backend = StubBackend.start();
        new HttpClient(app).postWithCharset(null, server + "rest/tabData", "UTF-8");
        return app.getSharedPreferences(DeviceInfo.getPrefsName(app), 0).getString("COOKIE", null) + "|"
                + backend.lastHeaders("rest/tabData").get("Cookie") + "|" + web.getCookie(server);
    }

    @Test
    public void theLoginCookieIsSavedSentSyncedWhileLoggedInAndCleared() throws Exception {
        CookieManager web = CookieManager.getInstance();
        String server = DeviceInfo.getServerUrl();
        String id = "WOWEALTH_JSESSIONID=Ab_9-z";
        // Starts with no saved cookie.
        HttpClient.clearCookies(app);
        web.setCookie(server, "x=1");
        web.setCookie(server, id);
        // loadLoginCookie takes WOWEALTH_JSESSIONID from the WebView's cookies, saves it and sends
        // it. The WebView keeps both of its cookies.
        HttpClient.loadLoginCookie(app);
        assertEquals(id + "|" + id + "|x=1; " + id, cookies(web, server));
        // a later start: the session is only in the saved preferences
        HttpClient.clearCookies(app);
        // With the session only in preferences, requests send it but the WebView lacks it until
        // Session.setToken marks a login.
        HttpClient.saveCookie(app, id);
        assertEquals(id + "|" + id + "|null", cookies(web, server));
        Session.setToken("t");
        assertEquals(id + "|" + id + "|" + id, cookies(web, server));
        // After Session.clear and clearCookies, none of the three places holds a cookie.
        Session.clear();
        HttpClient.clearCookies(app);
        assertEquals("null|null|null", cookies(web, server));
    }
}
