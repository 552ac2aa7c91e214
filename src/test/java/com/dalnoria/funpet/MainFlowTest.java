/*
 * Drives the app's main screens end to end through AppTest's shared `phone` and a local
 * FunpetServer, whose `data` map shapes each answer. The tests cover splash timing with ads off
 * and on, the pet chooser's looping pager and the saved `pet_type`, tab switching on the main
 * screen, the pop-up image, and how the upgrade status leads to the update dialog, the APK
 * download and the install. Each test sets the server data or preferences it needs before it opens
 * the screen that reads them. The helpers open an activity and pump, poll a condition for up to 8
 * s, and read preferences through ShareUtils.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anythink.splashad.api.ATSplashAd;
import com.dalnoria.funpet.homepage.activity.PetChosenActivity;
import com.dalnoria.funpet.homepage.activity.WebViewActivity;
import com.dalnoria.funpet.homepage.fragment.AlbumFragment;
import com.dalnoria.funpet.homepage.fragment.TranslationCatFragment;
import com.dalnoria.funpet.homepage.fragment.TranslationFragment;
import com.dalnoria.funpet.utils.EventBusNotice;
import com.dalnoria.funpet.utils.ShareUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.FunpetServer;

public class MainFlowTest extends AppTest {
    @After
    public void reset() {
        // Only the pop-up test sets this property, and it outlives the test, so it is cleared
        // after each test. Without this, later tests would run with windows marked visible.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is required, then pumps `ms`
     * so the screen's startup work runs. The cast throws ClassCastException if a different
     * activity is on top after the pump.
     */
    private <T extends Activity> T open(Class<T> c, long ms) {
        phone.app.startActivity(new Intent(phone.app, c).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.pump(ms);
        return c.cast(phone.top());
    }

    private void until(BooleanSupplier done) {
        // The deadline is 8 s of wall-clock time, checked between 100 ms pumps. The closing assert
        // turns a timeout into a test failure instead of a hang.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) phone.pump(100);
        assertTrue(done.getAsBoolean());
    }

    private String pref(String key) {
        // The default is "", so a key that was never written compares as empty rather than null.
        return ShareUtils.INSTANCE.getString(phone.app, key, "");
    }

    /** Main-looper ms from launch until `to` is on top. */
    private long splash(Class<?> to, long check, boolean ad) {
        // t0 is taken before launch, so the `check` ms pumped below count toward the returned
        // total.
        long t0 = SystemClock.uptimeMillis();
        phone.launch().pump(check);
        assertTrue(phone.top() instanceof SplashActivity);
        // After `check` ms the splash is still on top, and its text contains the ad label exactly
        // when an ad is being shown.
        assertEquals(ad, phone.describe().contains("广告"));
        // 36 is the length of a hyphenated UUID string. The next line requires the same value in
        // the SessionId header of the last request the server received.
        assertEquals(36, pref("uuid").length()); // stored, then sent
        assertEquals(pref("uuid"), FunpetServer.lastHeaders.get("SessionId"));
        until(() -> to.isInstance(phone.top()));
        return SystemClock.uptimeMillis() - t0;
    }

    @Test
    public void splashCountsDown3sWithAdsOffAndOpensMainForSavedPet() {
        FunpetServer.data.put("adOpen", false);
        ShareUtils.INSTANCE.putString(phone.app, "pet_type", "choose_cat");
        // With adOpen false and a cat already saved, the splash is still up at 2.5 s and reaches
        // MainActivity in under 4.5 s, which brackets the 3 s countdown. The app's ShowAd flag
        // stays false.
        assertTrue(splash(MainActivity.class, 2500, false) < 4500);
        assertFalse(BaseApplication.Companion.getShowAd());
    }

    @Test
    public void splashWaitsForAdTimeoutOrShownAdsDismissal() {
        // No pet is saved, so both launches in this test end on the chooser.
        assertTrue(splash(PetChosenActivity.class, 3500, false) >= 5000); // ads on, no fill: 5 s, not 3 s
        assertTrue(BaseApplication.Companion.getShowAd());
        ATSplashAd.fill = true; // a shown ad: its dismissal (3 s) moves on before the timeout
        // The check comes at 1.5 s, while the shown ad is on screen, and the whole run must stay
        // under 4.5 s.
        assertTrue(splash(PetChosenActivity.class, 1500, true) < 4500);
    }

    /**
     * Builds "item left center right", for example "2 猫 狗 猫和狗" for the starting state. The center
     * label is the pet that the sure button saves.
     */
    private static String page(Activity a) {
        String s = "" + ((ViewPager) a.findViewById(R.id.pet_select_view_pager)).getCurrentItem();
        for (int id : new int[] {R.id.left, R.id.center, R.id.right}) s += " " + ((TextView) a.findViewById(id).findViewById(R.id.tv_text)).getText();
        return s;
    }

    @Test
    public void petChooserStartsOnDogAndSureSavesItAndOpensMain() {
        PetChosenActivity a = open(PetChosenActivity.class, 300);
        // The pager opens on item 2, which has dog in the center.
        assertEquals("2 猫 狗 猫和狗", page(a));
        assertEquals(a.getColor(R.color.color_69B9CC), ((TextView) a.findViewById(R.id.tv_title)).getCurrentTextColor());
        phone.tap("tv_sure_btn");
        assertEquals("choose_dog", pref("pet_type"));
        assertTrue(phone.top() instanceof MainActivity);
    }

    /**
     * Reads back the key that the click saved. The click also records a MainActivity start on the
     * shadow application, and clearing that queue keeps repeated clicks in one test from piling up
     * intents.
     */
    private String sure(Activity a) {
        a.findViewById(R.id.tv_sure_btn).performClick();
        shadowOf(phone.app).clearNextStartedActivities();
        return pref("pet_type");
    }

    /**
     * Rounds of pumping and computeScroll drive the ViewPager's scroller to the end of its smooth
     * scroll. Eight rounds of 60 ms give 480 ms.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        View vp = a.findViewById(R.id.pet_select_view_pager);
        for (int k = 0; k < 8; k++) { // the host draws no frames: scroll as a phone's display would
            phone.pump(60);
            vp.computeScroll();
        }
    }

    @Test
    public void petLoopJumpsAtEdgesAndSavesEachPagesKey() {
        // The activity is built directly, so the starts that sure() triggers do not replace it.
        // Trace: item 2 (dog) goes left to 1 (cat, choose_cat), then left to 0 (both), which jumps
        // to 3 (choose_both). From 3, right reaches 4 (cat), which jumps to 1, and right again
        // reaches 2 (choose_dog).
        PetChosenActivity a = Robolectric.buildActivity(PetChosenActivity.class).setup().get();
        click(a, R.id.left);
        assertEquals("1 猫和狗 猫 狗", page(a));
        assertEquals("choose_cat", sure(a));
        click(a, R.id.left); // page 0 (both) jumps to its twin 3
        assertEquals("3 狗 猫和狗 猫", page(a));
        assertEquals("choose_both", sure(a));
        click(a, R.id.right); // page 4 (cat) jumps to 1
        assertEquals("1 猫和狗 猫 狗", page(a));
        click(a, R.id.right);
        assertEquals("choose_dog", sure(a));
    }

    private MainActivity main() {
        // 1500 ms lets the upgrade check answer and the tabs or the update dialog appear.
        return open(MainActivity.class, 1500);
    }

    private static Fragment shown(MainActivity m) {
        // Tabs are kept as fragments in R.id.content and switched by hiding. This returns null
        // when no tab fragment has been added yet, as while the update dialog is up.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.content && !f.isHidden()) return f;
        return null;
    }

    private MaterialDialog update() {
        // The update prompt must be the most recent dialog and still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MaterialDialog && d.isShowing());
        return (MaterialDialog) d;
    }

    private void tab(int k) {
        // Posts the tab-click event for index k, then pumps 300 ms so the fragment transaction
        // commits.
        EventBus.getDefault().post(new EventBusNotice.MainActivityTabClick(this, k));
        phone.pump(300);
    }

    @Test
    public void mainBuildsTabsThatSwitchByClickAndEvent() {
        MainActivity m = main();
        assertTrue(shown(m) instanceof TranslationFragment);
        assertTrue(m.findViewById(R.id.ll_translation).isSelected());
        // Both show calls run before the first fragment add commits. After both dismiss calls, no
        // fragment under either tag remains, so a duplicate call leaves no dialog behind.
        m.showLoadingDialog();
        m.showLoadingDialog(); // back to back, before the first add ran
        m.showProgressDialog();
        m.showProgressDialog();
        phone.pump(100);
        m.dismissLoadingDialog();
        m.dismissProgressDialog();
        phone.pump(100);
        for (String tag : new String[] {"showLoadingDialog", "showProgressDialog"}) assertNull(m.getSupportFragmentManager().findFragmentByTag(tag));
        // The content tab shows AlbumFragment.
        m.findViewById(R.id.ll_content).performClick();
        phone.pump(300);
        assertTrue(shown(m) instanceof AlbumFragment);
        for (int k = 2; k <= 3; k++) { // the event clicks tabs 0, 2, 3 (meow, woof: one class, pet_type)
            tab(k);
            assertEquals(k == 2 ? "choose_cat" : "choose_dog", shown(m).getArguments().getString("pet_type"));
            assertTrue(m.findViewById(k == 2 ? R.id.ll_message : R.id.ll_me).isSelected());
        }
        Fragment dog = shown(m);
        // Index 1 is not one the event handles, so the dog fragment stays the one shown.
        tab(1);
        assertSame(dog, shown(m));
        tab(0);
        assertTrue(shown(m) instanceof TranslationFragment);
    }

    @Test
    public void popupLoadsImageOpensLinkAndCloses() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // as on a phone, so images load
        main();
        // The pop-up image that the server serves on its own port.
        String url = "http://127.0.0.1:" + FunpetServer.PORT + "/img/popup.png";
        // fetched (the host's legacy bitmaps can't decode it; the start command shows it)
        until(() -> Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(url)));
        // Tapping the image opens WebViewActivity, with the image URL as WEB_URL.
        phone.tap("sd_img");
        assertTrue(phone.top() instanceof WebViewActivity);
        assertEquals(url, phone.top().getIntent().getStringExtra("WEB_URL"));
        // Finishing the web view and pumping puts the main screen and its pop-up back on top, so
        // the close button can be tapped.
        phone.top().finish();
        phone.pump(300);
        phone.tap("iv_close");
        // Closing leaves no dialog open.
        assertTrue(phone.dialogs().isEmpty());
    }

    @Test
    public void upgradeStatusDecides() throws Exception {
        FunpetServer.stop(); // no answer: tabs
        assertTrue(shown(main()) instanceof TranslationFragment);
        // Restarts on the same port, so the app's configured address reaches it again.
        FunpetServer.start(FunpetServer.PORT);
        FunpetServer.data.getJSONObject("activity").put("url", ""); // status 0, image without url: no pop-up
        assertTrue(shown(main()) instanceof TranslationFragment);
        assertTrue(phone.dialogs().isEmpty());
        FunpetServer.data.put("latestVersionCode", 2); // status 1: update with cancel
        MainActivity m = main();
        // While the update dialog is open, no tab fragment has been built.
        assertNull(shown(m));
        MaterialDialog d = update();
        assertTrue(d.getActionButton(DialogAction.NEGATIVE).isShown());
        // In this dialog the positive button is the cancel action. Pressing it closes the dialog
        // and lets the tabs appear.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        phone.pump(300);
        assertFalse(d.isShowing());
        assertTrue(shown(m) instanceof TranslationFragment);
        FunpetServer.data.put("forcedVersionCode", 2); // status 2: no cancel
        m = main();
        // Status 2 hides that button and never builds the tabs, so the update cannot be skipped.
        assertFalse(update().getActionButton(DialogAction.POSITIVE).isShown());
        assertNull(shown(m));
    }

    @Test
    public void updateDownloadsApkInstallsThroughSettingsAndReportsFailure() throws Exception {
        FunpetServer.data.put("latestVersionCode", 2);
        MainActivity m = main();
        MaterialDialog d = update();
        // This NEGATIVE press starts the download, with a progress dialog.
        d.getActionButton(DialogAction.NEGATIVE).performClick(); // storage granted: downloads at once
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(p.isShowing());
        // Progress is a percentage out of 100. The dialog closes when the download ends at 100.
        assertEquals(100, p.getMax());
        until(() -> !p.isShowing());
        assertEquals(100, p.getProgress());
        // The package manager cannot yet install packages, so the app first opens the
        // unknown-sources settings, for a result with request code 10010.
        IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, r.intent.getAction());
        assertEquals(10010, r.requestCode);
        // Allowing installs and returning RESULT_OK leads the app to start the install view.
        shadowOf(m.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install URI comes from the app's FileProvider, and its bytes must equal the APK file
        // the server serves.
        assertEquals("com.dalnoria.funpet.fileprovider", install.getData().getAuthority()); // the served APK:
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/funpet.apk")),
                m.getContentResolver().openInputStream(install.getData()).readAllBytes());
        FunpetServer.stop(); // a failed download closes the dialog and says so
        // Remembers the queued start so that the check at the end proves a failed download starts
        // no install.
        IntentForResult last = shadowOf(m).peekNextStartedActivityForResult();
        d.getActionButton(DialogAction.NEGATIVE).performClick();
        Dialog p2 = ShadowDialog.getLatestDialog();
        // Each download opens a new progress dialog.
        assertNotSame(p, p2);
        until(() -> !p2.isShowing());
        assertEquals(m.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertSame(last, shadowOf(m).peekNextStartedActivityForResult());
    }
}
