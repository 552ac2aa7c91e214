package com.dalnoria.funpet;

import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.splashad.api.ATSplashAd;
import com.dalnoria.funpet.host.Phone;
import com.google.android.gms.ads.AdView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import server.FunpetServer;

/** The helper all tests share: the server replacement on loopback with its shipped data, and a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class AppTest {
    protected Phone phone;

    @Before
    public void phone() throws Exception {
        FunpetServer.stop();
        FunpetServer.start(FunpetServer.PORT);
        FunpetServer.events.clear();
        ATSplashAd.fill = ATInterstitial.fill = ATRewardVideoAd.fill = AdView.fill = false;
        phone = new Phone();
    }

    @After
    public void close() { // no screen of this test hears the next one's events
        phone.close();
        BaseApplication.Companion.setShowAd(false);
    }
}
