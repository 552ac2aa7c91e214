/*
 * Checks the app's plumbing below the screens. It covers banner links and WebViewActivity's
 * progress bar, history and reloads driven by EventBus, and network broadcasts fanned out to
 * NetStateChangeReceiver's observers. It also covers RequestHelper's headers, JSON body, gzip
 * decoding and failure paths, analytics events sent to TCAgent and the server, and
 * BaseListActivity's refresh, load-more, slots, decoration and dialogs, plus StickerGroupBean's
 * price texts. Callback results are stored in `got` and polled by await(). After each test,
 * reset() turns ads off, clears TCAgent's recorded events and empties the receiver's static
 * observer list, because screens built by earlier tests stay registered there.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.NetworkUtils;
import com.dalnoria.funpet.base.activity.BaseListActivity;
import com.dalnoria.funpet.homepage.activity.WebViewActivity;
import com.dalnoria.funpet.homepage.entity.BannerResult;
import com.dalnoria.funpet.homepage.entity.StickerGroupBean;
import com.dalnoria.funpet.homepage.entity.UpgradeBean;
import com.dalnoria.funpet.homepage.fragment.TranslationFragment;
import com.dalnoria.funpet.net.RequestHelper;
import com.dalnoria.funpet.utils.*;
import com.dalnoria.funpet.utils.network.NetStateChangeObserver;
import com.dalnoria.funpet.utils.network.NetStateChangeReceiver;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TCAgent;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.zip.GZIPOutputStream;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import server.FunpetServer;

public class PlatformTest extends AppTest {
    /**
     * Written by the OnDataBack callbacks. It must be null before a request so that await() can
     * tell when the answer has arrived.
     */
    private String got;

    @After
    public void reset() throws Exception {
        BaseApplication.Companion.setShowAd(false);
        TCAgent.events.clear();
        // The observer list is static, so registrations from this test's screens would otherwise
        // reach the next test.
        observers().clear();
    }

    @Test
    public void bannerLinkOpensWebViewWithProgressAndPageEvents() {
        MainActivity m = main().get();
        // The banner's first child is its pager, which has no pages until the banner data arrives.
        // The loop below waits up to 30 pumps of 100 ms for them.
        ViewGroup pager = (ViewGroup) ((ViewGroup) m.findViewById(R.id.banner)).getChildAt(0);
        for (int i = 0; i < 30 && pager.getChildCount() == 0; i++) phone.pump(100);
        ActivityUtilsKt.urlJump(m, "market://x", "");
        assertNull(shadowOf(phone.app).peekNextStartedActivity());
        // Tapping the first banner page opens WebViewActivity, which loads that banner's link.
        pager.getChildAt(0).performClick();
        phone.pump(200);
        WebViewActivity w = (WebViewActivity) phone.top();
        WebView wv = w.getWebViewTool().getWebview();
        ShadowWebView sw = shadowOf(wv);
        String url = "http://127.0.0.1:18765/img/banner1.png";
        assertEquals(url, sw.getLastLoadedUrl());
        View bar = w.findViewById(R.id.progressBar);
        // The bar stays hidden until a page starts. It becomes visible with progress reports (60
        // here) and is hidden again when the page finishes.
        assertEquals(View.GONE, bar.getVisibility());
        sw.getWebViewClient().onPageStarted(wv, url, null);
        sw.getWebChromeClient().onProgressChanged(wv, 60);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(60, ((ProgressBar) bar).getProgress());
        sw.getWebViewClient().onPageFinished(wv, url);
        assertEquals(View.GONE, bar.getVisibility());
        // A refresh-order event makes the page run checkOrderStatus through a JavaScript URL, and
        // a login event reloads the original link.
        EventBus.getDefault().post(new EventBusNotice.WebViewRefreshOrder(this));
        assertEquals("JavaScript:checkOrderStatus()", sw.getLastLoadedUrl());
        EventBus.getDefault().post(new EventBusNotice.WebViewLogin(this));
        assertEquals(url, sw.getLastLoadedUrl());
        w.findViewById(R.id.iv_back).performClick();
        phone.pump(100);
        // The back button closes the web view, and then nothing is left on top.
        assertNull(phone.top());
    }

    @Test
    public void webViewBackWalksHistoryBeforeClosing() {
        // showWebViewActivity only queues the intent. The test takes that intent and builds the
        // activity from it, so the title and URL come from the extras.
        ActivityUtilsKt.showWebViewActivity(Robolectric.buildActivity(ListAct.class).setup().get(), "https://a.example/", "标题");
        Intent i = shadowOf(phone.app).getNextStartedActivity();
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("标题", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView sw = shadowOf(w.getWebViewTool().getWebview());
        // With two history entries, the first back press calls goBack once instead of finishing.
        // The second press finds no earlier entry, so it finishes without a second goBack.
        sw.pushEntryToHistory("a");
        sw.pushEntryToHistory("b");
        back(w);
        assertFalse(w.isFinishing());
        assertEquals(1, sw.getGoBackInvocations());
        back(w);
        assertTrue(w.isFinishing());
        assertEquals(1, sw.getGoBackInvocations());
    }

    @Test
    public void translatorHearsNetworkChangesUntilDestroyed() throws Exception {
        List<?> obs = observers();
        obs.clear(); // left by earlier tests' open screens
        ActivityController<MainActivity> c = main();
        Fragment tf = null;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof TranslationFragment) tf = f;
        // TranslationFragment registers itself as an observer when it is built.
        assertTrue(obs.contains(tf));
        List<String> heard = new ArrayList<>();
        NetStateChangeReceiver.Companion.registerObserver(new NetStateChangeObserver() {
            public void onNetDisconnected() { heard.add("off"); }
            public void onNetConnected(NetworkUtils.NetworkType t) { heard.add("" + t); }
        });
        net(false);
        // Nulled between the two broadcasts, so only a request made after reconnecting sets it.
        // The loop waits up to 20 pumps of 50 ms.
        FunpetServer.lastPath = null;
        net(true);
        for (int i = 0; i < 20 && FunpetServer.lastPath == null; i++) phone.pump(50);
        // The observer hears the disconnect, then the connect with its network type.
        assertEquals(Arrays.asList("off", "NETWORK_WIFI"), heard);
        assertNotNull("translator asked the server again", FunpetServer.lastPath);
        // Destroying the activity takes the fragment out of the observer list.
        c.pause().stop().destroy();
        assertFalse(obs.contains(tf));
    }

    @Test
    public void requestSendsHeadersAndBodyAndParsesGzipAnswer() throws Exception {
        // Fixes the device id and the token, so every header value in the check below is known.
        // Platform is always "2".
        Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        ShareUtils.INSTANCE.putString(phone.app, "token", "tk");
        RequestHelper.upgrade(phone.app, 1, "p.k", new RequestHelper.OnDataBack<UpgradeBean>() {
            // Records the status and whether the callback ran on the main looper. The expected "0
            // true" means status 0, delivered on the main thread.
            public void onData(UpgradeBean d) { got = d.getStatus() + " " + (Looper.myLooper() == Looper.getMainLooper()); }
            public void onFail(String code, String msg) { got = code + msg; }
        });
        assertEquals("0 true", await());
        // The body is the JSON of the two arguments, keyed versionCode and packageName.
        assertEquals(JSON.parseObject("{versionCode:1,packageName:'p.k'}"), FunpetServer.lastBody);
        Map<String, String> h = FunpetServer.lastHeaders;
        assertEquals("dev1 " + BaseApplication.instance.getUUID() + " tk 2",
                h.get("DeviceId") + " " + h.get("SessionId") + " " + h.get("Token") + " " + h.get("Platform"));
    }

    @Test
    public void plainErrorAndUnparsableAnswersReachOnFail() throws Exception {
        FunpetServer.stop();
        // Replaces FunpetServer with a bare server on the same port that answers every path. The
        // one-element arrays let each case change the status and body that the handler lambda
        // reads.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", FunpetServer.PORT), 0);
        int[] status = {0};
        byte[][] body = {null};
        s.createContext("/", ex -> {
            ex.sendResponseHeaders(status[0], body[0].length);
            ex.getResponseBody().write(body[0]);
            ex.close();
        });
        s.start();
        try {
            String[][] cases = { // status, body, gzip?, what onFail gets
                {"200", "{\"code\":\"10000\"}", "", "-1:empty answer"},
                {"500", "坏了", "gz", "500:坏了"},
                {"500", "坏了", "", "500:com.android.volley.VolleyError"},
                {"200", "[1]", "gz", "-1:com.google.gson.JsonSyntaxException"}};
            for (String[] k : cases) {
                status[0] = Integer.parseInt(k[0]);
                byte[] b = k[1].getBytes("UTF-8");
                // The third column picks a gzipped or plain body. In the cases above, a gzipped
                // 500 body becomes the failure message, while a plain 500 body only yields the
                // error's class name.
                body[0] = k[2].isEmpty() ? b : gzip(b);
                // Reset before each case, so a stale answer from the previous case cannot pass.
                got = null;
                RequestHelper.getBanner(phone.app, "2", new RequestHelper.OnDataBack<BannerResult>() {
                    public void onData(BannerResult d) { got = "data " + d.getCode(); }
                    public void onFail(String code, String msg) { got = code + ":" + msg; }
                });
                // Messages may carry more text after the class name, so only the prefix is
                // compared, with the prefix as the assertion message.
                assertTrue(k[3], String.valueOf(await()).startsWith(k[3]));
            }
        } finally {
            // Stopping with no delay frees the port for the tests that follow.
            s.stop(0);
        }
    }

    @Test
    public void eventsReachAnalyticsAndServerInTheirShapes() {
        Activity a = Robolectric.buildActivity(ListAct.class).setup().get();
        GlobalUtilsKt.eventTranslateSwitchCat();
        // TCAgent keeps its events as id|label entries.
        assertEquals("[translator_switchtomeow|切换至人猫互译]", TCAgent.events.toString());
        GlobalUtilsKt.eventLogSticker(a, 7, "home");
        GlobalUtilsKt.eventLogDemo(a, Arrays.asList(3, 5), "d");
        GlobalUtilsKt.eventLogStickerSave(a, Arrays.asList(1, 2));
        GlobalUtilsKt.eventLogPageSwitch(a, "a", "b", 0, "");
        GlobalUtilsKt.eventLogPageSwitch(a, "a", "b", 4, "u");
        GlobalUtilsKt.eventTreasureBox(a, "box", null);
        // Waits up to 30 pumps of 50 ms for the six server events.
        for (int i = 0; i < 30 && FunpetServer.events.size() < 6; i++) phone.pump(50);
        Set<JSONObject> logged = new HashSet<>();
        for (JSONObject e : FunpetServer.events) {
            // Each server event has a type and a JSON string. The type is merged in under "_" so
            // that each event compares as one object, and sets are used because arrival order is
            // not checked.
            JSONObject j = JSON.parseObject(e.getString("json"));
            j.put("_", e.getString("type"));
            logged.add(j);
        }
        Set<JSONObject> want = new HashSet<>();
        // A page switch with id 0 and an empty URL sends only from and to, while id 4 with URL "u"
        // adds both. A treasure box with null data sends only its type.
        for (String s : new String[] {"{_:'sticker',id:7,from:'home'}", "{_:'demo',id:[3,5],from:'d'}",
                "{_:'stickerSave',ids:[1,2]}", "{_:'pageSwitch',from:'a',to:'b'}",
                "{_:'pageSwitch',from:'a',to:'b',id:4,url:'u'}", "{_:'box'}"}) want.add(JSON.parseObject(s));
        assertEquals(want, logged);
    }

    @Test
    public void baseListActivityRefreshesLoadsMoreAndShowsDialogs() {
        ListAct a = Robolectric.buildActivity(ListAct.class).setup().get();
        View list = a.findViewById(R.id.refresh_layout);
        // A drag down triggers a refresh and a drag up a load-more. The second drag up is ignored
        // because onLoadmore ended with no more data, which gives one refresh and one load.
        pull(list, 100, 600);
        pull(list, 600, 100);
        pull(list, 600, 100); // finishLoadmore(false): no more to load
        assertEquals("1 1", a.refreshed + " " + a.loaded);
        a.slots();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cover_layout).getVisibility());
        assertNotNull(a.findViewById(R.id.tv_title));
        Rect r = new Rect();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // With RecyclerItemDecoration(8, 3), position 3 gets left 0 and bottom 8, and position 4
        // gets left 8. The first result is saved as text before the Rect is reused.
        rv.getItemDecorationAt(0).getItemOffsets(r, 3, rv);
        String first = r.left + " " + r.bottom;
        rv.getItemDecorationAt(0).getItemOffsets(r, 4, rv);
        assertEquals("0 8 8", first + " " + r.left);
        a.showLoadingDialog();
        phone.pump(100);
        assertNotNull(phone.view("sd_loading"));
        assertEquals("com.dalnoria.funpet:mipmap/loading", a.getResources().getResourceName(0x7f0e0034));
        a.dismissLoadingDialog();
        a.showProgressDialog();
        phone.pump(100);
        // The loading dialog was dismissed, so only the progress dialog remains.
        assertEquals(1, phone.dialogs().size());
        StickerGroupBean g = new StickerGroupBean();
        // Amounts are in hundredths: 1000 gives ¥10 and 650 gives ¥6.5, without trailing zeros. An
        // amount of 0 drops the original price and shows 免费, and a revised group shows 已购买 in its
        // place.
        g.setOriginal_amount(1000);
        g.setAmount(650);
        assertEquals("¥10 ¥6.5", g.getOriginalAmountText() + " " + g.getAmountText());
        g.setAmount(0);
        assertEquals(" 免费", g.getOriginalAmountText() + " " + g.getAmountText());
        g.setRevised(true);
        assertEquals(" 已购买", g.getOriginalAmountText() + " " + g.getAmountText());
    }

    /**
     * Minimal concrete list screen that counts its refresh and load-more callbacks. It has no
     * adapter and uses an 8-spacing, 3-column decoration.
     */
    public static class ListAct extends BaseListActivity {
        int refreshed, loaded;

        @Override protected boolean isImmerse() { return false; }
        @Override protected RecyclerView.LayoutManager setRecyclerViewLayoutManager() { return new LinearLayoutManager(this); }
        @Override protected RecyclerView.ItemDecoration setRecyclerViewItemDecoration() { return new RecyclerItemDecoration(8, 3); }
        @Override protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> setAdapter() { return null; }
        @Override public void onRefresh(RefreshLayout r) { refreshed++; finishRefresh(); }
        /**
         * Passing false ends loading and marks that there is no more data, so further pulls up
         * make no more calls.
         */
        @Override public void onLoadmore(RefreshLayout r) { loaded++; finishLoadmore(false); }

        void slots() {
            // Fills the action bar and cover slots, then shows the cover so the test can find
            // both.
            setActionBar(R.layout.layout_actionbar);
            setCoverLayout(R.layout.dialog_progress);
            setCoverVisible(true);
        }
    }

    private ActivityController<MainActivity> main() {
        // setup() runs create, start, resume and visible. The controller is returned so a test can
        // later pause, stop and destroy the screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        phone.pump(1000);
        return c;
    }

    private String await() {
        // Polls for up to 3 s of wall-clock time. It returns null on timeout, so the caller's
        // assertion shows the missing answer.
        for (long end = System.currentTimeMillis() + 3000; got == null && System.currentTimeMillis() < end; ) phone.pump(50);
        return got;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> observers() throws Exception {
        // Reads the receiver's private static list by reflection. The live list is returned, so
        // clear() and contains() act on the receiver's own state.
        java.lang.reflect.Field f = NetStateChangeReceiver.class.getDeclaredField("observers");
        f.setAccessible(true);
        return (List<Object>) f.get(null);
    }

    private void net(boolean on) {
        // Sets a Wi-Fi network that is connected or disconnected, broadcasts the change and idles
        // the main looper, so the receiver and its observers run before this returns.
        shadowOf(phone.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on));
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity a) {
        // A full down and up pair, so the activity sees a complete back press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void pull(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // One down at y = from, then a move and an up at y = to, all at x = 100 with the same
        // timestamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int e : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) v.dispatchTouchEvent(MotionEvent.obtain(t, t, e, 100, to, 0));
    }

    private static byte[] gzip(byte[] b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed before the bytes are read, because GZIPOutputStream writes its
        // trailer on close. Reading earlier would return a truncated stream.
        try (GZIPOutputStream g = new GZIPOutputStream(out)) {
            g.write(b);
        }
        return out.toByteArray();
    }
}
