package com.dalnoria.funpet.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a phone for the app under Robolectric: launches activities the app starts, keeps the
 * back stack, runs the main looper on the real clock, and gives the app a screen, touch, a microphone and a
 * photo picker. It does nothing of the app's own work.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Intent pickRequest;
    private Activity pickFrom;
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    /** What the microphone hears next (16-bit samples, read at 8 kHz). */
    public static volatile short[] mic = new short[0];
    private static volatile int micPos;

    public Phone() {
        try { // a phone's process creates the manifest's content providers when it starts
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try { // a real microphone delivers 8 samples a millisecond (SystemClock.sleep only moves the looper clock)
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                short[] m = mic;
                int n = Math.min(size, m.length - micPos);
                if (n <= 0) return 0;
                System.arraycopy(m, micPos, data, offset, n);
                micPos += n;
                return n;
            }
        });
    }

    /** Starts the app from its launcher entry, as the home screen does. */
    public Phone launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the app run for ms of real time, its main looper's clock moving with it. */
    public void pump(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
            if (top() != null) top().getWindow().getDecorView().draw(frame); // a display draws frames: scrolls run
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Closes every screen, as when the app's task is removed. */
    public void close() {
        for (Activity a; (a = top()) != null; pump(20)) a.finish();
    }

    private void follow() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) open(i);
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !cls.startsWith(app.getPackageName())) {
            System.out.println("system: " + intent);
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())) {
                pickRequest = intent;
                pickFrom = top();
            }
            return;
        }
        try {
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The open dialogs of the top activity (of any activity while a test drives its own); covered screens' stay out of reach. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (top() == null || c == top())) shown.add(d);
        }
        return shown;
    }

    /** The view with that id name, looked up in the topmost dialog first, then in the activity. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<Dialog> ds = dialogs();
        for (int k = ds.size() - 1; k >= 0; k--) {
            View v = ds.get(k).getWindow().getDecorView().findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        View v = top().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
        return v;
    }

    public void tap(String idName) {
        view(idName).performClick();
        pump(1500);
    }

    /** Holds a finger on the view for ms while the microphone hears the samples. */
    public void press(String idName, long ms, short[] samples) {
        View v = view(idName);
        mic = samples;
        micPos = 0;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pump(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        mic = new short[0];
        pump(1500);
    }

    public void back() {
        List<Dialog> ds = dialogs();
        if (!ds.isEmpty()) {
            ds.get(ds.size() - 1).onBackPressed();
        } else {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        pump(1500);
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        pump(300);
    }

    /** Answers the system photo picker the app opened with the image file. */
    public void pick(File image) {
        if (pickRequest == null) throw new IllegalStateException("the app opened no photo picker");
        shadowOf(pickFrom).receiveResult(pickRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        pickRequest = null;
        pump(2000);
    }

    /** 16-bit PCM samples of a WAV file (the data after its 44-byte header). */
    public static short[] wav(File f) throws java.io.IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        short[] s = new short[(b.length - 44) / 2];
        ByteBuffer.wrap(b, 44, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /** The activity, its open dialogs and every visible text. */
    public String describe() {
        StringBuilder sb = new StringBuilder("screen: ").append(top() == null ? "-" : top().getClass().getSimpleName());
        if (top() != null) texts(top().getWindow().getDecorView(), sb.append("\n  texts:"));
        for (Dialog d : dialogs()) texts(d.getWindow().getDecorView(), sb.append("\n  dialog ").append(d.getClass().getSimpleName()).append(':'));
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), sb);
    }

    /** Draws the activity and its dialogs into a PNG. */
    public void screenshot(File out) throws java.io.IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        root.draw(c);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            c.save();
            c.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
