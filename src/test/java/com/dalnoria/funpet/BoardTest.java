package com.dalnoria.funpet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.dalnoria.funpet.homepage.fragment.TranslationCatFragment;
import com.dalnoria.funpet.utils.ShareUtils;
import com.google.android.gms.ads.AdView;
import com.tendcloud.tenddata.TCAgent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.FunpetServer;

/** Job 10: the meow and woof boards. Board text: per group [item..] then L when the group is locked; item o open, L locked, * lit. */
public class BoardTest extends AppTest {
    private ActivityController<MainActivity> ctl;
    private MainActivity main;

    @After
    public void reset() {
        TCAgent.events.clear();
    }

    private void until(BooleanSupplier done) {
        for (int t = 0; t < 100 && !done.getAsBoolean(); t++) phone.pump(50);
    }

    /** The main screen with the server's lock count (type 2), no pop-up; waits for the tabs. */
    private void open(int lockCount) {
        FunpetServer.data.getJSONObject("lockCounts").put("2", lockCount);
        FunpetServer.data.getJSONObject("activity").put("image", "");
        main = (ctl = Robolectric.buildActivity(MainActivity.class).setup()).get();
        until(() -> main.findViewById(R.id.ll_translation).isSelected());
    }

    private RecyclerView board(int tab) {
        main.findViewById(tab).performClick();
        phone.pump(50);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TranslationCatFragment && !f.isHidden()) return f.requireView().findViewById(R.id.recycler_view);
        throw new AssertionError("no board shown");
    }

    private static View lock(View item) {
        return ((ViewGroup) item).getChildAt(1);
    }

    private static String text(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int g = 1; g < rv.getAdapter().getItemCount(); g++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(g);
            if (h == null) return "";
            RecyclerView grid = h.itemView.findViewById(R.id.recyclerview);
            s.append('[');
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder c = grid.findViewHolderForAdapterPosition(i);
                if (c == null) return "";
                int bg = shadowOf(((ViewGroup) c.itemView).getChildAt(0).getBackground()).getCreatedFromResId();
                s.append(lock(c.itemView).isShown() ? 'L' : bg == R.drawable.corner_rasius_pink_23dp
                        || bg == R.drawable.corner_rasius_deep_blue_23dp ? '*' : 'o');
            }
            s.append(']').append(lock(h.itemView).isShown() ? "L" : "");
        }
        return s.toString();
    }

    private void assertBoard(String want, RecyclerView rv) {
        until(() -> want.equals(text(rv)));
        assertEquals(want, text(rv));
    }

    private static View row(RecyclerView rv, int group) {
        return rv.findViewHolderForAdapterPosition(group + 1).itemView;
    }

    private static View item(RecyclerView rv, int group, int i) {
        return ((RecyclerView) row(rv, group).findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(i).itemView;
    }

    private void tapOk(String then) {
        phone.view("tv_ok").performClick();
        until(() -> phone.describe().contains(then));
        assertTrue(phone.describe(), phone.describe().contains(then));
    }

    @Test
    public void meowBoardPlaysAPhraseUntilTheTabHides() {
        List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(src -> {
            played.add(src.toString());
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        open(3);
        RecyclerView rv = board(R.id.ll_message);
        assertBoard("[oo][oooo]L[oooo]L", rv);
        item(rv, 0, 1).performClick();
        assertBoard("[o*][oooo]L[oooo]L", rv);
        assertEquals(1, played.size()); // normal/cat/play.mp3 opened
        assertTrue(TCAgent.events.contains("meow_play|play"));
        main.findViewById(R.id.ll_translation).performClick(); // hides the board
        assertBoard("[oo][oooo]L[oooo]L", board(R.id.ll_message));
    }

    @Test
    public void lockCountsGroupThePhrasesAndTheSavedCountIsReused() {
        String[] want = {"[oooooooooo]", "[ooLLLLLLLL]", "[oo][oo]L[oo]L[oo]L[oo]L", "[oo][oooo]L[oooo]L", "[oo][oooo]L[oooo]L"};
        int[] count = {0, 1, 2, 3, 2};
        for (int n = 0; n < 5; n++) {
            if (n < 4) phone.app.getSharedPreferences("funpet", 0).edit().clear().commit();
            open(count[n]);
            assertBoard(want[n], board(R.id.ll_message));
        }
        assertEquals(4, ShareUtils.INSTANCE.getInt(main, "audioLockCount", -1));
    }

    @Test
    public void rewardUnlocksThatGroupOfThatPetOnly() {
        ATRewardVideoAd.fill = true;
        open(3);
        RecyclerView cat = board(R.id.ll_message);
        assertBoard("[oo][oooo]L[oooo]L", cat);
        lock(row(cat, 2)).performClick();
        tapOk("解锁成功");
        assertBoard("[oo][oooo]L[oooo]", cat);
        assertTrue(ShareUtils.INSTANCE.getBoolean(main, "petCatUnLock2", false));
        phone.view("tv_ok").performClick();
        assertBoard("[oo][oooo]L[oooo]L", board(R.id.ll_me));
    }

    @Test
    public void noRewardNoUnlock() {
        open(1);
        RecyclerView dog = board(R.id.ll_me);
        assertBoard("[ooLLLLLLLL]", dog);
        lock(item(dog, 0, 5)).performClick();
        phone.view("iv_close").performClick();
        phone.pump(300);
        assertTrue(phone.dialogs().isEmpty());
        lock(item(dog, 0, 5)).performClick();
        tapOk("暂无广告");
        until(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("choose_dog onRewardedVideoAdFailed:")));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("choose_dog onRewardedVideoAdFailed:"))); // new load failed
        assertBoard("[ooLLLLLLLL]", dog);
        assertFalse(ShareUtils.INSTANCE.getBoolean(main, "petDogUnLock5", false));
    }

    @Test
    public void reconnectAsksForBannerAndAdFlagAgain() {
        open(3);
        RecyclerView dog = board(R.id.ll_me);
        assertBoard("[oo][oooo]L[oooo]L", dog);
        ViewGroup ad = ((View) dog.getParent()).findViewById(R.id.ad_view_container);
        assertEquals(View.GONE, ad.getVisibility());
        AdView.fill = true;
        FunpetServer.data.put("adOpen", false);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertBoard("[oooooooooo]", dog);
        assertEquals(View.GONE, ad.getVisibility()); // ads now off: no banner asked
        FunpetServer.data.put("adOpen", true);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(ad::isShown);
        assertTrue(ad.isShown() && ad.getChildAt(0) instanceof AdView);
        assertEquals(1, ad.getChildCount()); // the new banner replaced the old one
        assertBoard("[oo][oooo]L[oooo]L", dog);
    }

    private static View last(ViewGroup g) {
        return g.getChildAt(g.getChildCount() - 1);
    }

    @Test
    public void adAnswersAfterTheScreenClosedAreDropped() throws Exception {
        for (int round = 0; round < 3; round++) { // late: the translator's banner ad, the board's, then the ad flag
            open(3);
            ViewGroup ad = round == 0 ? main.findViewById(R.id.ad_view_container)
                    : ((View) board(R.id.ll_me).getParent()).findViewById(R.id.ad_view_container);
            phone.pump(500);
            View old = last(ad);
            FunpetServer.lastPath = null;
            phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            for (int t = 0; t < 5000 && (round < 2 ? last(ad) == old : !"/getAdByVersion".equals(FunpetServer.lastPath)); t++) {
                Thread.sleep(1);
                shadowOf(Looper.getMainLooper()).runOneTask(); // what the last task posted stays queued
            }
            ctl.pause().stop().destroy();
            phone.pump(1000);
        }
    }
}
