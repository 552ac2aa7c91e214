/*
 * Exercises long-press recording through phone.press with fed PCM samples, and the answer that
 * follows: a pet voice asset or a text label. It also covers pet switching, banners and the banner
 * ad, and counting ShowAdEvent posts toward an interstitial shown every Nth count, where N is set
 * through the server's lockCounts. Before each test, quiet() removes the server's pop-up and gives
 * every MediaPlayer source a 5000 ms duration. It also maps the offset of each opened file
 * descriptor back to the asset whose start offset matches, recording that asset in `played`;
 * reset() undoes this mapping. open() saves pet_type, starts MainActivity and waits for the
 * fragment's view and, when asked, for a visible banner.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.*;
import com.anythink.interstitial.api.ATInterstitial;
import com.dalnoria.funpet.homepage.activity.WebViewActivity;
import com.dalnoria.funpet.homepage.entity.ShowAdEvent;
import com.dalnoria.funpet.homepage.fragment.TranslationFragment;
import com.dalnoria.funpet.utils.*;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdView;
import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import server.FunpetServer;

/** Jobs 6-9: the translator tab (TranslationFragment) of the main screen. */
public class TranslatorTest extends AppTest {
    /**
     * View id names for the two long-press buttons and their labels, plus the prefix of the banner
     * image URLs, which end in 1.png, 2.png and so on.
     */
    static final String HUMAN = "rl_long_press_record_human_voice", PET = "rl_long_press_record_pet_voice",
            HUMAN_TV = "tv_long_press_record_human_voice", PET_TV = "tv_long_press_record_pet_voice", URL = "http://127.0.0.1:18765/img/banner";
    /**
     * 40000 samples of a sine wave with amplitude 10000.
     */
    static final short[] LOUD = pcm(40000, 10000, true);
    /**
     * Volatile because the recorder's thread reads these through the AudioRecordSource while the
     * test thread resets them.
     */
    static volatile short[] mic; // a fast microphone
    static volatile int pos;
    /**
     * Assigned inside open()'s wait condition, once the fragment exists.
     */
    TranslationFragment f;
    /**
     * Null when nothing has been played since the test last cleared it.
     */
    String played; // the asset played

    static short[] pcm(int n, int amp, boolean sine) {
        short[] s = new short[n];
        // Samples are amp·sin(0.3·i), or a constant amp. For example, pcm(3, 10, false) gives {10,
        // 10, 10}.
        for (int i = 0; i < n; i++) s[i] = (short) (sine ? amp * Math.sin(i * .3) : amp);
        return s;
    }

    @Before
    public void quiet() {
        FunpetServer.data.put("activity", new JSONObject()); // no pop-up over the tab
        // Duration 5000 ms with no preparation delay, so idling 5 s lets a voice finish.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        DataSource.setFileDescriptorTransform((fd, off) -> {
            try {
                for (String p : new String[] {"translate/cat/", "translate/dog/"})
                    for (String n : phone.app.getAssets().list(p.substring(0, 13))) // the asset that opens at fd's offset
                        if (phone.app.getAssets().openFd(p + n).getStartOffset() == off) played = p + n;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The offset, as text, becomes the data source key.
            return "" + off;
        });
    }

    @After
    public void reset() {
        DataSource.reset();
    }

    @Test
    public void humanToPetPlaysAPetVoice() {
        FunpetServer.data.getJSONObject("lockCounts").put("1", 1); // N of getAudioAd type 1
        ATInterstitial.fill = true;
        open("choose_dog", true);
        // A 2.5 s press with loud audio ends with a dog voice playing.
        phone.press(HUMAN, 2500, LOUD);
        assertEquals("正在播放", text(HUMAN_TV));
        assertTrue(played, played.matches("translate/dog/\\d+\\.mp3"));
        assertEquals(0, ads(false));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the voice ends: label back, its ShowAdEvent counts (N = 1)
        assertEquals("长按说话", text(HUMAN_TV));
        assertEquals(1, ads(false));
        played = null;
        // Silence gives the too-quiet label, and nothing is played.
        phone.press(HUMAN, 2500, new short[40000]);
        assertEquals("音量太小", text(HUMAN_TV));
        assertNull(played);
    }

    @Test
    public void switchRestylesAndReleasesPlayback() {
        FunpetServer.data.getJSONObject("lockCounts").put("1", 1);
        ATInterstitial.fill = true;
        open("choose_dog", true);
        phone.press(HUMAN, 2500, LOUD);
        assertEquals("正在播放", text(HUMAN_TV));
        // Switching pets during playback stops the voice.
        phone.tap("ll_change_pet");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, ads(false)); // released: no voice end to count (N = 1)
        // The labels and icons change to the cat side, and the next human press plays a cat asset.
        assertEquals("切换到狗", text("tv_change_pet"));
        assertEquals("长按录制猫叫", text(PET_TV));
        assertEquals(R.mipmap.icon_cat, image("iv_change_pet"));
        assertEquals(R.mipmap.cat_big, image("iv_pet_voice_icon"));
        phone.press(HUMAN, 2500, LOUD);
        assertTrue(played, played.startsWith("translate/cat/"));
    }

    @Test
    public void bannersShowAndATapOpensItsLink() {
        open("choose_dog", true);
        View b = phone.view("banner");
        // 320 dp at this density is 640 px, and 35 % of 640 is 224.
        assertEquals("640x224", b.getLayoutParams().width + "x" + b.getLayoutParams().height); // (360 - 40) dp, 35 %
        ViewPager vp = (ViewPager) ((ViewGroup) b).getChildAt(0);
        // Page 1 shows the second banner image.
        assertTrue(((SimpleDraweeView) page(vp, 1)).getController().toString().contains(URL + "2.png"));
        ViewGroup ad = (ViewGroup) phone.view("ad_view_container"); // the banner ad stand-in had no fill
        assertTrue(ad.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, ad.getVisibility());
        page(vp, 1).performClick();
        // The tap on page 1 is read from the shadow's queue of started intents. The tap on page 0
        // is left to open WebViewActivity.
        assertEquals(URL + "2.png", shadowOf(phone.app).getNextStartedActivity().getStringExtra("WEB_URL"));
        page(vp, 0).performClick();
        until(() -> phone.top() instanceof WebViewActivity);
        assertEquals(URL + "1.png", phone.top().getIntent().getStringExtra("WEB_URL"));
    }

    @Test
    public void petToHumanAndInterstitialEveryNthCount() {
        open("choose_cat", true); // ads on, N = 3, the first load had no fill
        ATInterstitial.fill = true;
        phone.press(PET, 2500, LOUD);
        // The label shows one of the cat phrases.
        assertTrue(Arrays.asList(phone.app.getResources().getStringArray(R.array.show_cat_words)).contains(text(PET_TV)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // 3 s later: count 1
        // Posts with translate false leave the count at 1, and the next two posts bring it to 3.
        // Counts 4 and 5 show nothing, and count 6 shows the loaded ad, which is then dismissed.
        // Posts made while ads are off add nothing, so with ads back on, counts 7 and 8 show
        // nothing and count 9 shows one.
        post(false, 3);
        post(true, 2); // the 3rd count finds no ad ready: it loads one
        post(true, 2);
        assertEquals(0, ads(false));
        post(true, 1);
        assertEquals(1, ads(true));
        showAd(false);
        post(true, 2);
        showAd(true);
        post(true, 2);
        assertEquals(0, ads(false));
        post(true, 1);
        assertEquals(1, ads(false));
    }

    @Test
    public void tooShortBeatsLoudAndNoiseThreshold() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] d, int o, int size, boolean b) {
                // Each read takes 20 ms and hands out up to `size` unread samples. It returns 0
                // once the buffer is used up.
                LockSupport.parkNanos(20_000_000);
                int n = Math.max(0, Math.min(size, mic.length - pos));
                System.arraycopy(mic, pos, d, o, n);
                pos += n;
                return n;
            }
        });
        open("choose_dog", false);
        mic = pcm(400000, 10000, true);
        pos = 0;
        // A 600 ms press counts as too short even with enough noise, and nothing is played.
        phone.press(HUMAN, 600, mic); // many loud readings
        assertTrue(f.audioRecord.hasEnoughNoise());
        assertEquals("录音时间太短", text(HUMAN_TV));
        assertNull(played);
        // A constant amplitude of 562 is below the 55 dB threshold, and 563 (about 55.01 dB) is
        // above it.
        assertFalse(heard(pcm(40000, 562, false))); // 54.99 dB
        assertTrue(heard(pcm(40000, 563, false)));
        // 8000 samples give two readings and are not heard, while 12000 give three and are heard.
        assertFalse(heard(pcm(8000, 10000, true))); // a reading per 4000 samples
        assertTrue(heard(pcm(12000, 10000, true)));
        AudioRecordUtils r = new AudioRecordUtils();
        mic = LOUD;
        pos = 0;
        r.startRecordNoise();
        r.stopRecordNoise(); // before its thread made the recorder: it stops all the same
        phone.pump(500);
        assertFalse(r.hasEnoughNoise());
        // With the microphone permission denied, a press makes the fragment ask for it, and the
        // label shows too short.
        shadowOf(phone.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        phone.press(HUMAN, 600, LOUD);
        assertTrue(f.isAskingPermission());
        assertEquals("录音时间太短", text(HUMAN_TV));
    }

    @Test
    public void serverDownKeepsAdsOnReconnectFetches() throws Exception {
        FunpetServer.stop();
        showAd(false);
        AdView.fill = ATInterstitial.fill = true;
        open("choose_cat", false);
        until(() -> vis("ad_view_container") == View.VISIBLE); // the banner ad, filled
        // The ad flag turns on even though the server cannot be reached.
        assertTrue(BaseApplication.Companion.getShowAd());
        post(true, 3); // N unknown
        assertEquals(0, ads(false));
        FunpetServer.start(FunpetServer.PORT);
        // A connectivity broadcast makes the app fetch again from the restarted server. After
        // that, three posts show one interstitial.
        reconnect(View.VISIBLE);
        post(true, 3);
        assertEquals(1, ads(true));
        FunpetServer.data.put("banners", new JSONArray());
        FunpetServer.data.getJSONObject("lockCounts").put("1", 0);
        // N is also set to 0 here.
        reconnect(View.GONE); // an empty list hides the banner
        phone.press(PET, 2500, LOUD); // N = 0: no interstitial 3 s later
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, ads(false));
    }

    private void open(String pet, boolean banners) {
        ShareUtils.INSTANCE.putString(phone.app, "pet_type", pet);
        phone.app.startActivity(new Intent(phone.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Also requires the fragment's view, so the tests can find the tab's views through phone.
        until(() -> phone.top() instanceof MainActivity && (f = (TranslationFragment) ((MainActivity) phone.top())
                .getSupportFragmentManager().findFragmentById(R.id.content)) != null && f.getView() != null);
        if (banners) until(() -> vis("banner") == View.VISIBLE);
        phone.pump(300);
    }

    private void reconnect(int banner) {
        // Broadcasts without changing the network state, then waits for the banner to reach the
        // expected visibility.
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> vis("banner") == banner);
        phone.pump(300);
    }

    private void until(BooleanSupplier c) {
        // At most 600 pumps of 50 ms. Unlike await-style helpers, the limit is counted in
        // iterations, not wall-clock time.
        for (int i = 0; i < 600 && !c.getAsBoolean(); i++) phone.pump(50);
        assertTrue(c.getAsBoolean());
    }

    private boolean heard(short[] samples) {
        // Uses a fresh recorder over the given samples. It waits until the source has handed out
        // every sample, then stops the recorder and reports whether enough noise was heard.
        phone.pump(200); // the last recorder's thread ends
        AudioRecordUtils r = new AudioRecordUtils();
        mic = samples;
        pos = 0;
        r.startRecordNoise();
        until(() -> pos == samples.length);
        phone.pump(200);
        r.stopRecordNoise();
        return r.hasEnoughNoise();
    }

    private void post(boolean translate, int n) {
        // Posts n events with the given translate flag, then pumps 200 ms so the fragment handles
        // them.
        for (int i = 0; i < n; i++) EventBus.getDefault().post(new ShowAdEvent(translate));
        phone.pump(200);
    }

    // interstitials on this screen (stale screens of other tests hear the events too)
    private int ads(boolean dismiss) {
        int n = 0;
        for (Dialog d : phone.dialogs())
            if (((ContextWrapper) d.getContext()).getBaseContext() == phone.top()) {
                n++;
                if (dismiss) d.dismiss();
            }
        // When dialogs were dismissed, the pump lets the dismissal settle before the next step.
        phone.pump(dismiss ? 300 : 0);
        return n;
    }

    private View page(ViewPager vp, int i) {
        // Finds page i by its left edge, i × the pager width, rather than by child index.
        for (int k = 0; k < vp.getChildCount(); k++) if (vp.getChildAt(k).getLeft() == i * vp.getWidth()) return vp.getChildAt(k);
        throw new AssertionError("no page " + i);
    }

    private int vis(String id) {
        return phone.view(id).getVisibility();
    }

    private String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private int image(String id) {
        // The resource id that the shown drawable was created from.
        return shadowOf(((ImageView) phone.view(id)).getDrawable()).getCreatedFromResId();
    }

    private static void showAd(boolean on) {
        BaseApplication.Companion.setShowAd(on);
    }
}
